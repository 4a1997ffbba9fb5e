/*
 * Edits the settings for the employee task summary report: a time range, a set of chosen projects,
 * and department selections that each toggle stores in preferences. initView reads the cached
 * filter as JSON from preferences, turns it into startDateTime/endDateTime, wires the views and
 * lists, and asks the presenter for every project. getAllProjectSuccess stores the department →
 * project tree in mListDataDefault, marks cached project IDs as selected and flattens the tree
 * into mListData, which the search box also rebuilds. Project picks come back through onEvent.
 * onDestroyView writes the state back into the cache, saves it and posts it on EventBus for
 * listeners.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee

import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import org.joda.time.DateTime
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.ProjectListEvent
import vn.com.cyretro.tms.entity.enums.EnumSettingOption
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.reportemployee.CacheFilterReportEmployee
import vn.com.cyretro.tms.entity.overview.reportemployee.SettingSumTaskEmployeeEvent
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.department.dialog.DepartmentReportSettingBottomsheet
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate
import vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting.SelectProjectSettingFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.adapter.ItemProjectSettingDelegate
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.adapter.SettingByDepartmentAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale

class SettingSumTaskEmployeeFragment : BaseFragment<SettingSumTaskEmployeePresenter>(),
    ISettingSumTaskEmployeeContact.ISettingSumTaskEmployeeView {
    var mTittleSettingOption: String? = null
    /**
     * Set by processTime from initView before anything reads it; with no cache the filter falls
     * back to LAST_7_DAYS, so both dates are always assigned before setHeaderText runs.
     */
    lateinit var startDateTime: Calendar
    lateinit var userInfo: User
    lateinit var endDateTime: Calendar
    private var mSettingByDepartmentAdapter: SettingByDepartmentAdapter? = null
    /**
     * Time option the screen shows; starts at LAST_7_DAYS, is replaced by the cached value, and
     * becomes CUSTOM whenever a single date is picked by hand.
     */
    var mEnumTimeFilter = EnumTimeFilter.LAST_7_DAYS
    private var settingBottomSheet: DepartmentReportSettingBottomsheet? = null
    /**
     * TimeFilterEnum counterpart of the cached filter, which processTime passes to DateTimeUtil to
     * get the date range.
     */
    private var filterReportEmployee = TimeFilterEnum.LAST_7_DAYS
    /**
     * Decoded from the CACHE_FILTER_REPORT_EMPLOYEE_1 preference; null when nothing is stored, in
     * which case every `?.` write to it is skipped.
     */
    private var cacheFilterReport: CacheFilterReportEmployee? = null
    private var mCurrentSelected: RangeDateTimeEntity? = null
    /**
     * Non-null departments behind the by-department list; their selection is persisted separately
     * as the CACHE_LIST_DEPARTMENT_ID_STRING preference.
     */
    private var mListDepartment: ArrayList<DataDepartmentEntity>? = arrayListOf()
    /**
     * Projects the user has chosen, shown in rvData and handed to SelectProjectSettingFragment;
     * onEvent replaces the whole list.
     */
    private var mListProject = arrayListOf<Project>()
    /**
     * Master department → listProject tree from the presenter; selection flags are kept here and
     * mListData is always rebuilt from it.
     */
    private var mListDataDefault: ArrayList<DataDepartmentEntity?>? = arrayListOf()
    /**
     * True when no project in mListDataDefault has isSelected == false; recomputed by
     * setCheckedAllTask and read by the select-all toggle.
     */
    private var mIsSelectedALlProject = false
    /**
     * IDs of the chosen projects, saved as listProjectID and used to pre-mark matching projects as
     * selected once the tree loads.
     */
    private var mListProjectIDCache = arrayListOf<Int>()
    val adapterProject = MultiTypeAdapter()
    private var adapter: MultiTypeAdapter? = null

    /**
     * Flat rows for rcvSetting: each department header is followed by its projects. Rows are new
     * objects copied from mListDataDefault, so flags changed on them do not reach the master tree
     * unless both are updated, as the select-all handler does.
     */
    var mListData = arrayListOf<Any>()

    /**
     * Switches the header to project mode and rebuilds the rows; called by getAllProjectSuccess
     * after the tree is stored.
     */
    private fun getCacheLastSetting() {
        try {
            mTittleSettingOption = getString(EnumSettingOption.SETTING_BY_PROJECT.titleSetting)
            requireView().findViewById<TextView>(R.id.tvSelectedBy).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llReportSearch).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSelectedBy).text =
                getString(R.string.choose_project)
            processViewData()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Starts the load; the result arrives in getAllProjectSuccess.
     */
    private fun getData() {
        try {
            mPresenter.getAllProject()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Filled by the select-all toggle with every project ID, or cleared when everything is
     * deselected.
     */
    private var mListProjectIDSetting: ArrayList<Int>? = arrayListOf()

    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivSettingCancel).onClick {
                mActivity.onBackPressed()
            }
            // Seeds the bottom sheet with the current filter before showing it; the sheet is built
            // in initSettingPopup, so it is null until then and the click does nothing.
            requireView().findViewById<ConstraintLayout>(R.id.clOptionReport).onClick {
                settingBottomSheet?.setEnumTimeFilter(mEnumTimeFilter)
                settingBottomSheet?.show(childFragmentManager, "")
            }

            requireView().findViewById<ConstraintLayout>(R.id.clFromDate).onClick {
                setFromDate()
            }

            requireView().findViewById<ConstraintLayout>(R.id.clToDate).onClick {
                setToDate()
            }

            // Flips based on the state before the click. Example: 3 projects, all selected →
            // mIsSelectedALlProject is true → every flag in the tree is cleared and the ID list is
            // emptied; setCheckedAllTask then finds unselected projects and switches the icon to
            // unchecked.
            requireView().findViewById<LinearLayout>(R.id.llSelectAll).onClick {
                if (mIsSelectedALlProject) {
                    mListProjectIDSetting?.clear()
                    mListDataDefault?.forEach { i ->
                        i?.listProject?.forEach {
                            it?.isSelected = false
                        }
                    }
                } else {
                    mListProjectIDSetting?.clear()
                    mListDataDefault?.forEach { i ->
                        i?.listProject?.forEach {
                            it?.isSelected = true
                            it?.projectID?.let { projectId ->
                                mListProjectIDSetting?.add(projectId)
                            }
                        }
                    }
                }

                // The flat rows are separate copies, so they need the same flip. Both loops read
                // the old mIsSelectedALlProject, so they must run before setCheckedAllTask
                // recomputes it.
                adapter?.items?.forEach {
                    if (it is Project) {
                        it.isSelected = !mIsSelectedALlProject
                    }
                }
                adapter?.items?.forEach {
                    if (it is DataDepartmentEntity) {
                        it.isSelected = !mIsSelectedALlProject
                    }
                }
                adapter?.notifyDataSetChanged()
                setCheckedAllTask()

            }
            requireView().findViewById<AppCompatImageView>(R.id.ivClearTextSearch)
                .setOnClickListener {
                    MISACommon.disableView(it)
                    // Clearing the text fires the watcher below, which restores the full
                    // unfiltered list.
                    requireView().findViewById<AppCompatEditText>(R.id.etReportSearch).setText("")
                }
            requireView().findViewById<AppCompatEditText>(R.id.etReportSearch)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        // Each edit schedules its own rebuild 200 ms later and none are cancelled,
                        // so fast typing runs several rebuilds in turn.
                        Handler().postDelayed({
                            // The fragment's view may be gone by the time the delayed block runs;
                            // requireView would throw then.
                            if (view == null) return@postDelayed
                            mListData.clear()
                            // Empty query shows the whole tree with department checkboxes and the
                            // select-all row.
                            if (editable.isNullOrEmpty()) {
                                requireView().findViewById<AppCompatImageView>(R.id.ivClearTextSearch).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility =
                                    View.VISIBLE
                                mListDataDefault?.forEach { item ->
                                    mListData.add(
                                        DataDepartmentEntity(
                                            departmentName = item?.departmentName,
                                            departmentID = item?.departmentID,
                                            isSelected = item?.isSelected ?: false
                                        ).apply { showCheckbox = true }
                                    )
                                    item?.listProject?.forEach {
                                        mListData.add(
                                            Project(
                                                projectID = it?.projectID,
                                                isSelected = it?.isSelected,
                                                projectName = it?.projectName,
                                                departmentID = it?.departmentID,
                                                icon = it?.icon,
                                                iconColor = it?.iconColor
                                            )
                                        )
                                    }
                                }
                            } else {
                                requireView().findViewById<AppCompatImageView>(R.id.ivClearTextSearch).visibility =
                                    View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility =
                                    View.GONE
                                // Case-insensitive substring match on project names, lowercased
                                // with Locale.ROOT so the result does not depend on the device
                                // locale; e.g. "web" matches "Web App".
                                val listSearchItems = arrayListOf<Project>()
                                mListDataDefault?.forEach { dataDepartmentEntity ->
                                    dataDepartmentEntity?.listProject?.forEach { project ->
                                        if (project != null && project.projectName?.lowercase(Locale.ROOT)?.contains(
                                                editable.toString().lowercase(Locale.ROOT)
                                            ) == true
                                        ) {
                                            listSearchItems.add(project)
                                        }
                                    }
                                }
                                // Groups matches by departmentID, with null counted as 0. HashSet
                                // order is not defined, so departments may appear in a different
                                // order than in the full list.
                                val listDepartment = HashSet<Int>()
                                listSearchItems.forEach {
                                    listDepartment.add(it.departmentID ?: 0)
                                }
                                val listSearchResult = arrayListOf<DataDepartmentEntity>()
                                listDepartment.forEach {

                                    // The header name comes from the first matching project's
                                    // departmentName, and the group holds only the projects that
                                    // matched.
                                    listSearchResult.add(
                                        DataDepartmentEntity(
                                            departmentName = listSearchItems.find { project -> (project.departmentID ?: 0) == it }?.departmentName,
                                            data = listSearchItems.filter { project -> (project.departmentID ?: 0) == it },
                                        )
                                    )
                                }
                                // Search results show headers without checkboxes, and the
                                // select-all row is hidden while a query is active.
                                listSearchResult.forEach {
                                    mListData.add(
                                        DataDepartmentEntity(
                                            departmentName = it.departmentName,
                                            departmentID = it.departmentID,
                                            isSelected = it.isSelected ?: false
                                        ).apply { showCheckbox = false })
                                    it.listProject?.forEach { dataChild ->
                                        mListData.add(
                                            Project(
                                                projectID = dataChild?.projectID,
                                                isSelected = dataChild?.isSelected,
                                                projectName = dataChild?.projectName,
                                                departmentID = dataChild?.departmentID,
                                                icon = dataChild?.icon,
                                                iconColor = dataChild?.iconColor
                                            )
                                        )
                                    }
                                }
                            }
                            adapter?.notifyDataSetChanged()
                        }, 200)

                    }

                    override fun beforeTextChanged(
                        sequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        sequence: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                })

            // Opens the project picker in its own activity, passing the current mListProject;
            // onEvent replaces the list when a ProjectListEvent arrives.
            requireView().findViewById<AppCompatImageView>(R.id.ivSettingProject).onClick {
                AloneFragmentActivity.with(requireContext())
                    .parameters(
                        SelectProjectSettingFragment.newBundle(
                            mListProject
                        )
                    )
                    .start(SelectProjectSettingFragment::class.java)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun initRcv() {
        try {
            adapter = MultiTypeAdapter()
            // The adapter holds the same mListData instance, so clearing and refilling mListData
            // followed by notifyDataSetChanged is enough to refresh it.
            adapter?.items = mListData
            requireView().findViewById<RecyclerView>(R.id.rcvSetting).layoutManager =
                LinearLayoutManager(
                    mActivity,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            requireView().findViewById<RecyclerView>(R.id.rcvSetting).adapter = adapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun initRcvProjectSelect() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =
                LinearLayoutManager(context)
            // adapterProject starts with the current mListProject; onEvent has to reassign items
            // because it replaces the list object. The empty-state text is shown instead of the
            // list when there are no projects.
            adapterProject.register(ItemProjectSettingDelegate())
            adapterProject.items = mListProject
            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapterProject
            if (mListProject.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvData).visibility = View.VISIBLE
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The consumer copies the toggled department's flag into mListDepartment by matching
     * departmentID, then saves every selected ID.
     */
    private fun initRcvSettingByDepartment() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).layoutManager =
                LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            mSettingByDepartmentAdapter =
                SettingByDepartmentAdapter(
                    mActivity,
                    mListDepartment ?: arrayListOf(),
                    consumer = {
                        mListDepartment?.forEach { department ->
                            if (department.departmentID == it?.departmentID) {
                                department.isSelected = it?.isSelected ?: false
                            }
                        }
                        // Selected department IDs joined by ";", or "none" when nothing is selected
                        val cacheListDepartmentIDString = StringBuilder("")
                        mListDepartment?.filter { department ->
                            department.isSelected == true
                        }.let { list ->
                            if (list.isNullOrEmpty()) {
                                // "none" marks an explicit empty selection; getAllProjectSuccess
                                // treats a missing or empty value as "select all" instead.
                                cacheListDepartmentIDString.append("none")
                            } else {
                                list.forEachIndexed { index, dataDepartmentEntity ->
                                    cacheListDepartmentIDString.append(dataDepartmentEntity.departmentID)
                                    // Appends a separator after every ID except the last by
                                    // comparing the index with the size of the selected list.
                                    // Example: departments 4 and 9 selected → "4;9".
                                    if (mListDepartment?.filter { department ->
                                            department.isSelected == true
                                        }?.let { list ->
                                            list.size - 1 == index
                                        } == true) {
                                    } else {
                                        cacheListDepartmentIDString.append(";")
                                    }
                                }
                            }
                        }
                        AppPreferences.setString(
                            "CACHE_LIST_DEPARTMENT_ID_STRING",
                            cacheListDepartmentIDString.toString()
                        )
                    })
            requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).adapter =
                mSettingByDepartmentAdapter
            mSettingByDepartmentAdapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Non-custom choices update the label, close the sheet and compute the range through
     * setTextOptionSelected. CUSTOM opens a range dialog that starts at today for both ends; its
     * consumer stores both dates, fills the header and closes the sheet.
     */
    private fun initSettingPopup() {
        try {
            settingBottomSheet = DepartmentReportSettingBottomsheet(object :
                DepartmentReportSettingBottomsheet.IPopupCallback {
                override fun chooseFilter(enumTimeFilter: EnumTimeFilter) {
                    mEnumTimeFilter = enumTimeFilter
                    // Written into the cache so processTime reads the new value. If the cache is
                    // null, processTime reuses the previous filterReportEmployee, but
                    // setTextOptionSelected then computes the range from the chosen value.
                    cacheFilterReport?.mEnumTimeFilter = mEnumTimeFilter
                    processTime()
                    if (enumTimeFilter != EnumTimeFilter.CUSTOM) {
                        requireView().findViewById<TextView>(R.id.tvTimeSelected).text =
                            getText(
                                mEnumTimeFilter.title
                            )
                        settingBottomSheet?.dismiss()
                        setTextOptionSelected(mEnumTimeFilter)
                    } else {
                        DialogChooseFromAndEndDate()
                            .setFromDate(DateTime.now().toCalendar(Locale.getDefault()))
                            .setToDate(DateTime.now().toCalendar(Locale.getDefault()))
                            .setConsumer { fromDate: Calendar, toDate: Calendar ->
                                startDateTime = fromDate
                                endDateTime = toDate
                                setHeaderText(fromDate.time, toDate.time)
                                settingBottomSheet?.dismiss()
                            }.show(parentFragmentManager)
                    }
                }
            }, true)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Maps six EnumTimeFilter values to TimeFilterEnum; any other value leaves
     * filterReportEmployee unchanged. CUSTOM takes the cached dates, using the current time where
     * one is missing; every other value gets its range from DateTimeUtil.
     */
    private fun processTime() {
        try {
            when (cacheFilterReport?.mEnumTimeFilter) {
                EnumTimeFilter.LAST_7_DAYS -> filterReportEmployee = TimeFilterEnum.LAST_7_DAYS
                EnumTimeFilter.LAST_30_DAYS -> filterReportEmployee = TimeFilterEnum.LAST_30_DAYS
                EnumTimeFilter.THIS_WEEK -> filterReportEmployee = TimeFilterEnum.THIS_WEEK
                EnumTimeFilter.THIS_MONTH -> filterReportEmployee = TimeFilterEnum.THIS_MONTH
                EnumTimeFilter.THIS_YEAR -> filterReportEmployee = TimeFilterEnum.THIS_YEAR
                EnumTimeFilter.CUSTOM -> filterReportEmployee = TimeFilterEnum.CUSTOM
                else -> {
                }
            }
            if (cacheFilterReport?.mEnumTimeFilter == EnumTimeFilter.CUSTOM) {
                startDateTime = cacheFilterReport?.startDate ?: Calendar.getInstance()
                endDateTime = cacheFilterReport?.endDate ?: Calendar.getInstance()
            } else {
                DateTimeUtil.getTimeFilterByEnum(filterReportEmployee) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Switches to project mode, marks cached IDs as selected and derives each department's flag,
     * then rebuilds the flat rows and the select-all icon.
     */
    private fun processViewData() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvSetting).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvSelectedBy).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llReportSearch).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSelectedBy).text =
                getString(R.string.choose_project)
            mListData.clear()
            mListProjectIDCache.forEach { idCache ->
                mListDataDefault?.forEach {
                    val item = it?.listProject?.find { project -> project?.projectID == idCache }
                    item?.isSelected = true
                }
            }

            // A department is selected only when none of its projects has isSelected == false, so
            // a null flag counts as selected and a department with an empty or null list becomes
            // selected.
            mListDataDefault?.forEach { dataDepartmentEntity ->
                val hasNotSelected =
                    dataDepartmentEntity?.listProject?.find { project -> project?.isSelected == false }
                if (hasNotSelected != null) {
                    dataDepartmentEntity?.isSelected = false
                } else {
                    dataDepartmentEntity?.isSelected = true
                }
            }

            mListDataDefault?.forEach {
                mListData.add(
                    DataDepartmentEntity(
                        departmentName = it?.departmentName,
                        departmentID = it?.departmentID,
                        isSelected = it?.isSelected ?: false
                    ).apply { showCheckbox = true }
                )
                it?.listProject?.forEach { item ->
                    mListData.add(
                        Project(
                            projectID = item?.projectID,
                            isSelected = item?.isSelected,
                            projectName = item?.projectName,
                            departmentID = item?.departmentID,
                            icon = item?.icon,
                            iconColor = item?.iconColor
                        )
                    )
                }
            }
            setCheckedAllTask()
            adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Shows the checked icon only when no project anywhere is explicitly unselected; an empty tree
     * counts as all selected.
     */
    private fun setCheckedAllTask() {
        try {
            val hasNotSelected = mListDataDefault?.any { dataDepartmentEntity ->
                dataDepartmentEntity?.listProject?.any { it?.isSelected == false }
                    ?: false
            } ?: false
            mIsSelectedALlProject = !hasNotSelected
            requireView().findViewById<AppCompatImageView>(R.id.ivCheckAll)
                .setImageResource(
                    if (hasNotSelected) {
                        R.drawable.ic_checklist_uncheck
                    } else {
                        R.drawable.ic_checklist_checked_v2
                    }
                )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Single-date picker for the start, limited by the current end date. The picked date also
     * switches the option label to CUSTOM.
     */
    private fun setFromDate() {
        try {
            DialogChooseSingleDate().setCurrentDate(startDateTime)
                .setTitle(getString(R.string.from_date))
                .setConsumer { calendar: Calendar ->
                    requireView().findViewById<TextView>(R.id.tvFromDate).text =
                        DateTimeUtil.convertServerTime(calendar.time, "dd/MM/yyyy")
                    startDateTime = calendar
                    mCurrentSelected?.startDate = calendar
                    requireView().findViewById<TextView>(R.id.tvTimeSelected).text =
                        getText(
                            EnumTimeFilter.CUSTOM.title
                        )
                    // With CUSTOM stored, onDestroyView saves these dates and processTime reads
                    // them back on the next open.
                    mEnumTimeFilter = EnumTimeFilter.CUSTOM
                }.apply {
                    dateEnd = endDateTime
                    isSelectDateProject = true
                }.show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Shows the current option label and both dates as dd/MM/yyyy; the bottom sheet's custom-range
     * consumer uses it.
     */
    internal fun setHeaderText(fromDate: Date?, toDate: Date?) {
        try {
            requireView().findViewById<TextView>(R.id.tvTimeSelected).text =
                getText(mEnumTimeFilter.title)
            requireView().findViewById<TextView>(R.id.tvFromDate).text =
                DateTimeUtil.convertDateToString(fromDate, "dd/MM/yyyy")
            requireView().findViewById<TextView>(R.id.tvToDate).text =
                DateTimeUtil.convertDateToString(toDate, "dd/MM/yyyy")
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Covers ten named options with DateTimeUtil ranges; anything else, CUSTOM included, gets the
     * last-7-days range. The resulting dates are then shown in the from/to labels.
     */
    private fun setTextOptionSelected(title: EnumTimeFilter) {
        try {
            when (title) {
                EnumTimeFilter.LAST_7_DAYS -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.LAST_7_DAYS
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.LAST_30_DAYS -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.LAST_30_DAYS
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.THIS_WEEK -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.THIS_WEEK
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.THIS_MONTH -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.THIS_MONTH
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.THIS_YEAR -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.THIS_YEAR
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.LAST_WEEK -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.LAST_WEEK
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.LAST_MONTH -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.LAST_MONTH
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.THIS_QUARTER -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.THIS_QUARTER
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.LAST_QUARTER -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.LAST_QUARTER
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                EnumTimeFilter.LAST_YEAR -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.LAST_YEAR
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
                else -> DateTimeUtil.getTimeFilterByEnum(
                    TimeFilterEnum.LAST_7_DAYS
                ) { fromDate, toDate ->
                    startDateTime = fromDate
                    endDateTime = toDate
                }
            }
            mCurrentSelected?.startDate = startDateTime
            mCurrentSelected?.endDate = endDateTime
            requireView().findViewById<TextView>(R.id.tvFromDate).text =
                DateTimeUtil.convertDateToString(startDateTime.time, "dd/MM/yyyy")
            requireView().findViewById<TextView>(R.id.tvToDate).text =
                DateTimeUtil.convertDateToString(endDateTime.time, "dd/MM/yyyy")
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Mirror of setFromDate for the end date, limited by the current start date.
     */
    private fun setToDate() {
        try {
            DialogChooseSingleDate().setCurrentDate(endDateTime)
                .setTitle(getString(R.string.to_date))
                .setConsumer { calendar: Calendar ->
                    requireView().findViewById<TextView>(R.id.tvToDate).text =
                        DateTimeUtil.convertServerTime(calendar.time, "dd/MM/yyyy")
                    endDateTime = calendar
                    mCurrentSelected?.endDate = calendar
                    requireView().findViewById<TextView>(R.id.tvTimeSelected).text =
                        getText(
                            EnumTimeFilter.CUSTOM.title
                        )
                    mEnumTimeFilter = EnumTimeFilter.CUSTOM
                }.apply {
                    dateStart = startDateTime
                    isSelectDateProject = true
                }.show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Called by the presenter with the department tree. The same department objects go into both
     * mListDataDefault and mListDepartment, so the department flag changes below also change the
     * entries in mListDataDefault.
     */
    override fun getAllProjectSuccess(listData: ArrayList<DataDepartmentEntity>) {
        try {
            mListDataDefault?.clear()
            mListDataDefault?.addAll(listData)
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflSettingOption).visibility =
                View.GONE
            getCacheLastSetting()

            mListData.clear()

            // Marks each cached project ID as selected in whichever department holds it; IDs not
            // found are ignored.
            mListProjectIDCache.forEach { idCache ->
                mListDataDefault?.forEach {
                    val item = it?.listProject?.find { project -> project?.projectID == idCache }
                    item?.isSelected = true
                }
            }

            // A department is marked selected only when none of its projects is explicitly
            // unselected.
            mListDataDefault?.forEach { dataDepartmentEntity ->
                val hasNotSelected =
                    dataDepartmentEntity?.listProject?.find { project -> project?.isSelected == false }
                if (hasNotSelected != null) {
                    dataDepartmentEntity?.isSelected = false
                } else {
                    dataDepartmentEntity?.isSelected = true
                }
            }

            mListDataDefault?.forEach { department ->
                mListData.add(
                    DataDepartmentEntity(
                        departmentName = department?.departmentName,
                        departmentID = department?.departmentID,
                        isSelected = department?.isSelected ?: false
                    ).apply { showCheckbox = true }
                )
                department?.listProject?.forEach { project ->
                    mListData.add(
                        Project(
                            projectID = project?.projectID,
                            isSelected = project?.isSelected,
                            projectName = project?.projectName,
                            departmentID = project?.departmentID,
                            icon = project?.icon,
                            iconColor = project?.iconColor
                        )
                    )
                }
            }
            setCheckedAllTask()
            mListDepartment?.clear()
            listData.forEach {
                it?.let { department -> mListDepartment?.add(department) }
            }
            adapter?.notifyDataSetChanged()

            // Clears every department, then restores them from the preference: a missing or empty
            // value selects all, "none" selects none, and otherwise the value is split on ";" and
            // matched against departmentID.toString(). Example: "4;9" selects departments 4 and 9;
            // unknown IDs are skipped.
            mListDepartment?.forEach {
                it.isSelected = false
            }
            if (AppPreferences.getString("CACHE_LIST_DEPARTMENT_ID_STRING")
                    .isNullOrEmpty()
            ) {
                mListDepartment?.forEach {
                    it.isSelected = true
                }
            } else {
                if (AppPreferences.getString("CACHE_LIST_DEPARTMENT_ID_STRING") == "none") {
                    mListDepartment?.forEach {
                        it.isSelected = false
                    }
                } else {
                    val listId =
                        AppPreferences.getString("CACHE_LIST_DEPARTMENT_ID_STRING")?.split(";")
                    listId?.forEach { id ->
                        mListDepartment?.find {
                            it.departmentID.toString() == id
                        }?.let { it ->
                            it.isSelected = true
                        }
                    }
                }
            }
            // Points the department adapter at the refreshed list before redrawing it.
            mSettingByDepartmentAdapter?.mListItem = mListDepartment ?: arrayListOf()
            mSettingByDepartmentAdapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Order matters: the cache and processTime must run before setHeaderText reads the lateinit
     * dates. Listeners and adapters are set up before getData so the loaded result has adapters to
     * notify.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            EventBus.getDefault().register(this)
            // Missing preference gives a null cache, and every later cache access is null-aware.
            cacheFilterReport = AppPreferences.getString("CACHE_FILTER_REPORT_EMPLOYEE_1").let {
                if (it != null) {
                    MISACommon.convertJsonToObject(it, CacheFilterReportEmployee::class.java)
                } else {
                    null
                }
            }
            mEnumTimeFilter = cacheFilterReport?.mEnumTimeFilter ?: mEnumTimeFilter
            processTime()
            // Replaced at the end of the loop below with IDs taken from the deduplicated project
            // list.
            mListProjectIDCache = cacheFilterReport?.listProjectID ?: arrayListOf()
            val temp = arrayListOf<Int>()
            // Drops repeated project IDs. Example: projects with IDs 1, 2, 1 → mListProject gets
            // two entries and the ID cache becomes [1, 2]. A project with a null ID is always
            // kept, but its ID is not recorded.
            cacheFilterReport?.listProject?.forEach { project ->
                if (!temp.contains(project.projectID)) {
                    mListProject.add(project)
                    project.projectID?.let { temp.add(it) }
                }
            }
            mListProjectIDCache = temp
            // Recomputes the range from the named option; with no cache this is skipped and the
            // dates from processTime stay.
            cacheFilterReport?.mEnumTimeFilter?.let { setTextOptionSelected(it) }
            setHeaderText(startDateTime.time, endDateTime.time)
            initListener()
            initRcvProjectSelect()
            initSettingPopup()
            initRcv()
            initRcvSettingByDepartment()
            getData()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Copies the current dates, option, project IDs and projects into the cache, saves it as JSON,
     * then posts it so listeners get the saved values before the bus subscription is removed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cacheFilterReport?.startDate = startDateTime
        cacheFilterReport?.endDate = endDateTime
        cacheFilterReport?.mEnumTimeFilter = mEnumTimeFilter
        cacheFilterReport?.listProjectID = mListProjectIDCache
        cacheFilterReport?.listProject = mListProject

        AppPreferences.setString(
            "CACHE_FILTER_REPORT_EMPLOYEE_1",
            cacheFilterReport?.toJson()
        )
        EventBus.getDefault().post(SettingSumTaskEmployeeEvent(cacheFilterReport))
        EventBus.getDefault().unregister(this)
    }

    override fun onFailed() {}

    override fun getPresenter(): SettingSumTaskEmployeePresenter {
        // The presenter shares the fragment's compositeDisposable.
        return SettingSumTaskEmployeePresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting_sum_task_emloyee
    }

    /**
     * Receives the project list from the picker. An empty list only shows the empty state and
     * leaves adapterProject and the ID cache unchanged. A non-empty list is bound to the adapter,
     * and mListProjectIDCache is rebuilt from its IDs.
     */
    @Subscribe
    fun onEvent(event: ProjectListEvent) {
        try {
            val listProject = event.listProject
            Log.e("NHAN", listProject?.toJson() ?: "")
            mListProject = event.listProject ?: arrayListOf()
            if (mListProject.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvData).visibility = View.VISIBLE
                adapterProject.items = mListProject
                adapterProject.notifyDataSetChanged()
                mListProjectIDCache.clear()
                mListProject.forEach {
                    it.projectID?.let { projectId -> mListProjectIDCache.add(projectId) }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
