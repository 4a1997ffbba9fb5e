/*
 * Shows one category of report tasks in a scrolling list and opens a task's detail when a row is
 * tapped. The category id in mTypeTask and the screen id in mScreenType, both set through
 * newInstance, decide in checkTypeTask which presenter request runs. Each request is built from
 * the stored project, date range, assignee and page fields. The presenter answers through the view
 * callbacks below, which hide the shimmer, stop the pull-to-refresh spinner and then either fill
 * the adapter or show the empty-state views. Paging state (mPageIndex, canLoadMore,
 * isProcessingLoadMore) is shared by the request methods, the scroll listener and the two paged
 * callbacks, and 30 serves as both the page size and the look-ahead.
 */
package vn.com.cyretro.tms.viewcontroller.main.report.child

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.enums.EnumTaskDelayed
import vn.com.cyretro.tms.entity.enums.EnumTaskReportDone
import vn.com.cyretro.tms.entity.enums.EnumTaskReportNotDone
import vn.com.cyretro.tms.entity.enums.EnumTaskStatus
import vn.com.cyretro.tms.entity.enums.EnumTypeTaskReport
import vn.com.cyretro.tms.entity.enums.ListTypeReport
import vn.com.cyretro.tms.entity.overview.tabreport.TabReportDetailParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.model.report.TaskReportNotDoneEmploye
import vn.com.cyretro.tms.model.report.TaskStateInReport
import vn.com.cyretro.tms.viewcontroller.main.report.adapter.ChildTaskInReportAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * View side of the report task list: it holds the filter values, sends requests through mPresenter
 * and renders what the presenter returns through the IChildTaskInReportView callbacks.
 */
