/*
 * Shows the tasks found by a search on a tag or on an implementer, and lets the user reassign,
 * finish or reschedule each task from its row. initView wires the toolbar, pull-to-refresh and the
 * list, then starts the first load through the presenter, whose results arrive in getTaskSuccess
 * and replace the adapter's rows. Every row action in taskListener first passes
 * TaskBusiness.getHasEditPermission and then a specific task permission, edits the shown entity in
 * place, refreshes the adapter and sends the change to the server. Successful updates post a
 * TaskDetailUpdateEvent, which this fragment receives while attached and answers by reloading.
 * tagEntity, implementer and keyWord must be set before initView runs, because getData reads them
 * to choose the query.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.searchresult

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import kotlinx.android.synthetic.main.fragment_search_result.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter

class SearchResultFragment :
    BaseFragment<ISearchResultContract.ISearchResultPresenter>(),
    ISearchResultContract.ISearchResultView {
    /**
     * Created in initRecyclerView, so any code reading it before initView has run hits an
     * uninitialized lateinit property.
     */
    lateinit var adapter: ListTaskTodayAdapter
    override fun getLayoutId(): Int = R.layout.fragment_search_result
    /**
     * Search criterion used only when tagEntity has no tagID; its userID picks the assignee query.
     */
    var implementer: Member? = null
    /**
     * Search criterion that takes priority over implementer whenever its tagID is non-null.
     */
    var tagEntity: TaskTagEntity? = null
    /**
     * Search text shown in the description line; it is not sent to the presenter.
     */
    var keyWord = ""

    override fun initView(view: View) {
        try {
            setupToolbar()
            // Pull-to-refresh hides the spinner at once and reloads without shimmer, so rows
            // already shown stay visible while the query runs.
            swSwipeRefreshLayout.setOnRefreshListener {
                swSwipeRefreshLayout.isRefreshing = false
                getData()
            }
            // The list must exist before the first load, because setShimmerLoading reads
            // adapter.itemCount.
            initRecyclerView()
            getData(true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Picks one query: the tag query if tagEntity has a tagID, otherwise the assignee query if
     * implementer has a userID. If neither is set, only the shimmer state changes and no request
     * is made.
     */
    fun getData(isShowShimmer: Boolean = false) {
        setShimmerLoading(isShowShimmer)
        tagEntity?.tagID?.let {
            tvSearchDesc.text =
                getString(R.string.search_tag_desc, keyWord)
            mPresenter.getTaskByTagID(it.toString())
            // Returning here keeps a tag search from also firing the assignee query when both
            // criteria are set.
            return
        }
        implementer?.userID?.let {
            tvSearchDesc.text =
                getString(R.string.search_implementer_desc, keyWord)
            mPresenter.getTaskByAssignID(it)
        }
    }


    override fun getTaskSuccess(taskList: List<TaskDetailEntity>) {
        // An empty result shows the no-data view and clears the adapter's previous rows.
        if (taskList.isEmpty()) {
            ctNoData.visibility = View.VISIBLE
            // Replacing the data with the empty list removes rows left over from an earlier load.
            adapter.setNewData(taskList.filterNotNull())
        } else {
            // With results, the no-data view is hidden and the rows replace the adapter's
            // contents.
            ctNoData.visibility = View.GONE
            adapter.setNewData(taskList.filterNotNull())
        }
    }

    private fun initRecyclerView() {
        try {
            // taskListener is a property initialized when the fragment is constructed, so it is
            // already set by the time initView calls this.
            adapter = ListTaskTodayAdapter(mActivity, fragmentManager, taskListener)
            rcvListData.layoutManager = LinearLayoutManager(mActivity)
            rcvListData.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * implements view click task
     */

    val hasMapUsersOfProject = HashMap<Int, ArrayList<Member>>()

    /**
     * Handles the three row actions; each one reruns the permission checks for the tapped task
     * before opening its editor.
     */
    private val taskListener: ListTaskTodayAdapter.ItemListener =
        object : ListTaskTodayAdapter.ItemListener {
            // Needs both the general edit permission and EditAssignee; without the latter only a
            // no-permission toast is shown.
            override fun onChangeAssignee(entity: TaskDetailEntity) {
                try {
                    TaskBusiness.getHasEditPermission(entity, mActivity) {
                        if (MISACommon.hasTaskPermissionV2(
                                entity, TaskPermissionEnum.EditAssignee, context
                            )
                        ) {
                            // The dialog opens in implementer mode, preset with the task's current
                            // assignee, project and related people.
                            val dialog = ImplementAndRelateDialog()
                            dialog.setChooseImplementerMode(true)
                            dialog.setTaskDetail(entity)
                            dialog.setCurrentMember(
                                Member(
                                    userID = entity.assigneeID, fullName = entity.assigneeName
                                )
                            )
                            dialog.setProjectId(entity.projectID)
                            dialog.setRelatePeopleList(entity.peopleRelate)
                            // A non-null choice becomes the new assignee; a null choice removes
                            // the assignee. Both paths update the row before any server reply.
                            dialog.setSelectImplementerConsumer { implementer ->
                                if (implementer != null) {
                                    entity.assigneeID = implementer.userID
                                    entity.assigneeName = implementer.fullName
                                    adapter.notifyDataSetChanged()
                                    // The row already shows the new assignee; a failure only shows
                                    // a toast and leaves the local change in place.
                                    TaskBusiness.updateAssignee(entity,
                                        object : ICallbackResponse<Any?> {
                                            override fun onSuccess(response: Any?) {
                                                // The list reloads once the server has saved the
                                                // assignee.
                                                EventBus.getDefault().post(TaskDetailUpdateEvent())
                                            }

                                            // The related-people update runs once the assignee
                                            // request has finished, whatever its result.
                                            override fun onFinish() {
                                                mPresenter.updateRelatePeople(entity)
                                            }

                                            override fun onFail(error: String?) {
                                                error?.let {
                                                    MISACommon.showToastError(
                                                        mActivity, it
                                                    )
                                                }
                                            }

                                            override fun onFail(error: Int) {
                                                MISACommon.showToastError(mActivity, getString(error))
                                            }
                                        })
                                } else {
                                    // Clearing the assignee posts no TaskDetailUpdateEvent here,
                                    // so the list is not reloaded on this path.
                                    entity.assigneeID = null
                                    entity.assigneeName = null
                                    adapter.notifyDataSetChanged()
                                    ServiceBusiness.deleteAssignee(entity.taskID)
                                }
                            }
                            // Related people are stored on the entity only; updateRelatePeople
                            // sends them after the next assignee update finishes.
                            dialog.setSelectRelatePeopleConsumer { people ->
                                entity.peopleRelate = people
                            }
                            // Batch delivery asks for confirmation first; the message shows the
                            // number of selected users, e.g. 3 users gives "3" in both
                            // placeholders.
                            dialog.setSelectBatchDeliveryConsumer { userIds ->
                                val dialogConfirm = DialogConfimrMessage.newInstance(
                                    null,
                                    getString(
                                        R.string.popup_warning_batch_delivery,
                                        userIds?.size.toString(),
                                        userIds?.size.toString()
                                    ),
                                    getString(R.string.accept),
                                    getString(R.string.cancel_button),
                                    {
                                        // The loading dialog stays up until assignProjectUsers
                                        // replies; both reply paths hide it and dismiss the
                                        // implementer dialog.
                                        showDialogLoading()
                                        TaskBusiness.assignProjectUsers(
                                            entity.taskID, userIds,
                                            object : ICallbackResponse<Int> {
                                                override fun onSuccess(response: Int?) {
                                                    // The success message reports the count returned by
                                                    // the server, not the count that was sent.
                                                    showToastError(
                                                        getString(
                                                            R.string.success_assign_project_user,
                                                            response.toString()
                                                        )
                                                    )
                                                    dialog.dismissAllowingStateLoss()
                                                    hideDialogLoading()
                                                }

                                                override fun onFail(error: String?) {
                                                    error?.let { showToastError(it) }
                                                    dialog.dismissAllowingStateLoss()
                                                    hideDialogLoading()
                                                }

                                                override fun onFail(error: Int) {
                                                    // An error given as a string resource is turned into
                                                    // text and passed to the string handler, so the
                                                    // cleanup lives in one place.
                                                    onFail(getString(error))
                                                }
                                            })
                                    }, null, R.drawable.bg_accept_blue_selector
                                )
                                // With no fragment manager the confirmation is not shown and
                                // nothing is assigned.
                                fragmentManager?.let { dialogConfirm.show(it) }
                            }
                            dialog.show(fragmentManager!!)
                        } else {
                            showToastError(getString(R.string.no_permission))
                        }
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }

            // Needs the general edit permission, FinishTask and every custom field that DONE
            // requires; when that field check returns false, nothing more runs here.
            override fun onDoneTask(entity: TaskDetailEntity) {
                try {
                    TaskBusiness.getHasEditPermission(entity, mActivity) {
                        if (MISACommon.hasTaskPermissionV2(entity, TaskPermissionEnum.FinishTask, context)) {

                            if (TaskBusiness.checkDoneCustomFieldRequire(entity, requireContext())) {
                                // The status is set to DONE locally before doneTask runs, and is
                                // restored if doneTask fails.
                                val previousStatus = entity.statusEnum
                                // Example: a task that is already DONE keeps DONE as
                                // previousStatus, so rolling back after a failure leaves it DONE.
                                if (entity.statusEnum != TaskStatusEnum.DONE) {
                                    entity.statusEnum = TaskStatusEnum.DONE
                                }
                                // The check sets the proposed assignee on entity itself, so the
                                // previous one is kept before it runs.
                                val previousAssigneeID = entity.assigneeID
                                val previousAssigneeName = entity.assigneeName
                                val previousAssigneeEmail = entity.assigneeEmail
                                // The lambda runs only when the check calls it back; it asks
                                // whether to apply the proposed implementer, and only Accept sends
                                // updateAssignee.
                                TaskBusiness.checkImplementWhenDoneTask(
                                    requireContext(),
                                    entity
                                ) {
                                    val dialogConfirm = DialogConfimrMessage.newInstance(
                                        getString(R.string.title_task_no_implement),
                                        getString(R.string.description_task_no_implement),
                                        getString(R.string.accept),
                                        getString(R.string.cancel_button),
                                        {
                                            entity.assigneeID = it.assigneeID
                                            entity.assigneeName = it.assigneeName
                                            entity.assigneeEmail = it.assigneeEmail
                                            // On success the row is refreshed; on either failure
                                            // the assignee saved before the check is restored, so
                                            // the row matches the server again.
                                            TaskBusiness.updateAssignee(entity,
                                                object : ICallbackResponse<Any?> {
                                                    override fun onSuccess(response: Any?) {
                                                        adapter.notifyDataSetChanged()
                                                    }

                                                    override fun onFail(error: String?) {
                                                        entity.assigneeID = previousAssigneeID
                                                        entity.assigneeName = previousAssigneeName
                                                        entity.assigneeEmail = previousAssigneeEmail
                                                        adapter.notifyDataSetChanged()
                                                        error?.let {
                                                            MISACommon.showToastError(mActivity, it)
                                                        }
                                                    }

                                                    override fun onFail(error: Int) {
                                                        entity.assigneeID = previousAssigneeID
                                                        entity.assigneeName = previousAssigneeName
                                                        entity.assigneeEmail = previousAssigneeEmail
                                                        adapter.notifyDataSetChanged()
                                                        MISACommon.showToastError(mActivity, getString(error))
                                                    }

                                                })
                                        },
                                        null,
                                        R.drawable.bg_accept_blue_selector
                                    )
                                    // This dialog uses parentFragmentManager, while the other row
                                    // actions use fragmentManager.
                                    dialogConfirm.show(parentFragmentManager)
                                }
                                // doneTask is called straight after checkImplementWhenDoneTask,
                                // not from its callback, so finishing the task does not wait for
                                // the implementer confirmation.
                                TaskBusiness.doneTask(
                                    entity,
                                    callback = object : ICallbackResponse<Any?> {
                                        // On success the list reloads through the event, and the
                                        // NPS prompt may be shown if the fragment is still
                                        // attached to an activity.
                                        override fun onSuccess(response: Any?) {
                                            adapter.notifyDataSetChanged()
                                            EventBus.getDefault()
                                                .post(TaskDetailUpdateEvent())
                                            activity?.let {
                                                MISACommon.checkShowNPS(it.supportFragmentManager, true)
                                            }
                                        }

                                        override fun onFail(error: String?) {
                                            // Rolls the DONE status back to the saved value so the
                                            // row stops showing the task as finished.
                                            entity.statusEnum = previousStatus
                                            adapter.notifyDataSetChanged()
                                            error?.let {
                                                MISACommon.showToastError(
                                                    mActivity,
                                                    it
                                                )
                                            }
                                        }

                                        override fun onFail(error: Int) {
                                            entity.statusEnum = previousStatus
                                            adapter.notifyDataSetChanged()
                                            MISACommon.showToastError(mActivity, getString(error))
                                        }
                                    })
                            }

                        } else {
                            // This branch pairs with the FinishTask permission check.
                            showToastError(getString(R.string.no_permission))
                        }
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }

            // Needs the general edit permission and EditEndDate; the date dialog opens preset with
            // the task's current time range.
            override fun onChangeEndTime(entity: TaskDetailEntity) {
                try {
                    TaskBusiness.getHasEditPermission(entity, mActivity) {
                        if (MISACommon.hasTaskPermissionV2(entity, TaskPermissionEnum.EditEndDate, context)) {
                            // The consumer's second argument is ignored; only the chosen range is
                            // used.
                            val dialog =
                                FormDateDialog().setTaskDetail(entity)
                                    .setCurrentTimeSelected(entity.timeRange)
                                    .setConsumer { rangeEntity, _ ->
                                        TaskBusiness.processHasDelayTime(
                                            rangeEntity, fragmentManager, entity
                                        ) {
                                            // Runs only when processHasDelayTime lets the change
                                            // go ahead; the row shows the new range before
                                            // updateDueDate replies, and a failure only shows a
                                            // toast.
                                            entity.timeRange = rangeEntity
                                            adapter.notifyDataSetChanged()
                                            TaskBusiness.updateDueDate(entity, rangeEntity,
                                                object : ICallbackResponse<Any?> {
                                                    override fun onSuccess(response: Any?) {
                                                        EventBus.getDefault()
                                                            .post(TaskDetailUpdateEvent())
                                                    }

                                                    override fun onFail(error: String?) {
                                                        error?.let {
                                                            MISACommon.showToastError(
                                                                mActivity, it
                                                            )
                                                        }
                                                    }

                                                    override fun onFail(error: Int) {
                                                        MISACommon.showToastError(
                                                            mActivity, getString(error)
                                                        )
                                                    }
                                                })
                                        }

                                    }
                            // The !! throws if the fragment has no fragment manager when the
                            // permission callback runs.
                            dialog.show(fragmentManager!!)
                        } else {
                            showToastError(getString(R.string.no_permission))
                        }
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }
        }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering in onAttach and unregistering in onDetach bounds the time this fragment
        // receives TaskDetailUpdateEvent to while it is attached, which also covers the events its
        // own row actions post.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The left toolbar action pops this fragment; the icon and title are recolored after the
     * toolbar is set up.
     */
    private fun setupToolbar() {
        tbToolbar.setOnClickListener(object : CustomToolbar.OnClickListener {
            override fun actionClickLeft() {
                mActivity.mNavigator.popFragment()
            }
        })
        tbToolbar.apply {
            findViewById<AppCompatImageView>(R.id.ivLeft).setColorFilter(Color.parseColor("#666666"))
            findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
        }
    }


    /**
     * Any TaskDetailUpdateEvent, from this screen or another, reloads the current search without
     * shimmer.
     */
    @Subscribe
    fun onTaskDetailUpdateEvent(event: TaskDetailUpdateEvent) {
        try {
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the shimmer only when asked and the list is empty, otherwise hides it if it is
     * showing. Example: a first load with 0 rows and true hides the list and starts the shimmer; a
     * reload with 5 rows and true takes the second branch, so rows stay visible.
     */
    override fun setShimmerLoading(isVisible: Boolean) {
        try {
            // With no adapter yet, reading itemCount throws, and the catch below handles it.
            if (isVisible && adapter.itemCount <= 0) {
                rcvListData.visibility = View.INVISIBLE
                sflShimmer.apply {
                    visibility = View.VISIBLE
                    startShimmer()
                }
            } else if (sflShimmer.visibility == View.VISIBLE) {
                sflShimmer.apply {
                    stopShimmer()
                    visibility = View.INVISIBLE
                }
                rcvListData.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): SearchResultPresenter {
        // The presenter gets this fragment as its view and the base fragment's compositeDisposable
        // to hold its subscriptions.
        return SearchResultPresenter(this, compositeDisposable)
    }
}
