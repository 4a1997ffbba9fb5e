/*
 * Shows a dashboard of card rows in one RecyclerView, where boolean preferences pick which rows
 * exist, and fills each row as presenter callbacks arrive. initView builds the rows, starts the
 * first requests, rebuilds the project and department caches from preferences or from the
 * presenter's project tree, and restores the employee report filter. Pull-to-refresh and several
 * EventBus events rebuild the rows through refresh. Each success callback finds its row with
 * firstOrNull by type, stores the result on that OverviewItemEntity and redraws that position. The
 * employee report state (time range, report kind, project ID string) lives in fields and is saved
 * as JSON under the key CACHE_FILTER_REPORT_EMPLOYEE_1.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_overview.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.enums.EnumSettingOption
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.login.MobileWidget
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.DepartmentProjectEntity
import vn.com.cyretro.tms.entity.overview.ListWidgetDataResponse
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.entity.overview.UserOptionWidgetEntity
import vn.com.cyretro.tms.entity.overview.WidgetChangeEvent
import vn.com.cyretro.tms.entity.overview.reportemployee.CacheFilterReportEmployee
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.overview.reportemployee.SettingSumTaskEmployeeEvent
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportDetailEvent
import vn.com.cyretro.tms.entity.overview.tabreport.ReportParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.EventCheckShowNPS
import vn.com.cyretro.tms.eventbus.OnSuccessUserInfo
import vn.com.cyretro.tms.eventbus.SettingDashboardEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.OverviewAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.bottomsheet.SumTaskEmployeeBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.SettingSumTaskEmployeeFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.reportemployee.ReportEmployeeFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.SumTaskTodayFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.popup.FilterProjectCountPopup
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

class OverviewFragment : BaseFragment<IOverViewContract.IOverViewPresenter>(), IOverViewContract.IOverViewView{

    /**
     * Assigned in initRcv. Any callback that reaches it earlier throws
     * UninitializedPropertyAccessException, and the surrounding try block catches it.
     */
    lateinit var listAdapter: OverviewAdapter
    var uri: Uri?=null
    /**
     * Set once in initView to the last-7-days range. refresh reuses the same pair for the status
     * report, while the employee report keeps its own range.
     */
    lateinit var startDateTime: Calendar
    lateinit var endDateTime: Calendar
    /**
     * Intent extra keys used by the adapter's click lambda in initRcv. ListTaskInReportActivity
     * has to read the same strings.
     */
    private val PROJECT_ID = "PROJECT_ID"
    private val IS_DEPARTMENT = "IS_DEPARTMENT"
    private val INTENT_SCREEN_TYPE = "INTENT_SCREEN_TYPE"

    /**
     * Date range for the employee report. processTimeReportEmployee fills it, or it comes from a
     * cached custom filter. While still null it is passed unchanged to
     * DateTimeUtil.convertDateToString.
     */
    private var startDateReportEmployee: Calendar? = null
    private var endDateReportEmployee: Calendar? = null
    /**
     * Relative time filter for the employee report. processGetCacheReportEmployee maps it from the
     * cached EnumTimeFilter, and it defaults to LAST_7_DAYS.
     */
    private var filterReportEmployee = TimeFilterEnum.LAST_7_DAYS
    /**
     * Picks which presenter request getDataReportEmployee makes. It is changed by the popup
     * selection and by the cached filter.
     */
    private var eReportEmployee: EReportEmployeeOverview = EReportEmployeeOverview.ALL_TASK_BY_USER
    /**
     * Entries for the report-kind popup, loaded from the presenter in initView.
     */
    private var mListDataByUser: ArrayList<ObjectPopup>? = arrayListOf()
    /**
     * In-memory copy of the JSON stored under CACHE_FILTER_REPORT_EMPLOYEE_1. It is written back
     * after a popup selection, after a project fetch and in onDestroyView.
     */
    private var cacheFilterReport: CacheFilterReportEmployee? = null
    /**
     * Projects for the employee report. processGetCacheReportEmployee clears it first, then fills
     * it through processSaveProjectSelect or from the cached filter.
     */
    private var listProjectReportSumTaskByUser: ArrayList<Project> = arrayListOf()
    /**
     * Project IDs joined with ";" and ending with a separator. For example, projects 12 and 40
     * give "12;40;". It is sent as projectIds in every ReportEmployeeParam.
     */
    private var listProjectReportEmployee: String? = null
    /**
     * Project and department lists for the status report. They are filled by
     * processSaveProjectSelect and cached as JSON by initView.
     */
    private var listProjectReportStatusTask: ArrayList<Project> = arrayListOf()
    private var listDepartmentReportStatusTask: ArrayList<DataDepartmentEntity> = arrayListOf()

    lateinit var titleTaskByDate: String
    /**
     * Rebuilt on every checkUserOptionToGetData call from the widget JSON array in the user's
     * options.
     */
    lateinit var listUserOptionWidget: ArrayList<UserOptionWidgetEntity>
    /**
     * Reassigned from the cached user in refresh, checkUserOptionToGetData and
     * OnSuccessUserInfoEvent before the adapter receives it.
     */
    lateinit var userInfo: User

    /**
     * Showing the shimmer makes the list INVISIBLE, so it keeps its layout space. Hiding acts only
     * when the shimmer is currently VISIBLE.
     */
    override fun setShimmerLoading(isVisible: Boolean) {
        try {
            if (isVisible) {
                rcvListData.visibility = View.INVISIBLE
                sflShimmer.visibility = View.VISIBLE
                sflShimmer.startShimmer()
            } else {
                // This guard makes repeated hide calls, or a hide after the shimmer was set gone
                // elsewhere, leave the list visibility untouched.
                if (sflShimmer.visibility == View.VISIBLE) {
                    sflShimmer.stopShimmer()
                    sflShimmer.visibility = View.INVISIBLE
                    rcvListData.visibility = View.VISIBLE
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    companion object {

        /**
         * Takes no arguments. All state comes from preferences, the cached user and the presenter.
         */
        fun newInstance(): OverviewFragment {
            return OverviewFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_overview
    }

    /**
     * The presenter receives this view and shares the base fragment's compositeDisposable for its
     * subscriptions.
     */
    override fun getPresenter(): IOverViewContract.IOverViewPresenter {
        return OverviewPresenter(this, compositeDisposable)
    }

    override fun initView(view: View) {
        try {
            // The list stays GONE until a success callback calls visible() on it.
            sflShimmer.visibility = View.VISIBLE
            sflShimmer.startShimmer()
            rcvListData.visibility = View.GONE
            titleTaskByDate = getString(R.string.last_7_days)
            mListDataByUser = getMPresenter().getDataReportByUser(mActivity)


            DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_7_DAYS) { fromDate, toDate ->
                startDateTime = fromDate
                endDateTime = toDate
            }
            initRcv()
            // The need-task data is requested only when its preference is on. A missing preference
            // counts as on, because the default is true.
            if (AppPreferences.getBoolean("SAVE_CACHE_SETTING_NEED_TASK", true)) {
                checkUserOptionToGetData()
            }
            // Unlike refresh, this request and the count request below do not depend on the row
            // preferences.
            getReportStatusTaskGroupByTenant(startDateTime, endDateTime)

            getMPresenter().getCountTaskToday()

            // A null or empty project cache leads to a fetch of the project tree. Otherwise both
            // lists are decoded from the cached JSON.
            val cacheProject = AppPreferences.getString("CACHE_LIST_PROJECT_REPORT_STATUS")
            if (cacheProject.isNullOrEmpty()) {
                // The callback walks every root department through processSaveProjectSelect. It
                // then saves both lists as JSON together with their ID strings.
                getMPresenter().getAllProject {
                    // đẩy data vào cache
                    it.map {
                        processSaveProjectSelect(it)
                    }


                    // The else branch reads this JSON on later runs, so the tree is fetched only
                    // while this key is empty.
                    AppPreferences.setString(
                        "CACHE_LIST_PROJECT_REPORT_STATUS",
                        listProjectReportStatusTask.toJson()
                    )
                    AppPreferences.setString(
                        "CACHE_LIST_DEPARTMENT_REPORT_STATUS",
                        listDepartmentReportStatusTask.toJson()
                    )
                    // IDs are joined with a trailing ";". For example, project IDs 3 and 7 become
                    // "3;7;".
                    val stringIdProject = StringBuilder()
                    val stringIdDepartment = StringBuilder()
                    listProjectReportStatusTask.map {
                        stringIdProject.append(it.projectID)
                        stringIdProject.append(";")
                    }
                    listDepartmentReportStatusTask.map {
                        stringIdDepartment.append(it.departmentID)
                        stringIdDepartment.append(";")
                    }
                    // Both branches finish by writing the same two ID-string keys, so those keys
                    // are rewritten on every initView that reaches this point.
                    AppPreferences.setString("CACHE_PROJECT_SETTING_DISPLAY", stringIdProject.toString())
                    AppPreferences.setString("CACHE_LIST_DEPARTMENT_ID_STRING", stringIdDepartment.toString())
                }
            } else {
                // The TypeToken carries ArrayList<Project> as a full generic Type, which Gson
                // needs in order to build Project elements.
                val listProjectType = object : TypeToken<ArrayList<Project>>() {}.type
                // A null decode result falls back to an empty list. In that case the project ID
                // string written below is empty.
                listProjectReportStatusTask = MISACommon.convertJsonToList(
                    AppPreferences.getString("CACHE_LIST_PROJECT_REPORT_STATUS") ?: "", listProjectType
                ) ?: arrayListOf()
                val stringIdProject = StringBuilder()


                listProjectReportStatusTask.map {
                    stringIdProject.append(it.projectID)
                    stringIdProject.append(";")
                }

                val listDepartmentType = object : TypeToken<ArrayList<DataDepartmentEntity>>() {}.type
                listDepartmentReportStatusTask = MISACommon.convertJsonToList(
                    AppPreferences.getString("CACHE_LIST_DEPARTMENT_REPORT_STATUS") ?: "", listDepartmentType
                ) ?: arrayListOf()
                val stringIdDepartment = StringBuilder()
                listDepartmentReportStatusTask.map {
                    stringIdDepartment.append(it.departmentID)
                    stringIdDepartment.append(";")
                }
                AppPreferences.setString("CACHE_PROJECT_SETTING_DISPLAY", stringIdProject.toString())
                AppPreferences.setString("CACHE_LIST_DEPARTMENT_ID_STRING", stringIdDepartment.toString())
            }


            // Restores the employee report filter and requests that row's data.
            processGetCacheReportEmployee()
            // Pull-to-refresh stops the spinner at once, hides the list and rebuilds every row
            // without shimmer. It also asks for fresh user info.
            swipeMain.setOnRefreshListener {

                MISACommon.getServiceUserInfo()
                rcvListData.visibility = View.GONE
                swipeMain.isRefreshing = false
                refresh()

            }

            // When all four row preferences are off, no request will fill the list. The shimmer is
            // therefore removed and the quote block is shown instead. If any row is on, the quote
            // block is hidden.
            if (!AppPreferences.getBoolean("SAVE_CACHE_SETTING_NEED_TASK", true) && !AppPreferences.getBoolean(
                    "SAVE_CACHE_SETTING_STATUS_TASK",
                    true
                ) && !AppPreferences.getBoolean(
                    "SAVE_CACHE_SETTING_TODAY",
                    true
                ) && !AppPreferences.getBoolean("SAVE_CACHE_COUNT_TASK_BY_EMPLOYEE", true)
            ) {
                sflShimmer.gone()
                rlQuote.visible()
                lineQuote.visible()
            } else {
                rlQuote.gone()
                lineQuote.gone()
            }
            // Makes the share area a square whose side is the screen width. For example, a 1080 px
            // wide screen gives a 1080 × 1080 area.
            rlShareQuotation.layoutParams =
                RelativeLayout.LayoutParams(
                    MISACommon.getScreenWidth(
                        mActivity
                    ), MISACommon.getScreenWidth(mActivity)
                )
            super.setUserVisibleHint(true)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Formats both calendars with a pattern that includes milliseconds and a zone suffix, wraps
     * them in a ReportParam and forwards isShowShimmer to the presenter. Exceptions are only
     * passed to handleException.
     */
    private fun getReportStatusTaskGroupByTenant(
        startTimeReport: Calendar,
        endTimeReport: Calendar,
        isShowShimmer: Boolean = false
    ) {
        try {
            getMPresenter().getReportStatusTaskGroupByCompany(
                ReportParam(
                    DateTimeUtil.convertDateToString(
                        startTimeReport.time,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    ),
                    DateTimeUtil.convertDateToString(endTimeReport.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                ),
                isShowShimmer
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    private fun initRcv() {
        try {
            rcvListData.layoutManager = LinearLayoutManager(mActivity)
            // Tapping a report entry opens ListTaskInReportActivity with the overview screen type,
            // the project ID, the department flag and the selected task as extras.
            listAdapter =
                OverviewAdapter(mActivity, parentFragmentManager, taskTodayListener, quotationListener) { projectId, isDepartment, taskSelected ->
                    val intent =
                        Intent(context, ListTaskInReportActivity::class.java)
                    intent.putExtra(INTENT_SCREEN_TYPE, EnumScreenType.ScreenOverView.screenType)
                    intent.putExtra(PROJECT_ID, projectId)
                    intent.putExtra(IS_DEPARTMENT, isDepartment)
                    intent.putExtra("TASK_SELECTED", taskSelected)
                    startActivity(intent)
                }
            // Rows are added in the fixed order 4, 1, 3, 5, each only if its preference is on, so
            // an index depends on the settings. For example, with the today row off, the type 1
            // row sits at index 0 instead of 1.
            listAdapter.setData(arrayListOf())



            // Each type is added at most once. The callbacks rely on that when they take the first
            // row of a type.
            if (AppPreferences.getBoolean("SAVE_CACHE_SETTING_TODAY", true)) {
                listAdapter.add(OverviewItemEntity(4))
            }
            if (AppPreferences.getBoolean("SAVE_CACHE_SETTING_NEED_TASK", true)) {
                listAdapter.add(OverviewItemEntity(1))
            }
            if (AppPreferences.getBoolean("SAVE_CACHE_SETTING_STATUS_TASK", true)) {
                listAdapter.add(OverviewItemEntity(3))
            }
            if (AppPreferences.getBoolean("SAVE_CACHE_COUNT_TASK_BY_EMPLOYEE", true)) {
                listAdapter.add(OverviewItemEntity(5))
            }

            rcvListData.adapter = listAdapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private val quotationListener = object : QuotationListener {
        override fun copyQuotation() {

        }

        override fun editQuotation() {

        }

        override fun clickItem(position: Int) {

        }

    }

    /**
     * Routes row interactions. Taps open detail screens in AloneFragmentActivity, and editing
     * actions go to TaskBusiness.getHasEditPermission together with an action object bound to this
     * fragment.
     */
    private val taskTodayListener = object : ListTaskTodayAdapter.ItemListener {
        override fun onClickItem(entity: TaskDetailEntity?) {
            super.onClickItem(entity)
            // A null entity passes a null task ID to TaskDetailFragment.newBundle.
            AloneFragmentActivity.with(requireContext())
                .parameters(TaskDetailFragment.newBundle(entity?.taskID, null))
                .start(TaskDetailFragment::class.java)
        }

        override fun onDoneTask(entity: TaskDetailEntity) {
            try {
                // Only hands the task, the activity and a DoneTaskAction to the permission check.
                // The row itself is not changed here.
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity,
                    onTaskUpdateDoneStatusListener = DoneTaskAction(entity, this@OverviewFragment)
                )

            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun clickMoreEmployee(entity: OverviewItemEntity) {
            super.clickMoreEmployee(entity)
            // The bottom sheet uses the same projects, range and report kind as the card, but
            // requests 20 rows per page where the card requests 6.
            SumTaskEmployeeBottomSheet(
                entity,
                ReportEmployeeParam(
                    projectIds = listProjectReportEmployee,
                    pageSize = 20,
                    startTime = DateTimeUtil.convertDateToString(startDateReportEmployee?.time),
                    endTime = DateTimeUtil.convertDateToString(endDateReportEmployee?.time),
                    pageIndex = 0
                ), eReportEmployee
            ).show(parentFragmentManager, null)
        }

        override fun onClickTypeTaskEmployee(view: View) {
            super.onClickTypeTaskEmployee(view)
            // The popup opens as a dropdown under the tapped view.
            showPopupReportByUser(view)
        }

        override fun onChangeEndTime(entity: TaskDetailEntity) {
            // Same flow as onDoneTask, with a ChangeEndTimeAction bound to this fragment.
            TaskBusiness.getHasEditPermission(
                entity,
                mActivity,
                onTaskUpdateDoneStatusListener = ChangeEndTimeAction(entity, this@OverviewFragment)
            )
        }

        override fun onChangeAssignee(entity: TaskDetailEntity) {
            try {
                // Same flow as onDoneTask, with a ChangeAssigneeAction bound to this fragment.
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity,
                    onTaskUpdateDoneStatusListener = ChangeAssigneeAction(entity, this@OverviewFragment)
                )
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun onClickItemReportEmployee(
            report: EReportEmployeeOverview,
            employee: ReportEmployeeEntity
        ) {
            super.onClickItemReportEmployee(report, employee)

            // The report kind and the employee are serialized to JSON for the bundle. Nothing
            // opens when the fragment has no activity.
            activity?.let {
                AloneFragmentActivity.with(it)
                    .parameters(ReportEmployeeFragment.newBundle(report.toJson(), employee.toJson()))
                    .start(ReportEmployeeFragment::class.java)
            }
        }

        override fun onClickSumTaskItem(eSumTaskToday: ESumTaskToday) {
            activity?.let {
                // The tapped summary kind is serialized with convertObjectToJson and passed as the
                // only bundle argument.
                AloneFragmentActivity.with(it)
                    .parameters(SumTaskTodayFragment.newBundle(MISACommon.convertObjectToJson(eSumTaskToday))).start(SumTaskTodayFragment::class.java)
            }
        }


        override fun settingSumTaskEmployee(entity: OverviewItemEntity) {
            super.settingSumTaskEmployee(entity)
            activity?.let {
                // Opens the settings screen with no parameters. This fragment takes in changed
                // settings through onSettingSumTaskEmployeeEvent.
                AloneFragmentActivity.with(it)
                    .start(SettingSumTaskEmployeeFragment::class.java)
            }
        }
    }

    /**
     * Clears the task-today data of the type 1 row and redraws it, then reloads the list without
     * shimmer.
     */
    fun onSuccessDoneTask() {
        try {
            // userInfo must already be assigned. refresh and checkUserOptionToGetData assign it,
            // and a read before that throws and is caught.
            listAdapter.userInfo = userInfo
            // Gives -1 when no type 1 row exists, for example when the need-task preference is
            // off. Then only the reload below runs.
            val position = listAdapter.data?.indexOfFirst { it.type == 1 } ?: -1
            if (position >= 0) {
                listAdapter.getItem(position).taskTodayData = null
                listAdapter.notifyItemChanged(position)
            }
            getMPresenter().callServiceGetListTaskToday(false)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Reloads the cached user and redraws every row, so all rows see the new user options.
     */
    @MainThread
    @Subscribe
    fun OnSuccessUserInfoEvent(event: OnSuccessUserInfo) {
        try {
            userInfo = MISACommon.getCacheUser()
            if (userInfo.userOptions != null) {
                userInfo = MISACommon.getCacheUser()
            }
            listAdapter.userInfo = userInfo
            listAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Only triggers a user-info fetch. No row is rebuilt in this handler.
     */
    @MainThread
    @Subscribe
    fun widgetChange(event: WidgetChangeEvent) {
        try {
            MISACommon.getServiceUserInfo()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * A dashboard setting change rebuilds every row, with shimmer.
     */
    @MainThread
    @Subscribe
    fun onSettingDashboardEvent(value: SettingDashboardEvent) {
        try {
            refresh(true)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Clears the rows and adds them back in the same order as initRcv. Unlike initView, each row's
     * request runs only when that row is on. It then refreshes the quote block's text and colours.
     */
    private fun refresh(isShowShimmer: Boolean = false) {
        try {
            // Reloaded first so that the adapter and the quote text below use the current user.
            userInfo = MISACommon.getCacheUser()
            listAdapter.setData(arrayListOf())
            if (AppPreferences.getBoolean("SAVE_CACHE_SETTING_TODAY", true)) {
                listAdapter.add(OverviewItemEntity(4))
                getMPresenter().getCountTaskToday()
            }
            if (AppPreferences.getBoolean("SAVE_CACHE_SETTING_NEED_TASK", true)) {
                listAdapter.add(OverviewItemEntity(1))
                listAdapter.userInfo = userInfo
                checkUserOptionToGetData(isShowShimmer)
            }
            if (AppPreferences.getBoolean("SAVE_CACHE_SETTING_STATUS_TASK", true)) {
                listAdapter.add(OverviewItemEntity(3))
                // Reuses the fixed range set in initView. The employee report uses its own range.
                getReportStatusTaskGroupByTenant(startDateTime, endDateTime)

            }
            // Same rule as in initView: the quote block replaces the list only when all four rows
            // are off.
            if (!AppPreferences.getBoolean("SAVE_CACHE_SETTING_NEED_TASK", true) && !AppPreferences.getBoolean(
                    "SAVE_CACHE_SETTING_STATUS_TASK", true
                ) && !AppPreferences.getBoolean(
                    "SAVE_CACHE_SETTING_TODAY", true
                ) && !AppPreferences.getBoolean("SAVE_CACHE_COUNT_TASK_BY_EMPLOYEE", true)
            ) {
                sflShimmer.gone()
                rlQuote.visible()
                lineQuote.visible()
            } else {
                rlQuote.gone()
                lineQuote.gone()
            }
            // Added after the quote check but still as the last row, which keeps the order 4, 1,
            // 3, 5.
            if (AppPreferences.getBoolean("SAVE_CACHE_COUNT_TASK_BY_EMPLOYEE", true)) {
                listAdapter.add(OverviewItemEntity(5))
                getDataReportEmployee()
            }
            tvTitleQuote.text = getString(
                R.string.overview_quotation_title,
                userInfo.fullName
            )
            // The server text marks line breaks with "<br>", and these become newlines here.
            // Missing quotations leave the text null.
            tvQuote.text = userInfo.quotations?.quotationsText?.replace("<br>", "\n")

            // The USING_BACKGROUND flag, which defaults to true, selects light text over the dark
            // illustration. The else branch selects dark text over the light one.
            if (MISACache.getInstance().getBoolean("USING_BACKGROUND",true)) {
                tvTitleQuote.setTextColor(ContextCompat.getColor(mActivity,R.color.white))
                tvQuote.setTextColor(ContextCompat.getColor(mActivity,R.color.white))
                lnBackgroundQuote.setBackgroundResource(R.drawable.ic_ilus_calendar_black)
                lineQuote.setBackgroundColor(Color.parseColor("#A2A1A5"))
            } else {
                lineQuote.setBackgroundColor(Color.parseColor("#878e94"))
                lnBackgroundQuote.setBackgroundResource(R.drawable.ic_ilus_calendar_white)
                tvTitleQuote.setTextColor(ContextCompat.getColor(mActivity,R.color.textBlack))
                tvQuote.setTextColor(ContextCompat.getColor(mActivity,R.color.textBlack))
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Returns early, after stopping the spinner, when the cached user has no options, so no
     * task-today request is made. Otherwise the widget list is parsed, the request is sent and the
     * visible department and project IDs are collected from mobileWidget.
     */
    private fun checkUserOptionToGetData(isShowShimmer: Boolean = false) {
        try {
            userInfo = MISACommon.getCacheUser()

            if (userInfo.userOptions == null) {
                swipeMain.isRefreshing = false
                return
            }
            try {
                // Reset on each call so that repeated calls do not duplicate entries.
                listUserOptionWidget = arrayListOf()
                val jArr = MISACommon.convertJsonToObject(
                    userInfo.userOptions?.widget ?: "",
                    JsonArray::class.java
                )
                // Each array element is converted to JSON text and decoded on its own. A null
                // array leaves the list empty.
                jArr?.let {
                    for (i in 0 until it.size()) {
                        listUserOptionWidget.add(
                            MISACommon.convertJsonToObject(
                                it[i].toString(),
                                UserOptionWidgetEntity::class.java
                            )
                        )
                    }
                }

            } catch (ex: Exception) {
                // A parse failure here is only reported, and the request below still goes out.
                MISACommon.handleException(ex, "checkUserOptionToGetData")
            }
            swipeMain.isRefreshing = false
            // The task-today request is sent regardless of how the widget parsing above turned
            // out.
            getMPresenter().callServiceGetListTaskToday(isShowShimmer)
            val stringProject = ArrayList<String>()
            val stringDepartment = ArrayList<String>()

            val widgetObjectGet =
                Gson().fromJson(userInfo.userOptions?.mobileWidget, MobileWidget::class.java)

            widgetObjectGet.department.map {
                // Only isVisible == true counts, so a null flag is treated as hidden.
                if (it.isVisible == true) {
                    stringDepartment.add(it.departmentID.toString())
                }
            }

            widgetObjectGet.project.map {
                if (it.isVisible == true) {
                    stringProject.add(it.projectID.toString())
                }
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * If the adapter is empty, for example after onFailService(0), rows 1 and 3 are added back
     * first. An empty or null result removes the type 1 row entirely instead of showing it empty.
     * Otherwise the list is attached to that row.
     */
    override fun onSuccessGetListTaskToday(listTaskToday: java.util.ArrayList<TaskDetailEntity>?) {
        try {
            if (listAdapter.data.isNullOrEmpty()) {
                listAdapter.add(OverviewItemEntity(1))
                listAdapter.add(OverviewItemEntity(3))
            }
            if (listTaskToday.isNullOrEmpty()) {
                listAdapter.data?.let { data ->
                    val itemTaskToday = listAdapter.data?.firstOrNull { it.type == 1 }
                    listAdapter.delete(data.indexOf(itemTaskToday))
                }
            } else {
                listAdapter.data?.firstOrNull { it.type == 1 }?.taskTodayData =
                    listTaskToday
            }
            // The row's index is looked up again because a removal above shifts positions.
            listAdapter.data?.let { data ->
                val positionUpdate =
                    data.indexOf(listAdapter.data?.firstOrNull { it.type == 1 })
                listAdapter.notifyItemChanged(positionUpdate)
            }
            listAdapter.userInfo = userInfo
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Reads only the first inner list. For each department, then each project in mobileWidget, an
     * entry whose parentID matches becomes a type 2 row. listVerify keys on parentID across both
     * passes, so department 5 and project 5 together give a single row.
     */
    override fun onSuccessGetDepartmentProjectData(listData: java.util.ArrayList<java.util.ArrayList<DepartmentProjectEntity>>?) {
        try {
            if (!listData.isNullOrEmpty() && !listData[0].isNullOrEmpty()) {
                val listItems = arrayListOf<OverviewItemEntity>()
                val listVerify = arrayListOf<String>()
                val widgetObjectGet =
                    Gson().fromJson(userInfo.userOptions?.mobileWidget, MobileWidget::class.java)
                widgetObjectGet.department.map { itemObjectDepartment ->
                    listData[0].map {
                        if (itemObjectDepartment.departmentID == it.parentID) {
                            if (!listVerify.contains(it.parentID.toString())) {
                                listItems.add(OverviewItemEntity(2, null, it))
                                listVerify.add(it.parentID.toString())
                            }
                            // return@map binds to the innermost map lambda, so it ends only this
                            // entry's iteration. The scan goes on, and listVerify is what keeps
                            // later matches from adding a second row.
                            return@map
                        }
                    }
                }
                widgetObjectGet.project.map { itemObjectProject ->
                    listData[0].map {
                        if (itemObjectProject.projectID == it.parentID) {
                            if (!listVerify.contains(it.parentID.toString())) {
                                listItems.add(OverviewItemEntity(2, null, it))
                                listVerify.add(it.parentID.toString())
                            }
                            return@map
                        }
                    }
                }
                // Drops the current last row, then appends the new type 2 rows and redraws
                // everything.
                listAdapter.delete(listAdapter.data!!.size - 1)
                listAdapter.addAll(listItems)
                listAdapter.notifyDataSetChanged()
            } else {
                // Even with no data, the current last row is removed.
                listAdapter.delete(listAdapter.data!!.size - 1)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }


    }

    override fun onSuccessGetListWidget(widgetData: ListWidgetDataResponse?) {
    }

    /**
     * Each entry becomes a type 2 row appended at the end. There is no deduplication, so every
     * call appends again.
     */
    override fun onSuccessGetDashboardProject(listData: ArrayList<DepartmentProjectEntity>?) {
        try {
            val list = arrayListOf<OverviewItemEntity>()
            listData?.forEach {
                list.add(OverviewItemEntity(2, null, it))
            }
            listAdapter.addAll(list)
            listAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Same as onSuccessGetDashboardProject, for departments.
     */
    override fun onSuccessGetDashboardDepartment(listData: ArrayList<DepartmentProjectEntity>?) {
        try {
            val list = arrayListOf<OverviewItemEntity>()
            listData?.forEach {
                list.add(OverviewItemEntity(2, null, it))
            }
            listAdapter.addAll(list)
            listAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Code 0 clears all rows. Code 1 removes the type 1 row, which is at index 0 when the today
     * row is off and otherwise at index 1 after the type 4 row. Other codes and null are ignored.
     */
    override fun onFailService(service: Int?) {
        try {
            when (service) {
                0 -> {
                    listAdapter.clear()
                    listAdapter.notifyDataSetChanged()
                }
                1 -> {
                    if (listAdapter.getItem(0).type == 1) {
                        listAdapter.delete(0)
                    } else {
                        listAdapter.delete(1)
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onFailed() {
    }

    /**
     * Pairs with the register call in onAttach. EventBus expects each registered subscriber to be
     * unregistered, and it rejects a second register of the same object.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Converts filterReportEmployee into concrete start and end calendars for the employee report.
     */
    private fun processTimeReportEmployee() {
        try {
            DateTimeUtil.getTimeFilterByEnum(filterReportEmployee) { fromDate, toDate ->
                startDateReportEmployee = fromDate
                endDateReportEmployee = toDate
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Reads the first personal entry of the mobileWidget JSON. It returns false when the JSON is
     * missing, personal is empty, the flag is null or any exception occurs.
     */
    private fun personalTaskWidgetVisible(): Boolean {
        try {
            var isVisible = false
            val widgetData: MobileWidget? = userInfo.userOptions?.mobileWidget?.let {
                MISACommon.convertJsonToObject(
                    it,
                    MobileWidget::class.java
                )
            }

            if (widgetData?.personal.isNullOrEmpty() || widgetData == null) {
                isVisible = false
            } else {
                widgetData.personal?.let {
                    it.getOrNull(0)?.let { itemObject -> isVisible = itemObject.isVisible ?: false }
                }
            }
            return isVisible
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        return false
    }

    /**
     * Stores the filter, the report kind and the response on the first type 5 row. All three
     * lookups find that same row. It then redraws the row and reveals the list.
     */
    override fun onSuccessReportEmployee(response: ArrayList<ReportEmployeeEntity>?) {
        try {
            val itemObject = listAdapter.data?.firstOrNull { it.type == 5 }
            itemObject?.filterReportEmployee = filterReportEmployee
            val itemObject1 = listAdapter.data?.firstOrNull { it.type == 5 }
            itemObject1?.eTaskEmployee = eReportEmployee
            val itemObject2 = listAdapter.data?.firstOrNull { it.type == 5 }
            itemObject2?.reportEmployee = response
            listAdapter.data?.let { data ->
                val positionUpdate =
                    data.indexOf(listAdapter.data?.firstOrNull { it.type == 5 })
                listAdapter.notifyItemChanged(positionUpdate)
            }
            // Any single successful row load is enough to show the list and remove the shimmer.
            rcvListData.visible()
            sflShimmer.gone()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Requests the first page, 6 rows, for the current projects and range. eReportEmployee picks
     * one of three presenter calls, and the when covers every one of its values.
     */
    private fun getDataReportEmployee() {
        try {
            // Null range fields are passed unchanged to convertDateToString when no range has been
            // set yet.
            val paramReportEmployee = ReportEmployeeParam(
                projectIds = listProjectReportEmployee,
                pageSize = 6,
                startTime = DateTimeUtil.convertDateToString(startDateReportEmployee?.time),
                endTime = DateTimeUtil.convertDateToString(endDateReportEmployee?.time),
                pageIndex = 0
            )
            when (eReportEmployee) {
                EReportEmployeeOverview.ALL_TASK_BY_USER -> {
                    getMPresenter().getAllTaskByUser(
                        paramReportEmployee
                    )
                }
                EReportEmployeeOverview.TASK_DONE_BY_USER -> {
                    getMPresenter().getTaskDoneByUser(
                        paramReportEmployee
                    )
                }
                EReportEmployeeOverview.UN_DONE_TASK_BY_USER -> {
                    getMPresenter().getUndoneTaskByUser(
                        paramReportEmployee
                    )
                }
            }


        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * A task change rebuilds every row, with shimmer.
     */
    @Subscribe
    fun onTaskDetailUpdateEvent(event: TaskDetailUpdateEvent) {
        try {
            refresh(true)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * If the adapter is empty, rows 1 and 3 are added back first. Only the first element of the
     * result is used: its counts are copied into a new ListProjectEntity tagged SETTING_BY_COMPANY
     * and attached to the type 3 row.
     */
    override fun getReportStatusTaskGroupByCompanySuccess(listData: ArrayList<ListProjectEntity>?) {
        try {
            rcvListData.visible()
            if (listAdapter.data.isNullOrEmpty()) {
                listAdapter.add(OverviewItemEntity(1))
                listAdapter.add(OverviewItemEntity(3))
            }
            if (!listData.isNullOrEmpty()) {
                val temp = listData.first()
                val listProjectTemp = ListProjectEntity(
                    countTask = temp.countTask,
                    beforeDoneFinishDate = temp.beforeDoneFinishDate,
                    doneFinishDate = temp.doneFinishDate,
                    doneOutOfDate = temp.doneOutOfDate,
                    totalDone = temp.totalDone,
                    waitApproval = temp.waitApproval,
                    notDone = temp.notDone,
                    outDate = temp.outDate,
                    typeSetting = EnumSettingOption.SETTING_BY_COMPANY.typeSetting
                )
                val itemObject =
                    listAdapter.data?.firstOrNull { it.type == 3 }
                itemObject?.reportByOrganization = listProjectTemp
                listAdapter.data?.let { data ->
                    val positionUpdate =
                        data.indexOf(listAdapter.data?.firstOrNull { it.type == 3 })
                    listAdapter.notifyItemChanged(positionUpdate)
                }
            } else {
                // An empty result redraws the whole list, and the type 3 row keeps whatever data
                // it had before.
                listAdapter.notifyDataSetChanged()
                rcvListData.visible()


            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }


    /**
     * Attaches the counts to the type 4 row. When that row is absent, for example when the today
     * preference is off, nothing is stored.
     */
    override fun onSuccessSumTaskToday(response: SumTaskTodayEntity?) {
        try {
            val itemObject =
                listAdapter.data?.firstOrNull { it.type == 4 }
            itemObject?.sumTaskTodayEntity = response
            listAdapter.data?.let { data ->
                val positionUpdate =
                    data.indexOf(listAdapter.data?.firstOrNull { it.type == 4 })
                listAdapter.notifyItemChanged(positionUpdate)
            }
            rcvListData.visible()
            sflShimmer.gone()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Builds the report-kind popup. Choosing an entry updates the cached filter and
     * eReportEmployee, saves the filter and reloads the card.
     */
    private fun showPopupReportByUser(view: View) {
        try {
            val popup = FilterProjectCountPopup(mActivity)
            popup.setOnClickFilterPopup(object :
                FilterProjectCountPopup.OnClickFilterPopup {
                override fun onClickFilterPopup(entity: ObjectPopup, position: Int) {
                    try {
                        // The cache object is updated before it is saved, so the stored JSON
                        // carries the new kind.
                        cacheFilterReport?.eReportEmployeeOverview = entity.typeReportOverview
                        eReportEmployee = entity.typeReportOverview!!
                        AppPreferences.setString(
                            "CACHE_FILTER_REPORT_EMPLOYEE_1",
                            cacheFilterReport?.toJson()
                        )
                        getDataReportEmployee()
                    } catch (ex: java.lang.Exception) {
                        MISACommon.handleException(ex)
                    }
                }
            })
            val margin =
                resources.getDimensionPixelOffset(R.dimen._68sdp)
            // The width is the screen width minus the _68sdp margin. For example, a 1080 px screen
            // with a 150 px margin gives a popup 930 px wide.
            popup.width = MISACommon.getScreenWidth(mActivity) - margin
            popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            mListDataByUser?.let { popup.setData(it) }
            val margins =
                resources.getDimensionPixelOffset(R.dimen._5sdp)
            popup.showAsDropDown(view, 0, margins, Gravity.BOTTOM)

        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)

        }
    }

    /**
     * Stores the event's filter and then re-runs the restore, which reads the filter back from the
     * preference key.
     */
    @MainThread
    @Subscribe
    fun onSettingSumTaskEmployeeEvent(event: SettingSumTaskEmployeeEvent) {
        try {
            cacheFilterReport = event.cacheFilterReport
            processGetCacheReportEmployee()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * On an empty preference key, it builds a default last-7-days filter with an empty project ID
     * list, fetches the project tree, saves the filter and requests data. Otherwise it decodes the
     * filter and restores the kind, time filter and range. Projects are refetched only when no
     * project IDs are stored.
     */
    private fun processGetCacheReportEmployee() {
        try {
            val cacheFilterReportEmployee =
                AppPreferences.getString("CACHE_FILTER_REPORT_EMPLOYEE_1")
            // Cleared first so that projects from earlier calls are not merged in, because
            // processSaveProjectSelect only skips IDs already in the list.
            listProjectReportSumTaskByUser.clear()
            if (cacheFilterReportEmployee.isNullOrEmpty()) {

                processTimeReportEmployee()
                cacheFilterReport = CacheFilterReportEmployee(
                    EnumTimeFilter.LAST_7_DAYS,
                    startDateReportEmployee,
                    endDateReportEmployee,
                    eReportEmployee,
                )
                // Starts empty so that the IDs collected in the callback below have a list to go
                // into.
                cacheFilterReport?.listProjectID = arrayListOf<Int>()
                getMPresenter().getAllProject {
                    val listProjectIDString = StringBuilder()
                    it.map {
                        processSaveProjectSelect(it)


                    }
                    listProjectReportSumTaskByUser.map { project ->
                        listProjectIDString.append(project.projectID)
                        listProjectIDString.append(";")

                        // Non-null project IDs are converted to Int and added to the filter's ID
                        // list.
                        project.projectID?.toInt()?.let { it1 ->
                            cacheFilterReport?.listProjectID?.add(
                                it1
                            )
                        }
                    }
                    cacheFilterReport?.listProject = listProjectReportSumTaskByUser
                    listProjectReportEmployee = listProjectIDString.toString()

                    AppPreferences.setString(
                        "CACHE_FILTER_REPORT_EMPLOYEE_1",
                        cacheFilterReport?.toJson()
                    )
                    getDataReportEmployee()
                }

            } else {
                cacheFilterReport = AppPreferences.getString("CACHE_FILTER_REPORT_EMPLOYEE_1")?.let {
                    MISACommon.convertJsonToObject(
                        it,
                        CacheFilterReportEmployee::class.java
                    )
                }
                // A missing kind falls back to ALL_TASK_BY_USER.
                eReportEmployee =
                    cacheFilterReport?.eReportEmployeeOverview ?: EReportEmployeeOverview.ALL_TASK_BY_USER
                // A null or unlisted filter value goes to the else branch and keeps the current
                // filterReportEmployee.
                when (cacheFilterReport?.mEnumTimeFilter) {


                    EnumTimeFilter.LAST_7_DAYS -> filterReportEmployee =
                        TimeFilterEnum.LAST_7_DAYS
                    EnumTimeFilter.LAST_30_DAYS -> filterReportEmployee =
                        TimeFilterEnum.LAST_30_DAYS
                    EnumTimeFilter.THIS_WEEK -> filterReportEmployee =
                        TimeFilterEnum.THIS_WEEK
                    EnumTimeFilter.LAST_WEEK -> filterReportEmployee =
                        TimeFilterEnum.LAST_WEEK
                    EnumTimeFilter.LAST_MONTH -> filterReportEmployee =
                        TimeFilterEnum.LAST_MONTH
                    EnumTimeFilter.THIS_MONTH -> filterReportEmployee =
                        TimeFilterEnum.THIS_MONTH
                    EnumTimeFilter.THIS_YEAR -> filterReportEmployee =
                        TimeFilterEnum.THIS_YEAR
                    EnumTimeFilter.THIS_QUARTER -> filterReportEmployee =
                        TimeFilterEnum.THIS_QUARTER
                    EnumTimeFilter.LAST_QUARTER -> filterReportEmployee =
                        TimeFilterEnum.LAST_QUARTER
                    EnumTimeFilter.LAST_YEAR -> filterReportEmployee =
                        TimeFilterEnum.LAST_YEAR
                    EnumTimeFilter.CUSTOM -> filterReportEmployee =
                        TimeFilterEnum.CUSTOM
                    else -> {
                    }
                }
                // Only a custom filter keeps its stored calendars, and a missing one becomes now.
                // Every other filter is recomputed from the current date, so "last 7 days" moves
                // forward with time.
                if (cacheFilterReport?.mEnumTimeFilter == EnumTimeFilter.CUSTOM) {
                    startDateReportEmployee = cacheFilterReport?.startDate ?: Calendar.getInstance()
                    endDateReportEmployee = cacheFilterReport?.endDate ?: Calendar.getInstance()
                } else processTimeReportEmployee()
                val stringIdProjectReport = StringBuilder()

                // A missing or empty ID list triggers the same fetch as the first-run path.
                if (cacheFilterReport?.listProjectID.isNullOrEmpty()) {
                    getMPresenter().getAllProject {
                        it.map {
                            processSaveProjectSelect(it)
                        }
                        listProjectReportSumTaskByUser.map { project ->


                            stringIdProjectReport.append(project.projectID)
                            stringIdProjectReport.append(";")

                            project.projectID?.toInt()?.let { it1 ->
                                cacheFilterReport?.listProjectID?.add(
                                    it1
                                )
                            }
                        }
                        cacheFilterReport?.listProject = listProjectReportSumTaskByUser
                        listProjectReportEmployee = stringIdProjectReport.toString()

                        AppPreferences.setString(
                            "CACHE_FILTER_REPORT_EMPLOYEE_1",
                            cacheFilterReport?.toJson()
                        )
                        getDataReportEmployee()
                    }
                } else {
                    // Uses the stored project objects as they are and rebuilds the ID string from
                    // them.
                    listProjectReportSumTaskByUser = cacheFilterReport?.listProject ?: arrayListOf()
                    listProjectReportSumTaskByUser.map {
                        stringIdProjectReport.append(it.projectID)
                        stringIdProjectReport.append(";")
                    }
                    listProjectReportEmployee = stringIdProjectReport.toString()
                    getDataReportEmployee()
                }


            }
            Log.e("mListProject", listProjectReportSumTaskByUser.toJson())
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Saves the employee report filter when the view is destroyed, so the next initView restores
     * it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
         AppPreferences.setString(
                            "CACHE_FILTER_REPORT_EMPLOYEE_1",
                             cacheFilterReport?.toJson()
                        )
    }

    /**
     * Walks the department tree depth first. Each department goes into
     * listDepartmentReportStatusTask, each of its projects into both project lists, then its child
     * departments are visited. It only appends entries whose ID is not already listed, and null
     * departments or projects are skipped.
     */
    private fun processSaveProjectSelect(dataDepartmentEntity: DataDepartmentEntity?) {
        dataDepartmentEntity?.let { if (listDepartmentReportStatusTask.none { d -> d.departmentID == it.departmentID }) listDepartmentReportStatusTask.add(it) }
        dataDepartmentEntity?.listProject?.map {
            it?.let { it1 -> if (listProjectReportSumTaskByUser.none { p -> p.projectID == it1.projectID }) listProjectReportSumTaskByUser.add(it1) }
            it?.let { it1 -> if (listProjectReportStatusTask.none { p -> p.projectID == it1.projectID }) listProjectReportStatusTask.add(it1) }
        }
        // Recurses into child departments, so the call depth equals the depth of the department
        // tree.
        dataDepartmentEntity?.listDepartments?.map {
            processSaveProjectSelect(it)
        }
    }

    /**
     * Runs the NPS check on the activity's fragment manager. Nothing happens when the fragment has
     * no activity.
     */
    @Subscribe
    fun checkShowNPS(event: EventCheckShowNPS) {
        try {
            activity?.supportFragmentManager?.let { MISACommon.checkShowNPS(it, true) }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Redraws all rows without changing any of their data.
     */
    @Subscribe
    fun onReportDetailEvent(value: ReportDetailEvent) {
        try {
            listAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }
}
