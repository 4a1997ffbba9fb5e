/*
 * Drives a report-settings screen where the user picks how the report is grouped (by project, by
 * department or by company), keeps that choice and the chosen project and department ids in
 * AppPreferences, and on close posts SettingReportEvent on EventBus and finishes the activity.
 * initView loads the cached project and department lists, wires the listeners and adapters, and
 * then getCacheLastSetting applies the cached option through processViewData, which switches
 * between the project list in rcvSetting and the department list in rcvSettingByDepartment. The
 * settings icon opens a chooser screen for the current option, and the two EventBus onEvent
 * handlers replace the shown lists and rewrite the cached ids when ProjectListEvent or
 * DepartmentListEvent arrives. Search text filters whichever list is shown after a 200 ms delay,
 * and project checks are sent through the presenter as JSON of SettingReportEntity.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentListEvent
import vn.com.cyretro.tms.entity.department.ProjectListEvent
import vn.com.cyretro.tms.entity.enums.EnumSettingOption
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.tabreport.SaveSettingReportParam
import vn.com.cyretro.tms.entity.overview.tabreport.SettingReportEntity
import vn.com.cyretro.tms.entity.overview.tabreport.SettingReportEvent
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting.EReportScreen
import vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting.SelectProjectSettingFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.adapter.ItemProjectSettingDelegate
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.adapter.SettingByDepartmentAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.popup.SettingOptionReportBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child.ProjectReportViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.department.SelectDepartmentSettingFragment

/**
 * Acts as the view side of ISettingReport: the presenter it builds in getPresenter receives
 * getAllProject and saveReportSetting calls, and this class implements the getAllProjectSuccess,
 * onFailed and saveReportSettingSuccess callbacks.
 */
class SettingReportFragment : BaseFragment<SettingReportPresenter>(), ISettingReport.ISettingReportView {
    companion object {
        /**
         * Preference key holding the typeSetting string of the last chosen option;
         * showSettingOption writes it, and getCacheLastSetting and the search watcher read it.
         */
        const val CACHE_OPTION_LAST_SETTING: String = "CACHE_OPTION_LAST_SETTING"
        /**
         * Preference key for the selected department ids joined with ';'. The department click
         * consumer stores "none" when nothing is selected, and the close handler counts ids in
         * this string.
         */
        const val CACHE_LIST_DEPARTMENT_ID_STRING: String = "CACHE_LIST_DEPARTMENT_ID_STRING"
        /**
         * Written only on close, from the comparison of cached department ids against
         * mListDepartment.
         */
        const val CACHE_SELECT_ALL_LAST_DEPARTMENT_SETTING_V2: String =
            "CACHE_SELECT_ALL_LAST_DEPARTMENT_SETTING_V2"
        /**
         * Written on close as the negation of mIsSelectedALlProject, so true means at least one
         * project in mListDataDefault is unchecked.
         */
        const val CACHE_SELECT_ALL_LAST_PROJECT_SETTING_V2: String =
            "CACHE_SELECT_ALL_LAST_PROJECT_SETTING_V2"

        /**
         * The callback, which may be null, is kept in mConsumer on the new instance.
         */
        fun newInstance(consumer: ((ArrayList<Int>) -> Unit)?): SettingReportFragment {
            return SettingReportFragment().apply { mConsumer = consumer }
        }
    }

