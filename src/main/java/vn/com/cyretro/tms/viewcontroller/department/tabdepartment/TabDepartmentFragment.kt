/*
 * Shows a report for one department's sub-departments: a stacked bar chart of task counts by
 * status, a list of sub-departments with their finish and unfinish counts, and a searchable list
 * of names. initView wires the views and asks the presenter to load the sub-departments. It also
 * requests the report for the current time filter, which is restored from a cached setting when
 * one exists. The presenter answers through the view callbacks below, which fill departmentList,
 * mDepartmentListCombieChart and the bar chart. mEnumTimeFilter, mChooseFromDate and mChooseToDate
 * form the shared time range that the settings screen, the filter sheet and the bar tap handler
 * read and write. A ReloadProjectEvent repeats the department load and the report request.
 */
package vn.com.cyretro.tms.viewcontroller.department.tabdepartment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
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

import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale

import kotlin.math.roundToInt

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
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.enums.EnumTaskStatusReportDepartment
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.eventbus.ReloadProjectEvent
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.StringUtility
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.utils.keyboard.KeyboardVisibilityEvent
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment.ILoadProjectInDepartmentCallback
import vn.com.cyretro.tms.viewcontroller.department.adapter.DepartmentChildAdapter
import vn.com.cyretro.tms.viewcontroller.department.adapter.DepartmentListDepartmentNameReportAdapter
import vn.com.cyretro.tms.viewcontroller.department.adddepartment.AddDepartmentBottomSheetFragment
import vn.com.cyretro.tms.viewcontroller.department.dialog.DepartmentReportSettingBottomsheet
import vn.com.cyretro.tms.viewcontroller.department.setting.SettingReportDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.popup.FilterProjectCountPopup
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity

/**
 * dataDepartmentEntity is the parent department whose children are reported. Most requests here
 * are wrapped in departmentID?.let, so they are skipped when the entity or its ID is null.
 */
