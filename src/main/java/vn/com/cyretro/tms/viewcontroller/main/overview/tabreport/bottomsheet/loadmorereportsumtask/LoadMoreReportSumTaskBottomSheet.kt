/*
 * Shows a bottom sheet that lists projects with their tasks for one report status and date range,
 * and loads more tasks for one project at a time. The projects passed to the constructor are bound
 * to a MultiTypeAdapter through ProjectSumTaskViewHolder. Scrolling to the end, or the holder's
 * load-more callback, calls getData, which sends a paging request through the presenter.
 * onSuccessTaskPagingReportMyTask then appends the returned rows to the project that asked and
 * moves that project's page index forward. Task row actions check a permission, update the entity
 * in place, redraw the list and send the change through TaskBusiness, and every dismissal runs the
 * consumer callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportsumtask

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import kotlinx.android.synthetic.main.bottom_sheet_list_notification_calendar.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomProgressDialog
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.adapter.ProjectSumTaskViewHolder

/**
 * The projects in listProject are shown as they are, and their tasks lists grow in place as pages
 * arrive. The name of sumTaskEnum becomes the statusType filter, and the two calendars become the
 * request's start and end dates. mActivity hosts the progress dialog, and consumer runs on each
 * dismissal.
 */
class LoadMoreReportSumTaskBottomSheet(
    var listProject: ArrayList<Project>? = null,
    var sumTaskEnum: ESumTaskToday? = null,
    var startDateTime: Calendar? = null,
    var endDateTime: Calendar? = null,
    var mActivity: Activity? = null,
    var consumer: () -> Unit
) :
    BottomSheetDialogFragment(),
    ILoadMoreReportSumTaskContact.ILoadMoreReportSumTaskView {
    /**
     * Gates scroll paging. The scroll handler clears it before sending a request, so repeated
     * scroll events send at most one request until a full page sets it back to true.
     */
    var loadmore = false
    /**
     * Created on the first showDialogLoading call and reused after that. It stays null while
     * mActivity is null, and then show and dismiss do nothing.
     */
    private var mDialog: CustomProgressDialog? = null
    /**
     * Created in onViewCreated only when still null, so a presenter assigned before that is kept.
     */
    var mPresenter: LoadMoreReportSumTaskPresenter? = null
    /**
     * Holds the page of the latest request. getData loads it from projectPageIndex, and
     * onSuccessTaskPagingReportMyTask writes it back after moving it forward on a full page.
     */
    var pageIndex = 0
    /**
     * Maps a projectID, null included, to the next page to request, and a missing key means page
     * 0. For example, after project A gets 20 rows from page 0, A maps to 1, while project B still
     * starts at 0.
     */
    private val projectPageIndex = HashMap<Any?, Int>()
    /**
     * Set by getData so a response is appended to the project that asked for it. When it is unset,
     * the response goes to the first project in the list.
     */
    private var requestedProject: Project? = null
    val adapter = MultiTypeAdapter()
    /**
     * A response of 20 or more rows counts as full and allows another page. Fewer rows mark the
     * end for that project.
     */
    val PAGE_SIZE = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it is called here and not
        // in onCreateView.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout holds the rvData RecyclerView, which initRecyclerView reaches through
        // synthetic view access.
        return inflater.inflate(R.layout.bottom_sheet_list_notification_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            if (mPresenter == null) {
                // The presenter is given this sheet as its view, along with a new
                // CompositeDisposable.
                mPresenter = LoadMoreReportSumTaskPresenter(this, CompositeDisposable())
            }
            // Scroll paging starts enabled only when the first project already has more than 10
            // tasks. For example, 11 tasks gives true, while 10 tasks, an empty list or a null
            // list gives false.
            loadmore = (listProject?.firstOrNull()?.tasks?.size ?: 0) > 10
            // Must run after the view exists, because it calls requireView.
            initRecyclerView()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the superclass has handled the dismissal, for every dismissal whatever its
        // cause.
        consumer()
    }

    /**
     * Builds a request for page pageIndex of PAGE_SIZE rows, filtered by status name, formatted
     * start and end dates, and the project's ID. The project is stored before the call so the
     * response can find it.
     */
    fun getData(project: Project) {
        try {
            requestedProject = project
            // For example, the first call for a project reads 0, and after a full page of 20 rows
            // it reads 1.
            pageIndex = projectPageIndex[project.projectID] ?: 0
            mPresenter?.getTaskPagingReportMyTask(
                SumTaskTodayParam(
                    pageIndex = pageIndex,
                    pageSize = PAGE_SIZE,
                    statusType = sumTaskEnum?.name,
                    startDate = DateTimeUtil.convertDateToString(
                        startDateTime?.time
                    ),
                    endDate = DateTimeUtil.convertDateToString(
                        endDateTime?.time
                    ),
                    projectID = project.projectID
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    private fun initRecyclerView() {
        try {
            // The manager is kept in a local so the scroll listener can read its child count, item
            // count and first visible position.
            val manager = LinearLayoutManager(context)
            requireView().rvData.layoutManager = manager
            // Project items are drawn by ProjectSumTaskViewHolder. It gets the parent fragment
            // manager, taskTodayListener for task-row actions, and a callback that loads more
            // tasks for the project it is given.
            adapter.register(
                vn.com.cyretro.tms.entity.project.Project::class.java,
                ProjectSumTaskViewHolder(
                    parentFragmentManager,
                    true,
                    taskTodayListener,
                    {
                        // The per-project load-more callback shares PAGE_SIZE with scroll paging,
                        // with the page index kept per project.
                        getData(it)
                    }
                )
            )
            // The adapter's items point at listProject itself when it is present, so tasks
            // appended to its projects show up after notifyDataSetChanged. A null list gives an
            // empty adapter.
            adapter.items = listProject ?: arrayListOf()
            requireView().rvData.adapter = adapter
            var visibleItemCount: Int
            var totalItemCount: Int
            var pastVisiblesItems: Int
            requireView().rvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    visibleItemCount = manager.childCount
                    totalItemCount = manager.itemCount
                    pastVisiblesItems = manager.findFirstVisibleItemPosition()
                    // The end is reached when the visible count plus the first visible position is
                    // at least the total. For example, with 3 items, first visible position 1 and
                    // 2 visible items, 1 + 2 = 3 >= 3. With a single project item that is fully
                    // shown, 1 + 0 >= 1 holds on every scroll event.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (loadmore) {
                            loadmore = false
                            // Scroll paging always asks for the first project, whichever project
                            // loaded last.
                            listProject?.firstOrNull()?.let { getData(it) }
                        }
                    }
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showDialogLoading() {
        if (mDialog == null) {
            // showProgressDialog is only called when mActivity is not null.
            mDialog = mActivity?.let { MISACommon.showProgressDialog(it) }
            // Being cancelable lets the user close the loading dialog with back.
            mDialog?.setCancelable(true)
        }
        mDialog?.show()
    }

    override fun hideDialogLoading() {
        mDialog?.dismiss()
    }

    override fun showToastError(error: String?) {
        // A null error shows nothing.
        if (error != null) {
            MISACommon.showToastError(
                requireContext(),
                error
            )
        }
    }

    /**
     * Traced example: project B is requested at page 1 and 20 rows come back. loadmore becomes
     * true, pageIndex becomes 2 and B maps to 2. If only 7 rows come back, loadmore becomes false
     * and B keeps page 1.
     */
    override fun onSuccessTaskPagingReportMyTask(response: ArrayList<TaskDetailEntity>?) {
        try {
            val project = requestedProject ?: listProject?.firstOrNull()
            // A null response counts as 0 rows, so it marks the end.
            if ((response?.size ?: 0) >= PAGE_SIZE) {
                loadmore = true
                pageIndex++
            } else {
                loadmore = false
            }
            project?.let { projectPageIndex[it.projectID] = pageIndex }
            // New rows are appended to the requesting project's task list, and notifyDataSetChanged
            // then redraws it. Nothing is appended when that project or its tasks list is null.
            project?.tasks?.apply {
                response?.let { addAll(it) }
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Passed to each project view holder for its task rows. Every handler except onClickItem first
     * checks a task permission and shows the no_permission message when that check fails.
     */
    private var taskTodayListener: ListTaskTodayAdapter.ItemListener =
        object : ListTaskTodayAdapter.ItemListener {
            override fun onDoneTask(entity: TaskDetailEntity) {
                try {
                    if (MISACommon.hasTaskPermissionV2(
                            entity,
                            TaskPermissionEnum.FinishTask,
                            context
                        )
                    ) {
                        // The lambda given here builds a confirm dialog. On accept, the assignee
                        // ID, name and email of the lambda's argument are copied onto the entity
                        // and saved with updateAssignee.
                        TaskBusiness.checkImplementWhenDoneTask(
                            requireContext(), entity
                        ) {
                            val dialog = DialogConfimrMessage.newInstance(getString(R.string.title_task_no_implement),
                                getString(R.string.description_task_no_implement), getString(R.string.accept), getString(R.string.cancel_button),
                                acceptConsumer = { entity.assigneeID = it.assigneeID
                                    entity.assigneeName = it.assigneeName
                                    entity.assigneeEmail = it.assigneeEmail
                                    TaskBusiness.updateAssignee(entity, object : ICallbackResponse<Any?>{
                                        override fun onSuccess(response: Any?) {
                                            adapter.notifyDataSetChanged()
                                        }

                                        override fun onFail(error: String?) {
                                            showToastError(error)
                                        }

                                        override fun onFail(error: Int) {
                                            showToastError(getString(error))
                                        }
                                    })
                                }, null, R.drawable.bg_accept_blue_selector)
                            dialog.show(parentFragmentManager)
                        }
                        // Finishes the task with null as the second argument. On success it
                        // redraws the rows and passes the host activity's fragment manager to
                        // checkShowNPS.
                        TaskBusiness.doneTask(
                            entity, null, object : ICallbackResponse<Any?> {
                                override fun onSuccess(response: Any?) {
                                    adapter.notifyDataSetChanged()
                                    activity?.let {
                                        MISACommon.checkShowNPS(
                                            it.supportFragmentManager,
                                            true
                                        )
                                    }
                                }

                                override fun onFail(error: String?) {
                                    if (error != null) {
                                        MISACommon.showToastError(
                                            requireContext(),
                                            error
                                        )
                                    }
                                }

                                override fun onFail(error: Int) {
                                    MISACommon.showToastError(
                                        requireContext(),
                                        getString(error)
                                    )
                                }
                            })
                    } else {
                        showToastError(getString(R.string.no_permission))
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }

            override fun onChangeAssignee(entity: TaskDetailEntity) {
                try {
                    if (MISACommon.hasTaskPermissionV2(
                            entity,
                            TaskPermissionEnum.EditAssignee,
                            context
                        )
                    ) {

                        // Fetches the task details by taskID. The people involved and the assignee
                        // fields are copied onto the row entity, so the dialog opens with current
                        // values.
                        mPresenter?.getDetailSubtask(entity.taskID) {
                            entity.apply {
                                peopleInvolved = it.peopleInvolved
                                assignee = it.assignee
                                assigneeName = it.assigneeName
                                assigneeID = it.assigneeID
                                assigneeEmail = it.assigneeEmail
                                // The dialog opens in choose-implementer mode, with the current
                                // assignee as the selected member, the task's project and its
                                // related people.
                                val dialog = ImplementAndRelateDialog()
                                    .setChooseImplementerMode(true).setTaskDetail(this).setCurrentMember(
                                        Member(
                                            userID = assigneeID, userName = assigneeName
                                        )
                                    ).setProjectId(projectID).setRelatePeopleList(peopleRelate)
                                    .setSelectImplementerConsumer { memberAssignee: Member? ->
                                        if (memberAssignee != null) {
                                            // A chosen member is set and redrawn locally before
                                            // updateAssignee is sent, so the row changes even
                                            // while the request is still pending.
                                            assignee = memberAssignee
                                            adapter.notifyDataSetChanged()
                                            TaskBusiness.updateAssignee(entity, object:
                                                ICallbackResponse<Any?> {
                                                override fun onSuccess(response: Any?) {
                                                }

                                                override fun onFail(error: String?) {
                                                    if (error != null) {
                                                        MISACommon.showToastError(
                                                            requireContext(),
                                                            error
                                                        )
                                                    }
                                                }

                                                override fun onFail(error: Int) {
                                                    MISACommon.showToastError(
                                                        requireContext(),
                                                        getString(error)
                                                    )
                                                }

                                                // The related-people update runs once the
                                                // assignee request has finished, whatever its
                                                // result.
                                                override fun onFinish() {
                                                    mPresenter?.updateRelatePeople(entity)
                                                }

                                            })
                                        } else {
                                            // Choosing no member deletes the assignee by taskID
                                            // and clears the assignee fields locally.
                                            ServiceBusiness.deleteAssignee(taskID)
                                            assignee = null
                                            assigneeID = null
                                            assigneeName = null
                                            adapter.notifyDataSetChanged()
                                        }
                                    }.setSelectRelatePeopleConsumer {
                                        // The chosen related people are stored on the entity.
                                        // updateRelatePeople in onFinish later sends them.
                                        peopleRelate = it
                                    }
                                // Batch delivery gets a member list, and its size fills both
                                // placeholders of the warning text. On accept, a loading dialog is
                                // shown and the task is assigned to those users.
                                dialog.setSelectBatchDeliveryConsumer {
                                    val dialogConfirm = DialogConfimrMessage.newInstance(
                                        null,
                                        getString(R.string.popup_warning_batch_delivery,it?.size.toString(),it?.size.toString()),
                                        getString(R.string.accept),
                                        getString(R.string.cancel_button),
                                        acceptConsumer = {
                                            showDialogLoading()
                                            TaskBusiness.assignProjectUsers(taskID,it, object :
                                                ICallbackResponse<Int> {
                                                override fun onSuccess(response: Int?) {
                                                    // The returned count is shown through
                                                    // showToastError, using the
                                                    // success_assign_project_user text.
                                                    showToastError(getString(R.string.success_assign_project_user, response.toString()))
                                                    dialog.dismissAllowingStateLoss()
                                                    hideDialogLoading()
                                                }

                                                override fun onFail(error: String?) {
                                                    // On success and on failure, both the implementer
                                                    // dialog and the loading dialog are closed. A
                                                    // failure shows its message.
                                                    showToastError(error)
                                                    dialog.dismissAllowingStateLoss()
                                                    hideDialogLoading()
                                                }

                                                override fun onFail(error: Int) {
                                                    // Turns the resource ID into text and sends it to
                                                    // the string onFail, so this path also closes both
                                                    // dialogs.
                                                    onFail(getString(error))
                                                }

                                            })
                                        },
                                        null,
                                        R.drawable.bg_accept_blue_selector
                                    )
                                    dialogConfirm.show(parentFragmentManager)
                                }

                                // The label picks the sheet's fragment manager, because inside
                                // entity.apply the receiver this is the task entity.
                                dialog.show(this@LoadMoreReportSumTaskBottomSheet.parentFragmentManager)
                            }
                        }
                    } else {
                        showToastError(getString(R.string.no_permission))
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }

            override fun onChangeEndTime(entity: TaskDetailEntity) {
                if (MISACommon.hasTaskPermissionV2(
                        entity,
                        TaskPermissionEnum.EditEndDate,
                        context
                    )
                ) {
                    // The date dialog opens with the task's current timeRange. The chosen range
                    // goes through processHasDelayTime, and that step's callback sets the range
                    // locally, redraws, and then sends updateDueDate.
                    FormDateDialog().setTaskDetail(entity)
                        .setCurrentTimeSelected(entity.timeRange).setConsumer { range, _ ->
                            TaskBusiness.processHasDelayTime(
                                range,
                                parentFragmentManager,
                                entity
                            ) {
                                entity.timeRange = range
                                adapter.notifyDataSetChanged()
                                TaskBusiness.updateDueDate(entity, range, object :
                                    ICallbackResponse<Any?> {
                                    override fun onSuccess(response: Any?) {
                                    }

                                    override fun onFail(error: String?) {
                                        if (error != null) {
                                            showToastError(error)
                                        }
                                    }

                                    // Errors that arrive as a string resource id are shown as text.
                                    override fun onFail(error: Int) {
                                        showToastError(getString(error))
                                    }

                                })
                            }
                        }.show(parentFragmentManager)
                } else {
                    showToastError(getString(R.string.no_permission))
                }
            }

            override fun onClickItem(entity: TaskDetailEntity?) {
                super.onClickItem(entity)
                // Opens TaskDetailFragment in AloneFragmentActivity with a bundle built from the
                // task ID, which is null when the entity is null.
                vn.com.cyretro.tms.AloneFragmentActivity
                    .with(requireContext())
                    .parameters(vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment.newBundle(entity?.taskID,null))
                    .start(vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment :: class.java)
            }
        }
}
