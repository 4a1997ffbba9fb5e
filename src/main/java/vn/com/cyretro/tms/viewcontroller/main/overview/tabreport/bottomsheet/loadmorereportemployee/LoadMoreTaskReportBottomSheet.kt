/*
 * Bottom sheet that lists an employee report's tasks grouped by project and pages in more tasks
 * from the server. Its inputs are constructor properties: dates, project, user, report filter, tab
 * and the project list. onViewCreated creates the presenter and the RecyclerView, and both
 * ProjectSumTaskViewHolder and ScrollLoadListener call getData. Page results arrive in
 * onSuccessTaskReportByUserIDPaging, which appends them to a project and advances pageIndex. Row
 * actions go through taskTodayListener into this package's action classes, which use the sheet's
 * adapter, presenter, loading dialog and toasts.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import kotlinx.android.synthetic.main.bottom_sheet_list_notification_calendar.view.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomProgressDialog
import vn.com.cyretro.tms.entity.enums.EReportEmployeeTab
import vn.com.cyretro.tms.entity.overview.reportemployee.CacheFilterReportEmployee
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.adapter.ProjectSumTaskViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * listProject is shared by reference: paged tasks are appended into these same Project objects,
 * and the adapter shows this same list. consumer runs each time the sheet is dismissed.
 */