class TabDepartmentFragment(var dataDepartmentEntity: DataDepartmentEntity?) :
    BaseFragment<TabDepartmentPresenter>(), ITabDepartmentContact.ITabDepartmentView {
    /**
     * Filled only by onLoadDataDepartmentSuccess, which appends and never clears it.
     * displayDepartmentProgress and getDepartmentReportCombieChartSuccess update its entries in
     * place by matching departmentID.
     */
    var departmentList: ArrayList<DataDepartmentEntity> = arrayListOf()
    /**
     * The active time range. Only CUSTOM uses mChooseFromDate and mChooseToDate for requests; the
     * other values are passed to the presenter with null dates.
     */
    var mEnumTimeFilter: EnumTimeFilter = EnumTimeFilter.LAST_7_DAYS
    private var adapterDepartment: DepartmentChildAdapter? = null
    private var settingBottomsheet: DepartmentReportSettingBottomsheet? = null
    private var mAdapterListDepartmentName: DepartmentListDepartmentNameReportAdapter? = null
    /**
     * Extra keys used on the intent that a bar tap sends to ListTaskInReportActivity.
     */
    private val INTENT_SCREEN_TYPE = "INTENT_SCREEN_TYPE"
    private val PROJECT_ID = "PROJECT_ID"
    private val FROM_DATE = "FROM_DATE"
    private val TO_DATE = "TO_DATE"
    /**
     * Index of the option last picked in the project filter popup. initListOptionFilterProject
     * marks the option at this index as selected.
     */
    private var status = 0
    var mListOption = arrayListOf<ObjectPopup>()
    /**
     * Number of labels requested on the bar chart's left axis.
     */
    private val lineChartLabelCount = 5
    /**
     * Department IDs of the chart last drawn by addDataSet, in the order their bars were placed.
     * The bar at x = n belongs to the ID at position n - 1, and onValueSelected relies on this
     * order when it maps a tapped bar back to its department.
     */
    private var hashset: HashSet<Int>? = null
    /**
     * Both dates start at the moment the fragment is created. They are replaced by custom picks
     * and, for preset filters, by the range the bar tap handler computes.
     */
    var mChooseFromDate = Calendar.getInstance()
    var mChooseToDate = Calendar.getInstance()
    /**
     * The last full list from the combie chart request. searchProject filters against it, and
     * clearing the search restores it to both adapters.
     */
    var mDepartmentListCombieChart = arrayListOf<DataDepartmentEntity>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_department
    }

    /**
     * Pushes the report settings screen into frmContainer. Its callback applies the chosen filter:
     * header text, stored range, a new report request, and a reset of the view toggle to the
     * rcvProject list.
     */
    private fun actionSetting() {
        try {
            mActivity.mNavigator.addFragment(
                R.id.frmContainer,
                SettingReportDepartmentFragment.newInstance(false) { mSettingEnumTimeFilter, fromDate, toDate, _ ->
                    if (mSettingEnumTimeFilter == EnumTimeFilter.CUSTOM) {
                        // For CUSTOM the header shows the picked dates and they are kept for later
                        // requests and bar taps; any other filter shows its title instead.
                        setHeaderText(fromDate?.time, toDate?.time)
                        mChooseFromDate = fromDate
                        mChooseToDate = toDate
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvTime).text =
                            getText(mSettingEnumTimeFilter.title)
                    }
                    // fromDate and toDate are forwarded as given, even for non-custom filters.
                    dataDepartmentEntity?.departmentID?.let {
                        mPresenter.getReportChildDepartment(
                            mSettingEnumTimeFilter,
                            it,
                            fromDate,
                            toDate,
                            null
                        )
                        requireView().findViewById<RecyclerView>(R.id.rcvProject)
                            .setVisibility(View.VISIBLE)
                    }
                    // The rest matches the ivViewReportPieChart click: that icon gets the
                    // highlighted background and blue tint, the name list card is hidden, and
                    // rcvProject is shown.
                    mEnumTimeFilter = mSettingEnumTimeFilter
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportListProjectName)
                        .setBackground(null)
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportPieChart)
                        .setBackground(resources.getDrawable(R.drawable.bg_white_corner))
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportListProjectName)
                        .setColorFilter(resources.getColor(R.color.icon_gray))
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportPieChart)
                        .setColorFilter(resources.getColor(R.color.textBlue))
                    requireView().findViewById<CardView>(R.id.cvListProjectName)
                        .setVisibility(View.GONE)
                    requireView().findViewById<RecyclerView>(R.id.rcvProject)
                        .setVisibility(View.VISIBLE)


                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Builds one stacked bar per distinct departmentID and gives it six segments in the fixed
     * status order. For example, rows (7, BEFORE, 3), (7, ON_TIME, 2) and (9, NOT_DONE, 4) give
     * two bars. The bar for 7 is [3,2,0,0,0,0] and the bar for 9 is [0,0,0,0,4,0], at x = 1 and 2
     * in the set's iteration order. It also sets labels, width and the axis range.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addDataSet(list: ArrayList<TaskCountByProject>): Boolean {
        val xValues = ArrayList<String>()
        // The empty label takes x = 0, so the first bar at x = 1 lines up with xValues[1].
        xValues.add("")
        val CombinedData = ArrayList<BarEntry>()
        // Rebuilt on every draw, so a later tap maps against the bars currently shown.
        hashset = HashSet()
        list.forEach {
            hashset?.add(it.departmentID)
        }
        var index = 0

        hashset!!.forEach { id ->
            index += 1
            val projectName = getProjectName(id, list)
            // Labels are cut to 20 characters when there are one or two departments and to 10
            // characters from three departments up. ellipSize leaves the label whole when there is
            // only one department.
            val numberEllipseName = if ((hashset?.size ?: 0) < 3) 20 else 10
            xValues.add(ellipSize(projectName, numberEllipseName, hashset?.size ?: 0))
            // Six slots, one per status. Slot order matches colorItem: before, on time, late,
            // waiting for approval, uncompleted, out of date.
            val valueTypeArray = floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                0f,
                0f
            )
            // Rows with the same department and status overwrite each other; the last one wins
            // because setFloatArrayFromData assigns and does not add.
            list.forEach {
                if (id == it.departmentID) {
                    setFloatArrayFromData(valueTypeArray, it.status, it.taskCount)
                }
            }
            // An MPAndroidChart BarEntry built from a float array is a stacked entry, and its y is
            // the sum of the segments.
            CombinedData.add(BarEntry((index).toFloat(), valueTypeArray))
        }
        val colorItem = ArrayList<Int>()
        colorItem.add(ContextCompat.getColor(mActivity, R.color.statusCompletedBefore))
        colorItem.add(ContextCompat.getColor(mActivity, R.color.statusCompletedOnTime))
        colorItem.add(ContextCompat.getColor(mActivity, R.color.statusCompletedLate))
        colorItem.add(ContextCompat.getColor(mActivity, R.color.statusWaitingForApproval))
        colorItem.add(ContextCompat.getColor(mActivity, R.color.statusUncompleted))
        colorItem.add(ContextCompat.getColor(mActivity, R.color.statusOutOfDate))

        // Create data
        val set1 = BarDataSet(CombinedData, "ScoreCard")
        set1.valueTextSize = 10f
        set1.valueTextColor = Color.parseColor("#FF0A642A")
        set1.setDrawValues(false)
        set1.colors = colorItem
        val data = BarData(set1)
        // Fewer bars get narrower widths, in x units: 0.15 for one bar, 0.25 for two, and 0.4 for
        // three or more.
        when (CombinedData.size) {
            1
            -> data.barWidth = 0.15f
            2
            -> data.barWidth = 0.25f
            else
            -> data.barWidth = 0.4f
        }
        requireView().findViewById<BarChart>(R.id.combinedChart).data = data
        // xAxis
        requireView().findViewById<BarChart>(R.id.combinedChart).xAxis.valueFormatter =
            IAxisValueFormatter { value, _ ->
                val position = value.toInt()
                // Positions outside xValues, such as axis ticks past the last bar, get a blank
                // label.
                if (position >= 0 && position < xValues.size) xValues[position] else ""
            }
        requireView().findViewById<BarChart>(R.id.combinedChart).setPinchZoom(false)
        // At most six x units are visible at once; a wider chart can be scrolled horizontally.
        requireView().findViewById<BarChart>(R.id.combinedChart).setVisibleXRangeMaximum(6f)
        requireView().findViewById<BarChart>(R.id.combinedChart).axisLeft.valueFormatter =
            IAxisValueFormatter { value, _ -> value.roundToInt().toString() }

        val left = requireView().findViewById<BarChart>(R.id.combinedChart).axisLeft
        // The top is 1.3 times the tallest stacked total, with a floor of 5. Totals 5 and 4 give
        // 6.5, while a single total of 3 gives 3.9, which is raised to 5.
        left.axisMaximum =
            maxOf(5f, (CombinedData.maxByOrNull { it.y }?.y ?: 0f) * 1.3f)
        requireView().findViewById<BarChart>(R.id.combinedChart).axisLeft.axisMinimum = 0f
        requireView().findViewById<BarChart>(R.id.combinedChart).invalidate()
        requireView().findViewById<BarChart>(R.id.combinedChart).notifyDataSetChanged()
        // The return value is not read by configBarChartBeforeDraw.
        return false
    }

    /**
     * Requests the sub-department report using the time filter cached under
     * SETTING_CACHE_DEPARTMENT_REPORT, or the current mEnumTimeFilter when nothing is cached. It
     * then shows rcvProject. It does nothing when departmentID is null.
     */
    private fun checkRoleFirst() {
        try {
            dataDepartmentEntity?.departmentID?.let {
                val cache = AppPreferences.getString("SETTING_CACHE_DEPARTMENT_REPORT")
                if (cache.isNullOrEmpty()) {
                    mPresenter.getReportChildDepartment(
                        mEnumTimeFilter,
                        it,
                        null,
                        null,
                        null
                    )
                } else {
                    // The same preference is read again and parsed. A parse result of null falls
                    // through to the else branch below.
                    val setting = AppPreferences.getString("SETTING_CACHE_DEPARTMENT_REPORT")
                        ?.let { json -> MISACommon.convertJsonToObject(json, SettingCacheDepartmentEntity::class.java) }
                    // The cached dates feed the header text and the request, and are kept in
                    // mChooseFromDate and mChooseToDate for the bar tap handler.
                    if (setting?.timeFilter == EnumTimeFilter.CUSTOM) {
                        mEnumTimeFilter = EnumTimeFilter.CUSTOM
                        mChooseFromDate = setting.fromDate
                        mChooseToDate = setting.toDate
                        setHeaderText(
                            setting.fromDate?.time,
                            setting.toDate?.time
                        )
                        mPresenter.getReportChildDepartment(
                            mEnumTimeFilter,
                            it,
                            setting.fromDate,
                            setting.toDate,
                            null
                        )
                    } else {
                        // Any non-custom cached filter is used as is; a missing one falls back to
                        // LAST_7_DAYS. Preset filters send null dates, so the presenter works out
                        // the range.
                        mEnumTimeFilter = setting?.timeFilter ?: EnumTimeFilter.LAST_7_DAYS
                        requireView().findViewById<AppCompatTextView>(R.id.tvTime).text =
                            getText(mEnumTimeFilter.title)
                        mPresenter.getReportChildDepartment(
                            mEnumTimeFilter,
                            it,
                            null,
                            null,
                            null
                        )
                    }
                }

                // Shown even while the request is still pending.
                requireView().findViewById<RecyclerView>(R.id.rcvProject).setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Applies the fixed chart styling: no description or legend, tap highlighting on, left axis
     * only, x labels at the bottom, and no double-tap zoom. It then hands the rows to addDataSet.
     * Any exception goes to the common handler and leaves the chart as it was.
     */
    private fun configBarChartBeforeDraw(list: ArrayList<TaskCountByProject>) {
        try {
            requireView().findViewById<BarChart>(R.id.combinedChart).description = null
            val l = requireView().findViewById<BarChart>(R.id.combinedChart).legend
            l.isEnabled = false
            requireView().findViewById<BarChart>(R.id.combinedChart).isHighlightPerTapEnabled = true
            requireView().findViewById<BarChart>(R.id.combinedChart).setTouchEnabled(true)
            requireView().findViewById<BarChart>(R.id.combinedChart).axisLeft.setDrawGridLines(true)
            requireView().findViewById<BarChart>(R.id.combinedChart).axisLeft.setDrawAxisLine(true)
            requireView().findViewById<BarChart>(R.id.combinedChart).axisLeft.axisMinimum = 0f
            requireView().findViewById<BarChart>(R.id.combinedChart).axisLeft.gridColor =
                ContextCompat.getColor(mActivity, R.color.color_line)
            requireView().findViewById<BarChart>(R.id.combinedChart).axisRight.setDrawLabels(false)
            requireView().findViewById<BarChart>(R.id.combinedChart).axisRight.setDrawGridLines(false)
            requireView().findViewById<BarChart>(R.id.combinedChart).axisRight.setDrawAxisLine(false)
            requireView().findViewById<BarChart>(R.id.combinedChart).xAxis.position =
                XAxis.XAxisPosition.BOTTOM
            requireView().findViewById<BarChart>(R.id.combinedChart).xAxis.setDrawGridLines(false)
            requireView().findViewById<BarChart>(R.id.combinedChart).xAxis.setDrawLabels(true)
            requireView().findViewById<BarChart>(R.id.combinedChart).xAxis.isGranularityEnabled = true
            requireView().findViewById<BarChart>(R.id.combinedChart).isDoubleTapToZoomEnabled = false
            requireView().findViewById<BarChart>(R.id.combinedChart).axisLeft.setLabelCount(
                lineChartLabelCount
            )
            // draw custom value
            addDataSet(list)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Cuts text longer than i characters to i - 3 characters plus "...", so the result is exactly
     * i characters long. A 25-character name with i = 10 keeps 7 characters and becomes 10. When
     * size is 1 the text is returned uncut. Null or empty text gives "".
     */
    private fun ellipSize(text: String?, i: Int, size: Int): String {
        if (MISACommon.isNullOrEmpty(text)) {
            return ""
        }
        var mText = text
        // Checks whether the text is longer than i and there is more than one bar.
        if (mText?.length ?: 0 > i && size != 1) {
            if (mText!!.length <= i) {
                return mText
            }
            mText = mText.substring(0, i - 3) + "..."
        }
        return mText ?: ""
    }

    /**
     * data dummy
     */
    private fun getDataDummyPopup(): ArrayList<ObjectPopup> {
        // Three options in a fixed order, with the first one selected. Their positions 0, 1 and 2
        // are the cases that showPopupReportByUser handles.
        return arrayListOf(
            ObjectPopup(getString(R.string.project_state_all), null, null, true),
            ObjectPopup(getString(R.string.project_state_active), null, null, false),
            ObjectPopup(getString(R.string.project_state_stored), null, null, false)
        )
    }

    /**
     * Linear search by departmentID. It returns the first entry of list with the same ID as p, or
     * null when none matches.
     */
    private fun getDepartment(p: DataDepartmentEntity, list: ArrayList<DataDepartmentEntity>): DataDepartmentEntity? {
        try {
            list.forEach {
                if (p.departmentID == it.departmentID) return it
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return null
    }


    /**
     * Requests the combie chart data for the parent department. The stored dates are sent only
     * when the filter is CUSTOM; otherwise the dates are null. The answer arrives in
     * getDepartmentReportCombieChartSuccess.
     */
    private fun getListProjectByUserCombieChar() {
        try {
            dataDepartmentEntity?.departmentID?.let {
                mPresenter.getDepartmentReportCombieChart(
                    mEnumTimeFilter,
                    it,
                    if (mEnumTimeFilter == EnumTimeFilter.CUSTOM) mChooseFromDate else null,
                    if (mEnumTimeFilter == EnumTimeFilter.CUSTOM) mChooseToDate else null,
                    null
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Returns the name of the first row whose departmentID equals projectId. It returns "" when no
     * row matches, and the row's own null name when that name is null.
     */
    private fun getProjectName(projectId: Int, list: ArrayList<TaskCountByProject>): String? {
        try {
            list.forEach {
                if (it.departmentID == projectId) {
                    return it.departmentName
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return ""
    }

    /**
     * Handles a pick in DepartmentReportSettingBottomsheet. mEnumTimeFilter changes at once. A
     * CUSTOM pick then asks for a range before requesting, while any other pick updates the header
     * and requests straight away with null dates.
     */
    private val settingCallback = object : DepartmentReportSettingBottomsheet.IPopupCallback {
        override fun chooseFilter(enumTimeFilter: EnumTimeFilter) {
            mEnumTimeFilter = enumTimeFilter
            if (enumTimeFilter == EnumTimeFilter.CUSTOM) {
                // Both ends of the date dialog start at the current moment.
                DialogChooseFromAndEndDate().setFromDate(
                    DateTime.now().toCalendar(Locale.getDefault())
                ).setToDate(
                    DateTime.now().toCalendar(Locale.getDefault())
                )
                    .setConsumer { fromDateCallback, toDateCallback ->
                        setHeaderText(fromDateCallback?.time, toDateCallback?.time)
                        dataDepartmentEntity?.departmentID?.let {
                            mPresenter.getReportChildDepartment(
                                mEnumTimeFilter,
                                it, fromDateCallback, toDateCallback, null
                            )
                        }
                        // The range is stored after the request is sent, so later combie chart
                        // requests and bar taps use it.
                        mChooseFromDate = fromDateCallback
                        mChooseToDate = toDateCallback
                    }.show(parentFragmentManager)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvTime).text =
                    getText(mEnumTimeFilter.title)
                dataDepartmentEntity?.departmentID?.let {
                    mPresenter.getReportChildDepartment(
                        mEnumTimeFilter,
                        it, null, null, null
                    )

                }
            }
        }
    }

    /**
     * Shows the rlNoData panel and hides the scroll content only when the presenter's
     * dataDepartment has both listDepartment and chartData null or empty.
     */
    private fun hideShowData() {
        if ((mPresenter.dataDepartment?.listDepartment.isNullOrEmpty()) && (mPresenter.dataDepartment?.chartData.isNullOrEmpty())) {
            requireView().findViewById<RelativeLayout>(R.id.rlNoData).visible()
            requireView().findViewById<NestedScrollView>(R.id.nsScroll).gone()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNoData).gone()
            requireView().findViewById<NestedScrollView>(R.id.nsScroll).visible()
        }
    }

    /**
     * Wires the two view toggles, the filter icon and the settings icon. The two toggles switch
     * between cvListProjectName and rcvProject and swap the highlight and tint of the icons.
     */
    private fun initEvents() {
        try {
            // List-of-names mode: this icon is highlighted, the name card is shown, and rcvProject
            // is hidden.
            requireView().findViewById<AppCompatImageView>(R.id.ivViewReportListProjectName)
                .setOnClickListener {
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportListProjectName)
                        .setBackground(resources.getDrawable(R.drawable.bg_white_corner))
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportPieChart)
                        .setBackground(null)
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportPieChart)
                        .setColorFilter(resources.getColor(R.color.icon_gray))
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportListProjectName)
                        .setColorFilter(resources.getColor(R.color.textBlue))
                    requireView().findViewById<CardView>(R.id.cvListProjectName)
                        .setVisibility(View.VISIBLE)
                    requireView().findViewById<RecyclerView>(R.id.rcvProject)
                        .setVisibility(View.GONE)
                }
            requireView().findViewById<AppCompatImageView>(R.id.ivViewReportPieChart)
                .setOnClickListener {
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportListProjectName)
                        .setBackground(null)
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportPieChart)
                        .setBackground(resources.getDrawable(R.drawable.bg_white_corner))
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportListProjectName)
                        .setColorFilter(resources.getColor(R.color.icon_gray))
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewReportPieChart)
                        .setColorFilter(resources.getColor(R.color.textBlue))
                    requireView().findViewById<CardView>(R.id.cvListProjectName)
                        .setVisibility(View.GONE)
                    requireView().findViewById<RecyclerView>(R.id.rcvProject)
                        .setVisibility(View.VISIBLE)

                }
            // The scroll is posted so that it runs after the current layout pass, when
            // llSearchContent's top is known. The popup opens anchored to the tapped icon.
            requireView().findViewById<AppCompatImageView>(R.id.ivFilterSearch)
                .setOnClickListener { view ->
                    MISACommon.disableView(view)
                    requireView().findViewById<NestedScrollView>(R.id.nsScroll).post {
                        requireView().findViewById<NestedScrollView>(R.id.nsScroll).smoothScrollTo(
                            0,
                            requireView().findViewById<LinearLayout>(R.id.llSearchContent).top
                        )
                    }
                    showPopupReportByUser(view)
                }
            requireView().findViewById<AppCompatImageView>(R.id.ivSetting).onClick {
                actionSetting()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Rebuilds the three filter options and marks only the option at index status as selected.
     */
    private fun initListOptionFilterProject() {
        try {
            mListOption = getDataDummyPopup()
            mListOption.forEachIndexed { index, element ->
                element.selected = status == index
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets up the vertical name list. Tapping an item opens DepartmentFragment for that item in
     * its own AloneFragmentActivity.
     */
    private fun initRcvListProjectName() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvListProjectName).layoutManager =
                LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            mAdapterListDepartmentName = DepartmentListDepartmentNameReportAdapter(
                mActivity
            ) {
                AloneFragmentActivity.with(mActivity)
                    .parameters(DepartmentFragment.newBundle(it))
                    .start(DepartmentFragment::class.java)

            }
            requireView().findViewById<RecyclerView>(R.id.rcvListProjectName)
                .adapter = mAdapterListDepartmentName
            mAdapterListDepartmentName?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets up the child department list, shows rlNoData until the load result arrives, and asks
     * the presenter for the sub-departments. callback runs from onLoadDataDepartmentSuccess only
     * when the result is non-empty.
     */
    private fun initRecyclerProject(callback: ILoadProjectInDepartmentCallback) {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvProject).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rcvProject).setHasFixedSize(true)
            adapterDepartment = DepartmentChildAdapter(
                mActivity
            ) {
                val mBundle = DepartmentFragment.newBundle(it)
                AloneFragmentActivity.with(mActivity)
                    .parameters(mBundle)
                    .start(DepartmentFragment::class.java)
            }
            requireView().findViewById<RecyclerView>(R.id.rcvProject).adapter = adapterDepartment
            // onLoadDataDepartmentSuccess hides this panel again once a non-empty result arrives.
            requireView().findViewById<RelativeLayout>(R.id.rlNoData).setVisibility(View.VISIBLE)
            mPresenter.getAllDepartmentAndProjectOfThose(dataDepartmentEntity?.departmentID, callback)
            adapterDepartment?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds a new settings sheet bound to settingCallback. It is rebuilt each time the load
     * callback fires.
     */
    private fun initSettingPopup() {
        try {
            settingBottomsheet = DepartmentReportSettingBottomsheet(settingCallback)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Converts the screen's filter to the enum that DateTimeUtil.getTimeFilterByEnum takes. CUSTOM
     * and any value not listed map to THIS_YEAR; the bar tap handler calls this only for
     * non-custom filters.
     */
    private fun mapEnum(enumTimeFilter: EnumTimeFilter): TimeFilterEnum {
        return if (enumTimeFilter == EnumTimeFilter.LAST_7_DAYS) TimeFilterEnum.LAST_7_DAYS
        else if (enumTimeFilter == EnumTimeFilter.LAST_30_DAYS) TimeFilterEnum.LAST_30_DAYS
        else if (enumTimeFilter == EnumTimeFilter.THIS_WEEK) TimeFilterEnum.THIS_WEEK
        else if (enumTimeFilter == EnumTimeFilter.THIS_MONTH) TimeFilterEnum.THIS_MONTH
        else if (enumTimeFilter == EnumTimeFilter.THIS_YEAR) TimeFilterEnum.THIS_YEAR
        else TimeFilterEnum.THIS_YEAR
    }

    /**
     * Opens the add-department sheet for the parent department on the parent fragment manager.
     */
    private fun openAddProjectBottomSheet() {
        try {
            val addProjectBottomSheet = AddDepartmentBottomSheetFragment(dataDepartmentEntity)
            addProjectBottomSheet.show(
                parentFragmentManager,
                addProjectBottomSheet.tag
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Case-insensitive substring match on departmentName over mDepartmentListCombieChart. Keyword
     * "AL" matches "Sales" and "Legal". An empty keyword matches every entry, so both adapters get
     * the whole list back. The no-result row is shown only for a non-empty keyword with no match.
     */
    private fun searchProject(kewWord: String) {
        try {
            val mList = mDepartmentListCombieChart.filter { p ->
                p.departmentName!!.lowercase(Locale.getDefault()).contains(kewWord.lowercase(Locale.getDefault()))
            } as ArrayList<DataDepartmentEntity>
            if (kewWord.isEmpty()) {
                mAdapterListDepartmentName?.setNewData(mDepartmentListCombieChart)
                adapterDepartment?.setNewData(mDepartmentListCombieChart)
            } else {
                if (mList.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.llNoDataSearch).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llNoDataSearch).setVisibility(View.GONE)
                }
            }
            mAdapterListDepartmentName?.setNewData(mList)
            adapterDepartment?.setNewData(mList)
            adapterDepartment?.notifyDataSetChanged()
            mAdapterListDepartmentName?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Writes taskCount into the slot for status, in the order addDataSet colors them. A status
     * outside the six known values leaves the array unchanged.
     */
    private fun setFloatArrayFromData(floatArray: FloatArray, status: Int, taskCount: Float) {
        try {
            if (status == EnumTaskStatusReportDepartment.BEFORE.value) {
                floatArray[0] = taskCount
            } else if (status == EnumTaskStatusReportDepartment.ON_TIME.value) {
                floatArray[1] = taskCount
            } else if (status == EnumTaskStatusReportDepartment.OVER_TIME.value) {
                floatArray[2] = taskCount
            } else if (status == EnumTaskStatusReportDepartment.WAITING_FOR_APPROVE.value) {
                floatArray[3] = taskCount
            } else if (status == EnumTaskStatusReportDepartment.NOT_DONE.value) {
                floatArray[4] = taskCount
            } else if (status == EnumTaskStatusReportDepartment.OUT_OF_DATE.value) {
                floatArray[5] = taskCount
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Header text is the two dates in dd/MM/yyyy form joined by " - ". A null date is passed to
     * DateTimeUtil as it is.
     */
    fun setHeaderText(fromDate: Date?, toDate: Date?) {
        try {
            requireView().findViewById<AppCompatTextView>(R.id.tvTime).text = String.format(
                "%s - %s",
                DateTimeUtil.convertDateToString(fromDate, "dd/MM/yyyy"),
                DateTimeUtil.convertDateToString(toDate, "dd/MM/yyyy")
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Wires the search box: the clear icon, live filtering on every change, and the search or done
     * key. Each of them ends in searchProject.
     */
    private fun setUpSearchView() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivClearSearchProject)
                .setOnClickListener {
                    // setText("") triggers onTextChanged, which hides this icon and already runs
                    // searchProject(""). The lines below set the full list again and hide the
                    // no-result row.
                    requireView().findViewById<EditText>(R.id.etSearchProject).setText("")
                    searchProject("")
                    mAdapterListDepartmentName?.setNewData(mDepartmentListCombieChart)
                    adapterDepartment?.setNewData(mDepartmentListCombieChart)
                    requireView().findViewById<LinearLayout>(R.id.llNoDataSearch).setVisibility(View.GONE)
                }
            requireView().findViewById<EditText>(R.id.etSearchProject)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    // The clear icon is shown only while the box has text. Each change filters the
                    // lists at once.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        requireView().findViewById<AppCompatImageView>(R.id.ivClearSearchProject)
                            .setVisibility(
                                if (StringUtility.isNullOrEmpty(s.toString())) View.GONE else View.VISIBLE
                            )
                        searchProject(s.toString())
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
            requireView().findViewById<EditText>(R.id.etSearchProject)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // Search, done and the hardware enter key all count as a submit. They hide
                        // the keyboard, run the search and consume the event; other actions are
                        // left to the system.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            event != null &&
                            event.keyCode == KeyEvent.KEYCODE_ENTER
                        ) {
                            // the user is done typing.
                            MISACommon.hideKeyBoard(mActivity)
                            searchProject(requireView().findViewById<EditText>(R.id.etSearchProject).text.toString())
                            return true
                        }
                        return false
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the three-option project filter as a drop-down under the tapped view. Picking an
     * option stores it in mListOption and status, then requests the combie chart again.
     */
    private fun showPopupReportByUser(it: View) {
        try {
            val popupFilterProject = FilterProjectCountPopup(mActivity)
            popupFilterProject.onClickFilterPopup = object : FilterProjectCountPopup.OnClickFilterPopup {
                override fun onClickFilterPopup(entity: ObjectPopup, position: Int) {
                    try {
                        mListOption[position] = entity
                        status = position
                        when (position) {
                            0, 1, 2 -> {
                                getListProjectByUserCombieChar()
                            }
                        }
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            }
            // The width is the screen width minus the _170sdp dimension; the height wraps its
            // content.
            popupFilterProject.width =
                MISACommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen._170sdp)
            popupFilterProject.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupFilterProject.setData(mListOption)
            popupFilterProject.showAsDropDown(
                it,
                0,
                0,
                Gravity.BOTTOM
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Gives the presenter this view and the fragment's compositeDisposable.
     */
    override fun getPresenter(): TabDepartmentPresenter {
        return TabDepartmentPresenter(this, compositeDisposable)
    }

    /**
     * Runs the setup in order. It registers for EventBus, sets the header from the current filter,
     * starts the department load and requests the report. It then sets up the create button, the
     * filter options, the bar tap handler, the toggles, the name list and the search. Last, it
     * asks for the combie chart data.
     */
    override fun initView(view: View) {
        try {
            // Paired with the unregister in onDestroyView; without it onEvent never receives
            // ReloadProjectEvent.
            EventBus.getDefault().register(this)
            requireView().findViewById<AppCompatTextView>(R.id.tvTime)
                .setText(getText(mEnumTimeFilter.title))
            // Once departments load with a non-empty result, the report is requested again and the
            // settings sheet is rebuilt.
            initRecyclerProject(object : ILoadProjectInDepartmentCallback {
                override fun onSuccess() {
                    dataDepartmentEntity?.departmentID?.let {
                        checkRoleFirst()
                    }
                    initSettingPopup()
                }

            })
            Log.e("okok", dataDepartmentEntity?.toJson() ?: "")
            // The report is also requested here, without waiting for the department load.
            dataDepartmentEntity?.departmentID?.let {
                checkRoleFirst()
            }
            initSettingPopup()
            requireView().findViewById<RelativeLayout>(R.id.rlNoData).setOnClickListener { }
            // kiểm tra có quyền không
            requireView().findViewById<RelativeLayout>(R.id.rlCreateProject)
                .setVisibility(
                    if (
                        !MISACommon.hasDepartmentPermissionV2(
                            dataDepartmentEntity?.departmentID,
                            arrayOf(DepartmentPermissionEnum.AddProject),
                            dataDepartmentEntity?.departmentCode.toString().split("/").firstOrNull()
                        )
                    ) View.GONE else View.VISIBLE
                )
            // Disables the tapped view and opens the add-department sheet. The button is visible
            // only when the user has AddProject permission for this department.
            requireView().findViewById<RelativeLayout>(R.id.rlCreateProject).setOnClickListener {
                disableView(view)
                openAddProjectBottomSheet()
            }
            // Must run before the filter popup is first opened, because showPopupReportByUser
            // hands mListOption to it.
            initListOptionFilterProject()
            requireView().findViewById<BarChart>(R.id.combinedChart).setOnChartValueSelectedListener(object :
                OnChartValueSelectedListener {
                override fun onValueSelected(p0: Entry?, p1: Highlight?) {
                    // Bar x starts at 1 because x = 0 holds the blank label, so x - 1 indexes
                    // hashset in the order addDataSet placed the bars.
                    val departmentId = hashset?.toList()?.get(p0?.x?.toInt()!! - 1)
                    val intent = Intent(context, ListTaskInReportActivity::class.java)
                    intent.putExtra(
                        INTENT_SCREEN_TYPE,
                        EnumScreenType.ScreenReportDetail.screenType
                    )
                    intent.putExtra(PROJECT_ID, departmentId)
                    intent.putExtra("IS_DEPARTMENT", "1")
                    // For a preset filter the range is worked out now and stored in
                    // mChooseFromDate and mChooseToDate. For CUSTOM the stored picked range is
                    // used as it is.
                    if (mEnumTimeFilter != EnumTimeFilter.CUSTOM) {
                        DateTimeUtil.getTimeFilterByEnum(mapEnum(mEnumTimeFilter)) { fromDate, toDate ->
                            mChooseFromDate = fromDate
                            mChooseToDate = toDate
                        }
                    }
                    // Both ends are sent as server-format timestamps with milliseconds and zone
                    // offset.
                    intent.putExtra(
                        FROM_DATE, DateTimeUtil.convertServerTime(
                            mChooseFromDate.time,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    )
                    intent.putExtra(
                        TO_DATE, DateTimeUtil.convertServerTime(
                            mChooseToDate.time,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    )
                    startActivity(intent)
                }

                override fun onNothingSelected() {

                }

            })
            initEvents()
            initRcvListProjectName()
            setUpSearchView()
            getListProjectByUserCombieChar()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Stops EventBus delivery once the view is gone, so onEvent no longer touches requireView().
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the error in a warning dialog. Closing the dialog triggers the activity's back press.
     */
    override fun onErrorGetReport(error: String?) {
        try {
            val dialogWarning = DialogWarning.newInstance(error)
            dialogWarning.setOnClickClose(object : DialogWarning.OnClickClose {
                override fun onClickClose() {
                    activity?.onBackPressed()
                }
            })
            dialogWarning.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onNoData() {

    }

    /**
     * On ReloadProjectEvent, loads the sub-departments again. When the result is non-empty, the
     * report is requested again and the settings sheet is rebuilt.
     */
    @Subscribe
    fun onEvent(event: ReloadProjectEvent) {
        try {

            mPresenter.getAllDepartmentAndProjectOfThose(
                dataDepartmentEntity?.departmentID,
                object : ILoadProjectInDepartmentCallback {
                    override fun onSuccess() {
                        dataDepartmentEntity?.departmentID?.let {
                            checkRoleFirst()
                        }
                        initSettingPopup()
                    }

                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Called with the sub-department load result. A non-empty result is appended to
     * departmentList, the no-data panel is hidden and callback.onSuccess runs. An empty or null
     * result shows the panel and skips the callback.
     */
    override fun onLoadDataDepartmentSuccess(
        listDepartmentReport: ArrayList<DataDepartmentEntity>?,
        callback: ILoadProjectInDepartmentCallback
    ) {
        try {
            hideShowData()
            if (!listDepartmentReport.isNullOrEmpty()) {
                // Null items in the result are skipped.
                listDepartmentReport.forEach {
                    it?.let { it1 -> departmentList.add(it1) }
                }
                adapterDepartment?.notifyDataSetChanged()
                callback.onSuccess()
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).setVisibility(View.GONE)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the status legend, hides the chart's no-data panel, then styles and draws the chart
     * from the rows.
     */
    override fun displayTaskCountByProject(list: ArrayList<TaskCountByProject>) {
        requireView().findViewById<LinearLayout>(R.id.lnStatus).setVisibility(View.VISIBLE)
        requireView().findViewById<RelativeLayout>(R.id.ctNoData).setVisibility(View.GONE)
        configBarChartBeforeDraw(list)
    }

    /**
     * Copies finish and unFinish from each result item onto the matching departmentList entry,
     * using 0 for null. Items with no match are ignored.
     */
    override fun displayDepartmentProgress(list: ArrayList<DataDepartmentEntity>) {
        try {
            hideShowData()
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    val department = getDepartment(it, departmentList)
                    department?.let { it1 ->
                        department.finish = it.finish ?: 0
                        department.unFinish = it.unFinish ?: 0
                    }
                }
                adapterDepartment?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Counterpart of displayTaskCountByProject: hides the legend and chart area and shows
     * ctNoData.
     */
    override fun hideColumnChart() {
        requireView().findViewById<LinearLayout>(R.id.lnStatus).setVisibility(View.GONE)
        requireView().findViewById<RelativeLayout>(R.id.ctNoData).setVisibility(View.VISIBLE)
    }

    /**
     * Merges the progress counts into departmentList and makes the result the new full list in
     * both adapters. Text already in the search box is applied again. An empty result clears both
     * adapters and shows the no-result row.
     */
    override fun getDepartmentReportCombieChartSuccess(list: ArrayList<DataDepartmentEntity>) {
        try {
            hideShowData()
            if (!list.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llNoDataSearch).setVisibility(View.GONE)
                list.forEach {
                    val department = getDepartment(it, departmentList)
                    department?.let { it1 ->
                        department.finish = it.finish ?: 0
                        department.unFinish = it.unFinish ?: 0
                    }
                }
                // This list becomes the base that later searches filter and that clearing the
                // search restores.
                mDepartmentListCombieChart = list
                adapterDepartment?.setNewData(list)
                mAdapterListDepartmentName?.setNewData(list)
                mAdapterListDepartmentName?.notifyDataSetChanged()
                adapterDepartment?.notifyDataSetChanged()
                // Text typed before the result arrived is applied again, so the lists stay
                // filtered.
                val content = requireView().findViewById<EditText>(R.id.etSearchProject).text
                if (!content.isNullOrEmpty()) {
                    searchProject(requireView().findViewById<EditText>(R.id.etSearchProject).text.toString())
                }
            } else {
                mAdapterListDepartmentName?.setNewData(list)
                adapterDepartment?.setNewData(list)
                mAdapterListDepartmentName?.notifyDataSetChanged()
                adapterDepartment?.notifyDataSetChanged()
                requireView().findViewById<LinearLayout>(R.id.llNoDataSearch).setVisibility(View.VISIBLE)
            }
            // Scroll to the search box when the keyboard opens
            KeyboardVisibilityEvent.setEventListener(mActivity) { isOpen ->
                if (isOpen) {
                    // The scroll is posted so that it runs after layout, when llSearchContent's
                    // position is known.
                    requireView().findViewById<NestedScrollView>(R.id.nsScroll).post {
                        requireView().findViewById<NestedScrollView>(R.id.nsScroll).smoothScrollTo(
                            0,
                            requireView().findViewById<LinearLayout>(R.id.llSearchContent).top
                        )
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
