/*
 * Shows one employee's report tab as a list of projects, each carrying its tasks for a chosen time
 * range, and lets the user change, reschedule, finish or open those tasks. initView reads a cached
 * filter from AppPreferences, derives the date range and a joined project-ID string, then calls
 * refreshData, which builds a ReportEmployeeParam and asks the presenter for data. The presenter
 * answers through onSuccessTaskReportByUserID, which fills listProject, the same list the
 * MultiTypeAdapter displays. Row actions come back through taskTodayListener, which checks
 * permissions, edits the TaskDetailEntity in place, redraws the adapter and sends the change
 * through TaskBusiness.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.childtaskpager

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_child_task_in_report.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.EReportEmployeeTab
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.overview.reportemployee.CacheFilterReportEmployee
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee.LoadMoreTaskReportBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.adapter.ProjectSumTaskViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 *danh sách tiêu đề của các bảng công việc trong report employee
 *eReportEmployeeTab: tab hiện tại
 */
class ChildTaskReportEmployeeFragment : BaseFragment<ChildTaskReportEmployeePresenter>(),
    IChildTaskReportEmployeeContact.IChildTaskReportEmployeeView {

    /**
     * Page size for load-more: in onSuccessTaskReportByUserIDPaging a page holding at least this
     * many tasks marks its project as having more.
     */
    val PAGE_SIZE: Int = 10
    /**
     * Set only by newInstance because it is private; its type value is sent as the report tab in
     * every request.
     */
    private var eReportEmployeeTab: EReportEmployeeTab? = null
    /**
     * Start of the report range, filled in initView and used both for the request and for the
     * load-more bottom sheet.
     */
    var startDateTime: Calendar? = null
    var endDateTime: Calendar? = null
    /**
     * Picks which project in listProject receives a page in onSuccessTaskReportByUserIDPaging; a
     * project whose projectID differs gets nothing.
     */
    var projectID: Int? = null
    /**
     * Project IDs from the cached filter, each followed by a semicolon: IDs 5 and 9 give "5;9;".
     * With no cache or no IDs it is an empty string.
     */
    private var listProjectIDString: String? = null
    /**
     * Sent as userID in the report request and passed to the load-more bottom sheet; newInstance
     * sets it.
     */
    var userId: String? = null
    /**
     * Parsed from preferences in initView; supplies the time filter, custom dates, project IDs and
     * overview status, and is handed on to the load-more bottom sheet.
     */
    private var cacheFilterReport: CacheFilterReportEmployee? = null
    var loadmore: Boolean = false
    /**
     * One adapter with a single Project row type; its items are the listProject object itself, so
     * changes to that list show after notifyDataSetChanged.
     */
    val adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Must stay the same ArrayList instance, because initRecyclerView hands this object to the
     * adapter once; refreshData clears it and the response callbacks add to it.
     */
    var listProject: ArrayList<Project> = arrayListOf()

    /**
     * bộ lọc thời gian, mặc định 7 ngày gần nhất.
     */
    private var filterReportEmployee: TimeFilterEnum = TimeFilterEnum.LAST_7_DAYS
    override fun getPresenter(): ChildTaskReportEmployeePresenter {
        return ChildTaskReportEmployeePresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_in_report
    }

    /**
     * khởi tạo dữ liệu
     */
    override fun initView(view: View) {
        try {
            // The adapter is attached first so that refreshData, called at the end, clears and
            // reloads a list the RecyclerView already shows.
            initRecyclerView()
            // A missing entry leaves cacheFilterReport null, so the time filter keeps its default
            // and the project-ID string stays empty.
            val strCacheFilterReport = AppPreferences.getString("CACHE_FILTER_REPORT_EMPLOYEE_1")
            cacheFilterReport =
                strCacheFilterReport?.let { MISACommon.convertJsonToObject(it, CacheFilterReportEmployee::class.java) }
            // Translates the cached EnumTimeFilter into a TimeFilterEnum; CUSTOM, null and any
            // unlisted value fall into else and keep the current filter.
            when (cacheFilterReport?.mEnumTimeFilter) {
                EnumTimeFilter.LAST_7_DAYS -> {
                    filterReportEmployee = TimeFilterEnum.LAST_7_DAYS
                }
                EnumTimeFilter.LAST_30_DAYS -> {
                    filterReportEmployee = TimeFilterEnum.LAST_30_DAYS
                }
                EnumTimeFilter.THIS_WEEK -> {
                    filterReportEmployee = TimeFilterEnum.THIS_WEEK
                }
                EnumTimeFilter.THIS_MONTH -> {
                    filterReportEmployee = TimeFilterEnum.THIS_MONTH
                }
                EnumTimeFilter.THIS_YEAR -> {
                    filterReportEmployee = TimeFilterEnum.THIS_YEAR
                }
                else -> {}
            }
            // A custom filter uses the stored dates; a missing date becomes the current moment, so
            // a custom filter with no end date ends now.
            if (cacheFilterReport?.mEnumTimeFilter == EnumTimeFilter.CUSTOM) {
                startDateTime = cacheFilterReport?.startDate ?: Calendar.getInstance()
                endDateTime = cacheFilterReport?.endDate ?: Calendar.getInstance()
            } else {
                // The range is set only inside this callback, and refreshData below reads these
                // fields, so the callback must have run before then.
                DateTimeUtil.getTimeFilterByEnum(filterReportEmployee) { startDate, endDate ->
                    startDateTime = startDate
                    endDateTime = endDate
                }
            }
            val stringBuilder = StringBuilder()
            cacheFilterReport?.listProjectID?.forEach {
                stringBuilder.append(it)
                stringBuilder.append(";")
            }
            listProjectIDString = stringBuilder.toString()
            // This hides txtNoDataChildTaskReport; the empty state that hideNoData toggles is
            // rlNoData.
            txtNoDataChildTaskReport.gone()
            initListener()
            // First load; later loads come from pull-to-refresh and from the load-more bottom
            // sheet's consumer.
            refreshData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hiển thị giao diện không có dữ liệu
     */
    private fun hideNoData(isHide: Boolean = true) {
        try {
            // Done in both branches, so every finished load stops the pull-to-refresh spinner.
            // isHide is true when there is data, so the default shows the list.
            swpChildTaskInReport.isRefreshing = false
            when {
                isHide -> {
                    rcvListTaskInReport.visible()
                    rlNoData.gone()
                }
                else -> {
                    rcvListTaskInReport.gone()
                    rlNoData.visible()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * khởi tạo sự kiện cho view
     */
    private fun initListener() {
        try {
            // A pull re-runs refreshData, which clears listProject before requesting, so rows
            // never pile up across refreshes.
            swpChildTaskInReport.setOnRefreshListener {
                refreshData()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *khởi tạo recyclerview
     */
    private fun initRecyclerView() {
        try {
            val layoutManager = LinearLayoutManager(context)
            rcvListTaskInReport.layoutManager = layoutManager
            // Each Project row uses ProjectSumTaskViewHolder with taskTodayListener for task
            // actions. Its consumer opens LoadMoreTaskReportBottomSheet for just that project,
            // passing the current range, user, filter and tab; when the sheet reports back, the
            // whole list reloads.
            adapter.register(Project::class.java,
                ProjectSumTaskViewHolder(
                    parentFragmentManager = this.parentFragmentManager,
                    isDetail = false,
                    listener = taskTodayListener,
                    consumer = { entity ->
                        LoadMoreTaskReportBottomSheet(
                            startDateTime = startDateTime,
                            endDateTime = endDateTime,
                            projectID = entity.projectID,
                            userId = this.userId,
                            cacheFilterReport = cacheFilterReport,
                            eReportEmployeeTab = eReportEmployeeTab,
                            listProject = arrayListOf(entity),
                            mActivity = mActivity,
                            consumer = {
                                this.refreshData()
                            }
                        ).show(this.parentFragmentManager, null)
                    }))
            adapter.items = listProject
            rcvListTaskInReport.adapter = adapter
            // Enables swipe-to-refresh only when the first laid-out child's top is not above the
            // list's top: a top of -40 after scrolling disables it, a top of 0 enables it. An
            // empty list counts as top 0, so refresh stays available.
            rcvListTaskInReport.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val topRowVerticalPosition =
                        if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                    // Looks the layout up through requireView, so the fragment's view must exist
                    // while the list scrolls.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).isEnabled =
                        topRowVerticalPosition >= 0
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
        * sự kiện thao tác với task trong danh sách
        * */
    private var taskTodayListener: ListTaskTodayAdapter.ItemListener =
        object : ListTaskTodayAdapter.ItemListener {
            // Goes through two checks before the dialog: TaskBusiness.getHasEditPermission, then
            // the EditAssignee permission. Passing both fetches the task detail so the dialog
            // starts from the server's current assignee and involved people.
            override fun onChangeAssignee(entity: TaskDetailEntity) {
                try {
                    TaskBusiness.getHasEditPermission(
                        entity,
                        mActivity
                    ) {
                        if (MISACommon.hasTaskPermissionV2(entity, TaskPermissionEnum.EditAssignee, context)) {
                            mPresenter.getDetailSubtask(entity.taskID) {
                                // The fresh values are copied onto the list entity itself, so the
                                // dialog and the row share one object.
                                entity.peopleInvolved = it.peopleInvolved
                                entity.assignee = it.assignee
                                entity.assigneeName = it.assigneeName
                                entity.assigneeID = it.assigneeID
                                entity.assigneeEmail = it.assigneeEmail
                                // Opens in implementer mode with the current assignee as the
                                // selected member and the task's related people preselected.
                                val dialog = ImplementAndRelateDialog()
                                    .setChooseImplementerMode(true)
                                    .setTaskDetail(entity)
                                    .setCurrentMember(
                                        Member(
                                            userID = entity.assigneeID,
                                            fullName = entity.assigneeName
                                        )
                                    )
                                    .setProjectId(entity.projectID)
                                    .setRelatePeopleList(entity.peopleRelate)
                                    .setSelectImplementerConsumer { member ->
                                        if (member != null) {
                                            // The row changes before the server call. A failure
                                            // only shows a toast and leaves the new assignee on
                                            // the entity; onFinish then saves related people
                                            // either way.
                                            entity.assignee = member
                                            adapter.notifyDataSetChanged()
                                            TaskBusiness.updateAssignee(
                                                entity,
                                                object : ICallbackResponse<Any> {
                                                    override fun onSuccess(res: Any?) {}
                                                    override fun onFail(error: String?) {
                                                        if (error != null) {
                                                            MISACommon.showToastError(
                                                                mActivity,
                                                                error
                                                            )
                                                        }
                                                    }

                                                    override fun onFail(error: Int) {
                                                        MISACommon.showToastError(
                                                            mActivity,
                                                            getString(error)
                                                        )
                                                    }

                                                    // The related-people update runs once the
                                                    // assignee request has finished, whatever its
                                                    // result.
                                                    override fun onFinish() {
                                                        mPresenter.updateRelatePeople(entity)
                                                    }
                                                })
                                        } else {
                                            // A null member means the assignee was cleared: the
                                            // server delete goes by taskID, then the local
                                            // assignee ID, name and object are nulled and the list
                                            // redrawn.
                                            ServiceBusiness.deleteAssignee(entity.taskID)
                                            entity.assignee = null
                                            entity.assigneeID = null
                                            entity.assigneeName = null
                                            adapter.notifyDataSetChanged()
                                        }
                                    }
                                    .setSelectRelatePeopleConsumer { listMember ->
                                        entity.peopleRelate = listMember
                                    }
                                // Batch delivery asks for confirmation first; the message is
                                // filled with the chosen member count in both placeholders.
                                dialog.setSelectBatchDeliveryConsumer { listMember ->
                                    DialogConfimrMessage.newInstance(

                                        null,
                                        getString(
                                            R.string.popup_warning_batch_delivery,
                                            listMember?.size.toString(),
                                            listMember?.size.toString()
                                        ),
                                        getString(R.string.accept),
                                        getString(R.string.cancel_button),
                                        {
                                            // The loading dialog stays up until the call returns;
                                            // success and failure both dismiss the implementer
                                            // dialog and hide loading.
                                            showDialogLoading()
                                            TaskBusiness.assignProjectUsers(
                                                entity.taskID,
                                                listMember,
                                                object : ICallbackResponse<Int> {
                                                    override fun onSuccess(response: Int?) {
                                                        // The success message carries the count returned by
                                                        // the server and is shown through showToastError.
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
                                                        dialog.dismissAllowingStateLoss()
                                                        hideDialogLoading()
                                                        error?.let {
                                                            MISACommon.showToastError(mActivity, it)
                                                        }
                                                    }

                                                    override fun onFail(error: Int) {
                                                        // Sends the resource error through the string onFail
                                                        // so the same dismiss, hide-loading and toast steps
                                                        // run.
                                                        onFail(getString(error))
                                                    }
                                                })
                                        },
                                        null,
                                        R.drawable.bg_accept_blue_selector
                                    )
                                        .show(parentFragmentManager)
                                }
                                // Shown only after the batch-delivery consumer is attached, so
                                // that choice is wired before the user can make it.
                                dialog.show(parentFragmentManager)
                            }

                        } else {
                            showToastError(getString(R.string.no_permission))
                        }
                    }
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }


            }


            // Same two permission checks as the assignee change, here for EditEndDate. The date
            // dialog opens on the task's current time range, and TaskBusiness.processHasDelayTime
            // runs on the chosen range before anything is applied.
            override fun onChangeEndTime(entity: TaskDetailEntity) {
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity
                ) {
                    if (MISACommon.hasTaskPermissionV2(entity, TaskPermissionEnum.EditEndDate, context)) {
                        FormDateDialog()
                            .setTaskDetail(entity)
                            .setCurrentTimeSelected(entity.timeRange)
                            .setConsumer { timeRangeModel, _ ->
                                TaskBusiness.processHasDelayTime(
                                    timeRangeModel,
                                    parentFragmentManager,
                                    entity
                                ) { _ ->
                                    entity.timeRange = timeRangeModel
                                    // The new range is shown before the server answers; a failed
                                    // updateDueDate only shows a toast and the entity keeps the
                                    // new range.
                                    adapter.notifyDataSetChanged()
                                    TaskBusiness.updateDueDate(entity,
                                        timeRangeModel,
                                        object : ICallbackResponse<Any> {
                                            override fun onSuccess(res: Any?) {}
                                            override fun onFail(error: String?) {
                                                if (error != null) {
                                                    MISACommon.showToastError(
                                                        mActivity,
                                                        error
                                                    )
                                                }
                                            }

                                            override fun onFail(error: Int) {
                                                MISACommon.showToastError(
                                                    mActivity,
                                                    getString(error)
                                                )
                                            }
                                        })
                                }
                            }.show(parentFragmentManager)
                    } else {
                        showToastError(getString(R.string.no_permission))
                    }
                }
            }


            // Needs edit permission and FinishTask permission. checkImplementWhenDoneTask may
            // offer a confirmation to set an implementer; doneTask is called right after it and is
            // not inside that callback, so finishing does not wait for the confirmation.
            override fun onDoneTask(entity: TaskDetailEntity) {
                try {
                    TaskBusiness.getHasEditPermission(
                        entity,
                        mActivity
                    ) {
                        if (MISACommon.hasTaskPermissionV2(
                                entity,
                                TaskPermissionEnum.FinishTask,
                                context
                            )
                        ) {
                            TaskBusiness.checkImplementWhenDoneTask(
                                requireContext(),
                                entity,
                                { it ->
                                    DialogConfimrMessage.newInstance(
                                        getString(R.string.title_task_no_implement),
                                        getString(R.string.description_task_no_implement),
                                        getString(R.string.accept),
                                        getString(R.string.cancel_button),
                                        {
                                            // The previous assignee is saved before it is
                                            // overwritten with the suggested one, so onFail below
                                            // has values to restore.
                                            val oldAssigneeID = entity.assigneeID
                                            val oldAssigneeName = entity.assigneeName
                                            val oldAssigneeEmail = entity.assigneeEmail
                                            entity.assigneeID = it.assigneeID
                                            entity.assigneeName = it.assigneeName
                                            entity.assigneeEmail = it.assigneeEmail
                                            TaskBusiness.updateAssignee(
                                                entity,
                                                object : ICallbackResponse<Any> {
                                                    override fun onSuccess(res: Any?) {
                                                        // The row redraws only once the server accepts the
                                                        // new assignee.
                                                        adapter.notifyDataSetChanged()
                                                    }

                                                    // A failed assignee update restores the previous
                                                    // assignee and shows a toast.
                                                    override fun onFail(error: String?) {
                                                        entity.assigneeID = oldAssigneeID
                                                        entity.assigneeName = oldAssigneeName
                                                        entity.assigneeEmail = oldAssigneeEmail
                                                        if (error != null) {
                                                            MISACommon.showToastError(
                                                                mActivity,
                                                                error
                                                            )
                                                        }
                                                    }

                                                    override fun onFail(error: Int) {
                                                        // Routes resource errors to the string onFail so the
                                                        // old assignee is restored in both cases.
                                                        onFail(getString(error))
                                                    }
                                                })
                                        },
                                        null,
                                        R.drawable.bg_accept_blue_selector
                                    ).show(parentFragmentManager)
                                })
                            TaskBusiness.doneTask(entity, null, object : ICallbackResponse<Any> {
                                override fun onSuccess(res: Any?) {
                                    adapter.notifyDataSetChanged()
                                    // After a successful finish the row redraws and, if the
                                    // fragment still has an activity, MISACommon.checkShowNPS
                                    // runs.
                                    activity?.let { MISACommon.checkShowNPS(it.supportFragmentManager, true) }
                                }

                                override fun onFail(error: String?) {
                                    if (error != null) {
                                        MISACommon.showToastError(
                                            mActivity,
                                            error
                                        )
                                    }
                                }

                                override fun onFail(error: Int) {
                                    MISACommon.showToastError(
                                        mActivity,
                                        getString(error)
                                    )
                                }
                            })
                        } else {
                            showToastError(getString(R.string.no_permission))
                        }
                    }
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }

            override fun onClickItem(entity: TaskDetailEntity?) {
                super.onClickItem(entity)
                // Opens the task detail screen in AloneFragmentActivity by task ID; a null entity
                // passes a null ID.
                AloneFragmentActivity.with(requireContext())
                    .parameters(
                        TaskDetailFragment.newBundle(
                            id = entity?.taskID
                        )
                    )
                    .start(TaskDetailFragment::class.java)
            }
        }

    fun refreshData() {
        try {
            // The list is emptied and redrawn at once, so old rows disappear while the new request
            // is running.
            listProject.clear()
            adapter.notifyDataSetChanged()
            // A null start or end Calendar passes a null Date into the formatter.
            val startDate = DateTimeUtil.convertDateToString(
                startDateTime?.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            val endDate = DateTimeUtil.convertDateToString(
                endDateTime?.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            // The tab comes from newInstance and the status from the cached overview filter;
            // either may be null and is sent as it is.
            val tab = eReportEmployeeTab?.type
            val status = cacheFilterReport?.eReportEmployeeOverview?.value
            val param = ReportEmployeeParam(
                listProjectID = listProjectIDString,
                startDate = startDate,
                userID = userId,
                filter = status,
                tab = tab,
                endDate = endDate
            )
            // The result arrives in onSuccessTaskReportByUserID, which appends to the list cleared
            // above.
            mPresenter.getTaskReportByUserID(param)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * thành công trả về dữ liệu thống kê task
     */
    override fun onSuccessTaskReportByUserID(listProject: ArrayList<Project>?) {
        try {
            listProject?.forEach {
                // Marks a project as having more when it returns over 3 tasks: 4 tasks set isMore,
                // 3 do not. This threshold differs from PAGE_SIZE, which is used only for later
                // pages.
                it.isMore = (it.tasks?.size ?: 0) > 3
            }

            // Projects with null or empty task lists are dropped; a null response adds nothing, so
            // the list stays empty and the no-data view shows.
            listProject?.filter {
                it.tasks?.isNotEmpty() == true  // Check if tasks is not null and not empty
            }?.let {
                this.listProject.addAll(it)
            }
            adapter.notifyDataSetChanged()
            // Shows the list when at least one project remains, otherwise the empty state; either
            // way the refresh spinner stops.
            hideNoData(this.listProject.size > 0)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     *load more dữ liệu task report employee
     */
    override fun onSuccessTaskReportByUserIDPaging(listTaskDetail: ArrayList<TaskDetailEntity>?) {
        try {
            // Only the project matching projectID changes: a page of 10 tasks keeps isMore true, a
            // page of 7 clears it. The page is appended to that project's tasks, and if those
            // tasks are null nothing is added.
            listProject.forEach {
                if (it.projectID == projectID) {
                    it.isMore = (listTaskDetail?.size ?: 0) >= PAGE_SIZE
                    listTaskDetail?.let { list -> it.tasks?.addAll(list) }
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    companion object {
        /**
         * The only way to set eReportEmployeeTab; both values are stored on plain properties
         * rather than in the fragment's arguments.
         */
        fun newInstance(
            eReportEmployeeTab: EReportEmployeeTab?,
            userId: String?
        ): ChildTaskReportEmployeeFragment {
            val childTaskReportEmployeeFragment = ChildTaskReportEmployeeFragment()
            childTaskReportEmployeeFragment.eReportEmployeeTab = eReportEmployeeTab
            childTaskReportEmployeeFragment.userId = userId
            return childTaskReportEmployeeFragment
        }
    }
}
