/*
 * Shows the current user's tasks grouped by project in an expandable list and lets the user change
 * each task's assignee, due date and done state in place. Data comes in through the presenter:
 * getData asks it for a page, and it answers through getListSuccess, getMoreListSuccess and
 * visibleShimmer. Taps in the list go through the adapter callback to the action handlers, and
 * each handler checks edit permission before it opens a dialog. EventBus events change the shared
 * filterEntity and reload the list, either at once or on the next onResume by way of
 * shouldReloadOnResume. Only the MyTaskToday list loads itself in initView; any other type loads
 * only once initializeFragmentData is called.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome

import android.os.Handler
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.ListOtherParamsEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskGetParam
import vn.com.cyretro.tms.eventbus.TaskApprovalSaveEvent
import vn.com.cyretro.tms.eventbus.TaskApprovalUpdateEvent
import vn.com.cyretro.tms.eventbus.TaskDeleteEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.eventbus.TaskFilterByStateEvents
import vn.com.cyretro.tms.eventbus.TaskFilterEvent
import vn.com.cyretro.tms.eventbus.TaskFilterStatusEvent
import vn.com.cyretro.tms.eventbus.TaskStatusEvent
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters.CustomExpandbleListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

class AssignToMeFragment : BaseFragment<IAssignToMePresenter>(), IAssignToMe {
    /**
     * Picks which task list the presenter fetches and which events this instance reacts to;
     * newInstance overwrites this default.
     */
    private var type: ListTaskFragmentTypeEnum = ListTaskFragmentTypeEnum.MyTaskToday
    /**
     * Becomes true on the first initializeFragmentData call, so the first load runs only once, and
     * onNewFilter and onResume reload only after that load.
     */
    private var initialized = false
    /**
     * Callback passed in through newInstance; onRefreshData runs it on every pull-to-refresh
     * before the list is fetched again.
     */
    private var mConsumer: (() -> Unit)? = null
    /**
     * Set by task update and approval events so that the next onResume reloads once; onResume
     * clears it after that reload.
     */
    private var shouldReloadOnResume = false

    companion object {
        /**
         * Sets the fields on a fresh instance inside apply, not through arguments, so these values
         * are not kept if the system recreates the fragment.
         */
        fun newInstance(
            type: ListTaskFragmentTypeEnum,
            filter: TaskGetParam?,
            consumer: () -> Unit
        ): AssignToMeFragment {
            return AssignToMeFragment().apply {
                this.type = type
                filterEntity = filter
                mConsumer = consumer
            }
        }
    }

    /**
     * The groups from the last getListSuccess, sorted and shared with the adapter; handlers change
     * these objects directly and then call notifyDataSetChanged.
     */
    private var listResponse: ArrayList<Project>? = null
    /**
     * Built again on each getListSuccess; stays null until the first non-empty response, so the
     * earlier notifyDataSetChanged calls do nothing.
     */
    private var expandAdapter: CustomExpandbleListAdapter? = null
    var isFilterStatus = false
    /**
     * Query sent with every fetch and load-more; the filter and status events replace it.
     */
    private var filterEntity:TaskGetParam?=null
    override fun getLayoutId(): Int = R.layout.fragment_assign_to_me


    /**
     * chon nhan va lien quan cong viec
     */
    private fun actionChooseAssignee(taskDetail: TaskDetailEntity?) {
        try {
            TaskBusiness.getHasEditPermission(taskDetail, mActivity) {
                if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditAssignee, context)) {
                    val implementAndRelateDialog = ImplementAndRelateDialog()
                    implementAndRelateDialog.setChooseImplementerMode(true)

                    implementAndRelateDialog.taskDetail = taskDetail
                    implementAndRelateDialog.setCurrentMember(taskDetail?.assignee)
                    implementAndRelateDialog.setProjectId(taskDetail?.projectID)
                    implementAndRelateDialog.setRelatePeopleList(taskDetail?.peopleRelate)
                    // An empty or missing userID means the assignee was cleared: it is removed
                    // locally and on the server. Any other member is saved first, and the
                    // related-people update is posted 500 ms later.
                    implementAndRelateDialog.setSelectImplementerConsumer { member ->
                        if (member?.userID.isNullOrEmpty()) {
                            taskDetail?.assignee = null
                            expandAdapter?.notifyDataSetChanged()
                            ServiceBusiness.deleteAssignee(taskDetail?.taskID)
                        } else {
                            taskDetail?.assignee = member
                            mPresenter.updateAssignee(taskDetail)
                            Handler().postDelayed({
                                mPresenter.updateRelatePeople(taskDetail)
                            }, 500)
                            expandAdapter?.notifyDataSetChanged()
                        }
                    }
                    // Only stores the chosen related people on the task; the server hears of them
                    // only through updateRelatePeople in the implementer branch.
                    implementAndRelateDialog.setSelectRelatePeopleConsumer {
                        taskDetail?.peopleRelate = it

                    }
                    // Asks the user to confirm giving the task to a batch of project users; the
                    // list size fills both placeholders of the warning text.
                    implementAndRelateDialog.setSelectBatchDeliveryConsumer {
                        val confirmDialog = DialogConfimrMessage.newInstance(
                            null,
                            getString(R.string.popup_warning_batch_delivery, it?.size.toString(), it?.size.toString()),
                            getString(R.string.accept),
                            getString(R.string.cancel_button),
                            { //accept
                                showDialogLoading()
                                // A loading dialog stays up until this call answers; on success
                                // the toast shows the number returned by the server, for example 3
                                // users assigned.
                                TaskBusiness.assignProjectUsers(taskDetail?.taskID, it, object :
                                    ICallbackResponse<Int> {
                                    override fun onSuccess(response: Int?) {
                                        showToastError(
                                            getString(R.string.success_assign_project_user, response.toString())
                                        )
                                        implementAndRelateDialog.dismissAllowingStateLoss()
                                        hideDialogLoading()
                                    }

                                    // On failure the message is shown and the dialogs close.
                                    override fun onFail(error: String?) {
                                        error?.let { it1 -> showToastError(it1) }
                                        implementAndRelateDialog.dismissAllowingStateLoss()
                                        hideDialogLoading()
                                    }

                                })
                            },
                            { },
                            R.drawable.bg_accept_blue_selector
                        )
                        // Only shown while the fragment is attached to a fragment manager; if it
                        // is not, the batch choice is dropped without any message.
                        fragmentManager?.let { it1 -> confirmDialog.show(it1) }
                    }
                    val parentFragmentManager = parentFragmentManager
                    implementAndRelateDialog.show(parentFragmentManager)

                } else {
                    showToastError(getString(R.string.error_no_permission_for_task))
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * chon ngay het han cong viec
     */
    private fun actionChooseCalendar(taskDetail: TaskDetailEntity?) {
        try {

            TaskBusiness.getHasEditPermission(taskDetail, mActivity) {
                if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditEndDate, context)) {
                    val formDateDialog =
                        FormDateDialog().setCurrentTimeSelected(taskDetail?.timeRange).setTaskDetail(taskDetail)
                            .setConsumer { rangeDateTimeEntity, _ ->
                                TaskBusiness.processHasDelayTime(
                                    rangeDateTimeEntity,
                                    fragmentManager,
                                    taskDetail
                                ) {
                                    taskDetail?.timeRange = rangeDateTimeEntity
                                    // the due date request is sent here
                                    taskDetail?.let {
                                            TaskBusiness.updateDueDate(taskDetail,
                                                rangeDateTimeEntity, object : ICallbackResponse<Any> {
                                                    override fun onSuccess(response: Any?) {

                                                    }

                                                    // Errors come back either as text or as a string
                                                    // resource id, so both overloads show a toast.
                                                    override fun onFail(error: String?) {
                                                        error?.let { it1 -> MISACommon.showToastError(mActivity, it1) }
                                                    }

                                                    override fun onFail(error: Int) {
                                                        MISACommon.showToastError(mActivity, getString(error))
                                                    }

                                                })
                                    }


                                    expandAdapter?.notifyDataSetChanged()
                                }
                            }
                    val parentFragmentManager = parentFragmentManager
                    formDateDialog.show(parentFragmentManager)
                } else {
                    showToastError(getString(R.string.error_no_permission_for_task))

                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * set trang thai cong viec
     */
    fun actionTaskDone(taskDetail: TaskDetailEntity?) {
        try {
            TaskBusiness.getHasEditPermission(taskDetail, mActivity) {
                if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.FinishTask, context)) {
                    if (TaskBusiness.checkDoneCustomFieldRequire(taskDetail, requireContext())) {
                        // The callback shows a dialog asking whether to take the suggested
                        // assignee; the status update below runs without waiting for that answer.
                        TaskBusiness.checkImplementWhenDoneTask(requireContext(), taskDetail) {
                            val confirmDialog = DialogConfimrMessage.newInstance(
                                getString(R.string.title_task_no_implement),
                                getString(R.string.description_task_no_implement),
                                getString(R.string.accept),
                                getString(R.string.cancel_button),
                                {
                                    taskDetail?.assigneeID = it.assigneeID
                                    taskDetail?.assigneeName = it.assigneeName
                                    taskDetail?.assigneeEmail = it.assigneeEmail
                                    // The task becomes non-null when the user accepts, so the !!
                                    // fails only if this flow was started with a null task.
                                    TaskBusiness.updateAssignee(taskDetail!!, object : ICallbackResponse<Any> {
                                        override fun onSuccess(response: Any?) {
                                            expandAdapter?.notifyDataSetChanged()
                                        }

                                        override fun onFail(error: String?) {
                                            error?.let { it1 -> showToastError(it1) }
                                        }

                                    })
                                },
                                {},
                                R.drawable.bg_accept_blue_selector
                            )
                            val parentFragmentManager = parentFragmentManager
                            confirmDialog.show(parentFragmentManager)
                        }
                        // Sets DONE locally, sends it through the presenter, and on the
                        // MyTaskToday list removes the task from every group, since a done task no
                        // longer belongs there.
                        taskDetail?.statusEnum = TaskStatusEnum.DONE
                        mPresenter.updateProcess(taskDetail)
                        if (type == ListTaskFragmentTypeEnum.MyTaskToday) {
                            listResponse?.forEach { group ->
                                group?.tasks?.remove(taskDetail)
                            }
                        }
                        expandAdapter?.notifyDataSetChanged()
                    }
                } else {
                    showToastError(getString(R.string.error_no_permission_for_task))

                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Blocks completion while approval is pending, then asks for confirmation when the task's
     * settings require it. Example: isApprovalFinish 1 with REJECT_APPROVAL stops at the first
     * check; isApprovalFinish 0 with NONE stops at the second.
     */
    private fun doneTask(taskDetail: TaskDetailEntity?) {
        try {
            TaskBusiness.getHasEditPermission(taskDetail, mActivity) {

                if (taskDetail?.isApprovalFinish == 1) {
                    if (taskDetail.taskApprovalStatus == null || taskDetail.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code || taskDetail.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code || taskDetail.taskApprovalStatus == ETaskApprovalStatus.NONE.code) {
                        MISACommon.showToastError(
                            requireContext(),
                            getString(R.string.show_message_not_done_task_approval)
                        )
                        return@getHasEditPermission
                    }
                }


                // This check runs whatever isApprovalFinish is, so a task waiting on approval can
                // never be finished from this list.
                if (taskDetail?.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code || taskDetail?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) {
                    MISACommon.showToastError(
                        requireContext(),
                        getString(R.string.show_message_not_done_task_waiting_approval)
                    )
                    return@getHasEditPermission
                }

                // With the setting on, a task that is already DONE does nothing; without it,
                // actionTaskDone runs straight away and checks edit permission again.
                if (taskDetail?.isSettingTaskDone() == true) {
                    if (taskDetail.status != TaskStatusEnum.DONE.codeInt) {
                        val parentFragmentManager = parentFragmentManager
                        val confirmDialog = DialogConfimrMessage.newInstance(
                            context?.getString(R.string.complete_the_task),
                            context?.getString(R.string.description_complete_the_task),
                            context?.getString(R.string.finish),
                            context?.getString(R.string.cancel_button),
                            { actionTaskDone(taskDetail) },
                            null,
                            R.drawable.bg_accept_blue_selector
                        )
                        confirmDialog.show(parentFragmentManager)
                    }
                } else {
                    actionTaskDone(taskDetail)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Empties the shown list before the request so rows from the old filter do not stay visible
     * while the new page loads; shimmer is on unless the caller turns it off.
     */
    private fun getData(isShowError: Boolean, isShowShimmer: Boolean = true) {
        listResponse?.clear()
        expandAdapter?.notifyDataSetChanged()
        mPresenter.getTaskUser(type, filterEntity, isShowError, isShowShimmer)
    }

    /**
     * Pull-to-refresh goes to onRefreshData. The isRegistered check keeps EventBus from
     * registering this instance twice when the view is created again.
     */
    override fun initView(view: View) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).setOnRefreshListener {
            onRefreshData()
        }

        if(type == ListTaskFragmentTypeEnum.MyTaskToday) {
            // only my task today fragment has its own load timing
            initializeFragmentData()
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Public entry point for lists other than MyTaskToday, which must call this when they first
     * become visible; later calls do nothing.
     */
    fun initializeFragmentData() {
        if(!initialized) {
            initialized = true
            getData(true)
        }
    }

    override fun getPresenter(): IAssignToMePresenter = AssignToMePresenter(this, compositeDisposable)

    /**
     * Shows "load more" for a group when it holds more than 9 tasks: 10 tasks gives true, 9 gives
     * false.
     */
    private fun handleIsShowLoadMore(task: ArrayList<Project>?) {
        try {
            task?.forEach {
                it?.loadMore = (it?.tasks?.size ?: 0) > 9
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * A non-empty response replaces the list and the adapter; a null or empty one shows the empty
     * view with its background-dependent styling.
     */
    override fun getListSuccess(response: ArrayList<Project>?) {
        if (response != null && response.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.INVISIBLE
            requireView().findViewById<ExpandableListView>(R.id.elvData).visibility = View.VISIBLE
            listResponse = response

            // Sorting response also sorts listResponse, since both names point to the same list;
            // groups with a null departmentName come first.
            if (response.size > 1) {
                response.sortBy { it?.departmentName }
            }
            handleIsShowLoadMore(listResponse)
            // binding data
            expandAdapter = CustomExpandbleListAdapter(
                mActivity,
                listResponse
            ) { taskDetail, action, group ->
                when (action) {
                    SubTaskActionEnum.CLICK_ITEM -> {
                        AloneFragmentActivity.with(mActivity)
                            .parameters(TaskDetailFragment.newBundle(taskDetail?.taskID))
                            .start(TaskDetailFragment::class.java)
                    }
                    SubTaskActionEnum.CHOOSE_DUE_DATE -> actionChooseCalendar(taskDetail)
                    SubTaskActionEnum.CHANGE_STATUS -> doneTask(taskDetail)
                    SubTaskActionEnum.CHOOSE_IMPLEMENTER -> actionChooseAssignee(taskDetail)
                    SubTaskActionEnum.CLICK_VIEW_MORE -> getMoreData(group)
                    else -> {}
                }
            }
            requireView().findViewById<ExpandableListView>(R.id.elvData).setAdapter(expandAdapter)
            // Opens every group so each task is visible without tapping a header.
            listResponse?.forEachIndexed { index, _ ->
                requireView().findViewById<ExpandableListView>(R.id.elvData).expandGroup(index)
            }

            // Despite its name, this is true when at least one group has tasks; groups that are
            // all empty show the empty view, but without setIconNoDataUsingBackground.
            val isEmptyTask: Boolean = listResponse?.any { it?.tasks?.isNotEmpty() == true } ?: false

            if (isEmptyTask) {
                requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.INVISIBLE
                requireView().findViewById<ExpandableListView>(R.id.elvData).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.VISIBLE

                requireView().findViewById<ExpandableListView>(R.id.elvData).visibility = View.INVISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.VISIBLE
            requireView().findViewById<ExpandableListView>(R.id.elvData).visibility = View.INVISIBLE
            setIconNoDataUsingBackground()
        }
    }

    /**
     * Uses the group's current task count as the paging offset; for example, a group showing 10
     * tasks asks for the tasks after those 10.
     */
    private fun getMoreData(group: Project?) {
        mPresenter.getMoreTaskUser(type, filterEntity, group, group?.tasks?.size?:0)
    }

    /**
     * Adds the next page to the group it was asked for. An empty page turns load-more off, and a
     * page of more than 9 tasks keeps it on.
     */
    override fun getMoreListSuccess(response: ArrayList<TaskDetailEntity>?, group: Project?) {
        try {
            if (response.isNullOrEmpty()) {
                group?.loadMore = false
                expandAdapter?.notifyDataSetChanged()
                return
            }
            group?.tasks?.addAll(response)
            group?.loadMore = (response?.size ?: 0) > 9
            expandAdapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }


    @Subscribe
    fun onNewFilter(event: TaskFilterEvent) {
        // These three list types keep their own filter and ignore the shared filter event.
        if (type == ListTaskFragmentTypeEnum.MyTaskToday || type == ListTaskFragmentTypeEnum.MyTaskNeedApprove || type == ListTaskFragmentTypeEnum.MyTaskRequireApprove)
            return

        filterEntity = event.filter
        // A list not yet initialized only stores the filter, so its first load already uses it.
        if(initialized) {
            getData(false)
        }
    }

    /**
     * Replaces the whole filter with one that holds only the chosen status, so earlier filter
     * fields are lost; it reloads even before the first load.
     */
    @Subscribe
    fun onTaskFilterStatusEvent(event: TaskFilterStatusEvent) {
        filterEntity = TaskGetParam(
            otherParams = ListOtherParamsEntity(
                event.eStatusTask.status.toString()
            )
        )
        getData(false)
    }

    @Subscribe
    fun onTaskStatusEvent(event: TaskStatusEvent) {
        // Like the status filter, but puts the event value in the second parameter of
        // ListOtherParamsEntity.
        filterEntity = TaskGetParam(
            otherParams = ListOtherParamsEntity(null, event.event.value)
        )
        getData(false)
    }

    @Subscribe
    fun onDeleteChildTask(event: TaskDeleteEvent) {
        listResponse?.forEach { group ->
            group?.tasks?.removeAll { task ->
                task?.taskID == event.task?.taskID
            }
        }
        expandAdapter?.notifyDataSetChanged()
    }

    @Subscribe
    fun onFilterByTaskState(events: TaskFilterByStateEvents) {
        try {
            if (type == ListTaskFragmentTypeEnum.MyTaskToday || type == ListTaskFragmentTypeEnum.MyTaskAssignMe || type == ListTaskFragmentTypeEnum.MyTaskOwner || type == ListTaskFragmentTypeEnum.MyTaskInvolvedMe)
                return
            getData(false)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Stops the refresh spinner at once, since the shimmer is off for this load; errors are still
     * shown.
     */
    fun onRefreshData() {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).isRefreshing = false
            mConsumer?.invoke()
            getData(true, false)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Reloads at most once for each flagged event, because the flag is cleared right after the
     * reload.
     */
    override fun onResume() {
        super.onResume()

        if(initialized && shouldReloadOnResume) {
            getData(false)
            shouldReloadOnResume = false
        }
    }

    /**
     * Hiding the shimmer does not show the list again; getListSuccess sets the list and empty-view
     * visibility after each load.
     */
    override fun visibleShimmer(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).startShimmer()
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.VISIBLE
            requireView().findViewById<ExpandableListView>(R.id.elvData).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).stopShimmer()
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.INVISIBLE
        }
    }

    /**
     * Skipped when the fragment has no activity; exceptions from the check are handled rather than
     * thrown.
     */
    override fun checkShowNPS() {
        try {
            activity?.let {
                MISACommon.checkShowNPS(it.supportFragmentManager, true)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * With the USING_BACKGROUND setting, which defaults to true, the overlay view is shown and
     * white text is used; otherwise the overlay is removed and dark text with another icon is
     * used.
     */
    private fun setIconNoDataUsingBackground() {
        try {
            if (MISACache.getInstance().getBoolean("USING_BACKGROUND", true)) {
                requireView().findViewById<View>(R.id.viewNoData).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.ivEmpty).setImageResource(R.drawable.ic_empty_task)
                requireView().findViewById<TextView>(R.id.tvEmpty).setTextColor(
                    ContextCompat.getColor(
                        mActivity!!, R.color.white
                    )
                )
            } else {
                requireView().findViewById<View>(R.id.viewNoData).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.ivEmpty)
                    .setImageResource(R.drawable.ic_group_45108)
                requireView().findViewById<TextView>(R.id.tvEmpty).setTextColor(
                    ContextCompat.getColor(
                        mActivity!!, R.color.textBlack
                    )
                )
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun onUpdateApprovalSuccess(event: TaskApprovalUpdateEvent) {
        if (type == ListTaskFragmentTypeEnum.MyTaskNeedApprove || type == ListTaskFragmentTypeEnum.MyTaskRequireApprove) {
            shouldReloadOnResume = true
        }
    }

    @Subscribe
    fun onSaveApprovalSuccess(event: TaskApprovalSaveEvent) {
        if (type == ListTaskFragmentTypeEnum.MyTaskNeedApprove || type == ListTaskFragmentTypeEnum.MyTaskRequireApprove) {
            shouldReloadOnResume = true
        }
    }

    @Subscribe
    fun onUpdateTask(event: TaskDetailUpdateEvent) {
        shouldReloadOnResume = true
        getData(false)
    }
}
