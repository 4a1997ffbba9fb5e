/*
 * Shows a task-status report in a RecyclerView and keeps it in step with a date range and a cached
 * grouping choice. Which request is sent depends on the grouping stored in the
 * "CACHE_OPTION_LAST_SETTING" preference: by project, by department or by company. The chosen
 * range (startDateTime to endDateTime) becomes a ReportParam that is handed to the presenter. The
 * presenter's callbacks on this view clear the shared listData, refill it starting with a
 * HeaderObject and notify the MultiTypeAdapter, whose registered binders draw each row type. Loads
 * are started by initView, the date bottom sheet, pull-to-refresh and a SettingReportEvent from
 * EventBus, and initView must set the range and build the adapter before the first load.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_report_overview.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.enums.EnumSettingOption
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportDetailEvent
import vn.com.cyretro.tms.entity.overview.tabreport.ReportEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportParam
import vn.com.cyretro.tms.entity.overview.tabreport.SettingReportEvent
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.bottomradius.BottomRadiusObject
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.bottomradius.RadiusBottomViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.bottomviewmore.BottomButtonObject
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.bottomviewmore.BottomButtonViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.child.ReportChildViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.header.ReportHeaderViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.header.ReportTaskHeaderObject
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.headerdefault.HeaderObject
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.headerdefault.HeaderViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.BottomSheetTabReport
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.SettingReportFragment
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity

/**
 * Acts as the view side of IReportOverview. The presenter built by getPresenter calls back into
 * the override methods below with results or failure, and the report callbacks hide the loading
 * shimmer and rebuild or patch listData.
 */
class ReportOverviewFragment() : BaseFragment<ReportOverviewPresenter>(), IReportOverview.IReportOverviewView {
    //region biến
    lateinit var startDateTime: Calendar
    /**
     * Together with startDateTime, holds the range that every request sends and that every opened
     * task list receives as FROM_DATE and TO_DATE. Both are first assigned in initView, and
     * reading either one earlier throws because they are lateinit.
     */
    lateinit var endDateTime: Calendar
    /**
     * Gathers the ";"-separated project IDs in getAllProjectSuccess. getListProjectID replaces it
     * with an empty builder, so a new list does not append to an old one.
     */
    private var mBuilder: StringBuilder? = null
    /**
     * Project ID list read from the "CACHE_PROJECT_SETTING_DISPLAY" preference and sent as the
     * by-project filter. When it is null or empty in by-project mode, getDataByCacheSettingLast
     * asks for user information instead of loading the report.
     */
    private var mBuilderProjectID: String? = null
    lateinit var userInfo: User
    /**
     * Label of the current range, either a preset string or a from–to text. It is copied into the
     * three binders that show it and passed to the task list screen as TITLE_TASK_BY_DATE.
     */
    lateinit var titleTaskByDate: String
    /**
     * Copy of the last by-project response. The expand callback reads a department's full project
     * list from here, because at that point listData holds only two of that department's projects.
     */
    var mListDataReport: ArrayList<ReportEntity>? = arrayListOf()
    lateinit var bottomButtonViewbinder: BottomButtonViewBinder
    lateinit var startDate: String
    lateinit var endDate: String
    /**
     * Binder for report rows, whose click callback opens the task list for that row. It is
     * nullable but is set in initRcv before it is registered.
     */
    var mReportChildViewBinder: ReportChildViewBinder? = null
    /**
     * Binder for the top HeaderObject row, which holds the date and settings controls. It is
     * assigned in initRcv, so checkSetVisibleIconFilter and refreshData must run after initRcv.
     */
    lateinit var mHeaderViewBinder: HeaderViewBinder
    lateinit var mReportHeaderViewBinder: ReportHeaderViewBinder

    /**
     * Rows shown by the adapter, of mixed types: HeaderObject, ReportTaskHeaderObject,
     * ListProjectEntity, BottomButtonObject and BottomRadiusObject. Each list-building callback
     * clears and refills it and then notifies the adapter, and after any result or failure its
     * first row is a HeaderObject.
     */
    var listData: ArrayList<Any> = arrayListOf()
    /*
    khai báo adapter
     */
    var adapter: MultiTypeAdapter? = null

    //endregion
    override fun getLayoutId(): Int {
        return R.layout.fragment_report_overview
    }