class LoadMoreTaskReportBottomSheet(
    var startDateTime: Calendar? = null,
    var endDateTime: Calendar? = null,
    var projectID: Int? = null,
    var userId: String? = null,
    var cacheFilterReport: CacheFilterReportEmployee? = null,
    var eReportEmployeeTab: EReportEmployeeTab? = null,
    var listProject: ArrayList<Project>? = null,
    var mActivity: Activity? = null,
    var consumer: () -> Unit = {}
) : BottomSheetDialogFragment(), ILoadMoreTaskReportContact.ILoadMoreTaskReportView {

    // Created in onViewCreated. The action classes reach it through this property and do nothing
    // while it is null.
    var mPresenter: LoadMoreTaskReportPresenter? = null
    private var mDialog: CustomProgressDialog? = null
    // Owned by the sheet and handed to the presenter when the presenter is created.
    private var mDisposable: CompositeDisposable? = null

    // Page number sent as index, starting at 0; it only advances when a full page arrives.
    var pageIndex = 0
    val adapter = MultiTypeAdapter()
    // Size of each requested page, and also the threshold for assuming that more pages exist.
    val PAGE_SIZE = 20

    // Gate for ScrollLoadListener. The listener sets it to false when it starts a request, so one
    // scroll burst sends one request. It becomes true again after a full page or a failure.
    var loadmore = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog)
        // Re-created by the system with the defaults above, without the report's projects, user,
        // dates and consumer, so it closes instead of listing nothing.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_list_notification_calendar, container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes pending presenter requests so their results no longer reach the destroyed
        // view. RxJava's CompositeDisposable stays usable after clear.
        mDisposable?.clear()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Lets the opener react when the sheet closes; the default consumer does nothing.
        consumer.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The null check keeps the existing presenter and disposable if the view is created
            // again. In the paging rule below, a first project with 11 tasks enables paging, while
            // one with 10 or with a null task list does not.
            if (mPresenter == null) {
                mDisposable = CompositeDisposable()
                mPresenter = LoadMoreTaskReportPresenter(this, mDisposable!!)
            }
            // Paging is only enabled when the first project already holds more than 10 tasks
            loadmore = (listProject?.firstOrNull()?.tasks?.size ?: 0) > 10

            // Called after the presenter exists, so the view holder and the scroll listener can
            // request pages at once.
            initRecyclerView()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    // Loads the next page for the given project and sends the report type, user, tab, date range,
    // pageIndex and PAGE_SIZE to the presenter. A null start or end date is passed to
    // convertDateToString as null.
    internal fun getData(project: Project) {
        try {
            // Must be set before the request, because onSuccessTaskReportByUserIDPaging finds the
            // target project by this ID.
            projectID = project.projectID
            mPresenter?.getTaskReportByUserIDPaging(
                ReportEmployeeParam(
                    type = cacheFilterReport?.eReportEmployeeOverview?.value,
                    projectID = projectID,
                    userID = userId,
                    tabType = eReportEmployeeTab?.type,
                    createTimeFrom = DateTimeUtil.convertDateToString(
                        startDateTime?.time,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    ),
                    createTimeTo = DateTimeUtil.convertDateToString(
                        endDateTime?.time,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    ),
                    index = pageIndex,
                    pageSize = PAGE_SIZE

                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }


    }

    // Row callbacks from the project view holders. Done, end-time and assignee changes each go
    // through TaskBusiness.getHasEditPermission with mActivity and an action object, and each
    // action then runs its own task-permission check.
    private val taskTodayListener = object : ListTaskTodayAdapter.ItemListener {
        override fun onDoneTask(entity: TaskDetailEntity) {
            try {
                TaskBusiness.getHasEditPermission(
                    entity, mActivity, FinishTaskAction(entity, this@LoadMoreTaskReportBottomSheet)
                )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun onClickItem(entity: TaskDetailEntity?) {
            super.onClickItem(entity)
            // Opens the task detail screen in AloneFragmentActivity; a null entity passes a null
            // task ID.
            AloneFragmentActivity.with(requireContext())
                .parameters(TaskDetailFragment.newBundle(entity?.taskID, null))
                .start(TaskDetailFragment::class.java)
        }

        override fun onChangeEndTime(entity: TaskDetailEntity) {
            TaskBusiness.getHasEditPermission(
                entity, mActivity, ChangeEndDateAction(entity, this@LoadMoreTaskReportBottomSheet)
            )
        }

        override fun onChangeAssignee(entity: TaskDetailEntity) {
            try {
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity,
                    ChangeAssigneeAction(entity, this@LoadMoreTaskReportBottomSheet)
                )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    // Registers a single view holder type for Project rows. Its consumer calls getData for the
    // tapped project, and the scroll listener added below also calls getData.
    private fun initRecyclerView() {
        try {
            val linearLayoutManager = LinearLayoutManager(context)
            view?.rvData?.layoutManager = linearLayoutManager
            adapter.register(
                Project::class.java, ProjectSumTaskViewHolder(
                    childFragmentManager, true, taskTodayListener,
                    consumer = {
                        getData(it)
                    }
                ),
            )

            // The adapter holds listProject itself, not a copy, so tasks appended to its projects
            // appear after notifyDataSetChanged. A null list shows an empty sheet.
            adapter.items = listProject ?: ArrayList<Project>()
            view?.rvData?.adapter = adapter
            // The listener reads and resets loadmore on this sheet before each request.
            view?.rvData?.addOnScrollListener(
                ScrollLoadListener(
                    linearLayoutManager,
                    this@LoadMoreTaskReportBottomSheet
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Results are appended to the project in listProject matching projectID, else to the first
     * project. A null response only redraws the list.
     */
    override fun onSuccessTaskReportByUserIDPaging(response: ArrayList<TaskDetailEntity>?) {
        try {
            // For example, with projects 5 and 7 and projectID 9, the page goes to project 5. A
            // project whose task list is null takes nothing.
            val project = listProject?.firstOrNull { it.projectID == projectID }
                ?: listProject?.firstOrNull()
            if (response != null) {
                project?.tasks?.addAll(response)
            }
            adapter.notifyDataSetChanged()
            // Only a full page means more may follow; the next request asks for the next page.
            if ((response?.size ?: 0) >= PAGE_SIZE) {
                pageIndex++
                loadmore = true
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun onFailTaskReportByUserIDPaging() {
        // Re-enables paging without advancing pageIndex, so the next scroll to the end asks for
        // the same page again.
        loadmore = true
    }


    override fun showDialogLoading() {
        // The dialog is created once and reused afterwards; while mActivity is null, nothing is
        // created or shown.
        if (mDialog == null) {
            mDialog = mActivity?.let { MISACommon.showProgressDialog(it) }
            // Cancelable, so the user can close it before the request ends.
            mDialog?.setCancelable(true)
        }
        mDialog?.show()
    }

    override fun hideDialogLoading() {
        if (mDialog != null && mDialog != null) {
            mDialog?.dismiss()
        }
    }

    override fun showToastError(error: String?) {
        // A null message shows nothing; requireContext throws if the sheet is detached.
        error?.let { MISACommon.showToastError(requireContext(), error) }
    }

}
