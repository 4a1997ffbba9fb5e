/*
 * Lets the user set a department report filter: a time range, either a preset or custom from/to
 * dates, plus a project status. Pressing the toolbar's right text passes the choice to the
 * consumer given to newInstance and saves it as JSON in AppPreferences under
 * SETTING_CACHE_DEPARTMENT_REPORT. initView builds the toolbar, status list, click handlers and
 * bottom sheet, then creates mCurrentSelected and only then reads the cache. mEnumTimeFilter,
 * startDateTime/endDateTime, mSelectedProjectStatus and mProjectStatus are written by the handlers
 * and read by the save action. Picking a single date by hand switches the filter to CUSTOM.
 */
package vn.com.cyretro.tms.viewcontroller.department.setting

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.department.ProjectStatusEntity
import vn.com.cyretro.tms.entity.department.SettingCacheDepartmentEntity
import vn.com.cyretro.tms.entity.enums.EnumProjectStatus
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.department.dialog.DepartmentReportSettingBottomsheet
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate

class SettingReportDepartmentFragment :
    BaseFragment<ISettingReportDepartment.ISettingReportDepartmentPresenter>(),
    ISettingReportDepartment.ISettingReportDepartmentView {
    /**
     * Receives filter, from date, to date and project status id on save; the two dates are null
     * unless the filter is CUSTOM. It is set only by newInstance.
     */
    private var mConsumer: Function4<EnumTimeFilter, Calendar?, Calendar?, Int?, Unit>? = null
    private var settingBottomsheet: DepartmentReportSettingBottomsheet? = null
    private var mAdapter: ProjectStatusAdapter? = null
    /**
     * Adapter position of the chosen status row, kept apart from mProjectStatus, which holds that
     * row's status id. Both are saved. The default 0 is the first row, which
     * initDataOptionProjectStatus fills with PROJECT_STATE_ALL.
     */
    private var mSelectedProjectStatus = 0
    private val mListProjectStatus = ArrayList<ProjectStatusEntity>()
    var mEnumTimeFilter = EnumTimeFilter.LAST_7_DAYS
    /**
     * Status id handed to the consumer. It stays -1 until a row is tapped or the cache supplies a
     * projectStatus.
     */
    private var mProjectStatus: Int? = -1
    /**
     * Set by newInstance; when false, initView hides lnStatusProject, but the status list is still
     * built.
     */
    private var isShowStatusProject = true

    //khoi tao

    private var mSettingCache: SettingCacheDepartmentEntity? = null
    /**
     * Together with endDateTime, assigned by the cache read, preset ranges and date dialogs, and
     * read by the save action when the filter is CUSTOM.
     */
    lateinit var startDateTime: Calendar
    lateinit var endDateTime: Calendar
    /**
     * Mirrors the current range for the single-date dialogs, which use it as their starting date
     * and as the opposite bound.
     */
    private var mCurrentSelected: RangeDateTimeEntity? = null

    /**
     * Restores the last saved choice. For a preset filter, dates are recomputed from today through
     * setTextOptionSelected, so LAST_7_DAYS means the seven days before the day the screen opens,
     * not before the day it was saved. A CUSTOM filter restores the stored dates unchanged. Any
     * exception from parsing or view lookup goes to MISACommon.handleException.
     */
    private fun checkCacheSetting() {
        try {
            //get startDate - endDate and time filter from cache
            if (!AppPreferences.getString(SETTING_CACHE_DEPARTMENT_REPORT).isNullOrEmpty()
            ) {
                val entity = AppPreferences.getString(SETTING_CACHE_DEPARTMENT_REPORT)?.let {
                    MISACommon.convertJsonToObject(it, SettingCacheDepartmentEntity::class.java)
                }
                // A null entity also takes this branch, since null differs from CUSTOM; the filter
                // then falls back to LAST_7_DAYS.
                if (entity?.timeFilter != EnumTimeFilter.CUSTOM) {
                    //get startDate and endDate from timeFilter
                    mEnumTimeFilter = entity?.timeFilter ?: EnumTimeFilter.LAST_7_DAYS
                    requireView().findViewById<TextView>(R.id.tvTimeSelected).text =
                        entity?.timeFilter?.title?.let { getText(it) }
                    entity?.timeFilter?.let { setTextOptionSelected(it) }
                } else {
                    mEnumTimeFilter = EnumTimeFilter.CUSTOM
                    requireView().findViewById<TextView>(R.id.tvTimeSelected).text =
                        getText(EnumTimeFilter.CUSTOM.title)
                    requireView().findViewById<TextView>(R.id.tvFromDate).text =
                        DateTimeUtil.convertDateToString(
                            dateTime = entity?.fromDate?.time,
                            toFormatType = "dd/MM/yyyy"
                        )

                    requireView().findViewById<TextView>(R.id.tvToDate).text =
                        DateTimeUtil.convertDateToString(
                            dateTime = entity?.toDate?.time,
                            toFormatType = "dd/MM/yyyy"
                        )
                    // Each custom date is copied into both startDateTime/endDateTime and
                    // mCurrentSelected, so the save action and the single-date dialogs see the
                    // same range.
                    entity?.fromDate?.let {
                        startDateTime = it
                        mCurrentSelected?.startDate = it
                    }

                    entity?.toDate?.let {
                        endDateTime = it
                        mCurrentSelected?.endDate = it
                    }
                }
                // status is the saved row position and projectStatus the saved status id; each is
                // restored only when present in the cache.
                entity?.status?.let {
                    mSelectedProjectStatus = it.toInt()
                }
                entity?.projectStatus?.let {
                    mProjectStatus = it.toInt()
                }
                // mAdapter already exists here because initView calls initDataOptionProjectStatus
                // before checkCacheSetting.
                mAdapter?.mSelected = mSelectedProjectStatus
            } else {
                // With no cache, the labels and both dates are filled from the last 7 days, and
                // mEnumTimeFilter keeps its LAST_7_DAYS default.
                requireView().findViewById<TextView>(R.id.tvTimeSelected).text =
                    getText(EnumTimeFilter.LAST_7_DAYS.title)
                // The callback receives the computed range; both dates are stored and shown in
                // dd/MM/yyyy.
                DateTimeUtil.getTimeFilterByEnum(
                    timeFilter = TimeFilterEnum.LAST_7_DAYS
                ) { fromDate: Calendar, toDate: Calendar ->
                    startDateTime = fromDate
                    endDateTime = toDate
                    requireView().findViewById<TextView>(R.id.tvFromDate).text =
                        DateTimeUtil.convertDateToString(
                            dateTime = fromDate.time,
                            toFormatType = "dd/MM/yyyy"
                        )
                    requireView().findViewById<TextView>(R.id.tvToDate).text =
                        DateTimeUtil.convertDateToString(
                            dateTime = toDate.time,
                            toFormatType = "dd/MM/yyyy"
                        )
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Adds three rows in a fixed order, All then Active then Stored, so positions 0, 1 and 2 map
     * to those states. The position saved as status relies on this order. Tapping a row stores
     * both its position and its status id.
     */
    private fun initDataOptionProjectStatus() {
        try {
            val projectStatus = EnumProjectStatus.PROJECT_STATE_ALL
            mListProjectStatus.add(
                ProjectStatusEntity(
                    idStatus = projectStatus.statusID,
                    titleStatus = getString(projectStatus.statusName)
                )
            )
            val projectStateActive = EnumProjectStatus.PROJECT_STATE_ACTIVE
            mListProjectStatus.add(
                ProjectStatusEntity(
                    idStatus = projectStateActive.statusID,
                    titleStatus = getString(projectStateActive.statusName)
                )
            )
            val projectStatusStored = EnumProjectStatus.PROJECT_STATE_STORED
            mListProjectStatus.add(
                ProjectStatusEntity(
                    idStatus = projectStatusStored.statusID,
                    titleStatus = getString(projectStatusStored.statusName)
                )
            )
            mAdapter = ProjectStatusAdapter(context = mActivity,
                mListProjectStatus,
                { position: Int, statusId: Int? ->
                    mSelectedProjectStatus = position
                    mProjectStatus = statusId
                })
            // The cache has not been read yet, so this is still the default 0. checkCacheSetting
            // sets the restored position afterwards.
            mAdapter?.mSelected = mSelectedProjectStatus
            requireView().findViewById<RecyclerView>(R.id.rcvProjectStatus).apply {
                layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
                adapter = mAdapter
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Wires the three tappable rows. Each tap first passes the tapped view to
     * MISACommon.disableView.
     */
    private fun initEvents() {
        try {
            requireView().findViewById<ConstraintLayout>(R.id.clOptionReport).setOnClickListener {
                MISACommon.disableView(it)
                // The sheet is given the current filter before it is shown. settingBottomsheet is
                // created by initSettingPopup after this method runs, but it is only read on tap,
                // so it exists by then.
                settingBottomsheet?.setEnumTimeFilter(mEnumTimeFilter)
                settingBottomsheet?.show(childFragmentManager,"")
            }
            requireView().findViewById<ConstraintLayout>(R.id.clFromDate).setOnClickListener {
                MISACommon.disableView(it)
                setFromDate()
            }
            requireView().findViewById<ConstraintLayout>(R.id.clToDate).setOnClickListener {
                MISACommon.disableView(it)
                setToDate()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds the sheet that lists time filters. A preset updates the label, closes the sheet and
     * recomputes the range. CUSTOM instead opens a range dialog and leaves the sheet open.
     */
    private fun initSettingPopup() {
        try {
            settingBottomsheet = DepartmentReportSettingBottomsheet(object :
                DepartmentReportSettingBottomsheet.IPopupCallback {
                override fun chooseFilter(enumTimeFilter: EnumTimeFilter) {
                    mEnumTimeFilter = enumTimeFilter
                    if (mEnumTimeFilter != EnumTimeFilter.CUSTOM) {
                        requireView().findViewById<TextView>(R.id.tvTimeSelected)
                            .setText(getText(mEnumTimeFilter.title))
                        settingBottomsheet?.dismiss()
                        setTextOptionSelected(mEnumTimeFilter)
                    } else {
                        // Both ends of the range dialog start at today, whatever range was chosen
                        // before. A null end returned by the dialog leaves the previous start or
                        // end in place, though setHeaderText still receives it.
                        DialogChooseFromAndEndDate()
                            .setFromDate(DateTime.now().toCalendar(Locale.getDefault()))
                            .setToDate(DateTime.now().toCalendar(Locale.getDefault()))
                            .setConsumer(
                                onCompleted = { fromDate: Calendar?, toDate: Calendar? ->
                                    setHeaderText(fromDate?.time, toDate?.time)
                                    if (fromDate != null){
                                        startDateTime = fromDate
                                        mCurrentSelected?.startDate = fromDate
                                    }
                                    if (toDate != null){
                                        endDateTime = toDate
                                        mCurrentSelected?.endDate = toDate
                                    }
                                }).show(parentFragmentManager)
                    }
                }
            }, true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows a blue save text on the toolbar's right and hides the right icon. The left action and
     * save both pop this fragment; the other overrides only call super.
     */
    private fun initToolbar() {
        try {
            requireView().findViewById<CustomToolbar>(R.id.tbSettingDepartment).setTitle(
                getString(
                    R.string.setting_filter_department_report
                )
            )
            requireView().findViewById<CustomToolbar>(R.id.tbSettingDepartment)
                .findViewById<AppCompatTextView>(R.id.tvRight).visibility = View.VISIBLE
            requireView().findViewById<CustomToolbar>(R.id.tbSettingDepartment)
                .setTextRight(getString(R.string.save))
            requireView().findViewById<CustomToolbar>(R.id.tbSettingDepartment)
                .findViewById<AppCompatTextView>(R.id.tvRight)
                .setTextColor(resources.getColor(R.color.textBlue))
            requireView().findViewById<CustomToolbar>(R.id.tbSettingDepartment)
                .findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.INVISIBLE
            requireView().findViewById<CustomToolbar>(R.id.tbSettingDepartment)
                .setOnClickListener(object : CustomToolbar.OnClickListener {
                    override fun actionClickLeft() {
                        super.actionClickLeft()
                        mActivity.mNavigator.popFragment()
                    }

                    override fun actionClickLeftSecond() {
                        super.actionClickLeftSecond()
                    }

                    override fun actionClickRight() {
                        super.actionClickRight()
                    }

                    override fun actionClickRightSecond() {
                        super.actionClickRightSecond()
                    }


                    override fun actionClickChooseOption() {
                        super.actionClickChooseOption()
                    }

                    override fun actionClickCircle() {
                        super.actionClickCircle()
                    }

                    // Save: pops the fragment, then reports the choice to mConsumer and writes it
                    // to the cache.
                    override fun actionClickTextRight() {
                        super.actionClickTextRight()
                        mActivity.mNavigator.popFragment()
                        // The status id is stored for every filter, while the dates depend on the
                        // branch below.
                        mSettingCache?.projectStatus = mProjectStatus
                        // Only CUSTOM passes and stores explicit dates. For presets the consumer
                        // gets null dates and must derive the range from the filter. The fresh
                        // mSettingCache then holds no dates set on this screen, which fits
                        // checkCacheSetting recomputing preset ranges on the next visit.
                        if (mEnumTimeFilter == EnumTimeFilter.CUSTOM) {
                            mConsumer?.invoke(
                                mEnumTimeFilter,
                                startDateTime,
                                endDateTime,
                                mProjectStatus
                            )
                            mSettingCache?.timeFilter = mEnumTimeFilter
                            mSettingCache?.fromDate = startDateTime
                            mSettingCache?.toDate = endDateTime
                        } else {
                            mConsumer?.invoke(mEnumTimeFilter, null, null, mProjectStatus)
                            mSettingCache?.timeFilter = mEnumTimeFilter
                        }
                        mSettingCache?.status = mSelectedProjectStatus
                        // Serialized JSON replaces any earlier cached value under the same key.
                        AppPreferences.setString(SETTING_CACHE_DEPARTMENT_REPORT,
                            mSettingCache?.let { MISACommon.convertObjectToJsonString(it) })
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Opens a single-date picker for the start date, seeded with the current start and bounded by
     * the current end. Choosing a date updates the label and startDateTime, and switches the
     * filter to CUSTOM.
     */
    private fun setFromDate() {
        try {
            val mDialogTaskAssignedToMeFilterTypeChooseDate = DialogChooseSingleDate()
                .setCurrentDate(mCurrentSelected?.startDate)
                .setTitle(
                    title = getString(R.string.from_date)
                ).setConsumer(
                    consumer = { date ->
                        requireView().findViewById<TextView>(R.id.tvFromDate)
                            .text = DateTimeUtil.convertServerTime(date.time, "dd/MM/yyyy")
                        startDateTime = date
                        mCurrentSelected?.startDate = date
                        requireView().findViewById<TextView>(R.id.tvTimeSelected)
                            .setText(getText(EnumTimeFilter.CUSTOM.title))
                        mEnumTimeFilter = EnumTimeFilter.CUSTOM
                    }
                )
            // The current end date is passed as the upper bound for the start pick.
            mDialogTaskAssignedToMeFilterTypeChooseDate.setDateEnd(mCurrentSelected?.endDate)
            mDialogTaskAssignedToMeFilterTypeChooseDate.setSelectDateProject(true)
            mDialogTaskAssignedToMeFilterTypeChooseDate.show(getParentFragmentManager())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }


    }

    /**
     * Shows the current filter title and both dates in dd/MM/yyyy. It is called from the custom
     * range dialog, where mEnumTimeFilter is already CUSTOM.
     */
    internal fun setHeaderText(fromDate: Date?, toDate: Date?) {
        try {
            requireView().findViewById<TextView>(R.id.tvTimeSelected)
                .setText(getText(mEnumTimeFilter.title))
            requireView().findViewById<TextView>(R.id.tvFromDate).setText(
                DateTimeUtil.convertDateToString(
                    dateTime = fromDate,
                    toFormatType = "dd/MM/yyyy"
                )
            )
            requireView().findViewById<TextView>(R.id.tvToDate).setText(
                DateTimeUtil.convertDateToString(
                    dateTime = toDate,
                    toFormatType = "dd/MM/yyyy"
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Maps each EnumTimeFilter preset to the matching TimeFilterEnum to get its range. It then
     * copies that range into mCurrentSelected and shows both dates. The lines after the when read
     * startDateTime immediately, so they depend on getTimeFilterByEnum running its callback before
     * it returns.
     */
    private fun setTextOptionSelected(title: EnumTimeFilter) {
        try {

            when (title) {
                EnumTimeFilter.LAST_7_DAYS -> {
                    DateTimeUtil.getTimeFilterByEnum(
                        timeFilter = TimeFilterEnum.LAST_7_DAYS
                    ) { fromDate: Calendar, toDate: Calendar ->
                        startDateTime = fromDate
                        endDateTime = toDate
                    }

                }

                EnumTimeFilter.LAST_30_DAYS -> {
                    DateTimeUtil.getTimeFilterByEnum(
                        timeFilter = TimeFilterEnum.LAST_30_DAYS
                    ) { fromDate: Calendar, toDate: Calendar ->
                        startDateTime = fromDate
                        endDateTime = toDate
                    }

                }

                EnumTimeFilter.THIS_WEEK -> {
                    DateTimeUtil.getTimeFilterByEnum(
                        timeFilter = TimeFilterEnum.THIS_WEEK
                    ) { fromDate: Calendar, toDate: Calendar ->
                        startDateTime = fromDate
                        endDateTime = toDate
                    }
                }

                EnumTimeFilter.LAST_WEEK -> {
                    DateTimeUtil.getTimeFilterByEnum(
                        timeFilter = TimeFilterEnum.LAST_WEEK
                    ) { fromDate: Calendar, toDate: Calendar ->
                        startDateTime = fromDate
                        endDateTime = toDate
                    }
                }

                EnumTimeFilter.LAST_MONTH -> {
                    DateTimeUtil.getTimeFilterByEnum(
                        timeFilter = TimeFilterEnum.LAST_MONTH
                    ) { fromDate: Calendar, toDate: Calendar ->
                        startDateTime = fromDate
                        endDateTime = toDate
                    }
                }

                EnumTimeFilter.THIS_MONTH -> {
                    DateTimeUtil.getTimeFilterByEnum(
                        timeFilter = TimeFilterEnum.THIS_MONTH
                    ) { fromDate: Calendar, toDate: Calendar ->
                        startDateTime = fromDate
                        endDateTime = toDate
                    }
                }

                EnumTimeFilter.THIS_YEAR -> {
                    DateTimeUtil.getTimeFilterByEnum(
                        timeFilter = TimeFilterEnum.THIS_YEAR
                    ) { fromDate: Calendar, toDate: Calendar ->
                        startDateTime = fromDate
                        endDateTime = toDate
                    }
                }
                else -> {
                    DateTimeUtil.getTimeFilterByEnum(
                        timeFilter = TimeFilterEnum.LAST_7_DAYS
                    ) { fromDate: Calendar, toDate: Calendar ->
                        startDateTime = fromDate
                        endDateTime = toDate
                    }
                }
            }
            mCurrentSelected?.startDate = startDateTime
            mCurrentSelected?.endDate = endDateTime
            requireView().findViewById<TextView>(R.id.tvFromDate).text =
                DateTimeUtil.convertDateToString(
                    dateTime = startDateTime.time,
                    toFormatType = "dd/MM/yyyy"
                )
            requireView().findViewById<TextView>(R.id.tvToDate)
                .setText(
                    DateTimeUtil.convertDateToString(
                        dateTime = endDateTime.time,
                        toFormatType = "dd/MM/yyyy"
                    )
                )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    /**
     * Mirror of setFromDate for the end date: seeded with the current end, bounded below by the
     * current start, and switches the filter to CUSTOM.
     */
    private fun setToDate() {
        try {
            val mDialogTaskAssignedToMeFilterTypeChooseDate = DialogChooseSingleDate()
                .setCurrentDate(mCurrentSelected?.endDate)
                .setTitle(
                    title = getString(R.string.to_date)
                ).setConsumer(
                    consumer = { date ->
                        requireView().findViewById<TextView>(R.id.tvToDate)
                            .text = DateTimeUtil.convertServerTime(date.time, "dd/MM/yyyy")
                        endDateTime = date
                        mCurrentSelected?.endDate = date
                        requireView().findViewById<TextView>(R.id.tvTimeSelected)
                            .setText(getText(EnumTimeFilter.CUSTOM.title))
                        mEnumTimeFilter = EnumTimeFilter.CUSTOM
                    }
                )
            // The current start date is passed as the lower bound for the end pick.
            mDialogTaskAssignedToMeFilterTypeChooseDate.setDateStart(mCurrentSelected?.startDate)
            mDialogTaskAssignedToMeFilterTypeChooseDate.setSelectDateProject(true)
            mDialogTaskAssignedToMeFilterTypeChooseDate.show(getParentFragmentManager())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Order matters here. The status adapter must exist before checkCacheSetting restores its
     * selection. mCurrentSelected must exist before the cache is read so that restored dates are
     * copied into it.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            mSettingCache = SettingCacheDepartmentEntity()
            initToolbar()
            if (!isShowStatusProject){
                requireView().findViewById<LinearLayout>(R.id.lnStatusProject).gone()
            }
            initDataOptionProjectStatus()
            initEvents()
            initSettingPopup()
            // The click handlers and popup callbacks created above only read mCurrentSelected when
            // they run, after this assignment.
            mCurrentSelected = RangeDateTimeEntity()
            checkCacheSetting()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Each call builds a new presenter with its own CompositeDisposable.
     */
    override fun getPresenter(): ISettingReportDepartment.ISettingReportDepartmentPresenter {
        return SettingReportDepartmentPresenter(this,CompositeDisposable())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting_report_department
    }

    companion object {
        /**
         * Same key is used both for reading the cache in checkCacheSetting and for writing it on
         * save.
         */
        const val SETTING_CACHE_DEPARTMENT_REPORT = "SETTING_CACHE_DEPARTMENT_REPORT"

        /**
         * Assigns the flag and consumer directly on the new instance; both are read later, in
         * initView and on save.
         */
        fun newInstance(
            isShowStatusProject: Boolean = true,
            consumer: Function4<EnumTimeFilter, Calendar?, Calendar?, Int?, Unit>
        ): SettingReportDepartmentFragment {
            val fragment = SettingReportDepartmentFragment()
            fragment.isShowStatusProject = isShowStatusProject
            fragment.mConsumer = consumer
            return fragment
        }
    }
}