class ChildTaskInReportFragment : BaseFragment<ChildTaskInReportPresenter>(),
    IChildTaskInReport.IChildTaskInReportView {
    /**
     * Report category id, compared in checkTypeTask against EnumTypeTaskReport ids; null or an id
     * not listed there means checkTypeTask sends no request at all.
     */
    var mTypeTask: Int? = null
    /**
     * Sent as projectID in most requests, but as depID in report detail when mIsDepartment is "1",
     * and as reportTypeByUser in the group-by-department request.
     */
    private var mProjectNameID: Int? = null
    /**
     * String flag compared against two different literals: "1" in getListTaskFromReportDetail and
     * "1.0" in getTaskPagingReportDepartment, so one value can switch one branch and not the
     * other.
     */
    private var mIsDepartment: String? = null
    /**
     * Screen id matched against EnumScreenType values; it picks the endpoint only for the six
     * status categories and is not read for the employee and delay categories.
     */
    private var mScreenType: Int? = null
    /**
     * Sent only in the TaskReportNotDoneEmploye request bodies used by the done, not-done and
     * delay employee methods.
     */
    private var mAssigneeID: String? = null
    /**
     * Date bounds are passed unchanged as strings to every request except the overview paging
     * call, which takes neither date.
     */
    private var mFromDate: String? = null

    private var mToDate: String? = null
    private var mReportTypeByUser: Int? = null

    /**
     * Index of the first page; paged requests reset to it when not loading more, and the paged
     * callbacks compare against it to tell a first page from an appended one.
     */
    private var mStartIndex = 0

    /**
     * Page of the most recent paged request; it is advanced before the request is built, so by the
     * time the callback runs it already names the page that response belongs to.
     */
    private var mPageIndex = mStartIndex
    /**
     * Set only by the two paged callbacks: true when the last page held at least 30 items, false
     * otherwise; the scroll listener loads more only while it is true.
     */
    private var canLoadMore = false
    /**
     * Created in initRecycleView and null before that, which is why the callbacks reach it with
     * safe calls.
     */
    var adapter: ChildTaskInReportAdapter? = null
    /**
     * Blocks more load-more requests between the scroll trigger and the paged callback; it is set
     * true after checkTypeTask(true) and cleared only in
     * getTaskPagingReportDepartmentPagingSuccess and getTaskReportProjectDelaySuccess.
     */
    private var isProcessingLoadMore = false

    /**
     * check type to call api
     */
    fun checkTypeTask(mIsCheck: Boolean) {
        // Two-level dispatch: the category picks a block, and for the six status categories the
        // screen type then picks the request. mIsCheck is the load-more flag. True advances the
        // page in the paged methods, while the report-detail and task-count requests ignore it and
        // always fetch the whole list.
        try {
            when (mTypeTask) {
                EnumTypeTaskReport.TaskDoneEarly.id -> {
                    when (mScreenType) {
                        // The overview paging endpoint receives the category's value string, while
                        // every other screen below receives the numeric id.
                        EnumScreenType.ScreenOverView.screenType -> {
                            getTaskPagingReportDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskDoneEarly.value
                            )
                        }

                        EnumScreenType.ScreenTaskCount.screenType -> {
                            // The task-count screen maps the report category to a task status
                            // (BEFORE here) and sends one unpaged request.
                            getReportstatustaskbyprojectid(EnumTaskStatus.BEFORE.value)
                        }

                        EnumScreenType.ScreenTabReportNew.screenType -> {
                            getDataTaskInReportStatusTask(
                                mIsCheck, EnumTypeTaskReport.TaskDoneEarly.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByTenant.screenType -> {
                            getDataTaskInReportStatusTaskGroupByTenant(
                                mIsCheck, EnumTypeTaskReport.TaskDoneEarly.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByDepartment.screenType -> {
                            getDataTaskInReportStatusTaskGroupByDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskDoneEarly.id
                            )
                        }

                        EnumScreenType.ScreenReportDetail.screenType -> {
                            // Report detail is unpaged and keyed by the category id alone.
                            getListTaskFromReportDetail(EnumTypeTaskReport.TaskDoneEarly.id)
                        }
                    }
                }

                EnumTypeTaskReport.TaskDone.id -> {
                    when (mScreenType) {
                        EnumScreenType.ScreenOverView.screenType -> {
                            getTaskPagingReportDepartment(mIsCheck, EnumTypeTaskReport.TaskDone.value)
                        }

                        EnumScreenType.ScreenTaskCount.screenType -> {
                            getReportstatustaskbyprojectid(EnumTaskStatus.ON_TIME.value)

                        }

                        EnumScreenType.ScreenTabReportNew.screenType -> {
                            getDataTaskInReportStatusTask(
                                mIsCheck, EnumTypeTaskReport.TaskDone.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByTenant.screenType -> {
                            getDataTaskInReportStatusTaskGroupByTenant(
                                mIsCheck, EnumTypeTaskReport.TaskDone.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByDepartment.screenType -> {
                            getDataTaskInReportStatusTaskGroupByDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskDone.id
                            )
                        }

                        EnumScreenType.ScreenReportDetail.screenType -> {
                            getListTaskFromReportDetail(EnumTypeTaskReport.TaskDone.id)
                        }
                    }
                }

                EnumTypeTaskReport.TaskDoneExpired.id -> {
                    when (mScreenType) {
                        EnumScreenType.ScreenOverView.screenType -> {
                            getTaskPagingReportDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskDoneExpired.value
                            )
                        }

                        EnumScreenType.ScreenTaskCount.screenType -> {
                            getReportstatustaskbyprojectid(EnumTaskStatus.OVER_TIME.value)

                        }

                        EnumScreenType.ScreenTabReportNew.screenType -> {
                            getDataTaskInReportStatusTask(
                                mIsCheck, EnumTypeTaskReport.TaskDoneExpired.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByTenant.screenType -> {
                            getDataTaskInReportStatusTaskGroupByTenant(
                                mIsCheck, EnumTypeTaskReport.TaskDoneExpired.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByDepartment.screenType -> {
                            getDataTaskInReportStatusTaskGroupByDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskDoneExpired.id
                            )
                        }

                        EnumScreenType.ScreenReportDetail.screenType -> {
                            getListTaskFromReportDetail(EnumTypeTaskReport.TaskDoneExpired.id)
                        }
                    }
                }

                EnumTypeTaskReport.TaskNotApproval.id -> {
                    when (mScreenType) {
                        EnumScreenType.ScreenOverView.screenType -> {
                            getTaskPagingReportDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskNotApproval.value
                            )
                        }

                        EnumScreenType.ScreenTaskCount.screenType -> {
                            getReportstatustaskbyprojectid(EnumTaskStatus.WAITING_FOR_APPROVE.value)

                        }

                        EnumScreenType.ScreenTabReportNew.screenType -> {
                            getDataTaskInReportStatusTask(
                                mIsCheck, EnumTypeTaskReport.TaskNotApproval.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByTenant.screenType -> {
                            getDataTaskInReportStatusTaskGroupByTenant(
                                mIsCheck, EnumTypeTaskReport.TaskNotApproval.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByDepartment.screenType -> {
                            getDataTaskInReportStatusTaskGroupByDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskNotApproval.id
                            )
                        }

                        EnumScreenType.ScreenReportDetail.screenType -> {
                            getListTaskFromReportDetail(EnumTypeTaskReport.TaskNotApproval.id)
                        }
                    }
                }

                EnumTypeTaskReport.TaskNotDone.id -> {
                    when (mScreenType) {
                        EnumScreenType.ScreenOverView.screenType -> {
                            getTaskPagingReportDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskNotDone.value
                            )
                        }

                        // Only TaskNotDone has a by-employee screen branch; it uses the same
                        // endpoint as TaskDoneByUser, but with option 2.
                        EnumScreenType.ScreenTaskByEmployee.screenType -> {
                            getTaskReportNotDoneEmploye(mIsCheck, 2)

                        }

                        EnumScreenType.ScreenTaskCount.screenType -> {
                            // Each status category maps to its own EnumTaskStatus: ON_TIME,
                            // OVER_TIME, WAITING_FOR_APPROVE, NOT_DONE and OUT_OF_DATE in the
                            // other blocks.
                            getReportstatustaskbyprojectid(EnumTaskStatus.NOT_DONE.value)

                        }

                        EnumScreenType.ScreenTabReportNew.screenType -> {
                            getDataTaskInReportStatusTask(
                                mIsCheck, EnumTypeTaskReport.TaskNotDone.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByTenant.screenType -> {
                            getDataTaskInReportStatusTaskGroupByTenant(
                                mIsCheck, EnumTypeTaskReport.TaskNotDone.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByDepartment.screenType -> {
                            getDataTaskInReportStatusTaskGroupByDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskNotDone.id
                            )
                        }

                        EnumScreenType.ScreenReportDetail.screenType -> {
                            getListTaskFromReportDetail(EnumTypeTaskReport.TaskNotDone.id)
                        }
                    }
                }

                EnumTypeTaskReport.TaskExpired.id -> {
                    when (mScreenType) {
                        EnumScreenType.ScreenOverView.screenType -> {
                            getTaskPagingReportDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskExpired.value
                            )
                        }

                        EnumScreenType.ScreenTaskCount.screenType -> {
                            getReportstatustaskbyprojectid(EnumTaskStatus.OUT_OF_DATE.value)
                        }

                        EnumScreenType.ScreenTabReportNew.screenType -> {
                            getDataTaskInReportStatusTask(
                                mIsCheck, EnumTypeTaskReport.TaskExpired.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByTenant.screenType -> {
                            getDataTaskInReportStatusTaskGroupByTenant(
                                mIsCheck, EnumTypeTaskReport.TaskExpired.id
                            )
                        }

                        EnumScreenType.ScreenReportTaskGroupByDepartment.screenType -> {
                            getDataTaskInReportStatusTaskGroupByDepartment(
                                mIsCheck, EnumTypeTaskReport.TaskExpired.id
                            )
                        }

                        EnumScreenType.ScreenReportDetail.screenType -> {
                            getListTaskFromReportDetail(EnumTypeTaskReport.TaskExpired.id)
                        }
                    }
                }

                // The employee-level categories from here on ignore mScreenType entirely;
                // TaskDoneByUser sends option 1 to the not-done employee endpoint.
                EnumTypeTaskReport.TaskDoneByUser.id -> {
                    getTaskReportNotDoneEmploye(mIsCheck, 1)
                }

                EnumTypeTaskReport.TaskBeforeDoneFinishDate.id -> {
                    // All three done categories share one endpoint and differ only in the
                    // EnumTaskReportDone option sent.
                    getTaskReportDoneEmployeeByProjectID(
                        mIsCheck, EnumTaskReportDone.BEFORE_DONE_FINISH_DATE.type
                    )
                }

                EnumTypeTaskReport.TaskDoneFinishDate.id -> {
                    getTaskReportDoneEmployeeByProjectID(
                        mIsCheck, EnumTaskReportDone.DONE_FINISH_DATE.type
                    )
                }

                EnumTypeTaskReport.TaskDoneOutOfDate.id -> {
                    getTaskReportDoneEmployeeByProjectID(
                        mIsCheck, EnumTaskReportDone.DONE_OUT_OF_DATE.type
                    )
                }

                EnumTypeTaskReport.TaskNotDoneDate.id -> {
                    // Not-done date categories go to getTaskReportNotDoneEmployee, which differs
                    // in one letter from getTaskReportNotDoneEmploye and calls a different
                    // presenter method.
                    getTaskReportNotDoneEmployee(mIsCheck, EnumTaskReportNotDone.NotDoneDate.type)
                }

                EnumTypeTaskReport.TaskNotDoneOutDate.id -> {
                    getTaskReportNotDoneEmployee(
                        mIsCheck, EnumTaskReportNotDone.NotDoneOutDate.type
                    )
                }

                EnumTypeTaskReport.TaskWorkDelayed.id -> {
                    // Both delay categories go to the project delay endpoint, whose callback is
                    // one of the two that append pages.
                    getTaskReportProjectDelayTask(
                        mIsCheck, EnumTaskDelayed.TASK_DELAYED.type
                    )
                }

                EnumTypeTaskReport.TaskWorkNotDelayed.id -> {
                    getTaskReportProjectDelayTask(
                        mIsCheck, EnumTaskDelayed.TASK_NOT_DELAYED.type
                    )
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown while a request is being built are handed to
            // MISACommon.handleException; the view state is left as it was.
            MISACommon.handleException(e)
        }
    }

    /**
     * api get list task in Report status task
     */
    private fun getDataTaskInReportStatusTask(isLoadMore: Boolean, typeTask: Int) {
        // Either resets to the first page or advances one page, then sends the date range, project
        // and category id. Example: after a first load mPageIndex is 0, a load-more call sends 1
        // and a refresh sends 0 again.
        try {
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            mPresenter.getDataTaskInReportStatusTask(
                TabReportDetailParam(
                    fromDate = mFromDate,
                    toDate = mToDate,
                    projectID = mProjectNameID,
                    reportType = typeTask,
                    pageIndex = mPageIndex
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * api get list task in Report status task group by Department
     */
    private fun getDataTaskInReportStatusTaskGroupByDepartment(
        isLoadMore: Boolean, typeTask: Int
    ) {
        // Unlike the plain status request, the project id goes in reportTypeByUser here and
        // projectID is left unset.
        try {
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            mPresenter.getDataTaskInReportStatusTaskGroupByDepartment(
                TabReportDetailParam(
                    fromDate = mFromDate,
                    toDate = mToDate,
                    reportType = typeTask,
                    pageIndex = mPageIndex,
                    reportTypeByUser = mProjectNameID
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * api get list task in report status task group by tenant
     */
    private fun getDataTaskInReportStatusTaskGroupByTenant(isLoadMore: Boolean, typeTask: Int) {
        // No project id is sent at all; only the date range, category and page go in the request.
        try {
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            mPresenter.getDataTaskInReportStatusTaskGroupByTenant(
                TabReportDetailParam(
                    fromDate = mFromDate,
                    toDate = mToDate,
                    reportType = typeTask,
                    pageIndex = mPageIndex
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * api get list task in report detail
     */
    private fun getListTaskFromReportDetail(typeTask: Int) {
        // Unpaged. Only the exact string "1" sends mProjectNameID as depID; any other value,
        // including null or "1.0", sends it as projectIDs.
        try {
            if (mIsDepartment == "1") {
                mPresenter.getListTaskFromReportDetail(
                    ListTypeReport(
                        depID = mProjectNameID,
                        fromDate = mFromDate,
                        toDate = mToDate,
                        type = typeTask
                    )
                )
            } else {
                mPresenter.getListTaskFromReportDetail(
                    ListTypeReport(
                        projectIDs = mProjectNameID,
                        fromDate = mFromDate,
                        toDate = mToDate,
                        type = typeTask
                    )
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * api get list task in Report Task status in project
     **/
    private fun getReportstatustaskbyprojectid(status: Int? = null) {
        // taskStatus is null only if called with no argument; every caller in checkTypeTask passes
        // a status.
        try {
            mPresenter.getReportstatustaskbyprojectid(
                TaskStateInReport(
                    projectID = mProjectNameID,
                    fromDate = mFromDate,
                    toDate = mToDate,
                    taskStatus = status
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Api get list task back in Report
     */
    private fun getTaskPagingReportDepartment(isLoadMore: Boolean, typeTaskName: String?) {
        // Page size is fixed at 30, the same number getTaskPagingReportDepartmentPagingSuccess
        // uses to set canLoadMore. isDepartmentID is true only for the exact string "1.0", so "1"
        // gives false here, unlike in getListTaskFromReportDetail.
        try {
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            mPresenter.getTaskPagingReportDepartmentPaging(
                mPageIndex, 30, typeTaskName, mProjectNameID, true,
                isDepartmentID = mIsDepartment == "1.0"
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * api get list task in report  Done by paging
     */
    private fun getTaskReportDoneEmployeeByProjectID(
        isLoadMore: Boolean, option: Int
    ) {
        // Builds the same request body as the two not-done methods; only the presenter method
        // differs, and option selects the done subtype.
        try {
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            mPresenter.getTaskReportDoneEmployeeByProjectID(
                TaskReportNotDoneEmploye(
                    projectID = mProjectNameID,
                    fromDate = mFromDate,
                    toDate = mToDate,
                    assigneeID = mAssigneeID,
                    option = option,
                    pageNumber = mPageIndex
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * api get list task in report not done employee
     */
    private fun getTaskReportNotDoneEmploye(
        isLoadMore: Boolean, option: Int
    ) {
        // Serves the option 1 (TaskDoneByUser) and option 2 (by-employee TaskNotDone) cases
        // through the presenter's getTaskReportNotDoneEmploye.
        try {
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            mPresenter.getTaskReportNotDoneEmploye(
                TaskReportNotDoneEmploye(
                    projectID = mProjectNameID,
                    fromDate = mFromDate,
                    toDate = mToDate,
                    assigneeID = mAssigneeID,
                    option = option,
                    pageNumber = mPageIndex
                )
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * api get list task in report not done employee by paging
     */
    private fun getTaskReportNotDoneEmployee(
        isLoadMore: Boolean, option: Int
    ) {
        // Serves the NotDoneDate and NotDoneOutDate options through the presenter's
        // getTaskReportNotDoneEmployee.
        try {
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            mPresenter.getTaskReportNotDoneEmployee(
                TaskReportNotDoneEmploye(
                    projectID = mProjectNameID,
                    fromDate = mFromDate,
                    toDate = mToDate,
                    assigneeID = mAssigneeID,
                    option = option,
                    pageNumber = mPageIndex
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * get task report project delay paging
     */
    private fun getTaskReportProjectDelayTask(
        isLoadMore: Boolean, option: Int
    ) {
        try {

            // Page handling here pairs with getTaskReportProjectDelaySuccess, which reads
            // mPageIndex to choose between replacing and appending.
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            mPresenter.getTaskReportProjectDelay(
                TaskReportNotDoneEmploye(
                    projectID = mProjectNameID,
                    fromDate = mFromDate,
                    toDate = mToDate,
                    assigneeID = mAssigneeID,
                    option = option,
                    pageNumber = mPageIndex
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * init recycleView
     */
    private fun initRecycleView() {
        try {
            // The manager is kept in a local so that the scroll listener reads counts and
            // positions from the same instance the list uses.
            val manager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).layoutManager = manager
            adapter = ChildTaskInReportAdapter(
                mActivity, object : ChildTaskInReportAdapter.IOnCLickItemViewListener {
                    // Tapping a row adds TaskDetailFragment into frlListTaskReport. When that
                    // fragment calls back, the list reloads from the first page whatever
                    // isChangeCustomFieldValue is.
                    override fun setOnClickItemViewListener(entity: TaskDetailEntity) {
                        mActivity.mNavigator.addFragment(
                            R.id.frlListTaskReport, (TaskDetailFragment.newInstance(
                                false, entity.taskID!!, true, null, callBackFragment = object :
                                    TaskDetailFragment.CallBackFragment {
                                    override fun callBackFragment(
                                        isChangeCustomFieldValue: Boolean
                                    ) {
                                        checkTypeTask(false)
                                    }
                                })
                                )
                        )
                    }
                })
            requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The network check, with its toast, runs on every scroll event before the
                    // paging conditions are tested.
                    val mCheckNetwork = MISACommon.checkNetworkWithToast(mActivity)
                    val mTotalItemCount = manager.itemCount
                    val lastVisiblePosition = manager.findLastCompletelyVisibleItemPosition()
                    if (!isProcessingLoadMore && mCheckNetwork) {
                        // Fires when no more than 30 items lie past the last fully visible row.
                        // Example: with 30 items and row 0 visible, 30 <= 0 + 30 holds, so the
                        // first scroll requests the next page. With 60 items and row 20 visible,
                        // 60 <= 50 fails. With no row fully visible the position is -1 and 30 <=
                        // 29 fails.
                        if (mTotalItemCount <= (lastVisiblePosition + 30) && canLoadMore) {
                            checkTypeTask(true)
                            // Set after the request is sent; until a paged callback clears it,
                            // later scroll events send nothing.
                            isProcessingLoadMore = true
                        }
                    }
                }
            })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Hiệu ứng bóng mờ
     */
    private fun showShimmer() {
        try {
            // Shows the shimmer, hides both empty-state views and clears the adapter, so no old
            // rows sit under the placeholder.
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflChildTask).visibility = View.VISIBLE
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflChildTask).startShimmer()
            requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).gone()
            requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.GONE
            adapter?.clear()
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * get List Task
     */
    override fun getListTaskFromReportDetailSuccess(listItem: ArrayList<ArrayList<TaskDetailEntity>>?) {
        try {
            // Every callback first hides the shimmer and stops the refresh spinner, whatever the
            // result.
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflChildTask).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).isRefreshing = false

            // Only the first inner list is used. Example: null, [] or [[], [a]] all show the empty
            // state and give the adapter an empty list, while [[a, b], [c]] shows a and b.
            if (listItem?.firstOrNull().isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.GONE
            }
            // The elvis fallback hands the adapter an empty list instead of null.
            adapter?.setNewData(listItem?.firstOrNull() ?: arrayListOf())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * get list task status task in Report API
     **/
    override fun getReportstatustaskbyprojectidSuccess(listItem: ArrayList<TaskDetailEntity>?) {
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflChildTask).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).isRefreshing = false

            // Unpaged result: it replaces the whole list and leaves the paging flags untouched.
            if (listItem.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.GONE
            }
            adapter?.setNewData(listItem)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * get list back in Report API
     */
    override fun getTaskPagingReportDepartmentPagingSuccess(listItem: ArrayList<TaskDetailEntity>?) {
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflChildTask).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).isRefreshing =
                false
            // Cleared before the result is handled so that the scroll listener can request again
            // once canLoadMore allows it.
            isProcessingLoadMore = false
            // An empty later page keeps the rows already shown and only stops paging; the
            // empty-state views appear only when the first page is empty.
            if (listItem.isNullOrEmpty()) {
                canLoadMore = false
                if (mPageIndex == mStartIndex) {
                    requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility =
                        View.GONE
                    adapter?.setNewData(arrayListOf())
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility = View.VISIBLE
                // The first page replaces the list, and later pages are appended with only the new
                // range notified. Example: with 30 rows shown and 12 arriving, itemCount becomes
                // 42 and rows 30 to 41 are announced as inserted.
                if (mPageIndex == mStartIndex) {
                    adapter?.setNewData(listItem)
                } else {
                    adapter?.addAll(listItem)
                    adapter?.notifyItemRangeInserted(
                        adapter!!.itemCount - listItem.size, listItem.size
                    )
                }
                // A page of 30 or more items allows another load; the 12-item page above ends
                // paging.
                canLoadMore = listItem.size >= 30
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * get list delayed task in Report API
     */
    override fun getTaskReportProjectDelaySuccess(listItem: ArrayList<TaskDetailEntity>?) {
        // Handles results the same way as the department paging callback, including the 30-item
        // rule for canLoadMore.
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflChildTask).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).isRefreshing =
                false
            isProcessingLoadMore = false
            if (listItem.isNullOrEmpty()) {
                // As in the department paging callback, the empty state, the text and the list
                // change only on the first page.
                canLoadMore = false
                if (mPageIndex == mStartIndex) {
                    requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility =
                        View.GONE
                    adapter?.setNewData(arrayListOf())
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility = View.VISIBLE
                if (mPageIndex == mStartIndex) {
                    adapter?.setNewData(listItem)
                } else {
                    adapter?.addAll(listItem)
                    adapter?.notifyItemRangeInserted(
                        adapter!!.itemCount - listItem.size, listItem.size
                    )
                }
                canLoadMore = listItem.size >= 30
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * init view
     */
    override fun initView(view: View) {
        // Order matters: the adapter must exist before any result callback uses it, and then
        // checkTypeTask(false) sends the first-page request.
        initRecycleView()
        checkTypeTask(false)
        // Pull-to-refresh reloads without calling showShimmer, so the current rows stay visible
        // until the result replaces them.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).setOnRefreshListener {
            // 0 equals mStartIndex; the paged branches reset to it again, and the unpaged branches
            // never read it.
            mPageIndex = 0
            checkTypeTask(false)
        }
        // The shimmer appears and the adapter is cleared after the first request has already been
        // sent; the result callback hides the shimmer again.
        showShimmer()
    }


    /**
     * deal when API call failed
     **/
    override fun onFailed() {
        // Shows the empty state and hides the list, but leaves the adapter contents, mPageIndex,
        // canLoadMore and isProcessingLoadMore unchanged.
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflChildTask).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpChildTaskInReport).isRefreshing = false
            requireView().findViewById<TextView>(R.id.txtNoDataChildTaskReport).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcvListTaskInReport).visibility = View.GONE

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        /**
         * Assigns every argument directly to the new instance's fields. initView later reads them
         * through checkTypeTask, and only mTypeTask is required; the rest default to null.
         */
        fun newInstance(
            mTypeTask: Int?,
            projectId: Int? = null,
            isDepartment: String? = null,
            screenType: Int? = null,
            assigneeID: String? = null,
            fromDate: String? = null,
            toDate: String? = null,
            reportTypeByUser: Int? = null
        ): ChildTaskInReportFragment {
            val fragment = ChildTaskInReportFragment()
            fragment.mTypeTask = mTypeTask
            fragment.mProjectNameID = projectId
            fragment.mIsDepartment = isDepartment
            fragment.mScreenType = screenType
            fragment.mAssigneeID = assigneeID
            fragment.mFromDate = fromDate
            fragment.mToDate = toDate
            fragment.mReportTypeByUser = reportTypeByUser
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_in_report

    }

    override fun getPresenter(): ChildTaskInReportPresenter {
        // Builds a new presenter bound to this view, with a fresh CompositeDisposable, each time
        // it is called.
        return ChildTaskInReportPresenter(this, CompositeDisposable())
    }
}
