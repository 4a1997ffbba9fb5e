/*
 * Shows one department's project report: a project list with finished and unfinished counts, a
 * stacked bar chart of task counts per project and status, a name search, a time filter and a
 * project-state filter. initView fills projectList from the department entity or through a
 * presenter load, and checkRoleFirst restores cached settings and requests the report. Results
 * come back through the ITabProjectView overrides, which merge counts into projectList and refill
 * both adapters. mEnumTimeFilter and the two chosen dates are shared by every request and by the
 * bar tap, and hashset links bar positions to project IDs.
 */
package vn.com.cyretro.tms.viewcontroller.department.tabproject

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_tab_project.*
import org.joda.time.DateTime
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogWarning
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.SettingCacheDepartmentEntity
import vn.com.cyretro.tms.entity.department.TaskCountByProject
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.enums.EnumProjectStatus
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.enums.EnumTaskStatusReportDepartment
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.eventbus.ReloadProjectEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.StringUtility
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.utils.keyboard.KeyboardVisibilityEvent
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.adapter.DepartmentListProjectNameReportAdapter
import vn.com.cyretro.tms.viewcontroller.department.adapter.ProjectDepartmentAdapter
import vn.com.cyretro.tms.viewcontroller.department.dialog.DepartmentReportSettingBottomsheet
import vn.com.cyretro.tms.viewcontroller.department.setting.SettingReportDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.popup.FilterProjectCountPopup
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.AddProjectBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity

/**
 * The department arrives through the constructor, and each report request below runs only when its
 * departmentID is non-null.
 */
