/*
 * Shows a project's report screen as a four-row RecyclerView (task count, Eisenhower matrix,
 * progress by date, tasks by user) and fetches each row's data through the presenter. initView
 * sets default titles and two separate last-7-days ranges: startDateTime/endDateTime for the
 * by-date row and startDateUser/endDateUser for the by-user row. It then builds the adapter and
 * loads data only when mCurrentScreenIndex is 4. Each presenter success callback writes into its
 * row of adapter.reportList through the fixed index fields and notifies the adapter. The row
 * headers open range sheets whose listener and callback classes write back into the public range
 * and title fields and call getDataReport, which reloads only the by-date or the by-user row.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import de.greenrobot.event.Subscribe

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_project_report.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumEmployeeReport
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.project.EisenhowerItem
import vn.com.cyretro.tms.entity.project.ParamReportTaskUserByDate
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.ReportProjectTaskCount
import vn.com.cyretro.tms.entity.reportproject.DataReportSumByTaskByUser
import vn.com.cyretro.tms.entity.reportproject.DataReportTaskUserByDate
import vn.com.cyretro.tms.entity.reportproject.EType
import vn.com.cyretro.tms.entity.reportproject.EmployeeReportParam
import vn.com.cyretro.tms.entity.reportproject.ReportProjectEntity
import vn.com.cyretro.tms.eventbus.ReloadDeleteKanban
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter.ReportProjectAdapter
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.filter.SettingDateReportBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity

class ProjectReportFragment : BaseFragment<IProjectReportContract.IProjectReportPresenter>(),
    IProjectReportContract.IProjectReportView {

    /**
     * FROM_DATE and TO_DATE are the extra keys under which the by-user range is handed to
     * ListTaskInReportActivity.
     */
    companion object {
        const val FROM_DATE = "FROM_DATE"
        const val TO_DATE = "TO_DATE"

        /**
         * Sets project and the screen index directly on the new instance. Because project is
         * lateinit, the fragment must be created through this factory before initView or any
         * request reads project.projectID.
         */
        fun newInstance(project: Project, currentScreenIndex: Int): ProjectReportFragment {
            val fragment = ProjectReportFragment()
            fragment.project = project
            fragment.mCurrentScreenIndex = currentScreenIndex
            return fragment
        }
    }

    lateinit var project: Project
    /**
     * Assigned in initRecyclerView. The listener and callback classes in this package reach the
     * adapter through this field, so it must be set before any of them run.
     */
    lateinit var adapter: ReportProjectAdapter
    var isCallApiSuccess = false //biến check xem đã gọi api thành công hay chưa
    var mCurrentScreenIndex = 0 //Biến check màn hình đã dc hiển thị hay chưa

    /**
     * These indices must match the order rows are added to adapter.reportList in initRecyclerView
     * (0 count, 1 Eisenhower, 2 by date, 3 by user). Reordering the adds without updating these
     * updates the wrong ReportProjectEntity.
     */
    private var indexReportTaskCount = 0
    private var indexEisenhower = 1
    /**
     * Public, unlike the first two indices, because DateTimeItemClickListener,
     * UserItemClickListener and the date-range callbacks notify these rows directly.
     */
    var indexReportTaskByDate = 2
    var indexReportTaskByUser = 3
    /**
     * Starts as done-and-not-done and is changed by onChooseOptionReport. getData and
     * getDataReport use it to choose between the delayed-work request and the status request, and
     * onSuccessReportSumTaskByUser uses it to pick which fields set the chart maximum.
     */
    var mReportType = EnumEmployeeReport.REPORT_DONE_AND_NOT_DONE.getType()
    /**
     * Only getDataReport(rangeTitle, ...) fills these, with the formatted range of whichever row
     * is being reloaded.
     */
    lateinit var startDate: String
    lateinit var endDate: String

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_report
    }

    /**
     * Lấy báo cáo công việc trễ hạn theo người dùng
     */
    private fun getEmployeeReportWorkDelayed() {
        // Builds the request from the by-user range only and sends no type. If convertDateToString
        // returns null, the !! throws, the catch passes the exception to handleException, and no
        // request is sent.
        try {
            val employeeParams = EmployeeReportParam(
                projectId = project.projectID ?: 0,
                fromDate = DateTimeUtil.convertDateToString(
                    startDateUser.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                )!!,
                toDate = DateTimeUtil.convertDateToString(
                    endDateUser.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                )!!
            )
            mPresenter.getEmployeeReportWorkDelayed(employeeParams)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hàm bọc dữ liệu dự án chung
     */
    private fun initRecyclerView() {
        // Creates the four empty rows, wires the adapter's click callbacks and attaches the
        // adapter. It reads titleTaskByDate and titleTaskByUser, so initView must assign those
        // first; otherwise the lateinit read throws and is swallowed by the catch below.
        try {
            val reportPageTitle = ReportProjectEntity(
                EType.PROJECT_TASK_COUNT.getValue(),
                ArrayList(),
                ArrayList(),
                ArrayList()
            )
            val reportTaskByUser = ReportProjectEntity(
                EType.REPORT_SUM_TASK_BY_USER.getValue(),
                ArrayList(),
                ArrayList(),
                ArrayList()
            )
            val reportTaskByDate = ReportProjectEntity(
                EType.REPORT_TASK_USER_BY_DATE.getValue(),
                ArrayList(),
                ArrayList(),
                ArrayList()
            )
            val reportEisenhower = ReportProjectEntity(
                EType.REPORT_EISENHOWER.getValue(),
                ArrayList(),
                ArrayList(),
                ArrayList()
            )

            rcvDataReport.layoutManager = LinearLayoutManager(context)
            // Tells RecyclerView that changes to the adapter's content do not change the
            // RecyclerView's own size.
            rcvDataReport.setHasFixedSize(true)

            // The first callback opens the task list for one employee. The dates are read from
            // startDateUser/endDateUser when the click happens, so the list uses the range
            // currently chosen for the by-user row, not the range that was set at setup.
            adapter = ReportProjectAdapter(mActivity, fun(
                mId: String?,
                importanceEnum: Int?,
                reportType: Int?
            ) {
                val intent = Intent(context, ListTaskInReportActivity::class.java)
                intent.putExtra(
                    "INTENT_SCREEN_TYPE",
                    EnumScreenType.ScreenTaskByEmployee.getScreenType()
                )
                intent.putExtra("ASSIGNEEID", mId)
                intent.putExtra("PROJECT_ID", project.projectID)
                intent.putExtra("TASK_SELECTED", importanceEnum)
                intent.putExtra("REPORT_TYPE_BY_USER", reportType)
                intent.putExtra(
                    FROM_DATE,
                    DateTimeUtil.convertServerTime(
                        startDateUser.time,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    )
                )
                intent.putExtra(
                    TO_DATE,
                    DateTimeUtil.convertServerTime(
                        endDateUser.time,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    )
                )
                startActivity(intent)
            })

            // Click mở ds công việc của eisenhower
            adapter.setCallbackEisenhower { importanceEnum: Int ->
                val intent = Intent(context, ListTaskInReportActivity::class.java)
                // Opens the project's task list filtered by Eisenhower importance. No date range
                // is passed here, unlike the employee list, and the same importance value is sent
                // under both TASK_SELECTED and IMPORTANCE.
                intent.putExtra(
                    "INTENT_SCREEN_TYPE",
                    EnumScreenType.ScreenEisenhower.getScreenType()
                )
                intent.putExtra("PROJECT_ID", project.projectID)
                intent.putExtra("TASK_SELECTED", importanceEnum)
                intent.putExtra("IMPORTANCE", importanceEnum)
                startActivity(intent)
            }
            adapter.setProject(project)
            adapter.titleTaskByDate = titleTaskByDate
            adapter.titleTaskByUser = titleTaskByUser
            // The column width passed to the adapter is the screen width minus the _90sdp
            // dimension.
            val colWidth = MISACommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(
                R.dimen._90sdp
            )
            adapter.setWidth(colWidth)
            // The add order fixes the row indices documented on indexReportTaskCount. The by-date
            // row goes in third and the by-user row fourth, even though they are created in the
            // other order above.
            adapter.reportList.add(reportPageTitle)
            adapter.reportList.add(reportEisenhower)
            adapter.reportList.add(reportTaskByDate)
            adapter.reportList.add(reportTaskByUser)


            // lắng nghe sự kiện mở ra các màn hình
            // Click vào chọn khoảng thời gian của biểu đồ tiến độ theo ngày
            adapter.setOnClickDateTime(object : ReportProjectAdapter.OnClickDateTime {
                // Opens the range sheet titled with the current by-date title, and
                // DateTimeItemClickListener handles the pick. fragmentManager!! throws when the
                // fragment has no manager, and the catch hands that to handleException.
                override fun onClickDateTime() {
                    try {
                        val reportFilterBottomSheet =
                            SettingDateReportBottomSheet()
                        reportFilterBottomSheet.title = titleTaskByDate
                        reportFilterBottomSheet.onClickItem = DateTimeItemClickListener(
                                this@ProjectReportFragment
                            )
                        reportFilterBottomSheet.show(fragmentManager!!)
                    } catch (ex: Exception) {
                        MISACommon.handleException(ex)
                    }
                }
            })


            adapter.setOnClickUser(object : ReportProjectAdapter.OnClickUser {


                // type is the option position: 0 is done-and-not-done, 1 is done, 2 is not done
                // and 3 is delayed work; any other value changes nothing. Each branch sends its
                // request with the current by-user range, then records the type in mReportType and
                // in the adapter. The sum-by-user response handler reads mReportType to choose its
                // fields, so mReportType must hold the new type by the time that response is
                // handled.
                override fun onChooseOptionReport(type: Int) {

                    try {
                        // Chọn dữ liệu báo cáo theo loại
                        when (type) {
                            0 -> {
                                getEmployeeReportStatusByUser(EnumEmployeeReport.REPORT_DONE_AND_NOT_DONE.getType())
                                mReportType = EnumEmployeeReport.REPORT_DONE_AND_NOT_DONE.getType()
                                adapter.setMSelectedReport(EnumEmployeeReport.REPORT_DONE_AND_NOT_DONE.getType())
                            }
                            1 -> {
                                getEmployeeReportStatusByUser(EnumEmployeeReport.REPORT_DONE.getType())
                                mReportType = EnumEmployeeReport.REPORT_DONE.getType()
                                adapter.setMSelectedReport(EnumEmployeeReport.REPORT_DONE.getType())
                            }
                            2 -> {
                                getEmployeeReportStatusByUser(EnumEmployeeReport.REPORT_NOT_DONE.getType())
                                mReportType = EnumEmployeeReport.REPORT_NOT_DONE.getType()
                                adapter.setMSelectedReport(EnumEmployeeReport.REPORT_NOT_DONE.getType())
                            }
                            3 -> {
                                getEmployeeReportWorkDelayed()
                                mReportType = EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType()
                                adapter.setMSelectedReport(EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType())
                            }
                        }
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                // Works the same as the by-date sheet but for the by-user row, with
                // UserItemClickListener handling the pick.
                override fun onClickUser() {
                    val reportFilterBottomSheet =
                        SettingDateReportBottomSheet()
                    reportFilterBottomSheet.title = titleTaskByUser
                    reportFilterBottomSheet.onClickItem = UserItemClickListener(
                            this@ProjectReportFragment
                        )
                    reportFilterBottomSheet.show(fragmentManager!!)
                }
            })

            // The adapter is attached last, after all rows and callbacks are in place.
            rcvDataReport.adapter = adapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * These are the row header titles. initView sets both to the last-7-days string before
     * initRecyclerView reads them.
     */
    lateinit var titleTaskByDate: String
    lateinit var titleTaskByUser: String
    /**
     * There are two separate ranges. The *User pair drives the by-user requests and the task-list
     * extras, and the *Time pair drives the by-date request. Each listener and callback changes
     * only its own pair.
     */
    lateinit var startDateUser: Calendar
    lateinit var endDateUser: Calendar
    lateinit var startDateTime: Calendar
    lateinit var endDateTime: Calendar

    /**
     * hiển thị kết quá khi cập nhật lại task trong Task detail
     */
    @Subscribe
    fun onChangeUpdateTaskDetail(
        taskDetailUpdateEvent: TaskDetailUpdateEvent
    ) {
        // An edited task reloads every row with the current ranges; the event payload itself is
        // not read.
        try {
            getData()
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun ReloadDeleteKanban(reloadDeleteKanban: ReloadDeleteKanban) {
        // A kanban deletion event reloads the whole report the same way.
        getData()
    }


    /**
     * lấy dữ liệu tổng quan
     */
    public fun getData() {
        // Requests data for every row: task count, by-date progress with the *Time range, average
        // progress, the Eisenhower matrix, and then the by-user report that matches mReportType.
        // Because it reads the four lateinit Calendars, it must run after initView has assigned
        // them; otherwise the access throws, the catch swallows it and no request is sent.
        try {
            isCallApiSuccess = true
            val reportTaskUserByDateUser = ParamReportTaskUserByDate(
                project.projectID ?: 0,
                DateTimeUtil.convertDateToString(
                    startDateUser.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )!!,
                DateTimeUtil.convertDateToString(
                    endDateUser.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )!!
            )
            val reportTaskUserByDate = ParamReportTaskUserByDate(
                project.projectID ?: 0,
                DateTimeUtil.convertDateToString(
                    startDateTime.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )!!,
                DateTimeUtil.convertDateToString(
                    endDateTime.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )!!
            )
            // gọi api lấy dữ liệu
            mPresenter.getProjectTaskCount(project.projectID ?: 0)
            mPresenter.getReportTaskUserByDate(reportTaskUserByDate)
            mPresenter.getAvgProcessProject(project.projectID ?: 0)
            //gọi api lấy ma trận
            mPresenter.getEisenhower(project.projectID ?: 0)
            //gọi api lấy dữ tổng hợp công việc
            if (mReportType == EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType()) {
                getEmployeeReportWorkDelayed()
            } else getEmployeeReportStatusByUser(mReportType)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        try {

            // Both rows start with the last-7-days title and range.
            titleTaskByDate = getString(R.string.last_7_days)
            titleTaskByUser = getString(R.string.last_7_days)
            initRecyclerView()
            // The ranges are set after initRecyclerView. This is fine because the adapter
            // callbacks read them only when clicked, while getData below reads them at once.
            DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_7_DAYS) { fromDate, toDate ->
                startDateUser = fromDate
                endDateUser = toDate
            }
            DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_7_DAYS) { fromDate, toDate ->
                startDateTime = fromDate
                endDateTime = toDate
            }
            // Data loads immediately only when mCurrentScreenIndex is 4; otherwise nothing is
            // requested here.
            if (mCurrentScreenIndex == 4) {
                getData()
            }
            // The spinner is hidden right away. With the delayed-work report selected, only that
            // report reloads.
            swSwipeRefreshLayout.setOnRefreshListener {
                swSwipeRefreshLayout.isRefreshing = false
                if (mReportType == EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType()) {
                    getEmployeeReportWorkDelayed()
                } else getData()

            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * A null error message is ignored and no toast is shown.
     */
    override fun onFail(error: String?) {
        try {
            if (error != null) {
                MISACommon.showToastError(mActivity, error, 0)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The average progress is kept by the adapter rather than in a row, so the whole list is
     * redrawn.
     */
    override fun onSuccessAvgProcessProject(response: Float?) {
        try {
            adapter.setProgress(response)
            adapter.notifyDataSetChanged()
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Lấy ma trận Eisenhower

     */
    override fun onSuccessEisenhower(response: List<EisenhowerItem>?) {
        // A null answer is stored as an empty list, so the row's previous matrix is always
        // replaced.
        try {
            adapter.reportList[indexEisenhower].reportEisenhower = response ?: ArrayList()
            adapter.notifyItemChanged(indexEisenhower)
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * lấy dữ liệu ds công việc theo user
     */
    override fun onSuccessReportSumTaskByUser(response: List<DataReportSumByTaskByUser>?) {
        // Finds the largest value among the fields charted for the current mReportType and passes
        // it to the adapter as the bar scale. For done-and-not-done with rows (unFinishDate 3,
        // finishDate 5) and (7, 2), the maximum is 7. When mReportType is the delayed type, no
        // branch matches, the maximum stays 0.0 and the selected report is not changed here.
        try {
            var biggestNumber = 0.0
            if (mReportType == EnumEmployeeReport.REPORT_DONE_AND_NOT_DONE.getType()) {
                response?.forEach {
                    it?.let {
                        if (it.unFinishDate > biggestNumber) biggestNumber = it.unFinishDate
                        if (it.finishDate > biggestNumber) biggestNumber = it.finishDate
                    }
                }
                adapter.setMSelectedReport(EnumEmployeeReport.REPORT_DONE_AND_NOT_DONE.getType())

            } else if (mReportType == EnumEmployeeReport.REPORT_NOT_DONE.getType()) {
                response?.forEach {
                    it?.let {
                        if (it.notDoneDate > biggestNumber) biggestNumber = it.notDoneDate
                        if (it.notDoneOutDate > biggestNumber) biggestNumber = it.notDoneOutDate
                    }
                }
                adapter.setMSelectedReport(EnumEmployeeReport.REPORT_NOT_DONE.getType())
            } else if (mReportType == EnumEmployeeReport.REPORT_DONE.getType()) {
                response?.forEach {
                    it?.let {
                        if (it.beforeDoneFinishDate > biggestNumber) biggestNumber =
                            it.beforeDoneFinishDate
                        if (it.doneFinishDate > biggestNumber) biggestNumber = it.doneFinishDate
                        if (it.doneOutOfDate > biggestNumber) biggestNumber = it.doneOutOfDate
                    }
                }
                adapter.setMSelectedReport(EnumEmployeeReport.REPORT_DONE.getType())
            }
            // Null entries are dropped before storing, and a null response becomes an empty list.
            adapter.reportList[indexReportTaskByUser].reportSumByTaskByUser = response?.filterNotNull() ?: ArrayList()
            adapter.setBiggestNumberUser(biggestNumber)
            adapter.notifyItemChanged(indexReportTaskByUser)

        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     *  Api lấy dữ liệu tiến trình của dự án
     */
    override fun onSuccessReportTaskCount(response: ArrayList<ArrayList<ReportProjectTaskCount>>) {
        try {
            // The nested list is stored as received; its parameter type is non-null, so no
            // fallback is needed.
            adapter.reportList[indexReportTaskCount].reportTaskCount = response
            adapter.notifyItemChanged(indexReportTaskCount)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Lấy dữ liệu tiến độ theo ngày
     */

    override fun onSuccessReportTaskUserByDate(response: List<DataReportTaskUserByDate>?) {
        // The scale for the by-date chart is the largest total or finish value: rows (total 4,
        // finish 2) and (6, 6) give 6, and null or empty input gives 0. The whole list is redrawn
        // rather than only the by-date row.
        try {
            var biggestNumber = 0
            response?.forEach {
                it?.let {
                    if (it.total > biggestNumber) biggestNumber = it.total
                    if (it.finish > biggestNumber) biggestNumber = it.finish
                }
            }
            adapter.reportList[indexReportTaskByDate].reportTaskUserByDate = response?.filterNotNull() ?: ArrayList()
            adapter.setBiggestNumberDate(biggestNumber)
            adapter.notifyDataSetChanged()
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Hiển thị báo cáo công việc trễ hạn theo người dùng
     */
    override fun getEmployeeReportWorkDelayedSuccess(response: ArrayList<DataReportSumByTaskByUser>?) {
        // Uses the same scale rule over totalDelay and totalTaskNotDelay, so (2, 5) and (4, 1)
        // give 5. It also marks the adapter's selected report as delayed work before storing the
        // rows in the by-user slot.
        try {
            var biggestNumber = 0.0
            response?.let {
                it.forEach {
                    if (it.totalDelay > biggestNumber) biggestNumber = it.totalDelay
                    if (it.totalTaskNotDelay > biggestNumber) biggestNumber = it.totalTaskNotDelay

                }
            }
            adapter.setMSelectedReport(EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType())
            adapter.reportList[indexReportTaskByUser].reportSumByTaskByUser = response?.filterNotNull() ?: ArrayList()
            adapter.setBiggestNumberUser(biggestNumber)
            adapter.notifyItemChanged(indexReportTaskByUser)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Lấy báo cáo công việc của người dùng theo loại
     */
    private fun getEmployeeReportStatusByUser(id: Int) {
        // id is sent as the report type together with the by-user range.
        try {
            val employeeParams = EmployeeReportParam(
                type = id,
                projectId = project.projectID ?: 0,
                fromDate = DateTimeUtil.convertDateToString(
                    startDateUser.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                )!!,
                toDate = DateTimeUtil.convertDateToString(
                    endDateUser.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                )!!
            )
            mPresenter.getEmployeeReportByTaskStatus(employeeParams)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): ProjectReportPresenter {
        // Creates a new presenter bound to this view and to the fragment's composite disposable.
        return ProjectReportPresenter(this, getCompositeDisposable())
    }

    /**
     * Lấy datta theo khoảng cần lấy
     */
    fun getDataReport(startDateTime: String, endDateTime: String, isReportUser: Boolean, type: Int? = null) {
        // Takes already formatted dates and reloads one row: isReportUser true picks a by-user
        // request, and false picks the by-date request. In the delayed-work case the passed
        // strings are not used; getEmployeeReportWorkDelayed reads startDateUser/endDateUser
        // instead, which UserDateRangeCallback sets just before calling this. Both parameter
        // objects are built every time, but only one is sent.
        try {
            val ReportTaskUserByDateUserParams = ParamReportTaskUserByDate(
                projectId = project.projectID ?: 0,
                fromDate = startDateTime,
                toDate = endDateTime
            )
            val employeeParams = EmployeeReportParam(
                projectId = project.projectID ?: 0,
                fromDate = startDateTime,
                toDate = endDateTime,
                type = type,
            )
            if (isReportUser == true) {
                if(mReportType == EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType()) {
                    getEmployeeReportWorkDelayed()
                }else mPresenter.getEmployeeReportByTaskStatus(employeeParams)
            } else {
                mPresenter.getReportTaskUserByDate(ReportTaskUserByDateUserParams)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    fun getDataReport(rangeTitle: String, isReportUser: Boolean, type: Int? = null) {
        // rangeTitle is a bottom-sheet key. Each known key fetches that preset range and stores it
        // in the by-user pair when isReportUser is true, or in the by-date pair otherwise. An
        // unknown key leaves both pairs unchanged, so the row reloads with its current range.
        try {
            when (rangeTitle) {
                "LAST_7_DAYS" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_7_DAYS) { fromDate, toDate ->
                        if (isReportUser) {
                            startDateUser = fromDate
                            endDateUser = toDate
                        } else {
                            startDateTime = fromDate
                            endDateTime = toDate
                        }
                    }
                }
                "LAST_30_DAYS" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_30_DAYS) { fromDate, toDate ->
                        if (isReportUser) {
                            startDateUser = fromDate
                            endDateUser = toDate
                        } else {
                            startDateTime = fromDate
                            endDateTime = toDate
                        }
                    }
                }
                "THIS_MONTH" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.THIS_MONTH) { fromDate, toDate ->
                        if (isReportUser) {
                            startDateUser = fromDate
                            endDateUser = toDate
                        } else {
                            startDateTime = fromDate
                            endDateTime = toDate
                        }
                    }
                }
                "LAST_MONTH" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_MONTH) { fromDate, toDate ->
                        if (isReportUser) {
                            startDateUser = fromDate
                            endDateUser = toDate
                        } else {
                            startDateTime = fromDate
                            endDateTime = toDate
                        }
                    }
                }
                "NEXT_MONTH" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.NEXT_MONTH) { fromDate, toDate ->
                        if (isReportUser) {
                            startDateUser = fromDate
                            endDateUser = toDate
                        } else {
                            startDateTime = fromDate
                            endDateTime = toDate
                        }
                    }
                }
                "THIS_WEEK" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.THIS_WEEK) { fromDate, toDate ->
                        if (isReportUser) {
                            startDateUser = fromDate
                            endDateUser = toDate
                        } else {
                            startDateTime = fromDate
                            endDateTime = toDate
                        }
                    }
                }
                "LAST_WEEK" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_WEEK) { fromDate, toDate ->
                        if (isReportUser) {
                            startDateUser = fromDate
                            endDateUser = toDate
                        } else {
                            startDateTime = fromDate
                            endDateTime = toDate
                        }
                    }
                }
                "NEXT_WEEK" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.NEXT_WEEK) { fromDate, toDate ->
                        if (isReportUser) {
                            startDateUser = fromDate
                            endDateUser = toDate
                        } else {
                            startDateTime = fromDate
                            endDateTime = toDate
                        }
                    }
                }

            }
            // Formats the pair selected by isReportUser. startDate and endDate then feed whichever
            // single request follows.
            if(isReportUser){
                startDate = DateTimeUtil.convertDateToString(startDateUser.time,"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")!!
                endDate = DateTimeUtil.convertDateToString(endDateUser.time,"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")!!
            }else{
                startDate = DateTimeUtil.convertDateToString(startDateTime.time,"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")!!
                endDate = DateTimeUtil.convertDateToString(endDateTime.time,"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")!!
            }

            val ReportTaskUserByDateUserParams = ParamReportTaskUserByDate(
                projectId = project.projectID ?: 0,
                fromDate = startDate,
                toDate = endDate
            )
            val employeeParams = EmployeeReportParam(
                projectId = project.projectID ?: 0,
                fromDate = startDate,
                toDate = endDate,
                type = type,
            )
            // Uses the same dispatch as the other overload: delayed work reads the by-user fields
            // directly, the status request carries type, and the by-date request ignores type.
            if (isReportUser) {
                if(mReportType == EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType()) {
                    getEmployeeReportWorkDelayed()
                }else mPresenter.getEmployeeReportByTaskStatus(employeeParams)
            } else {
                mPresenter.getReportTaskUserByDate(ReportTaskUserByDateUserParams)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
