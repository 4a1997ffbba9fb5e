/*
 * Shows one page of the today-task report, limited to one ESumTaskToday category, as a list of
 * projects that each hold their tasks. initView reads the category from the arguments, builds the
 * list, stores a last-seven-days range and calls refreshData, which asks the presenter for the
 * report. The presenter answers through onSuccessTaskReportMyTask, onSuccessTaskPagingReportMyTask
 * or onFail, and these append to listProject and redraw. The adapter shows listProject directly,
 * so every change to it or to a task inside it must be followed by notifyDataSetChanged. Task
 * actions from the rows go through taskTodayListener, which checks permissions, edits the
 * TaskDetailEntity locally, redraws, then sends the change to the server.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.childtaskpager

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import java.util.Calendar
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportsumtask.LoadMoreReportSumTaskBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.adapter.ProjectSumTaskViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * The constructor value only gives the first category. init copies it into the arguments, and
 * initView then overwrites sumTaskEnum from those arguments. So the argument decides which
 * category a page loads, also after the system re-creates the fragment.
 */
class ChildSumTaskTodayFragment(var sumTaskEnum: ESumTaskToday = ESumTaskToday.TotalTaskExpire) :
    BaseFragment<ChildSumTaskTodayPresenter>(),
    IChildSumTaskTodayContact.IChildSumTaskTodayView {

    init {
        // The system re-creates a page with the default above but hands it back these arguments,
        // from which initView takes the page's own category.
        arguments = bundleOf(SUM_TASK_ENUM to sumTaskEnum.name)
    }

    companion object {
        /**
         * Bundle key for ESumTaskToday.name. initView turns the name back with valueOf, which
         * throws for a name that is not an enum constant; initView's catch hands that to
         * handleException.
         */
        const val SUM_TASK_ENUM = "SUM_TASK_ENUM"
    }

    /**
     * Used only in onSuccessTaskPagingReportMyTask, where a page holding at least this many tasks
     * marks the project as having more. For example, 10 received gives isMore true and 7 gives
     * false.
     */
    val PAGE_SIZE: Int = 10
    /**
     * Registered once in initRecyclerView, with the single row type Project, and drawn from
     * listProject.
     */
    val adapter = MultiTypeAdapter()
    /**
     * Filled only by onSuccessTaskReportMyTask and emptied only by refreshData. Its size decides
     * whether hideNoData shows the list or the no-data panel.
     */
    var listProject: ArrayList<Project> = arrayListOf()
    /**
     * Compared with each Project.projectID in onSuccessTaskPagingReportMyTask to choose which
     * project receives an incoming page of tasks.
     */
    var projectID: Int? = null
    var loadmore: Boolean = false
    /**
     * Set in initView, together with startDateTime, to the last-seven-days range from
     * DateTimeUtil, and passed to each project's load-more bottom sheet. It is null until initView
     * has run.
     */
    var endDateTime: Calendar? = null
    var startDateTime: Calendar? = null

    /**
     * Stops the pull-to-refresh spinner in every case. With isHide true it shows the list and
     * hides the no-data panel; with false it does the reverse. Callers pass listProject.size > 0,
     * so an empty list shows the panel. requireView throws once the view is gone, and that is
     * caught here, so a late presenter answer reaches handleException instead of crashing.
     */
    private fun hideNoData(isHide: Boolean = true) {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).isRefreshing =
                false
            if (isHide) {

                requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visible()
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).gone()
            } else {

                requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).gone()
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visible()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Bind event từ view
     */
    private fun initListener() {
        // A pull starts a full reload through refreshData. The spinner is stopped later by
        // hideNoData, when the presenter answers with success or failure.
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).apply {
                setOnRefreshListener {
                    refreshData()
                }
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }


    /**
     * Khởi tạo Adapter
     */
    private fun initRecyclerView() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).layoutManager =
                LinearLayoutManager(context)

            // Each Project row is drawn by ProjectSumTaskViewHolder, which gets taskTodayListener
            // for actions on the tasks inside the row and a lambda for the row's load-more
            // request. taskTodayListener is initialised when the fragment is constructed, so it is
            // ready here although it is declared further down. The lambda opens a bottom sheet for
            // that single project, with this page's category and the stored date range. When the
            // sheet calls back, the whole page reloads.
            adapter.register(
                Project::class.java,
                ProjectSumTaskViewHolder(
                    parentFragmentManager,
                    false,
                    taskTodayListener
                ) { item: Project ->
                    LoadMoreReportSumTaskBottomSheet(
                        arrayListOf(item),
                        sumTaskEnum,
                        startDateTime,
                        endDateTime,
                        mActivity
                    ) {
                        refreshData()
                    }.show(parentFragmentManager, null)
                }
            )
            // Later updates change listProject in place and only call notifyDataSetChanged; items
            // is not assigned again.
            adapter.items = this.listProject
            requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).adapter = adapter

            requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Pull-to-refresh is only enabled while the list is at its top
                        val topRowVerticalPosition =
                            if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(
                                0
                            ).top
                        // If there are no children, the top counts as 0 and refresh stays enabled.
                        // If the first laid-out child starts at -40 because the list is scrolled,
                        // refresh is disabled until that child is back at or below the top edge.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).apply {
                            isEnabled =
                                topRowVerticalPosition >= 0
                        }
                    }
                })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Shared by every project row. Each edit action first waits for
     * TaskBusiness.getHasEditPermission and then, in its callback, checks the specific task
     * permission. Without that permission a no-permission toast appears and the task is left
     * unchanged. Accepted changes are written to the row's TaskDetailEntity and redrawn at once,
     * then sent to the server.
     */
    private val taskTodayListener: ListTaskTodayAdapter.ItemListener =
        object : ListTaskTodayAdapter.ItemListener {
            // Opens the date form preset to the task's current timeRange. Once the chosen range
            // has passed TaskBusiness.processHasDelayTime, the range is stored on the entity and
            // shown right away. After that updateDueDate saves it, and a failure shows the
            // server's message or the resource text as a toast.
            override fun onChangeEndTime(entity: TaskDetailEntity) {
                TaskBusiness.getHasEditPermission(
                    taskDetailEntity = entity,
                    activity = mActivity,
                    callBack = {
                        if (MISACommon.hasTaskPermissionV2(
                                task = entity,
                                permission = TaskPermissionEnum.EditEndDate,
                                context
                            )
                        )
                            FormDateDialog().setTaskDetail(entity)
                                .setCurrentTimeSelected(entity.timeRange)
                                .setConsumer { rangeDateTime, _ ->
                                    TaskBusiness.processHasDelayTime(
                                        rangeDateTime,
                                        parentFragmentManager,
                                        entity
                                    ) { isDelay ->
                                        entity.timeRange = rangeDateTime
                                        adapter.notifyDataSetChanged()

                                        TaskBusiness.updateDueDate(
                                            entity,
                                            rangeDateTime,
                                            object : ICallbackResponse<Any> {
                                                override fun onSuccess(data: Any?) {

                                                }

                                                override fun onFail(msg: String?) {
                                                    msg?.let {
                                                        MISACommon.showToastError(mActivity, it)
                                                    }
                                                }

                                                override fun onFail(resId: Int) {
                                                    MISACommon.showToastError(mActivity, getString(resId))
                                                }

                                            })
                                    }
                                }.show(parentFragmentManager)
                        else showToastError(getString(R.string.no_permission))

                    }
                )


            }

            // Before the chooser opens, the presenter fetches the task's detail, and its involved
            // people and assignee fields are copied onto the entity, so the dialog starts from the
            // server's values. Choosing a member sets it, redraws and calls updateAssignee, and
            // onFinish then updates the related people. Choosing none deletes the assignee on the
            // server and clears the local assignee ID, name and object.
            override fun onChangeAssignee(entity: TaskDetailEntity) {
                try {
                    TaskBusiness.getHasEditPermission(
                        taskDetailEntity = entity,
                        activity = mActivity,
                        callBack = {
                            if (MISACommon.hasTaskPermissionV2(
                                    task = entity,
                                    permission = TaskPermissionEnum.EditAssignee,
                                    context
                                )
                            ) {
                                // The dialog is built and shown only inside this callback, so it
                                // opens after the detail request has answered.
                                mPresenter.getDetailSubtask(
                                    id = entity.taskID,
                                    callback = { data ->
                                        entity.peopleInvolved = data.peopleInvolved
                                        entity.assignee = data.assignee
                                        entity.assigneeName = data.assigneeName
                                        entity.assigneeID = data.assigneeID
                                        entity.assigneeEmail = data.assigneeEmail

                                        val dialog =
                                            ImplementAndRelateDialog()
                                                .setChooseImplementerMode(true)
                                                .setTaskDetail(entity)
                                                .setCurrentMember(Member(id = entity.assigneeID, name = entity.assigneeName))
                                                .setProjectId(entity.projectID)
                                                .setRelatePeopleList(entity.peopleRelate)
                                                .setSelectImplementerConsumer { member ->
                                                    if (member != null) {
                                                        entity.assignee = member
                                                        adapter.notifyDataSetChanged()
                                                        TaskBusiness.updateAssignee(
                                                            entity,
                                                            object : ICallbackResponse<Any> {
                                                                override fun onFail(errorMessage: String?) {
                                                                    errorMessage?.let {
                                                                        MISACommon.showToastError(
                                                                            mActivity,
                                                                            it
                                                                        )
                                                                    }
                                                                }

                                                                override fun onFail(messageResource: Int) {
                                                                    MISACommon.showToastError(
                                                                        mActivity,
                                                                        getString(messageResource)
                                                                    )
                                                                }

                                                                override fun onSuccess(data: Any?) {

                                                                }

                                                                // The relate-people update runs once the
                                                                // assignee request has finished, whatever
                                                                // its result.
                                                                override fun onFinish() {
                                                                    mPresenter.updateRelatePeople(
                                                                        entity
                                                                    )
                                                                }

                                                            })
                                                    } else {
                                                        // No callback is passed here. The local assignee
                                                        // fields are cleared and the list redrawn right
                                                        // after the call is made.
                                                        ServiceBusiness.deleteAssignee(
                                                            entity.taskID
                                                        )
                                                        entity.assignee = null
                                                        entity.assigneeID = null
                                                        entity.assigneeName = null
                                                        adapter.notifyDataSetChanged()
                                                    }
                                                }
                                                .setSelectRelatePeopleConsumer { data ->
                                                    entity.peopleRelate = data
                                                }
                                        dialog.setSelectBatchDeliveryConsumer { data ->
                                            DialogConfimrMessage.newInstance(
                                                null,
                                                getString(
                                                    R.string.popup_warning_batch_delivery,
                                                    data?.size.toString(),
                                                    data?.size.toString()
                                                ), getString(R.string.accept),
                                                getString(R.string.cancel_button),
                                                {
                                                    // After the user confirms, a loading dialog covers
                                                    // the screen while assignProjectUsers runs, and both
                                                    // callbacks hide it. The warning text above puts the
                                                    // chosen list's size into both placeholders; for
                                                    // example, 3 members gives "3" and "3".
                                                    showDialogLoading()
                                                    TaskBusiness.assignProjectUsers(
                                                        entity.taskID,
                                                        data,
                                                        object : ICallbackResponse<Int> {
                                                            override fun onSuccess(data: Int?) {
                                                                showToastError(
                                                                    getString(
                                                                        R.string.success_assign_project_user,
                                                                        data.toString()
                                                                    )
                                                                )
                                                                // The chooser dialog is closed and the loading
                                                                // dialog hidden on both success and failure. Failure
                                                                // shows the error message.
                                                                dialog.dismissAllowingStateLoss()

                                                                hideDialogLoading()
                                                            }

                                                            override fun onFail(errorMessage: String?) {
                                                                dialog.dismissAllowingStateLoss()
                                                                hideDialogLoading()
                                                                errorMessage?.let {
                                                                    MISACommon.showToastError(mActivity, it)
                                                                }
                                                            }

                                                            // A resource-id failure is turned into text and sent
                                                            // to the string overload, so the chooser and loading
                                                            // dialogs close in the same way as for any other
                                                            // failure.
                                                            override fun onFail(messageResource: Int) {
                                                                onFail(getString(messageResource))
                                                            }

                                                        })
                                                },
                                                colorTextAccept = R.drawable.bg_accept_blue_selector
                                            ).show(parentFragmentManager)

                                        }
                                        dialog.show(
                                            parentFragmentManager
                                        )
                                    })
                            } else showToastError(getString(R.string.no_permission))
                        }
                    )
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }

            // After both permission checks pass, two calls are started one after the other. The
            // first is checkImplementWhenDoneTask, whose callback may offer to replace the
            // assignee with the one it returns. The second is doneTask, which completes the task
            // with a null second argument. doneTask is started right after the first call and does
            // not wait for that confirmation dialog.
            override fun onDoneTask(entity: TaskDetailEntity) {
                try {
                    TaskBusiness.getHasEditPermission(
                        taskDetailEntity = entity,
                        activity = mActivity,
                        callBack = {
                            if (MISACommon.hasTaskPermissionV2(
                                    task = entity,
                                    permission = TaskPermissionEnum.FinishTask,
                                    context
                                )
                            ) {


                                TaskBusiness.checkImplementWhenDoneTask(
                                    requireContext(),
                                    entity,
                                    { data ->
                                        DialogConfimrMessage.newInstance(
                                            title = getString(R.string.title_task_no_implement),
                                            message = getString(R.string.description_task_no_implement),
                                            acceptText = getString(R.string.accept),
                                            declineText = getString(R.string.cancel_button),
                                            acceptConsumer = {
                                                val oldAssigneeID = entity.assigneeID
                                                val oldAssigneeName = entity.assigneeName
                                                val oldAssigneeEmail = entity.assigneeEmail
                                                entity.assigneeID = data.assigneeID
                                                entity.assigneeName = data.assigneeName
                                                entity.assigneeEmail = data.assigneeEmail
                                                TaskBusiness.updateAssignee(
                                                    entity, object : ICallbackResponse<Any> {
                                                        // The list is redrawn only after the server accepts
                                                        // the new assignee. Failure restores the previous
                                                        // assignee and shows the error.
                                                        override fun onSuccess(data: Any?) {
                                                            adapter.notifyDataSetChanged()
                                                        }

                                                        override fun onFail(errorMessage: String?) {
                                                            entity.assigneeID = oldAssigneeID
                                                            entity.assigneeName = oldAssigneeName
                                                            entity.assigneeEmail = oldAssigneeEmail
                                                            errorMessage?.let {
                                                                MISACommon.showToastError(mActivity, it)
                                                            }
                                                        }

                                                        // Sends the resource text through the string
                                                        // overload, so the previous assignee is restored on
                                                        // this kind of failure as well.
                                                        override fun onFail(messageResource: Int) {
                                                            onFail(getString(messageResource))
                                                        }
                                                    }
                                                )
                                            },
                                            colorTextAccept = R.drawable.bg_accept_blue_selector
                                        ).show(
                                            parentFragmentManager
                                        )

                                    })
                                TaskBusiness.doneTask(
                                    entity,
                                    null,
                                    object : ICallbackResponse<Any> {

                                        // On success the list is redrawn and
                                        // MISACommon.checkShowNPS runs with the host activity's
                                        // support fragment manager. That step is skipped when the
                                        // fragment no longer has an activity.
                                        override fun onSuccess(data: Any?) {
                                            adapter.notifyDataSetChanged()
                                            activity?.let {
                                                MISACommon.checkShowNPS(it.supportFragmentManager, true)
                                            }
                                        }

                                        override fun onFail(msg: String?) {
                                            msg?.let {
                                                MISACommon.showToastError(mActivity, it)
                                            }
                                        }

                                        override fun onFail(resId: Int) {
                                            MISACommon.showToastError(mActivity, getString(resId))
                                        }
                                    })
                            } else showToastError(getString(R.string.no_permission))

                        }
                    )


                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }

            // Opens the task's details in a separate AloneFragmentActivity, passing the task ID. A
            // null entity passes a null ID.
            override fun onClickItem(entity: TaskDetailEntity?) {
                super.onClickItem(entity)
                AloneFragmentActivity.with(requireContext())
                    .parameters(TaskDetailFragment.newBundle(entity?.taskID, null))
                    .start(TaskDetailFragment::class.java)
            }
        }

    /**
     * Clears the list and reloads the whole report for this sumTaskEnum only. The date range is
     * not sent here. The adapter is notified as soon as the list is cleared.
     */
    internal fun refreshData() {
        try {
            // Clearing, and notifying at once, stops old rows from showing while the reload runs.
            // onSuccessTaskReportMyTask only appends, so reloading without this clear would show
            // every project twice.
            listProject.clear()
            adapter.notifyDataSetChanged()
            // Of the six fields, only the third is set, to the category name; for the default page
            // that is "TotalTaskExpire".
            mPresenter.getTaskReportMyTask(
                SumTaskTodayParam(
                    null,
                    null,
                    sumTaskEnum.name,
                    null,
                    null,
                    null
                )
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The category is taken from the arguments first, so refreshData asks for the right one; when
     * the key is missing, the constructor value stays. Any exception here, including valueOf on an
     * unknown name, goes to handleException and skips the steps that follow, including the first
     * load.
     */
    override fun initView(view: View) {
        try {
            arguments?.getString(SUM_TASK_ENUM)?.let { sumTaskEnum = ESumTaskToday.valueOf(it) }
            initRecyclerView()
            // The range is the last seven days. It is kept only for the load-more sheet, because
            // refreshData does not send it.
            DateTimeUtil.getTimeFilterByEnum(
                timeFilterEnum = TimeFilterEnum.LAST_7_DAYS,
                timeFilterResponse = { fromDate: Calendar, toDate: Calendar ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
            )
            requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).gone()
            initListener()
            refreshData()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * A project gets isMore when it came back with more than three tasks: 4 tasks gives true,
     * while 3, none or a null list give false. The projects are then appended to listProject and
     * redrawn, and the no-data panel shows if the list is still empty. A null data adds nothing
     * but still updates the views.
     */
    override fun onSuccessTaskReportMyTask(data: ArrayList<Project>?) {
        try {
            data?.let {
                for (item in it) {
                    item.isMore = item.tasks?.size ?: 0 > 3
                }
            }
            data?.let {
                this.listProject.addAll(
                    it
                )
            }
            adapter.notifyDataSetChanged()
            hideNoData(if (listProject.size > 0) true else false)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Appends one page of tasks to the project whose projectID equals projectID and sets its
     * isMore from the page size. With PAGE_SIZE 10, a page of 10 gives true, a page of 6 gives
     * false and a null page gives false. A project whose tasks list is null gets nothing added.
     * The no-data panel and the refresh spinner are not touched here.
     */
    override fun onSuccessTaskPagingReportMyTask(data: ArrayList<TaskDetailEntity>?) {
        try {

            this.listProject.forEach { item ->
                if (item.projectID == projectID) {
                    item.isMore = data?.size ?: 0 >= PAGE_SIZE
                    data?.let {
                        item.tasks?.addAll(
                            it
                        )
                    }
                    adapter.notifyDataSetChanged()

                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Uses the same check as a successful load: rows loaded earlier stay on screen, otherwise the
     * empty panel shows. Through hideNoData the refresh spinner stops in both cases.
     */
    override fun onFail() {
        try {
            hideNoData(if (listProject.size > 0) true else false)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The presenter gets this view for its callbacks and the base class's compositeDisposable for
     * its requests.
     */
    override fun getPresenter(): ChildSumTaskTodayPresenter {
        return ChildSumTaskTodayPresenter(
            this,
            compositeDisposable
        )
    }

    /**
     * This layout must contain swpChildTaskInReport, rcvListTaskInReport, rlNoData and
     * txtNoDataChildTaskReport, which the code above looks up by id through requireView.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_in_report
    }
}