    /**
     * lateinit: every branch of the when in getCacheLastSetting assigns it before its text is set,
     * and showSettingOption reads it, so it must have run first.
     */
    lateinit var mTittleSettingOption: String
    /**
     * Starts as the project option but is overwritten from preferences in getCacheLastSetting,
     * where an absent key makes it null and sends control to the else branches.
     */
    private var mCacheLastSetting: String? = EnumSettingOption.SETTING_BY_PROJECT.typeSetting
    private var mSettingByDepartmentAdapter: SettingByDepartmentAdapter? = null
    lateinit var userInfo: User
    /**
     * Report settings parsed from the cached user's options; the entry whose reportTab is 8
     * carries the project ids this screen edits.
     */
    private var listSettingReport: ArrayList<SettingReportEntity>? = null
    /**
     * Project ids of the reportTab 8 entry; processSaveSettingDisplayReport points it at
     * mListProjectIDSetting before saving.
     */
    private var mArrSettingReport: ArrayList<Int>? = null
    /**
     * Shows listProjectReportStatusTask in rcvSetting through ItemProjectSettingDelegate; the
     * search watcher swaps its items for a filtered list.
     */
    val adapterProject = MultiTypeAdapter()
    /**
     * Passed unchanged to the presenter's getAllProject in getData.
     */
    private var status = -1
    /**
     * Reads the cached option, sets the option title and the selection header for it, then hands
     * the same key to processViewData. Because processViewData runs last, its visibility choices
     * win over the ones set here; for the project option it hides llSelectAll again, so
     * llSelectAll ends hidden whichever branch is taken.
     */
    private fun getCacheLastSetting() {
        try {
            requireView().findViewById<LinearLayout>(R.id.llSelectAll).visible()
            mCacheLastSetting = AppPreferences.getString(CACHE_OPTION_LAST_SETTING)
            when (mCacheLastSetting) {
                EnumSettingOption.SETTING_BY_PROJECT.typeSetting -> {
                    mTittleSettingOption =
                        getString(EnumSettingOption.SETTING_BY_PROJECT.titleSetting)

                }

                EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting -> {
                    mTittleSettingOption =
                        getString(EnumSettingOption.SETTING_BY_DEPARTMENT.titleSetting)
                    requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTitleSelect).text =
                        getString(R.string.selected_department)
                }

                EnumSettingOption.SETTING_BY_COMPANY.typeSetting -> {
                    mTittleSettingOption =
                        getString(EnumSettingOption.SETTING_BY_COMPANY.titleSetting)
                    requireView().findViewById<LinearLayout>(R.id.llSelectAll).gone()
                    requireView().findViewById<TextView>(R.id.tvNoData).gone()
                }

                else -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tvTitleSelect).text =
                        getString(R.string.selected_project_setting)
                    mTittleSettingOption =
                        getString(EnumSettingOption.SETTING_BY_PROJECT.titleSetting)
                    requireView().findViewById<RelativeLayout>(R.id.rlSelect).gone()
                    requireView().findViewById<LinearLayout>(R.id.llSelectAll).gone()
                    requireView().findViewById<TextView>(R.id.tvNoData).gone()
                    requireView().findViewById<RecyclerView>(R.id.rcvSetting).visible()
                    requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).gone()
                }
            }
            requireView().findViewById<TextView>(R.id.tvSettingOption).text = mTittleSettingOption
            // Passes mCacheLastSetting, which may be null, so processViewData also takes its else
            // branch in that case.
            processViewData(mCacheLastSetting)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Loads the cached user and the reportTab 8 project ids, then appends ids from
     * CACHE_PROJECT_SETTING_DISPLAY to mListProjectIDCache. userInfo must be set here before
     * processSaveSettingDisplayReport reads it.
     */
    private fun getCacheSettingUser() {
        try {
            userInfo = MISACommon.getCacheUser()
            if (userInfo.userOptions != null) {
                val userOption = userInfo.userOptions
                // Turns the settingReport object into JSON and parses it back as a list of
                // SettingReportEntity; a null settingReport leaves the list empty.
                val settingReportCache =
                    userOption?.settingReport?.let { setting -> MISACommon.convertObjectToJson(setting) }
                listSettingReport =
                    (if (settingReportCache != null) MISACommon.convertJsonToList(
                        settingReportCache,
                        object : TypeToken<ArrayList<SettingReportEntity>>() {}.type
                    ) else null) ?: arrayListOf()
                // With no entry for reportTab 8, mArrSettingReport becomes null.
                val settingReport = listSettingReport?.firstOrNull { it.reportTab == 8 }
                mArrSettingReport = settingReport?.listProjectID
            }
            val listProjectCache = AppPreferences.getString("CACHE_PROJECT_SETTING_DISPLAY")
            if (listProjectCache != null) {
                // Splits the cached id string, e.g. "3;7" gives 3 and 7. A piece that is not an
                // integer makes toInt throw, and the catch passes it to handleException with the
                // ids before it already added.
                val list=listProjectCache.split(";")
                list.forEach {
                    mListProjectIDCache.add(it.toInt())
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Adapter over mListData built only by initRcv; while it is null, every adapter?. call in this
     * class does nothing.
     */
    private var adapter: MultiTypeAdapter? = null
    /**
     * Flat list for the project adapter: each DataDepartmentEntity header is followed by the
     * Project rows of that department.
     */
    var mListData: ArrayList<Any> = arrayListOf()
    /**
     * Ids of the projects currently shown; initView uses it to skip duplicate ids and the
     * ProjectListEvent handler rebuilds it.
     */
    private var mListProjectIDCache: ArrayList<Int> = arrayListOf()
    private var mListDepartmentIDCache: ArrayList<Int> = arrayListOf()
    /**
     * True when no project in mListDataDefault is unchecked, including when there are none; set by
     * setCheckedAllTask and read by the select-all handler.
     */
    private var mIsSelectedALlProject: Boolean = false
    /**
     * Project ids joined with ';', built in processSaveSettingDisplayReport or the
     * ProjectListEvent handler and stored by saveReportSettingSuccess.
     */
    private var mBuilderProjectID: java.lang.StringBuilder? = null
    /**
     * Ids of the checked projects, rebuilt from mListDataDefault after each check change.
     */
    private var mListProjectIDSetting: ArrayList<Int>? = arrayListOf()
    private var listProjectReportStatusTask: ArrayList<Project> = arrayListOf()
    /**
     * Full department list. The search watcher builds filtered copies for the adapter and leaves
     * this list intact, so clearing the search can restore it.
     */
    private var mListDepartment: ArrayList<DataDepartmentEntity>? = arrayListOf()
    private var mConsumer: ((ArrayList<Int>) -> Unit)? = null

    /**
     * Requests all projects from the presenter with the current status value; an exception is
     * passed to handleException.
     */
    private fun getData() {
        try {
            mPresenter.getAllProject(status)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Wires the close, option, select-all, clear-search, search-text and chooser listeners; it
     * expects the view to exist, since each lookup uses requireView.
     */
    private fun initEvents() {
        try {
            //: back đến màn hình Tab project
            requireView().findViewById<AppCompatImageView>(R.id.ivSettingCancel).setOnClickListener {
                disableView(it)
                // Only when no department string was cached yet, the adapter's selected items are
                // joined with ';' and none after the last, so ids 4 and 9 give "4;9". With none
                // selected it stores "", where the adapter's consumer would store "none".
                if (AppPreferences.getString(CACHE_LIST_DEPARTMENT_ID_STRING) == null) {
                    var mBuilderCache: java.lang.StringBuilder = java.lang.StringBuilder("")
                    val listDepartment =
                        mSettingByDepartmentAdapter
                            ?.mListItem
                            ?.filter { it.isSelected == true }
                    listDepartment?.forEachIndexed { index, departmentItem ->
                        mBuilderCache.append(departmentItem.departmentID)
                        if (mSettingByDepartmentAdapter?.mListItem?.filter { it.isSelected == true }?.let {
                                it.size - 1 == index
                            } != true) {
                            mBuilderCache.append(";")
                        }
                    }
                    AppPreferences.setString(CACHE_LIST_DEPARTMENT_ID_STRING, mBuilderCache.toString())
                }
                // Both preference writes happen before the event is posted and the activity
                // finishes.
                AppPreferences.setBoolean(
                    CACHE_SELECT_ALL_LAST_PROJECT_SETTING_V2,
                    !mIsSelectedALlProject
                )
                // Stores true when the cached department string has a different number of
                // non-empty ';'-separated ids than mListDepartment has departments. For example, 3
                // departments and "4;9" give 2 ids, so true is stored. An absent key gives a
                // null count, which also differs. Both "" and "none" count as no ids.
                AppPreferences.setBoolean(
                    CACHE_SELECT_ALL_LAST_DEPARTMENT_SETTING_V2,
                    mListDepartment?.size != AppPreferences.getString(
                        CACHE_LIST_DEPARTMENT_ID_STRING
                    )?.split(";")?.filter { it.isNotEmpty() && it != "none" }?.size
                )
                EventBus.getDefault().post(SettingReportEvent())

                mActivity.finish()
            }
            // disableView guards the row from repeated taps before the bottom sheet opens.
            requireView().findViewById<RelativeLayout>(R.id.rlOptionSetting).setOnClickListener {
                MISACommon.disableView(it)
                showSettingOption()
            }

            // Toggles every project: when all are checked it unchecks them and empties the id
            // list, otherwise it checks them and collects every id. The flat-list loops below
            // still see the old mIsSelectedALlProject, so its negation is the new state;
            // setCheckedAllTask must run after them to recompute the flag from mListDataDefault
            // before the save.
            requireView().findViewById<LinearLayout>(R.id.llSelectAll).setOnClickListener {
                if (mIsSelectedALlProject) {
                    mListProjectIDSetting?.clear()
                    mListDataDefault?.forEach {
                        it?.listProject?.forEach {
                            it?.isSelected = false
                        }
                    }
                } else {
                    mListProjectIDSetting?.clear()
                    mListDataDefault?.forEach {
                        it?.listProject?.forEach {
                            it?.isSelected = true
                            it?.projectID?.let { projectID -> mListProjectIDSetting?.add(projectID) }
                        }
                    }
                }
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
                processSaveSettingDisplayReport()

            }
            // Setting "" fires the text watcher, which after its delay restores the unfiltered
            // lists and hides this icon.
            requireView().findViewById<AppCompatImageView>(R.id.ivClearTextSearch).setOnClickListener {
                MISACommon.disableView(it)
                requireView().findViewById<AppCompatEditText>(R.id.etReportSearch).setText("")
            }
            requireView().findViewById<AppCompatEditText>(R.id.etReportSearch).addTextChangedListener(object : TextWatcher {
                // Each change posts its own 200 ms task, with no cancelling of earlier ones; text
                // is the edit box's Editable, so each task reads the content present when it runs.
                override fun afterTextChanged(text: Editable?) {
                    Handler().postDelayed({
                        // The view can be gone by the time the task runs; returning here keeps
                        // requireView from throwing.
                        if (view == null) return@postDelayed
                        // Reads the option from preferences, which showSettingOption writes before
                        // it clears the search text.
                        val lastSetting = AppPreferences.getString(CACHE_OPTION_LAST_SETTING)
                        if (lastSetting == EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting) {
                            requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility =
                                View.GONE
                            if (text.isNullOrEmpty()) {
                                requireView().findViewById<AppCompatImageView>(R.id.ivClearTextSearch).visibility =
                                    View.GONE
                                // Empty search hands the adapter mListDepartment itself, so later
                                // selection changes land on the same list.
                                mSettingByDepartmentAdapter?.mListItem = mListDepartment ?: arrayListOf()

                                mSettingByDepartmentAdapter?.notifyDataSetChanged()
                            } else {
                                requireView().findViewById<AppCompatImageView>(R.id.ivClearTextSearch).visibility =
                                    View.VISIBLE
                                // Keeps departments whose name contains the text, ignoring case,
                                // so "sal" matches "Sales"; a department with a null name never
                                // matches.
                                mSettingByDepartmentAdapter?.mListItem =
                                    arrayListOf<DataDepartmentEntity>().apply {
                                        mListDepartment?.forEach {
                                            if (it.departmentName?.lowercase()?.contains(
                                                    text.toString().lowercase()
                                                ) == true
                                            ) {
                                                add(it)
                                            }
                                        }
                                    }

                                mSettingByDepartmentAdapter?.notifyDataSetChanged()

                            }
                        } else {
                            // Company view has no list to filter, so only the select-all row is
                            // hidden.
                            if (lastSetting == EnumSettingOption.SETTING_BY_COMPANY.typeSetting) {
                                requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility =
                                    View.GONE

                            } else {
                                mListData.clear()
                                if (text.isNullOrEmpty()) {
                                    requireView().findViewById<AppCompatImageView>(R.id.ivClearTextSearch).visibility =
                                        View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.llSelectAll).gone()
                                    // Empty search rebuilds the full flat list from
                                    // mListDataDefault with isInit true, the same shape
                                    // processViewData builds.
                                    mListDataDefault?.forEach { item ->
                                        mListData.add(
                                            DataDepartmentEntity(
                                                departmentName = item?.departmentName,
                                                departmentID = item?.departmentID,
                                                isSelected = item?.isSelected ?: false,
                                                isInit = true
                                            )
                                        )
                                        item?.listProject?.forEach { project ->
                                            mListData.add(
                                                Project(
                                                    projectID = project?.projectID,
                                                    projectName = project?.projectName,
                                                    departmentID = project?.departmentID,
                                                    icon = project?.icon,
                                                    iconColor = project?.iconColor,
                                                    isSelected = project?.isSelected
                                                )
                                            )
                                        }
                                    }
                                } else {
                                    requireView().findViewById<AppCompatImageView>(R.id.ivClearTextSearch).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility = View.GONE
                                    // Inside run, this is the new list of matching projects;
                                    // matching ignores case and skips null projects.
                                    arrayListOf<Project>().run {
                                        mListDataDefault?.forEach { item ->
                                            item?.listProject?.forEach { project ->
                                                if (project != null && project.projectName?.lowercase()?.contains(text.toString().lowercase()) == true) {
                                                    add(project)
                                                }
                                            }
                                        }

                                        // Collects the distinct department ids of the matches,
                                        // with a null id counted as 0. For matches A in 2, B in 5
                                        // and C in 2 the set is {2, 5}.
                                        val listDepartmentCache = hashSetOf<Int>()
                                        forEach {
                                            listDepartmentCache.add(it.departmentID ?: 0)
                                        }
                                        // Builds one group per id, naming it after the first match
                                        // in that department and giving it the matches with that
                                        // id, so group 2 holds A and C and group 5 holds B.
                                        val listNewData: ArrayList<DataDepartmentEntity> = arrayListOf()
                                        listDepartmentCache.forEach { idDepartment ->
                                            listNewData.add(
                                                DataDepartmentEntity(
                                                    departmentName = this.firstOrNull { it.departmentID == idDepartment }?.departmentName,
                                                    listProject = filterTo(arrayListOf()) {
                                                        (it.departmentID ?: 0) == idDepartment
                                                    }
                                                )
                                            )
                                        }
                                        // Flattens the groups into headers with isInit false
                                        // followed by their projects, marking them apart from the
                                        // unfiltered headers.
                                        listNewData.forEach {
                                            mListData.add(
                                                DataDepartmentEntity(
                                                    departmentName = it.departmentName,
                                                    departmentID = it.departmentID,
                                                    isSelected = it.isSelected ?: false,
                                                    isInit = false
                                                )
                                            )
                                            it.listProject?.forEach { project ->
                                                mListData.add(
                                                    Project(
                                                        projectID = project?.projectID,
                                                        projectName = project?.projectName,
                                                        departmentID = project?.departmentID,
                                                        icon = project?.icon,
                                                        iconColor = project?.iconColor,
                                                        isSelected = project?.isSelected
                                                    )
                                                )
                                            }
                                        }

                                    }

                                }
                                adapter?.notifyDataSetChanged()
                                // adapterProject gets either the full project list or a
                                // case-insensitive name match copy, so the source list stays
                                // intact.
                                adapterProject.items =
                                    if (text.isNullOrEmpty()) listProjectReportStatusTask
                                    else listProjectReportStatusTask.filter {
                                        it.projectName?.lowercase()?.contains(text.toString().lowercase()) == true
                                    }
                                adapterProject.notifyDataSetChanged()

                            }
                        }
                    }, 200)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }


            })
            // Opens the chooser for the current option; the company option opens nothing, and a
            // null or unknown option falls back to the project chooser. This fragment refreshes
            // its lists when ProjectListEvent or DepartmentListEvent arrives on EventBus.
            requireView().findViewById<AppCompatImageView>(R.id.ivSettingProject).onClick {
                Log.e("cache_setting", mCacheLastSetting?.toJson() ?: "")
                when (mCacheLastSetting) {
                    EnumSettingOption.SETTING_BY_PROJECT.typeSetting -> {
                        AloneFragmentActivity.with(requireContext())
                            .parameters(
                                SelectProjectSettingFragment.newBundle(
                                    listProjectReportStatusTask,
                                    EReportScreen.REPORT_STATUS.value
                                )
                            )
                            .start(SelectProjectSettingFragment::class.java)
                    }

                    EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting -> {
                        AloneFragmentActivity.with(requireContext())
                            .parameters(SelectDepartmentSettingFragment.newBundle(mListDepartment ?: arrayListOf()))
                            .start(SelectDepartmentSettingFragment::class.java)
                    }

                    EnumSettingOption.SETTING_BY_COMPANY.typeSetting -> {
                    }

                    else -> {
                        AloneFragmentActivity.with(requireContext())
                            .parameters(
                                SelectProjectSettingFragment.newBundle(
                                    listProjectReportStatusTask,
                                    EReportScreen.REPORT_STATUS.value
                                )
                            )
                            .start(SelectProjectSettingFragment::class.java)
                    }
                }


            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets rcvSetting to a header-and-project adapter over mListData; because mListData is the
     * same list object, clearing and refilling it followed by notifyDataSetChanged updates the
     * rows.
     */
    private fun initRcv() {
        try {
            adapter = MultiTypeAdapter().apply {
                items = mListData
            }
            requireView().findViewById<RecyclerView>(R.id.rcvSetting).layoutManager = LinearLayoutManager(
                mActivity, LinearLayoutManager.VERTICAL, false
            )
            requireView().findViewById<RecyclerView>(R.id.rcvSetting).adapter = adapter
            adapter?.register(
                Project::class.java,
                ProjectReportViewBinder(consumer = { itemChecked: Project ->
                    mListDataDefault?.forEach { it ->
                        it?.listProject?.find {
                            // Copies the tapped row's check state to the matching project in each
                            // department of mListDataDefault. The id list is rebuilt, and
                            // setCheckedDepartment then setCheckedAllTask run after that copy,
                            // since both read mListDataDefault, before the save.
                            it?.projectID == itemChecked.projectID
                        }
                            ?.let { itemProject ->
                                itemProject.isSelected = itemChecked.isSelected
                            }
                    }
                    mListProjectIDSetting?.clear()
                    mListDataDefault?.forEach {
                        it?.listProject?.forEach { project ->
                            if (project?.isSelected == true) {
                                project.projectID?.let { it1 -> mListProjectIDSetting?.add(it1) }
                            }
                        }
                    }
                    adapter?.notifyDataSetChanged()
                    setCheckedDepartment(itemChecked)
                    setCheckedAllTask()

                    processSaveSettingDisplayReport()
                })
            )
            // The view cache size equals the item count at setup, which is 0 when mListData is
            // still empty.
            requireView().findViewById<RecyclerView>(R.id.rcvSetting).setItemViewCacheSize(mListData.size)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Puts adapterProject on rcvSetting, replacing any adapter initRcv set there, with a layout
     * manager of its own.
     */
    private fun initRcvProjectSelect() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvSetting).layoutManager = LinearLayoutManager(context)
            adapterProject.register(Project::class.java, ItemProjectSettingDelegate())
            adapterProject.items = listProjectReportStatusTask
            requireView().findViewById<RecyclerView>(R.id.rcvSetting).adapter = adapterProject
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Creates the department adapter over mListDepartment. Its consumer copies the tapped
     * department's selection onto the item with the same id, then caches the selected ids joined
     * by ';', e.g. 3 and 8 give "3;8", or "none" when nothing is selected.
     */
    private fun initRcvSettingByDepartment() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).layoutManager = LinearLayoutManager(
                mActivity, LinearLayoutManager.VERTICAL, false
            )
            mSettingByDepartmentAdapter = SettingByDepartmentAdapter(
                mActivity,
                mListDepartment ?: arrayListOf(),
                consumer = { department ->
                    mListDepartment?.forEach {
                        if (it.departmentID == department?.departmentID) {
                            it.isSelected = department?.isSelected ?: false
                        }
                    }
                    var mBuilderCache: java.lang.StringBuilder = java.lang.StringBuilder("")
                    val listDepartment =
                        mListDepartment?.filter { item ->
                            item.isSelected == true
                        }
                    listDepartment?.forEachIndexed { index, departmentItem ->
                        mBuilderCache.append(departmentItem.departmentID)
                        // An id gets a ';' unless it is the last selected department, so no
                        // separator trails the string.
                        if (mListDepartment?.filter { it.isSelected == true }?.let {
                                it.size - 1 == index
                            } != true) {
                            mBuilderCache.append(";")
                        }
                    }
                    if (listDepartment.isNullOrEmpty()) {
                        mBuilderCache.append("none")
                    }
                    AppPreferences.setString(
                        CACHE_LIST_DEPARTMENT_ID_STRING,
                        mBuilderCache.toString()
                    )
                }
            )
            requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).adapter = mSettingByDepartmentAdapter
            mSettingByDepartmentAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends the checked project ids to the presenter as JSON of the settings list. userInfo must
     * already be set by getCacheSettingUser, since reading an unset lateinit throws, and the catch
     * then hands it to handleException without saving.
     */
    private fun processSaveSettingDisplayReport() {
        try {
            val mListSettingDisplayReport = ArrayList<SettingReportEntity>()
            // mArrSettingReport becomes the same list object as mListProjectIDSetting, not a
            // snapshot of it.
            mArrSettingReport = mListProjectIDSetting ?: arrayListOf()
            // With existing settings it updates only the reportTab 8 entry, and changes nothing if
            // that entry is missing; otherwise the list is replaced by one new reportTab 8 entry.
            if (userInfo.userOptions?.settingReport != null && listSettingReport != null && listSettingReport?.isNotEmpty() == true) {
                val settingReport = listSettingReport?.firstOrNull { it.reportTab == 8 }
                settingReport?.listProjectID = mArrSettingReport
            } else {
                listSettingReport = arrayListOf()
                listSettingReport?.add(
                    SettingReportEntity(
                        reportTab = 8,
                        listProjectID = mArrSettingReport
                    )
                )
            }
            val saveSettingRequest = SaveSettingReportParam()
            mBuilderProjectID = StringBuilder("")
            // Joins ids with ';' and no trailing separator, so [4, 9, 12] gives "4;9;12";
            // saveReportSettingSuccess stores this string.
            mListProjectIDSetting?.forEachIndexed { index, i ->
                mBuilderProjectID?.append(i)
                if (mListProjectIDSetting?.size?.minus(1) != index) mBuilderProjectID?.append(";")
            }
            saveSettingRequest.settingReport =
                Gson().toJson(listSettingReport, object : TypeToken<ArrayList<SettingReportEntity>>() {}.type)
            mPresenter.saveReportSetting(saveSettingRequest)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the controls for the given option key; a null or unknown key takes the last branch.
     */
    private fun processViewData(keySetting: String?) {
        try {
            if (keySetting == EnumSettingOption.SETTING_BY_PROJECT.typeSetting) {
                // show rcv setting project, ẩn rcv setting by department
                requireView().findViewById<RecyclerView>(R.id.rcvSetting).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llSelectAll).gone()
                mListData.clear()
                // Marks each cached id as selected in mListDataDefault; it only sets checks and
                // never clears one.
                mListProjectIDCache.forEach {
                    mListDataDefault?.forEach { item ->
                        item?.listProject?.find { projectCache -> projectCache?.projectID == it }
                            ?.apply {
                                isSelected = true
                            }
                    }
                }
                // A department counts as selected unless one of its projects is explicitly false:
                // projects [true, null] leave it selected, and so does an empty or null project
                // list.
                mListDataDefault?.forEach { item ->
                    if (item?.listProject?.any { itemProjectParent -> itemProjectParent?.isSelected == false } == true) {
                        item?.isSelected = false
                    } else {
                        item?.isSelected = true
                    }
                }
                mListDataDefault?.forEach { item ->
                    mListData.add(
                        DataDepartmentEntity(
                            departmentName = item?.departmentName,
                            departmentID = item?.departmentID,
                            isSelected = item?.isSelected ?: false,
                            isInit = true
                        )
                    )
                    item?.listProject?.forEach { project ->
                        mListData.add(
                            Project(
                                projectID = project?.projectID,
                                projectName = project?.projectName,
                                departmentID = project?.departmentID,
                                icon = project?.icon,
                                iconColor = project?.iconColor,
                                isSelected = project?.isSelected
                            )
                        )
                    }
                }
                // The flag and icon are recomputed from mListDataDefault before the adapter
                // redraws.
                setCheckedAllTask()
                adapter?.notifyDataSetChanged()

                // Nếu không có project thì hiển thị màn hình no data
                requireView().findViewById<RelativeLayout>(R.id.rlSelect).visible()
                // The no-data text depends on listProjectReportStatusTask, not on the mListData
                // rows just built.
                if (listProjectReportStatusTask.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcvSetting).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rcvSetting).visibility = View.VISIBLE
                }
            } else if (keySetting == EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting) {
                // show rcv setting by department, ẩn rcv setting by project
                requireView().findViewById<RecyclerView>(R.id.rcvSetting).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTitleSelect).text =
                    getString(R.string.selected_department)
                requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlSelect).visible()
                // Nếu danh sách phòng ban rỗng thì hiển thị màn hình no data
                if (mListDepartment?.isEmpty() == true) {
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).visibility =
                        View.VISIBLE
                }
            } else if (keySetting == EnumSettingOption.SETTING_BY_COMPANY.typeSetting) {
                // hide rcv setting project, ẩn rcv setting by department
                requireView().findViewById<RecyclerView>(R.id.rcvSetting).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlSelect).gone()
                requireView().findViewById<TextView>(R.id.tvNoData).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvSetting).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).gone()
            } else {
                // show rcv setting project, ẩn rcv setting by department
                requireView().findViewById<AppCompatTextView>(R.id.tvTitleSelect).text =
                    getString(R.string.selected_project_setting)
                requireView().findViewById<RelativeLayout>(R.id.rlSelect).visible()
                requireView().findViewById<TextView>(R.id.tvNoData).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvSetting).visible()
                requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).gone()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Department groups, each with its project list; the flat mListData, the select-all toggle and
     * the check helpers all read it.
     */
    private var mListDataDefault: ArrayList<DataDepartmentEntity>? = arrayListOf()
    /**
     * checkedAll is true when any project is unchecked. One unchecked project sets the flag false
     * and shows the unchecked icon; an empty or null list sets it true and shows the checked icon.
     */
    private fun setCheckedAllTask() {
        try {
            val checkedAll: Boolean =
                mListDataDefault?.any { item -> item?.listProject?.any { it?.isSelected == false } == true } == true
            mIsSelectedALlProject = !checkedAll
            requireView().findViewById<AppCompatImageView>(R.id.ivCheckAll)
                .setImageResource(if (checkedAll) R.drawable.ic_checklist_uncheck else R.drawable.ic_checklist_checked_v2)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Recomputes every department's flag from its projects, then sets the adapter header with the
     * tapped project's departmentID to selected unless that department in mListDataDefault is
     * unchecked. If no such header is in the adapter, the cast fails and the catch passes it to
     * handleException.
     */
    private fun setCheckedDepartment(project: Project) {
        try {
            mListDataDefault?.forEach {
                if (it?.listProject?.any { item ->
                        item?.isSelected == false
                    } == true) {
                    it?.isSelected = false
                } else {
                    it?.isSelected = true
                }
            }
            val department =
                adapter?.items?.firstOrNull { it is DataDepartmentEntity && it.departmentID == project.departmentID }
            (department as DataDepartmentEntity).isSelected = mListDataDefault?.any {
                it?.departmentID == project.departmentID && it?.isSelected == false
            } != true
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Opens the option sheet with the current title. On a pick it updates the title and
     * mCacheLastSetting, redraws through processViewData, stores the key, then clears the search;
     * that clear fires the watcher, which reads the key just stored.
     */
    private fun showSettingOption() {
        try {
            val bottomSheet = SettingOptionReportBottomSheet()
            bottomSheet.mTitle = mTittleSettingOption
            bottomSheet.mListener = object : SettingOptionReportBottomSheet.IOnClickSettingOption {
                override fun onCLickItem(title: String, model: BottomSheetModel) {
                    mTittleSettingOption = title
                    requireView().findViewById<TextView>(R.id.tvSettingOption).text = mTittleSettingOption
                    mCacheLastSetting = model.key
                    processViewData(model.key)
                    AppPreferences.setString(CACHE_OPTION_LAST_SETTING, model.key)
                    requireView().findViewById<AppCompatEditText>(R.id.etReportSearch).setText(null)
                }
            }
            bottomSheet.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the shimmer placeholder in place of the option label, the option row and the
     * select-all row.
     */
    private fun showShimmer() {
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflSettingOption).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvViewBy).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlOptionSetting).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llSelectAll).visibility = View.GONE
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflSettingOption).startShimmer()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Registers for EventBus events, loads the cached projects and departments, and then sets up
     * listeners and adapters. getCacheLastSetting comes last because processViewData reads the
     * lists and adapters built before it. mListDepartment must be loaded before
     * initRcvSettingByDepartment hands it to the adapter.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = ContextCompat.getColor(mActivity, R.color.white)
            EventBus.getDefault().register(this)
            // A missing preference is replaced by "" before parsing, and a null parse result by an
            // empty list.
            val listProject: ArrayList<Project> = MISACommon.convertJsonToList(
                AppPreferences.getString("CACHE_LIST_PROJECT_REPORT_STATUS") ?: "",
                object : TypeToken<ArrayList<Project>>() {}.type
            ) ?: arrayListOf()
            mListDepartment = MISACommon.convertJsonToList(
                AppPreferences.getString("CACHE_LIST_DEPARTMENT_REPORT_STATUS") ?: "",
                object : TypeToken<ArrayList<DataDepartmentEntity>>() {}.type
            ) ?: arrayListOf()
            // Keeps the first project per id, so ids [5, 7, 5] show 5 and 7. A project with a null
            // id matches no cached id, so every such project is kept.
            listProject.forEach {
                val projectCache = mListProjectIDCache.firstOrNull { cacheID -> cacheID == it.projectID }
                if (projectCache == null) {
                    it.projectID?.let { it1 -> mListProjectIDCache.add(it1) }
                    listProjectReportStatusTask.add(it)
                }
            }

            mListDepartment?.forEach {
                it.departmentID?.let { it1 -> mListDepartmentIDCache.add(it1) }
            }
            //: Init event
            initEvents()

            //: Init rcv project select
            initRcvProjectSelect()

            //: Init rcv setting by department
            initRcvSettingByDepartment()

            //: Lấy giá trị cache lần cuối người dùng thực hiện view by
            getCacheLastSetting()



        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_setting_report

    /**
     * Each presenter gets its own new CompositeDisposable.
     */
    override fun getPresenter(): SettingReportPresenter = SettingReportPresenter(this, CompositeDisposable())

    override fun getAllProjectSuccess(listData: ArrayList<DataDepartmentEntity>) {
    }

    /**
     * Unregisters here, matching the registration in initView, so events stop once the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Replaces the shown projects with the event's list, which also becomes adapterProject's
     * items. It rebuilds the cached ids and writes both the id string and the project JSON that
     * initView reads on the next start.
     */
    @Subscribe
    fun onEvent(event: ProjectListEvent) {
        try {
            mBuilderProjectID = StringBuilder()
            mListProjectIDCache.clear()
            val listProject = event.listProject ?: arrayListOf()
            listProjectReportStatusTask = listProject
            adapterProject.items = listProject
            adapterProject.notifyDataSetChanged()
            listProjectReportStatusTask.forEach { projectItem ->
                projectItem.projectID?.let { it1 -> mListProjectIDCache.add(it1) }
                // Every id is followed by ';', so ids 3 and 7 give "3;7;", unlike the string
                // processSaveSettingDisplayReport builds.
                mBuilderProjectID?.append(projectItem.projectID)?.append(";")
            }
            // The no-data text and the list swap visibility on whether the new list is empty.
            if (listProjectReportStatusTask.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvSetting).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvSetting).visibility = View.VISIBLE
            }
            AppPreferences.setString("CACHE_PROJECT_SETTING_DISPLAY", mBuilderProjectID.toString())
            AppPreferences.setString("CACHE_LIST_PROJECT_REPORT_STATUS", listProjectReportStatusTask.toJson())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the task-error toast; a failure while showing it goes to handleException.
     */
    override fun onFailed() {
        try {
            showToastError(getString(R.string.get_task_error))
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Stores the id string built by the last save or ProjectListEvent; whichever ran last sets
     * this preference.
     */
    override fun saveReportSettingSuccess() {
        try {
            AppPreferences.setString("CACHE_PROJECT_SETTING_DISPLAY", mBuilderProjectID.toString())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Replaces the department list with the event's list, refreshes the adapter and the no-data
     * state, and rewrites both department preferences.
     */
    @Subscribe
    fun onEvent(event: DepartmentListEvent) {
        try {
            Log.e("DepartmentListEvent", event.listDepartment?.toJson() ?: "jdoe1")
            var mBuilderCache: java.lang.StringBuilder = java.lang.StringBuilder("")
            mListDepartmentIDCache.clear()
            // The adapter's list can be the same object as mListDepartment, so these clears may
            // empty one list twice before the new list replaces it.
            mSettingByDepartmentAdapter?.mListItem?.clear()
            mListDepartment?.clear()
            val listDepartment = event.listDepartment ?: arrayListOf()
            mListDepartment = listDepartment
            listDepartment.forEach { item ->
                item.departmentID?.let { it1 -> mListDepartmentIDCache.add(it1) }
                mBuilderCache.append(item.departmentID)
                mBuilderCache.append(";")
            }
            // The adapter gets the event's list itself, so later selection taps update the
            // departments that were just stored.
            mSettingByDepartmentAdapter?.mListItem = mListDepartment ?: arrayListOf()
            mSettingByDepartmentAdapter?.notifyDataSetChanged()
            // Set lại show, hiện thị no data
            if (mListDepartment?.isEmpty() == true) {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvSettingByDepartment).visibility = View.VISIBLE
            }

            // This form ends with ';', unlike the one the click handler builds. When the close
            // handler counts departments, "2;5;" splits into 3 pieces and the empty one is skipped.
            AppPreferences.setString(CACHE_LIST_DEPARTMENT_ID_STRING, mBuilderCache.toString())
            AppPreferences.setString("CACHE_LIST_DEPARTMENT_REPORT_STATUS", mListDepartment?.toJson())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