    /**
     * Builds a new presenter with its own CompositeDisposable each time it is called.
     */
    override fun getPresenter(): ReportOverviewPresenter {
        return ReportOverviewPresenter(this, CompositeDisposable())
    }

    /**
     * Order matters here. The cached project IDs and the default range must exist before
     * getDataByCacheSettingLast chooses a request. initRcv must build the adapter and binders
     * before the load clears listData and before checkSetVisibleIconFilter uses mHeaderViewBinder.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            // This registration is undone in onDestroyView, and the two @Subscribe methods receive
            // events only between the two calls.
            EventBus.getDefault().register(this)
            getListProjectID() // lấy list project id
            titleTaskByDate = getString(R.string.last_7_days)
            // The default range is the last 7 days, and the callback assigns both ends. The load
            // further down reads both fields, so they must already be set when it runs.
            DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_7_DAYS) { startDay, endDay ->
                startDateTime = startDay
                endDateTime = endDay
            }
            // Must come before the load and the filter-icon check, since both touch the adapter
            // and mHeaderViewBinder.
            initRcv() //khởi tạo rcv
            setRefreshData()// khởi tạo swpContentReport
            getDataByCacheSettingLast() //lấy dữ liệu task theo cache setting cuối cùng
            // The load above has already made the shimmer visible, and this call starts its
            // animation. A result or failure callback hides it again.
            showShimmer() // hiển thị shimmer đầu màn hình
            initEvents() //sự kiến click
            // Runs last so that the header binder exists and adapter row 0 can be redrawn.
            checkSetVisibleIconFilter()
        } catch (e: Exception) {
            // A failure in any step skips all remaining setup steps, including the click handlers
            // and the filter-icon check.
            MISACommon.handleException(e)
        }
    }

    /*
       ẩn hiệm icon chọn  không iện nếu chon các chức sang
       */
    private fun checkSetVisibleIconFilter() {
        // The filter icon on the header shows only in by-project or by-department mode, and only
        // when that mode's cached select-all flag is true. Company mode and an unknown mode both
        // hide it. notifyItemChanged(0) redraws just the first row, which is where the
        // HeaderObject sits once a result has arrived.
        try {
            val optionSetting = AppPreferences.getString("CACHE_OPTION_LAST_SETTING")
            when {
                optionSetting == EnumSettingOption.SETTING_BY_PROJECT.typeSetting -> {
                    mHeaderViewBinder.mShowIconFilter =
                        AppPreferences.getBoolean("CACHE_SELECT_ALL_LAST_PROJECT_SETTING_V2", false)
                }
                optionSetting == EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting -> {
                    mHeaderViewBinder.mShowIconFilter =
                        AppPreferences.getBoolean("CACHE_SELECT_ALL_LAST_DEPARTMENT_SETTING_V2", false)
                }
                else -> {
                    mHeaderViewBinder.mShowIconFilter = false
                }
            }
            adapter?.notifyItemChanged(0)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
    lấy dữ liệu task theo cache setting cuối cùng
     */
    fun getDataByCacheSettingLast() {
        try {
            // Chooses the request from the cached grouping. By-project mode with no cached IDs and
            // an unknown or missing grouping both ask for user information, after which
            // getUserInformationSuccess reloads the IDs and loads the project report. Department
            // mode sends the cached department ID string, and company mode sends only the range.
            // For example, a cached department grouping with the last-7-days range calls
            // getReportStatusTaskGroupByDepartment with those two bounds.
            val optionSetting = AppPreferences.getString("CACHE_OPTION_LAST_SETTING")
            when {
                optionSetting == EnumSettingOption.SETTING_BY_PROJECT.typeSetting -> {
                    if (mBuilderProjectID.isNullOrEmpty()) {
                        mPresenter.getUserInformation()
                    } else {
                        // Cached IDs exist, so the project report loads directly with isDefault
                        // true.
                        getListReportData(startDateTime, endDateTime, mBuilderProjectID, true)
                    }
                }
                optionSetting == EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting -> {
                    getReportStatusTaskGroupByDepartment(
                        startDateTime,
                        endDateTime,
                        AppPreferences.getString("CACHE_LIST_DEPARTMENT_ID_STRING")
                    )
                }
                optionSetting == EnumSettingOption.SETTING_BY_COMPANY.typeSetting -> {
                    getReportStatusTaskGroupByTenant(startDateTime, endDateTime)
                }
                else -> {
                    mPresenter.getUserInformation()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
    lấy dữ liệu theo thời gian
     */
    private fun getDataReport(title: String) {
        try {
            // Maps the bottom sheet key to a TimeFilterEnum and lets DateTimeUtil set both ends of
            // the range. A key that is not listed leaves the range unchanged, but the reload below
            // still runs.
            when (title) {
                "LAST_7_DAYS" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_7_DAYS) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "LAST_30_DAYS" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_30_DAYS) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "THIS_MONTH" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.THIS_MONTH) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "LAST_YEAR" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_YEAR) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "LAST_WEEK" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_WEEK) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "THIS_QUARTER" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.THIS_QUARTER) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "LAST_MONTH" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_MONTH) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "LAST_QUARTER" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_QUARTER) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "THIS_YEAR" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.THIS_YEAR) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                "THIS_WEEK" -> {
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.THIS_WEEK) { startDay, endDay ->
                        startDateTime = startDay
                        endDateTime = endDay
                    }
                }
                else -> {

                }
            }
            // Reloads in whatever grouping is cached, using the range just set.
            getDataByCacheSettingLast()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    //lấy list projectID
    private fun getListProjectID() {
        try {
            // Starts an empty builder so that getAllProjectSuccess begins a new ID list.
            mBuilder = StringBuilder("")
            userInfo = MISACommon.getCacheUser()
            Log.e("mBuilderProjectID", AppPreferences.getString("CACHE_PROJECT_SETTING_DISPLAY") ?: "tester1")
            // A null or empty value here sends by-project loading through the user information
            // request.
            mBuilderProjectID = AppPreferences.getString("CACHE_PROJECT_SETTING_DISPLAY")
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
      lấy dữ liệu task và project theo từng user
       */
    private fun getListReportData(
        startTimeReport: Calendar,
        endTimeReport: Calendar,
        builder: String?,
        isDefault: Boolean
    ) {
        try {
            // Shows loading and hides the empty view until a callback decides the view state
            // again.
            sflLoadingReport.visibility = View.VISIBLE
            rlNoDataReport.visibility = View.GONE
            listData.clear()
            var reportParam: ReportParam? = null
            // With a null builder no ReportParam is built and the presenter receives null.
            // Otherwise both bounds are formatted with the same pattern every request in this file
            // uses, and the IDs go in the third field.
            if (builder != null) {
                reportParam = ReportParam(
                    DateTimeUtil.convertDateToString(startTimeReport.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                    DateTimeUtil.convertDateToString(endTimeReport.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                    builder
                )
            }
            // isDefault is passed through unchanged, and both callers in this file pass true.
            mPresenter.getListReportData(reportParam, isDefault)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
    thống kê công việc theo phòng ban
     */
    private fun getReportStatusTaskGroupByDepartment(startTimeReport: Calendar, endTimeReport: Calendar, builder: String?) {
        // Sets the same loading state as the project request, plus an immediate notify so the
        // emptied list shows at once.
        try {
            sflLoadingReport.visibility = View.VISIBLE
            rlNoDataReport.visibility = View.GONE
            listData.clear()
            adapter?.notifyDataSetChanged()
            // The third field stays null because no project IDs are sent. The fourth field carries
            // the department ID string from the cache, which may itself be null.
            val reportParam =
                ReportParam(
                    DateTimeUtil.convertDateToString(startTimeReport.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                    DateTimeUtil.convertDateToString(endTimeReport.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                    null,
                    builder
                )
            mPresenter.getReportStatusTaskGroupByDepartment(reportParam)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
    thống kê công việc theo tenantID
     */
    private fun getReportStatusTaskGroupByTenant(
        startTimeReport: Calendar,
        endTimeReport: Calendar
    ) {
        try {
            sflLoadingReport.visibility = View.VISIBLE
            rlNoDataReport.visibility = View.GONE
            listData.clear()
            adapter?.notifyDataSetChanged()
            // Only the two formatted bounds are sent for the company-wide report.
            val reportParam =
                ReportParam(
                    DateTimeUtil.convertDateToString(startTimeReport.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                    DateTimeUtil.convertDateToString(endTimeReport.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                )
            mPresenter.getReportStatusTaskGroupByCompany(reportParam)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initEvents() {
        // The back arrow disables the tapped view through the shared helper and then finishes the
        // host activity.
        try {
            ivBackReport.setOnClickListener { view ->
                MISACommon.disableView(view)
                mActivity.finish()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
    khởi tạo rcv
     */
    private fun initRcv() {
        try {
            // The adapter is given listData itself as its items. Later code edits listData and
            // calls notify, and never assigns items again.
            adapter = MultiTypeAdapter()
            adapter?.items = listData
            rcvListReport.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            rcvListReport.adapter = adapter
            // Row click callback, where the row's settingType picks the task list screen type:
            // project, department or company. All three branches pass the same extras, with
            // FROM_DATE and TO_DATE taken from the range at click time and the current label. A
            // settingType that matches none of them opens nothing.
            mReportChildViewBinder = ReportChildViewBinder(mActivity) { projectID, isShowDefault,
                                                                        settingType ->
                if (settingType == EnumSettingOption.SETTING_BY_PROJECT.typeSetting) {
                    val intent = Intent(context, ListTaskInReportActivity::class.java)
                    intent.putExtra("INTENT_SCREEN_TYPE", EnumScreenType.ScreenTabReportNew.screenType)
                    intent.putExtra("PROJECT_ID", projectID)
                    intent.putExtra(
                        "FROM_DATE", DateTimeUtil.convertServerTime(
                            startDateTime.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    )
                    intent.putExtra(
                        "TO_DATE", DateTimeUtil.convertServerTime(
                            endDateTime.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    )
                    intent.putExtra("TASK_SELECTED", isShowDefault)
                    intent.putExtra("TITLE_TASK_BY_DATE", titleTaskByDate)
                    startActivity(intent)
                } else if (settingType == EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting) {
                    val intent = Intent(context, ListTaskInReportActivity::class.java)
                    intent.putExtra(
                        "INTENT_SCREEN_TYPE", EnumScreenType.ScreenReportTaskGroupByDepartment.screenType
                    )
                    intent.putExtra("PROJECT_ID", projectID)
                    intent.putExtra(
                        "FROM_DATE", DateTimeUtil.convertServerTime(
                            startDateTime.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    )
                    intent.putExtra(
                        "TO_DATE", DateTimeUtil.convertServerTime(
                            endDateTime.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    )
                    intent.putExtra("TASK_SELECTED", isShowDefault)
                    intent.putExtra("TITLE_TASK_BY_DATE", titleTaskByDate)
                    startActivity(intent)
                } else if (settingType == EnumSettingOption.SETTING_BY_COMPANY.typeSetting) {
                    val intent = Intent(context, ListTaskInReportActivity::class.java)
                    intent.putExtra(
                        "INTENT_SCREEN_TYPE", EnumScreenType.ScreenReportTaskGroupByTenant.screenType
                    )
                    intent.putExtra("PROJECT_ID", projectID)
                    intent.putExtra(
                        "FROM_DATE", DateTimeUtil.convertServerTime(
                            startDateTime.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    )
                    intent.putExtra(
                        "TO_DATE", DateTimeUtil.convertServerTime(
                            endDateTime.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    )
                    intent.putExtra("TASK_SELECTED", isShowDefault)
                    intent.putExtra("TITLE_TASK_BY_DATE", titleTaskByDate)
                    startActivity(intent)
                }
            }
            mReportHeaderViewBinder = ReportHeaderViewBinder(mActivity)
            adapter?.register(ReportTaskHeaderObject::class.java, mReportHeaderViewBinder)
            // mReportChildViewBinder was assigned just above, so the !! cannot fail here.
            adapter?.register(ListProjectEntity::class.java, mReportChildViewBinder!!)


            // Collapse callback. Example: department 4 showing rows A to E gives subList(2, 5), so
            // C, D and E are removed and the button size becomes 5 - 2 = 3. Rows are removed by
            // equality, and subList needs at least two rows of that department, which holds
            // because a department only gets a button when it has more than two projects. If the
            // department has no BottomButtonObject, first throws.
            bottomButtonViewbinder =
                BottomButtonViewBinder({ sizeAfterRemove: Int, departmentId: Int ->
                    // thu gọn: chỉ giữ lại 2 project đầu của phòng ban
                    val allDepartmentProject = listData.filter {
                        it is ListProjectEntity && it.departmentID == departmentId
                    }
                    listData.removeAll(allDepartmentProject.subList(2, allDepartmentProject.size))
                    listData.first { it is BottomButtonObject && it.departmentID == departmentId }.apply {
                        (this as BottomButtonObject).size = allDepartmentProject.size - 2
                        adapter?.notifyDataSetChanged()
                    }
                }, { sizeAtIndex, departmentId ->
                    // mở rộng: hiển thị toàn bộ project của phòng ban
                    val listProject =
                        mListDataReport?.first { it.departmentID == departmentId }?.listProject ?: arrayListOf()
                    // Expand callback: sizeAtIndex is treated as the position just past the two
                    // visible project rows. Those two rows are removed and the department's full
                    // list from mListDataReport is inserted where they began. Example: a
                    // HeaderObject at 0, a department header at 1, projects at 2 and 3 and
                    // sizeAtIndex 4 remove rows 2 and 3 and insert five projects from 2, and the
                    // button moves to 7 with size 5. A department missing from mListDataReport
                    // makes first throw.
                    listData.removeAll(
                        listData.subList(
                            (sizeAtIndex - 2),
                            sizeAtIndex
                        )
                    )
                    listData.addAll((sizeAtIndex - 2), listProject)
                    listData.first { it is BottomButtonObject && it.departmentID == departmentId }.apply {
                        (this as BottomButtonObject).size = listProject.size
                        adapter?.notifyDataSetChanged()
                    }
                })

            adapter?.register(BottomButtonObject::class.java, bottomButtonViewbinder)


            // The first lambda opens the date bottom sheet, and the second opens
            // SettingReportFragment in its own host activity.
            mHeaderViewBinder = HeaderViewBinder(
                {
                    selectDateViewReport()
                }, {
                    AloneFragmentActivity.with(mActivity).start(SettingReportFragment::class.java)
                }
            )
            adapter?.register(HeaderObject::class.java, mHeaderViewBinder)
            // The label is set before the first load so the header shows the default range.
            mHeaderViewBinder.titleTaskByDate = titleTaskByDate

            // BottomRadiusObject rows close a group that has no expand button.
            adapter?.register(BottomRadiusObject::class.java, RadiusBottomViewBinder())

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun onRefreshDataByTypeSetting() {
        try {
            // Reload path for pull-to-refresh and for settings changes. In by-project mode it
            // always asks for user information: refreshData first loads with the IDs now cached,
            // then the list is emptied, and getUserInformationSuccess reloads the IDs and loads
            // again. An unknown grouping skips the first load and only requests user information.
            sflLoadingReport.visibility = View.VISIBLE
            val optionSetting = AppPreferences.getString("CACHE_OPTION_LAST_SETTING")
            when {
                optionSetting == EnumSettingOption.SETTING_BY_PROJECT.typeSetting -> {
                    refreshData()
                    rlNoDataReport.visibility = View.GONE
                    listData.clear()
                    adapter?.notifyDataSetChanged()
                    mPresenter.getUserInformation()
                }
                optionSetting == EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting -> {
                    getReportStatusTaskGroupByDepartment(
                        startDateTime,
                        endDateTime,
                        AppPreferences.getString("CACHE_LIST_DEPARTMENT_ID_STRING")
                    )
                }
                optionSetting == EnumSettingOption.SETTING_BY_COMPANY.typeSetting -> {
                    getReportStatusTaskGroupByTenant(startDateTime, endDateTime)
                }
                else -> {
                    rlNoDataReport.visibility = View.GONE
                    listData.clear()
                    adapter?.notifyDataSetChanged()
                    mPresenter.getUserInformation()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
    Thực hiện reload dữ liệu
     */
    private fun refreshData() {
        try {
            // IDs are re-read from the cache so that values written by getAllProjectSuccess are
            // picked up.
            mBuilderProjectID = AppPreferences.getString("CACHE_PROJECT_SETTING_DISPLAY")
            listData.clear()

            adapter?.notifyDataSetChanged()
            // Keeps the header label in step with titleTaskByDate, which the date sheet may have
            // changed.
            mHeaderViewBinder.titleTaskByDate = titleTaskByDate

            // Always sends the by-project request, whatever grouping is cached.
            getListReportData(startDateTime, endDateTime, mBuilderProjectID, true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
    chọn ngày
     */
    private fun selectDateViewReport() {
        try {
            // The bottom sheet opens with the current label. The key "FROM_DATE_TO_DATE" opens a
            // custom-range dialog, and any other key is a preset handled by getDataReport.
            val bottomSheet = BottomSheetTabReport()
            bottomSheet.title = titleTaskByDate
            bottomSheet.onClickItem = (object : BottomSheetTabReport.OnClickItem {
                override fun onClickItem(title: String, model: BottomSheetModel) {
                    try {
                        if (model.key == "FROM_DATE_TO_DATE") {
                            // The dialog starts on the current range. Its consumer builds one
                            // dd/MM/yyyy from–to label from the chosen dates and gives it to all
                            // three binders so the header, group headers and rows agree. It stores
                            // the label in titleTaskByDate and only then replaces the range.
                            DialogChooseFromAndEndDate()
                                .setFromDate(startDateTime)
                                .setToDate(endDateTime)
                                .setConsumer { from, to ->
                                    mHeaderViewBinder.titleTaskByDate =
                                        getString(
                                            R.string.from_date_to_date,
                                            DateTimeUtil.convertDateToString(from?.time, "dd/MM/yyyy"),
                                            DateTimeUtil.convertDateToString(to?.time, "dd/MM/yyyy")
                                        )
                                    mReportChildViewBinder?.titleTaskByDate =
                                        getString(
                                            R.string.from_date_to_date,
                                            DateTimeUtil.convertDateToString(from?.time, "dd/MM/yyyy"),
                                            DateTimeUtil.convertDateToString(to?.time, "dd/MM/yyyy")
                                        )

                                    mReportHeaderViewBinder.titleTaskByDate =
                                        getString(
                                            R.string.from_date_to_date,
                                            DateTimeUtil.convertDateToString(from?.time, "dd/MM/yyyy"),
                                            DateTimeUtil.convertDateToString(to?.time, "dd/MM/yyyy")
                                        )

                                    // Copied back so that later refreshes and the
                                    // TITLE_TASK_BY_DATE extra use the custom label.
                                    mHeaderViewBinder.titleTaskByDate?.let { titleTaskByDate = it }

                                    // The !! operators require the dialog to return both dates.
                                    startDateTime = from!!
                                    endDateTime = to!!

                                    // The range is widened to whole days before any fetch, so this
                                    // request and later FROM_DATE and TO_DATE extras use the same
                                    // bounds.
                                    DateTimeUtil.resetTimeInDayToStart(startDateTime)
                                    DateTimeUtil.resetTimeInDayToEnd(endDateTime)
                                    // This reloads with the adjusted range.
                                    getDataByCacheSettingLast()

                                    // Redraws rows with the new label while the reload runs.
                                    adapter?.notifyDataSetChanged()
                                }.show(fragmentManager!!)
                        } else {
                            // For a preset, the sheet's title becomes the label in the fragment
                            // and in all binders before the range is recomputed.
                            titleTaskByDate = title
                            mHeaderViewBinder.titleTaskByDate = titleTaskByDate
                            mReportChildViewBinder?.titleTaskByDate = titleTaskByDate
                            mReportHeaderViewBinder.titleTaskByDate = titleTaskByDate
                            adapter?.notifyDataSetChanged()
                            // model.key must be non-null, because it selects the range in
                            // getDataReport, which then reloads.
                            getDataReport(model.key!!)
                        }

                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            })
            bottomSheet.show(parentFragmentManager)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setRefreshData() {
        try {
            // A swipe-down reloads by the cached grouping. The list-building callbacks and
            // onFailed set isRefreshing back to false.
            swpContentReport.setOnRefreshListener {
                onRefreshDataByTypeSetting()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun showShimmer() {
        try {
            sflLoadingReport.visibility = View.VISIBLE
            // Stays visible and animated until a callback sets it to GONE.
            sflLoadingReport.startShimmer()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Reached after a user information request. It re-reads the cached project IDs, which also
     * gives mBuilder a fresh empty value, and then loads the by-project report.
     */
    override fun getUserInformationSuccess() {
        try {
            getListProjectID()
            refreshData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getAllProjectSuccess(listData: ArrayList<DataDepartmentEntity>) {
        // The parameter listData shadows the listData field, so inside this method it means the
        // departments received, not the adapter rows. The ID string is written to the cache and
        // read back into mBuilderProjectID, and no report load is started here.
        try {
            // Builds a ";"-separated project ID list; for example, projects 7, 8 and 9 give
            // "7;8;9". No separator follows the last project.
            listData.forEach { data ->
                data?.listProject?.forEachIndexed { index, listProject ->
                    if (mBuilder?.isNotEmpty() == true) mBuilder?.append(";")
                    mBuilder?.append(listProject?.projectID)

                }
            }
            AppPreferences.setString("CACHE_PROJECT_SETTING_DISPLAY", mBuilder.toString())
            mBuilderProjectID = AppPreferences.getString("CACHE_PROJECT_SETTING_DISPLAY")

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getListReportDataSuccess(listDataReport: ArrayList<ReportEntity>?) {
        try {
            // Builds the rows, with a HeaderObject first. Each department then gets a
            // ReportTaskHeaderObject, followed either by its first two projects plus a
            // BottomButtonObject counting the rest, or by all its projects plus a
            // BottomRadiusObject. Example: five projects give two rows and a button of size 3,
            // while two projects give two rows and a closing radius row.
            sflLoadingReport.visibility = View.GONE
            swpContentReport.isRefreshing = false
            // Clears the previous raw response; the new one is stored below for the expand
            // callback.
            mListDataReport?.clear()
            listData.clear()
            listData.add(HeaderObject())
            if (listDataReport.isNullOrEmpty()) {
                rlNoDataReport.visibility = View.VISIBLE
            } else {
                rlNoDataReport.visibility = View.GONE
                mListDataReport?.addAll(listDataReport)
                listDataReport.forEach { res ->
                    listData.add(ReportTaskHeaderObject(res.departmentName))
                    // More than two projects selects the collapsed form with an expand button.
                    if (res.listProject?.size!! > 2) {
                        for (i in 0..1) {
                            val listProject = res.listProject?.get(i)
                            // Each row is a new ListProjectEntity built from the response's
                            // fields.
                            listData.add(
                                ListProjectEntity(
                                    listProject?.projectID,
                                    listProject?.projectName,
                                    listProject?.status,
                                    listProject?.taskCount,
                                    listProject?.departmentID,
                                    listProject?.color,
                                    listProject?.icon, listProject?.countTask,
                                    listProject?.beforeDoneFinishDate,
                                    listProject?.doneFinishDate,
                                    listProject?.doneOutOfDate,
                                    listProject?.totalDone,
                                    listProject?.waitApproval,
                                    listProject?.notDone, listProject?.outDate
                                )
                            )
                        }
                        // The button holds how many projects are hidden, the department ID that
                        // both button callbacks match on, and the full project list.
                        listData.add(BottomButtonObject(res.listProject!!.size - 2, res.departmentID, res.listProject ?: arrayListOf()))
                    } else {
                        res.listProject?.forEach { ls ->
                            listData.add(
                                ListProjectEntity(
                                    ls.projectID,
                                    ls.projectName,
                                    ls.status,
                                    ls.taskCount,
                                    ls.departmentID,
                                    ls.color,
                                    ls.icon, ls.countTask,
                                    ls.beforeDoneFinishDate,
                                    ls.doneFinishDate,
                                    ls.doneOutOfDate,
                                    ls.totalDone,
                                    ls.waitApproval,
                                    ls.notDone,
                                    ls.outDate,
                                )
                            )
                        }
                        listData.add(BottomRadiusObject())
                    }
                }
            }
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getReportWithProjectID(response: ArrayList<ReportEntity>?) {
        // Patches one row instead of rebuilding the list. It takes the first project of the first
        // entry, finds the row with the same projectID, copies its six status counts and redraws
        // only that row. A null or empty response changes nothing, and when no row matches, first
        // throws.
        try {
            sflLoadingReport.visibility = View.GONE
            if (!response.isNullOrEmpty()) {
                val listProjectEntity = response[0].listProject?.get(0)
                val obj = listData.first {
                    it is ListProjectEntity && it.projectID == listProjectEntity?.projectID
                } as ListProjectEntity
                obj.outDate = listProjectEntity?.outDate
                obj.notDone = listProjectEntity?.notDone
                obj.waitApproval = listProjectEntity?.waitApproval
                obj.doneOutOfDate = listProjectEntity?.doneOutOfDate
                obj.doneFinishDate = listProjectEntity?.doneFinishDate
                obj.beforeDoneFinishDate = listProjectEntity?.beforeDoneFinishDate
                adapter?.notifyItemChanged(listData.indexOf(obj))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getReportStatusTaskGroupByDepartmentSuccess(listDataReport: ArrayList<ListProjectEntity>?) {
        try {
            // Each department gets a header, one summary row tagged SETTING_BY_DEPARTMENT so that
            // its click opens the department task list, and a closing radius row.
            sflLoadingReport.visibility = View.GONE
            swpContentReport.isRefreshing = false
            listData.clear()
            listData.add(HeaderObject())
            if (listDataReport.isNullOrEmpty()) {
                rlNoDataReport.visibility = View.VISIBLE
            } else {
                rlNoDataReport.visibility = View.GONE
                // Sorts the received list in place by countTask, highest first, so counts 3, 10
                // and 5 come out as 10, 5 and 3.
                listDataReport.sortByDescending { it.countTask }
                listDataReport.forEach { res ->
                    listData.add(ReportTaskHeaderObject(res.departmentName, false))
                    listData.add(
                        ListProjectEntity(
                            countTask = res.countTask,
                            beforeDoneFinishDate = res.beforeDoneFinishDate,
                            doneFinishDate = res.doneFinishDate,
                            doneOutOfDate = res.doneOutOfDate,
                            totalDone = res.totalDone,
                            waitApproval = res.waitApproval,
                            notDone = res.notDone,
                            outDate = res.outDate,
                            departmentID = res.departmentID,
                            settingType = EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting
                        )
                    )
                    listData.add(BottomRadiusObject())
                }
            }
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getReportStatusTaskGroupByCompanySuccess(listDataReport: ArrayList<ListProjectEntity>?) {
        try {
            sflLoadingReport.visibility = View.GONE
            swpContentReport.isRefreshing = false
            listData.clear()
            listData.add(HeaderObject())
            if (listDataReport.isNullOrEmpty()) {
                rlNoDataReport.visibility = View.VISIBLE
            } else {
                rlNoDataReport.visibility = View.GONE
                // Only the first entry of the list is used. The group header shows the cached
                // COMPANY_NAME, and the single row is tagged SETTING_BY_COMPANY.
                listData.add(ReportTaskHeaderObject(AppPreferences.getString("COMPANY_NAME"), false))
                listData.add(
                    ListProjectEntity(
                        countTask = listDataReport.first().countTask,
                        beforeDoneFinishDate = listDataReport.first().beforeDoneFinishDate,
                        doneFinishDate = listDataReport.first().doneFinishDate,
                        doneOutOfDate = listDataReport.first().doneOutOfDate,
                        totalDone = listDataReport.first().totalDone,
                        waitApproval = listDataReport.first().waitApproval,
                        notDone = listDataReport.first().notDone,
                        outDate = listDataReport.first().outDate,
                        settingType = EnumSettingOption.SETTING_BY_COMPANY.typeSetting
                    )
                )
                listData.add(BottomRadiusObject())
            }
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onFailed() {
        try {
            // Keeps a HeaderObject so the date and settings controls stay reachable after a
            // failure. It then shows the empty view and stops both loading indicators.
            listData.clear()
            listData.add(HeaderObject())
            adapter?.notifyDataSetChanged()
            swpContentReport.isRefreshing = false
            sflLoadingReport.visibility = View.GONE
            rlNoDataReport.visibility = View.VISIBLE

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        // super runs first, and the unregister pairs with the register in initView.
        super.onDestroyView()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
       sự kiến ReportDetailEvent báo hiệu reload data
       */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onReportDetailEvent(event: ReportDetailEvent) {
        try {
            // Only redraws the existing rows from their current objects; no new request is sent.
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
       sự kiến SettingReportEvent báo hiệu reload data
       */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onSettingReportEvent(event: SettingReportEvent) {
        try {
            // Clears the list and shows loading at once, then reloads by the grouping now cached.
            // It also recomputes the filter icon from its cached flags.
            listData.clear()
            adapter?.notifyDataSetChanged()
            sflLoadingReport.visibility = View.VISIBLE
            rlNoDataReport.visibility = View.GONE
            onRefreshDataByTypeSetting()
            checkSetVisibleIconFilter()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