class TabProjectFragment(var dataDepartmentEntity: DataDepartmentEntity? = null) :
    BaseFragment<TabProjectPresenter>(),
    ITabProjectContact.ITabProjectView {
    /**
     * Adapter for the compact project-name list in cvListProjectName; it is always given the same
     * list as adapterProject.
     */
    private var mAdapterListProjectName: DepartmentListProjectNameReportAdapter? = null
    /**
     * Adapter for rcvProject; its rows are replaced through setNewData, and it is also notified
     * after counts are merged into projectList.
     */
    private var adapterProject: ProjectDepartmentAdapter? = null
    /**
     * Rebuilt by initSettingPopup after each successful project load; its chooseFilter callback is
     * one of the places where mEnumTimeFilter changes.
     */
    private var settingBottomsheet: DepartmentReportSettingBottomsheet? = null
    /**
     * Index of the selected project-state option: 0 is all, 1 is active and 2 is stored, the same
     * positions showPopupReportByUser maps to state IDs.
     */
    private var status = 0
    /**
     * Department projects whose finish and unFinish fields are overwritten by projectID when
     * report results arrive; entries are only ever appended here, never removed.
     */
    var projectList = ArrayList<Project>()
    /**
     * Drives the tvTime label and every report request; CUSTOM means the range comes from
     * mChooseFromDate and mChooseToDate instead of a preset.
     */
    var mEnumTimeFilter = EnumTimeFilter.LAST_7_DAYS
    /**
     * Extra keys read by ListTaskInReportActivity when a bar is tapped; the two date extras carry
     * formatted strings, not Date objects.
     */
    private val INTENT_SCREEN_TYPE = "INTENT_SCREEN_TYPE"
    private val PROJECT_ID = "PROJECT_ID"
    private val FROM_DATE = "FROM_DATE"
    private val TO_DATE = "TO_DATE"
    /**
     * The three state options from getDataDummyPopup, shown by FilterProjectCountPopup; the chosen
     * position also replaces its entry here.
     */
    var mListOption = ArrayList<ObjectPopup>()
    /**
     * Number of labels requested on the left axis in configBarChartBeforeDraw.
     */
    private val lineChartLabelCount = 5
    /**
     * Distinct project IDs of the last drawn chart; bar x values are the 1-based positions in this
     * set's iteration order, and onValueSelected turns x back into an ID with x - 1. Null until
     * the first chart is drawn.
     */
    private var hashset: HashSet<Int>? = null
    /**
     * Both start at the current time and are replaced by the custom date dialog, cached CUSTOM
     * settings, the settings screen, or on a bar tap by the range computed for a preset filter.
     */
    var mChooseFromDate: Calendar? = Calendar.getInstance()
    var mChooseToDate: Calendar? = Calendar.getInstance()
    /**
     * Last non-empty project list from getDepartmentReportCombieChartSuccess; searchProject
     * filters this list, and the clear button restores it.
     */
    var mProjectListCombieChart = ArrayList<Project>()

    override fun getPresenter(): TabProjectPresenter {
        // The presenter shares the fragment's compositeDisposable.
        return TabProjectPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_project
    }

    /**
     * Order matters here: checkRoleFirst must run before getListProjectByUserCombieChar at the end
     * so a cached time filter is already in mEnumTimeFilter when the chart request is built. Any
     * exception in setup goes to MISACommon.handleException, as in every other method of this
     * class.
     */
    override fun initView(view: View) {
        try {
            EventBus.getDefault().register(this)
            tvTime.text = getText(mEnumTimeFilter.title)
            // When the entity already carries projects this callback fires synchronously inside
            // initRecyclerProject, so checkRoleFirst and initSettingPopup run both here and again
            // just below; otherwise it fires later, once onLoadDataDepartmentSuccess gets a
            // non-empty list.
            initRecyclerProject(object : DepartmentFragment.ILoadProjectInDepartmentCallback {
                override fun onSuccess() {
                    dataDepartmentEntity?.departmentID?.let { departmentID ->
                        checkRoleFirst()
                    }
                    initSettingPopup()
                }
            })
            dataDepartmentEntity?.departmentID?.let { departmentID ->
                checkRoleFirst()
            }
            initSettingPopup()
            // An empty listener makes the no-data view clickable, so taps on it do not reach the
            // views underneath.
            rlNoData.setOnClickListener {}
            // The add-project button is shown only with the AddProject permission; the last
            // argument is the part of departmentCode before the first slash, so a code "A/B/C"
            // passes "A", and a null code passes the text "null".
            rlCreateProject.visibility = if (!MISACommon.hasDepartmentPermissionV2(
                    dataDepartmentEntity?.departmentID,
                    arrayOf(DepartmentPermissionEnum.AddProject),
                    dataDepartmentEntity?.departmentCode.toString().split("/")
                        .firstOrNull()
                )
            ) View.GONE else View.VISIBLE
            rlCreateProject.setOnClickListener {
                disableView(view)
                openAddProjectBottomSheet()
            }
            initListOptionFilterProject()
            // Tapping a bar opens the task list of that bar's project for the current date range.
            combinedChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(p0: Entry?, p1: Highlight?) {
                    // x is the 1-based bar position from addDataSet: with three bars, tapping x =
                    // 2 reads index 1 of hashset in the same iteration order.
                    val projectID = hashset?.toList()?.get(p0?.x?.toInt()!! - 1)
                    val intent = Intent(context, ListTaskInReportActivity::class.java)
                    intent.putExtra(INTENT_SCREEN_TYPE, EnumScreenType.ScreenReportDetail.screenType)
                    intent.putExtra(PROJECT_ID, projectID)
                    // Preset filters recompute their range at tap time and store it in the shared
                    // dates, overwriting an earlier custom range; CUSTOM keeps the dates already
                    // stored.
                    if(mEnumTimeFilter != EnumTimeFilter.CUSTOM){
                        DateTimeUtil.getTimeFilterByEnum(mapEnum(mEnumTimeFilter)) { fromDate, toDate ->
                            mChooseFromDate = fromDate
                            mChooseToDate = toDate
                        }
                    }
                    // Dates are sent as formatted strings with milliseconds and a zone offset.
                    intent.putExtra(FROM_DATE,DateTimeUtil.convertServerTime(mChooseFromDate!!.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"))
                    intent.putExtra(TO_DATE, DateTimeUtil.convertServerTime(mChooseToDate!!.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"))
                    // The activity starts only while the chart has data; ctNoData is visible after
                    // hideColumnChart.
                    if (ctNoData.visibility != View.VISIBLE) startActivity(intent)
                }

                override fun onNothingSelected() {}
            })
            initEvents()
            initRcvListProjectName()
            setUpSearchView()
            // The chart's first request always covers all project states, matching the default
            // status 0.
            getListProjectByUserCombieChar(EnumProjectStatus.PROJECT_STATE_ALL.statusID)

        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Passed to the onClick extension on ivSetting; any click on it opens the report settings
     * screen.
     */
    private inner class SettingClickListener : Function1<View,Unit>{
        fun openSettings(it:View){
            actionSetting()
        }

        override fun invoke(p1: View) {
            openSettings(p1)
        }

    }

    /**
     * Pushes SettingReportDepartmentFragment into frmContainer; its callback hands back the
     * filter, dates and project status, which are applied to the header, the shared dates and a
     * new report request.
     */
    private fun actionSetting() {
        try {
            mActivity.mNavigator.addFragment(
                R.id.frmContainer,
                SettingReportDepartmentFragment.newInstance { enumTimeFilter, fromDate, toDate, status ->
                    if (enumTimeFilter == EnumTimeFilter.CUSTOM) {
                        this@TabProjectFragment.setHeaderText(fromDate?.time, toDate?.time)
                        mChooseFromDate = fromDate
                        mChooseToDate = toDate
                    } else {
                        tvTime.text = getText(enumTimeFilter.title)
                    }
                    // The returned dates and status are passed for every filter, not only CUSTOM;
                    // only the department report is requested here, the bar chart is not
                    // refreshed.
                    dataDepartmentEntity?.departmentID?.let { departmentID ->
                        mPresenter.getDepartmentReport(enumTimeFilter, departmentID.toInt(),fromDate,toDate,status)
                        rcvProject.visibility = View.VISIBLE
                    }

                    mEnumTimeFilter = enumTimeFilter
                    // Resets the view toggle to rcvProject, the same end state as clicking
                    // ivViewReportPieChart.
                    ivViewReportListProjectName.background = null
                    ivViewReportPieChart.background =
                        this@TabProjectFragment.resources.getDrawable(R.drawable.bg_white_corner)
                    ivViewReportListProjectName.setColorFilter(this@TabProjectFragment.resources.getColor(R.color.icon_gray))
                    ivViewReportPieChart.setColorFilter(this@TabProjectFragment.resources.getColor(R.color.textBlue))
                    cvListProjectName.visibility = View.GONE
                    rcvProject.visibility = View.VISIBLE
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Converts the fragment's filter to the TimeFilterEnum that DateTimeUtil.getTimeFilterByEnum
     * takes; CUSTOM and any other value fall back to THIS_YEAR, though the bar tap calls this only
     * for presets.
     */
    private fun mapEnum(enumTimeFilter: EnumTimeFilter) : TimeFilterEnum{
        return when(enumTimeFilter){
            EnumTimeFilter.LAST_7_DAYS -> TimeFilterEnum.LAST_7_DAYS
            EnumTimeFilter.LAST_30_DAYS -> TimeFilterEnum.LAST_30_DAYS
            EnumTimeFilter.THIS_WEEK -> TimeFilterEnum.THIS_WEEK
            EnumTimeFilter.THIS_MONTH -> TimeFilterEnum.THIS_MONTH
            EnumTimeFilter.THIS_YEAR -> TimeFilterEnum.THIS_YEAR
            else -> TimeFilterEnum.THIS_YEAR
        }
    }

    /**
     * Called through ITabProjectView with the per-project progress; each entry's counts are copied
     * onto the project in projectList with the same projectID, null counts become 0, and entries
     * with no match are ignored. An empty list only updates the empty state.
     */
    override fun displayProjectTaskProgress(list: ArrayList<Project>) {
        try {
            hideShowData()
            if (list.size > 0) {
                list.forEach { projectTaskProgress ->
                    val mProject = getProject(projectTaskProgress, projectList)
                    mProject?.let {
                        it.finish = projectTaskProgress.finish ?: 0
                        it.unFinish = projectTaskProgress.unFinish ?: 0
                    }
                }
                adapterProject?.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    // Shows the empty view only when the report has neither project info nor chart data
    private fun hideShowData() {
        if (mPresenter.dataDepartment?.projectInfo.isNullOrEmpty()) {
            if (mPresenter.dataDepartment?.chartData.isNullOrEmpty()) {
                rlNoData.visible()
                nsScroll.gone()
                return
            }
        }
        rlNoData.gone()
        nsScroll.visible()
    }

    /**
     * Linear search for the first project with an equal projectID; null when none matches or the
     * lookup throws.
     */
    private fun getProject(p: Project, list: ArrayList<Project>): Project? {
        return try {
            list.firstOrNull {
                p.projectID == it.projectID
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
            null
        }
    }

    /**
     * The return inside forEach leaves getProjectName itself with the first matching name; with no
     * match it returns "", which ellipSize turns into an empty label.
     */
    private fun getProjectName(projectID: Int, list: ArrayList<TaskCountByProject>): String {
        try {
            list.forEach {
                if (it.projectID == projectID) {
                    return it.projectName
                }
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
        return ""
    }

    /**
     * A preset choice requests the report at once with null dates and all states. CUSTOM opens a
     * date dialog defaulting to today and requests only when the dialog hands back dates, while
     * mEnumTimeFilter is already set to CUSTOM before that.
     */
    private fun initSettingPopup() {
        try {
            settingBottomsheet = DepartmentReportSettingBottomsheet(object :
                DepartmentReportSettingBottomsheet.IPopupCallback {
                @SuppressLint("SetTextI18n")
                override fun chooseFilter(enumTimeFilter: EnumTimeFilter) {
                    mEnumTimeFilter = enumTimeFilter
                    if (enumTimeFilter != EnumTimeFilter.CUSTOM) {
                        tvTime.text = getText(mEnumTimeFilter.title)
                        dataDepartmentEntity?.departmentID?.let { departmentID ->
                            mPresenter.getDepartmentReport(
                                mEnumTimeFilter,
                                departmentID.toInt(),
                                null, null, EnumProjectStatus.PROJECT_STATE_ALL.statusID
                            )
                        }
                    } else {
                        val dialog = DialogChooseFromAndEndDate()
                            .setFromDate(DateTime.now().toCalendar(Locale.getDefault()))
                            .setToDate(DateTime.now().toCalendar(Locale.getDefault()))
                            .setConsumer { fromDate, toDate ->
                                mChooseFromDate = fromDate
                                mChooseToDate = toDate
                                // The header shows the chosen range before the request is sent.
                                setHeaderText(fromDate?.time, toDate?.time)
                                dataDepartmentEntity?.departmentID?.let { departmentID ->
                                    mPresenter.getDepartmentReport(
                                        mEnumTimeFilter,
                                        departmentID.toInt(),
                                        fromDate, toDate, EnumProjectStatus.PROJECT_STATE_ALL.statusID
                                    )
                                }
                            }
                        dialog.show(parentFragmentManager)
                    }
                }

            })
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun setHeaderText(fromDate: Date?, toDate: Date?) {
        try {
            tvTime.text =
                String.format(
                    "%s - %s",
                    DateTimeUtil.convertDateToString(fromDate, "dd/MM/yyyy"),
                    DateTimeUtil.convertDateToString(toDate, "dd/MM/yyyy")
                )

        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Marks the option whose index equals status as selected and clears the others; with status 0
     * only "all" is selected.
     */
    private fun initListOptionFilterProject() {
        try {
            mListOption = getDataDummyPopup()
            mListOption.forEachIndexed { i, category ->
                category.isSelected = status == i
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Copies the entity's non-null projects into projectList. With any present it hides the empty
     * view and fires the callback synchronously; otherwise it shows the empty view and asks the
     * presenter to load the department's projects, which hands the same callback back through
     * onLoadDataDepartmentSuccess.
     */
    private fun initRecyclerProject(callback: DepartmentFragment.ILoadProjectInDepartmentCallback) {
        try {
            rcvProject.layoutManager = LinearLayoutManager(context)
            rcvProject.setHasFixedSize(true)

            adapterProject = ProjectDepartmentAdapter(mActivity,ProjectClickListener())
            rcvProject.adapter = adapterProject

            if (dataDepartmentEntity?.listProject?.isNotEmpty() == true) {
                dataDepartmentEntity?.listProject?.forEach {
                    if (it != null) {
                        projectList.add(it)
                    }
                }
                rlNoData.visibility = View.GONE
                callback.onSuccess()
            } else {
                rlNoData.visibility = View.VISIBLE
                mPresenter.getAllDepartmentAndProjectOfThose(
                    dataDepartmentEntity?.departmentID,
                    callback
                )
            }
            adapterProject?.notifyDataSetChanged()
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Requests the bar chart and project list for one project state. Dates are sent only for
     * CUSTOM; for a preset both are null and only the filter is passed.
     */
    private fun getListProjectByUserCombieChar(projectState: Int?) {
        try {
            dataDepartmentEntity?.departmentID?.let { departmentID ->
                val isCustom = mEnumTimeFilter == EnumTimeFilter.CUSTOM
                mPresenter.getDepartmentReportCombieChart(mEnumTimeFilter, departmentID.toInt(),if (isCustom) mChooseFromDate else null,if (isCustom) mChooseToDate else null,projectState)
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets up the name-only project list, whose rows open the project's kanban through
     * ProjectNameClickListener.
     */
    private fun initRcvListProjectName() {
        try {

            rcvListProjectName.layoutManager = LinearLayoutManager(mActivity,RecyclerView.VERTICAL,false)
            mAdapterListProjectName =
                DepartmentListProjectNameReportAdapter(mActivity,ProjectNameClickListener())
            rcvListProjectName?.adapter = mAdapterListProjectName
            mAdapterListProjectName?.notifyDataSetChanged()
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Row action of the name list: opens ProjectKanBanFragment for the tapped project inside
     * AloneFragmentActivity, the same action as ProjectClickListener.
     */
    private inner class ProjectNameClickListener : Function1<Project,Unit>{
        fun openProjectKanban(project: Project){
            AloneFragmentActivity.with(mActivity)
                .parameters(ProjectKanBanFragment.newBundle(project))
                .start(ProjectKanBanFragment::class.java)
        }

        override fun invoke(p1: Project) {
            openProjectKanban(p1)
        }
    }
    private fun setUpSearchView() {
        try {
            // Setting empty text also fires the text watcher, so the search runs for "" there as
            // well before both adapters get the full last list back.
            ivClearSearchProject.setOnClickListener {
                etSearchProject.setText("")
                searchProject("")
                mAdapterListProjectName?.setNewData(mProjectListCombieChart)
                adapterProject?.setNewData(mProjectListCombieChart)
                llNoDataSearch.visibility = View.GONE
            }
            etSearchProject.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // The clear icon shows only while there is text, and every change re-runs the
                // search, so the list filters as the user types.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    ivClearSearchProject.visibility =
                        if (StringUtility.isNullOrEmpty(p0.toString())) View.GONE else View.VISIBLE
                    searchProject(p0.toString())

                }

                override fun afterTextChanged(p0: Editable?) {
                }

            })
            etSearchProject.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Done, search or the Enter key hides the keyboard and searches again;
                    // returning true marks the action as handled, other actions fall through.
                    val imeDone = actionId == EditorInfo.IME_ACTION_DONE
                    val imeSearch = actionId == EditorInfo.IME_ACTION_SEARCH
                    val enterKeyDown = event?.keyCode == KeyEvent.KEYCODE_ENTER
                    return if (imeDone || imeSearch || enterKeyDown) {
                        MISACommon.hideKeyBoard(mActivity)
                        searchProject(etSearchProject.text.toString())
                        return true
                    } else {
                        false
                    }
                }
            })
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Two icons switch between the name list card and rcvProject; the active icon gets the rounded
     * white background and the textBlue tint, the other is cleared and tinted gray.
     */
    private fun initEvents() {
        try {
            ivViewReportListProjectName.setOnClickListener {
                ivViewReportListProjectName.background =
                    this@TabProjectFragment.resources.getDrawable(R.drawable.bg_white_corner)
                ivViewReportPieChart.background = null
                ivViewReportPieChart.setColorFilter(this.resources.getColor(R.color.icon_gray))
                ivViewReportListProjectName.setColorFilter(this.resources.getColor(R.color.textBlue))
                cvListProjectName.visibility = View.VISIBLE
                rcvProject.visibility = View.GONE
            }
            ivViewReportPieChart.setOnClickListener {
                ivViewReportListProjectName.background = null
                ivViewReportPieChart.background =
                    this@TabProjectFragment.resources.getDrawable(R.drawable.bg_white_corner)
                ivViewReportListProjectName.setColorFilter(this.resources.getColor(R.color.icon_gray))
                ivViewReportPieChart.setColorFilter(this.resources.getColor(R.color.textBlue))
                cvListProjectName.visibility = View.GONE
                rcvProject.visibility = View.VISIBLE
            }
            ivFilterSearch.setOnClickListener {
                MISACommon.disableView(it)
                // The scroll is posted so it runs after the current layout pass, bringing the
                // search section to the top before the popup appears under the icon.
                nsScroll.post {
                    nsScroll.smoothScrollTo(0, llSearchContent.top)
                }
                showPopupReportByUser(it)
            }
            ivSetting.onClick(SettingClickListener())
            // An empty click handler so taps on the no-data view are consumed.
            ctNoData.onClick {

            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Positions 0, 1 and 2 map to all, active and stored projects and trigger a new chart request;
     * any other position only updates mListOption and status. The popup is the screen width minus
     * _170sdp wide.
     */
    private fun showPopupReportByUser(it: View) {
        try {
            val popup = FilterProjectCountPopup(mActivity)
            popup.setOnClickFilterPopup(object : FilterProjectCountPopup.OnClickFilterPopup {
                override fun onClickFilterPopup(entity: ObjectPopup, position: Int) {
                    try {
                        mListOption[position] = entity
                        status = position
                        when (position) {
                            0 -> getListProjectByUserCombieChar(EnumProjectStatus.PROJECT_STATE_ALL.statusID)
                            1 -> getListProjectByUserCombieChar(EnumProjectStatus.PROJECT_STATE_ACTIVE.statusID)
                            2 -> getListProjectByUserCombieChar(EnumProjectStatus.PROJECT_STATE_STORED.statusID)
                        }
                    } catch (e: java.lang.Exception) {
                        MISACommon.handleException(e)
                    }
                }

            })
            popup.width =
                MISACommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(
                    R.dimen._170sdp
                )
            popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popup.setData(mListOption)
            popup.showAsDropDown(it, 0, 0, Gravity.BOTTOM)
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addDataSet(list: ArrayList<TaskCountByProject>): Boolean {
        val labelNames = ArrayList<String>()
        var i = 0
        val entries = ArrayList<BarEntry>()
        labelNames.add("")
        // A fresh set each draw, so bar positions and tap lookups always follow the latest data.
        hashset = HashSet()
        list.forEach {
            hashset?.add(it.projectID)
        }
        hashset!!.forEach {
            i++
            val projectID = it
            val projectName = getProjectName(projectID, list)
            labelNames.add(
                ellipSize(
                    projectName,
                    if((hashset?.size ?: 0) < 3) 20 else 10,
                    hashset?.size ?: 0
                )
            )
            val t = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f)
            list.forEach { taskCount ->
                if (projectID == taskCount.projectID) {
                    // The slot is assigned, not added to, so two rows with the same project and
                    // status keep only the later count.
                    setFloatArrayFromData(t, taskCount.status, taskCount.taskCount.toFloat())
                }
            }
            entries.add(BarEntry(i.toFloat(), t))

        }
        val listColor = ArrayList<Int>()


        listColor.add(ContextCompat.getColor(mActivity, R.color.statusCompletedBefore))
        listColor.add(ContextCompat.getColor(mActivity, R.color.statusCompletedOnTime))
        listColor.add(ContextCompat.getColor(mActivity, R.color.statusCompletedLate))
        listColor.add(ContextCompat.getColor(mActivity, R.color.statusWaitingForApproval))
        listColor.add(ContextCompat.getColor(mActivity, R.color.statusUncompleted))
        listColor.add(ContextCompat.getColor(mActivity, R.color.statusOutOfDate))
        val barDataSet = BarDataSet(entries, "ScoreCard")
        barDataSet.valueTextSize = 10f
        barDataSet.valueTextColor = Color.parseColor("#FF0A642A")
        barDataSet.setDrawValues(false)
        barDataSet.colors = listColor
        val data = BarData(barDataSet)
        // Fewer bars get thinner bars: 1 gives 0.15, 2 gives 0.25 and 3 or more give 0.4 of the x
        // unit.
        when (entries.size) {
            1 -> data.barWidth = 0.15f
            2 -> data.barWidth = 0.25f
            else -> data.barWidth  = 0.4f
        }
        combinedChart.also {
            it.data = data
            it.xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
                val name: String
                val index = value.toInt()

                // X values outside the label list, such as axis positions beyond the last bar, get
                // an empty label.
                if (index >= 0 && index < labelNames.size) {
                    name = labelNames[index]
                } else {
                    name = ""
                }
                name
            }
            it.setPinchZoom(false)
            // At most six x units are shown at once; more projects are reached by scrolling the
            // chart.
            it.setVisibleXRangeMaximum(6f)
            it.axisLeft.valueFormatter = IAxisValueFormatter { value, _ ->
                value.roundToInt().toString()
            }
        }

        // The top leaves 30% headroom over the tallest stack but is at least 5: a tallest stack of
        // 10 gives 13, one of 2 gives 5.
        combinedChart.axisLeft.axisMaximum =
            max(5f, (entries.maxByOrNull { it.y }?.y ?: 0f) * 1.3f)
        combinedChart.axisLeft.axisMinimum = 0f
        combinedChart.invalidate()
        combinedChart.notifyDataSetChanged()
        return false
    }

    /**
     * Null or empty names give ""; names longer than maxSize are cut to maxSize - 3 characters
     * plus "...", so with maxSize 10 "Website redesign" becomes "Website...", unless hashsetSize
     * is 1, which keeps the full name.
     */
    private fun ellipSize(projectName: String?, maxSize: Int,hashsetSize: Int): String {
        if (MISACommon.isNullOrEmpty(projectName))
            return ""

        var proName = projectName!!
        if(proName.length > maxSize && hashsetSize == 1 ){
            return proName
        }
        if (proName.length > maxSize) proName = "${proName.substring(0, maxSize - 3)}..."
        return proName
    }

    /**
     * Puts a task count into the stack slot for its status, in the same order as the colors in
     * addDataSet; an unknown status leaves the array unchanged.
     */
    private fun setFloatArrayFromData(
        floatArray: FloatArray,
        status: Int,
        taskCount: Float
    ) {
        try {
            when (status) {
                EnumTaskStatusReportDepartment.BEFORE.value -> floatArray[0] =
                    taskCount

                EnumTaskStatusReportDepartment.ON_TIME.value -> {
                    floatArray[1] =
                        taskCount
                }

                EnumTaskStatusReportDepartment.OVER_TIME.value ->
                {
                    floatArray[2] =
                        taskCount
                }
                EnumTaskStatusReportDepartment.WAITING_FOR_APPROVE.value -> floatArray[3] =
                    taskCount
                EnumTaskStatusReportDepartment.NOT_DONE.value -> floatArray[4] =
                    taskCount
                EnumTaskStatusReportDepartment.OUT_OF_DATE.value -> floatArray[5] =
                    taskCount
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Restores the report settings saved as JSON under SETTING_CACHE_DEPARTMENT_REPORT. Without a
     * cache it requests with the current filter and all states; a cached CUSTOM filter restores
     * its dates, header and project status; any other cache restores its filter, or LAST_7_DAYS
     * when parsing gave nothing.
     */
    private fun checkRoleFirst() {
        try {
            dataDepartmentEntity?.departmentID?.let { departmentID ->
                val settingCacheStr =
                    AppPreferences.getString("SETTING_CACHE_DEPARTMENT_REPORT")
                if (settingCacheStr.isNullOrEmpty()) {
                    mPresenter.getDepartmentReport(
                        mEnumTimeFilter,
                        departmentID.toInt(),
                        null,
                        null,
                        EnumProjectStatus.PROJECT_STATE_ALL.statusID
                    )
                } else {
                    val settingCacheEntity = AppPreferences.getString(
                        "SETTING_CACHE_DEPARTMENT_REPORT"
                    )?.let {
                        MISACommon.convertJsonToObject(it, SettingCacheDepartmentEntity::class.java)
                    }
                    if (settingCacheEntity?.timeFilter == EnumTimeFilter.CUSTOM) {
                        mEnumTimeFilter = EnumTimeFilter.CUSTOM
                        mChooseFromDate = settingCacheEntity.fromDate
                        mChooseToDate = settingCacheEntity.toDate
                        this.setHeaderText(settingCacheEntity.fromDate?.time, settingCacheEntity.toDate?.time)
                        mPresenter.getDepartmentReport(mEnumTimeFilter, departmentID.toInt(),settingCacheEntity.fromDate,settingCacheEntity.toDate,settingCacheEntity.projectStatus)

                    } else {
                        mEnumTimeFilter = settingCacheEntity?.timeFilter ?: EnumTimeFilter.LAST_7_DAYS
                        tvTime.text = getText(mEnumTimeFilter.title)
                        mPresenter.getDepartmentReport(mEnumTimeFilter, departmentID.toInt(),null,null, settingCacheEntity?.projectStatus)

                    }
                }
                // The project list is made visible whenever the department has an ID, whichever
                // branch ran.
                rcvProject.visibility = View.VISIBLE
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The order of these three options must match the positions handled in showPopupReportByUser;
     * the first starts selected.
     */
    private fun getDataDummyPopup(): ArrayList<ObjectPopup>{
        return arrayListOf(
            ObjectPopup(getString(R.string.project_state_all), isSelected = true),
            ObjectPopup(getString(R.string.project_state_active), isSelected = false),
            ObjectPopup(getString(R.string.project_state_stored), isSelected = false),
        )
    }

    /**
     * Called through ITabProjectView with the task counts; shows lnStatus, hides the no-data view
     * and redraws the chart.
     */
    override fun displayTaskCountByProject(list: ArrayList<TaskCountByProject>) {
        lnStatus.visibility = View.VISIBLE
        ctNoData.visibility = View.GONE

        configBarChartBeforeDraw(list)
    }

    /**
     * Chart styling is reapplied before every draw: no description or legend, taps highlight bars,
     * no double-tap zoom, left axis from 0 with grid lines, right axis hidden and x labels at the
     * bottom.
     */
    private fun configBarChartBeforeDraw(list: ArrayList<TaskCountByProject>) {
        try {

            combinedChart.apply {
                description = null
                legend.isEnabled = false
                isHighlightPerTapEnabled = true
                setTouchEnabled(true)
                axisLeft.setDrawGridLines(true)
                axisLeft.setDrawAxisLine(true)
                axisLeft.axisMinimum = 0f
                axisLeft.gridColor = ContextCompat.getColor(mActivity, R.color.color_line)
                axisRight.setDrawLabels(false)
                axisRight.setDrawGridLines(false)
                axisRight.setDrawAxisLine(false)
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.setDrawGridLines(false)
                xAxis.setDrawLabels(true)
                xAxis.isGranularityEnabled = true
                isDoubleTapToZoomEnabled = false
                axisLeft.setLabelCount(lineChartLabelCount)
            }
            addDataSet(list)
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Reverse of displayTaskCountByProject; while ctNoData is visible, bar taps do not open the
     * task list.
     */
    override fun hideColumnChart() {
        lnStatus.visibility = View.GONE
        ctNoData.visibility = View.VISIBLE
    }

    /**
     * A non-empty result merges its counts into projectList, becomes the search source in
     * mProjectListCombieChart and fills both adapters; an empty one clears both lists and shows
     * llNoDataSearch.
     */
    override fun getDepartmentReportCombieChartSuccess(list: ArrayList<Project>) {
        try {

            if (list.isNotEmpty()) {
                llNoDataSearch.visibility = View.GONE
                list.forEach { projectGetReportDepartment ->
                    val mProject = getProject(projectGetReportDepartment, projectList)
                    mProject?.let {
                        it.finish = projectGetReportDepartment.finish ?: 0
                        it.unFinish = projectGetReportDepartment.unFinish ?: 0
                    }
                }
                mProjectListCombieChart = list
                adapterProject?.setNewData(list)
                mAdapterListProjectName?.setNewData(list)
                mAdapterListProjectName?.notifyDataSetChanged()
                adapterProject?.notifyDataSetChanged()

                // Nếu search có text thì filter list vừa  trả về
                  if (!etSearchProject.text.isNullOrEmpty()) searchProject(etSearchProject.text.toString())
            }
           else {
                mAdapterListProjectName?.setNewData(list)
                adapterProject?.setNewData(list)
                mAdapterListProjectName?.notifyDataSetChanged()
                adapterProject?.notifyDataSetChanged()
                llNoDataSearch.visibility = View.VISIBLE
            }
            // Each result sets this listener again; whenever the keyboard opens, the search
            // section is scrolled to the top so the field stays visible.
            KeyboardVisibilityEvent.setEventListener(mActivity) { isOpen ->
                if (isOpen) nsScroll.post {
                    nsScroll.smoothScrollTo(0, llSearchContent.top)
                }
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun searchProject(kewWord: String) {
        try {

            val list = java.util.ArrayList<Project>()
            mProjectListCombieChart.forEach {
                if (it.projectName?.lowercase(Locale.getDefault())!!.contains(kewWord.lowercase(Locale.getDefault()))) {
                    list.add(it)
                }
            }
            if (kewWord.isEmpty()) {
                mAdapterListProjectName?.setNewData(mProjectListCombieChart)
                adapterProject?.setNewData(mProjectListCombieChart)

            }else if(list.isEmpty()){
                llNoDataSearch.visibility = View.VISIBLE
            }
            else llNoDataSearch.visibility = View.GONE
            mAdapterListProjectName?.setNewData(list)
            adapterProject?.setNewData(list)
            adapterProject?.notifyDataSetChanged()
            mAdapterListProjectName?.notifyDataSetChanged()

        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the error text in a warning dialog; closing it sends a back press to the host
     * activity, so the user leaves this screen.
     */
    override fun onErrorGetReport(error: String?) {
        try {
            DialogWarning.newInstance(error).apply {
                this.setOnClickClose(object : DialogWarning.OnClickClose {
                    override fun onClickClose() {
                        this@TabProjectFragment.activity?.onBackPressed()
                    }
                })
            }.show(parentFragmentManager)
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Opens the add-project sheet for this department, tagged with the sheet's class name.
     */
    private fun openAddProjectBottomSheet() {
        try {
            val addProjectBottomSheet = AddProjectBottomSheet(dataDepartmentEntity)
            addProjectBottomSheet.show(
                parentFragmentManager,
                AddProjectBottomSheet::class.java.simpleName
            )
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Delivered by EventBus while registered; reloads the department's projects and, on success,
     * restores settings and re-requests the report through checkRoleFirst and rebuilds the
     * settings popup. The bar chart is not re-requested here.
     */
    @Subscribe
    fun onEvent(event: ReloadProjectEvent) {
        try {
            mPresenter.getAllDepartmentAndProjectOfThose(dataDepartmentEntity?.departmentID,
                object : DepartmentFragment.ILoadProjectInDepartmentCallback {
                    override fun onSuccess() {
                        dataDepartmentEntity?.departmentID?.let { departmentID ->
                            checkRoleFirst()
                        }
                        initSettingPopup()
                    }
                })

        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Appends the non-null projects to projectList and fires the callback before hiding the empty
     * view; a null or empty list shows the empty view and does not fire the callback.
     */
    override fun onLoadDataDepartmentSuccess(listProject: ArrayList<Project>?, callback: DepartmentFragment.ILoadProjectInDepartmentCallback) {
        try {
            if (!listProject.isNullOrEmpty()) {
                listProject.forEach {
                    if (it != null) projectList.add(it)
                }
                adapterProject?.notifyDataSetChanged()
                callback.onSuccess()
                rlNoData.visibility = View.GONE
            } else {
                rlNoData.visibility = View.VISIBLE
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onNoData() {

    }

    /**
     * Balances the registration made in initView, so each recreated view registers exactly once
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun setTitleDepartment(department: String) {
        TODO("Not yet implemented")
    }

    /**
     * Row action of rcvProject: opens ProjectKanBanFragment for the tapped project inside
     * AloneFragmentActivity.
     */
    private inner class ProjectClickListener : Function1<Project,Unit>{
        fun openProjectKanban(project: Project){
            AloneFragmentActivity.with(mActivity)
                .parameters(ProjectKanBanFragment.newBundle(project))
                .start(ProjectKanBanFragment::class.java)

        }

        override fun invoke(p1: Project) {
            openProjectKanban(p1)
        }

    }
}
