/*
 * Lets the user pick which projects a report shows, grouped under top-level departments and nested
 * sub-departments, with checkboxes per project, per department and for the whole list. Previously
 * chosen projects arrive as JSON in the arguments and only their IDs are kept. When the presenter
 * returns the department tree, those IDs are re-marked and the tree is flattened into one adapter
 * list of headers, sub-departments and projects that share the same objects. Toggles cascade
 * isSelected down to children or up to the header, and the select-all flag is stored in
 * AppPreferences under a key chosen per report screen. Saving rebuilds the selection from the
 * flags, posts it as a ProjectListEvent on EventBus and finishes the activity.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting

import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_select_project_setting.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentEntity
import vn.com.cyretro.tms.entity.department.ProjectListEvent
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.deAccent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child.DepartmentReportViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child.ProjectReportViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.department.SettingDepartmentViewBinder

/**
 * Màn chọn dự án hiển thị báo cáo - Tổng hợp task theo nhân viên
 */
class SelectProjectSettingFragment :
    BaseFragment<SelectProjectSettingPresenter>(),
    ISelectProjectSettingContact.ISelectProjectSettingView {

    companion object {

        /**
         * Argument keys shared by newBundle and getDataBundle, so both sides must use the same
         * constants.
         */
        internal const val LIST_PROJECT = "LIST_PROJECT"
        internal const val REPORT_SCREEN = "REPORT_SCREEN"

        /**
         * The project list travels as a JSON string made by toJson, and getDataBundle turns it
         * back into a list with a TypeToken; the default screen type is the sum-task-by-user
         * report.
         */
        fun newBundle(
            mListProjectSetting: ArrayList<Project> = ArrayList(),
            typeScreen: Int = EReportScreen.REPORT_SUM_TASK_BY_USER.value
        ) = bundleOf(
            LIST_PROJECT to mListProjectSetting.toJson(),
            REPORT_SCREEN to typeScreen
        )
    }

    override fun getLayoutId() = R.layout.fragment_select_project_setting
    /**
     * Created in initRcv; every refresh goes through adapter?., so calls made before initRcv do
     * nothing.
     */
    private var adapter: MultiTypeAdapter? = null

    //kieemr tra y chon tat cac
    private var mIsSelectedALlProject = false

    //lay ra man hinh bao cao
    var typeScreen = EReportScreen.REPORT_SUM_TASK_BY_USER.value

    //dự án được chọn
    var mListProjectSetting = arrayListOf<Project>()

    //data du an department
    var mListData = arrayListOf<Any>()

    //Cache lai rang check tat ca hay ko. Neu chuyen sang tab khac
    var cacheCheckAll: String = "CACHE_LIST_PROJECT_SELECT_SUM_TASK_STATUS_CHECK_ALL"

    //cache du an truyen vao
    private var mListProjectIDCache = arrayListOf<Int>()

    /**
     * Copy of the last presenter response; getAllProjectSuccess marks selections on these objects
     * before flattening them into mListData.
     */
    private var mListDataDefault: ArrayList<DataDepartmentEntity>? = arrayListOf()
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            // Must run before the cache key is chosen, because the key depends on typeScreen read
            // from the arguments.
            getDataBundle()
            typeScreen.let {
                // Each report screen gets its own preference key, so its select-all state does not
                // leak into the other screen.
                cacheCheckAll =
                    if (it == EReportScreen.REPORT_SUM_TASK_BY_USER.value) "CACHE_LIST_PROJECT_SELECT_SUM_TASK_STATUS_CHECK_ALL"
                    else "CACHE_LIST_PROJECT_REPORT_STATUS_SELECT_CHECK_ALL"
            }
            // Projects with a null projectID are skipped; the IDs collected here are what
            // getAllProjectSuccess and selectProject use to re-check items once data loads.
            mListProjectIDCache.clear()
            mListProjectSetting.forEach {
                it.projectID?.let { projectID -> mListProjectIDCache.add(projectID) }
            }
            // The adapter is created before the presenter is asked for data, so refreshes in the
            // success callback find a non-null adapter.
            initEvent()
            initRcv()
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saves the current select-all flag so that the next getAllProjectSuccess can read it.
        AppPreferences.setBoolean(cacheCheckAll, mIsSelectedALlProject)
    }


    /**
     * Khởi tạo presenter
     */
    override fun getPresenter() =
        SelectProjectSettingPresenter(this, compositeDisposable)

    private fun getDataBundle() {
        arguments?.let {
            // A missing or empty string leaves mListProjectSetting as its empty default.
            val ext = it.getString(LIST_PROJECT).isNullOrEmpty().not()
            if (ext) {
                val listProjectByIntent = it.getString(LIST_PROJECT).orEmpty()
                val type = object : TypeToken<ArrayList<Project>>() {}.type
                val list = MISACommon.convertJsonToList<Project>(json = listProjectByIntent, type)
                // A failed or null parse also falls back to an empty list.
                mListProjectSetting = list ?: arrayListOf()
            }
        }
        // The elvis branch covers null arguments; getInt's own default covers a missing key.
        typeScreen = arguments?.getInt(REPORT_SCREEN, EReportScreen.REPORT_SUM_TASK_BY_USER.value)
            ?: EReportScreen.REPORT_SUM_TASK_BY_USER.value
    }

    private fun initEvent() {
        try {
            requireView().ivSettingCancel.onClick {
                mActivity.finish()
            }
            requireView().llSelectAll.onClick {
                // The flag is flipped, stored at once, and then pushed onto every item by
                // setCheckedAllTask.
                mIsSelectedALlProject = mIsSelectedALlProject.not()
                AppPreferences.setBoolean(cacheCheckAll, mIsSelectedALlProject)
                setCheckedAllTask()
            }
            //View tong de tranh truong hop click vao bắt khu vuc can click
            requireView().lnRoot.onClick {}

            //Xữ lý sự kiên lưu thay đổi khi chọn dự án
            requireView().tvSaveSetting.onClick {
                // The selection is rebuilt from the isSelected flags rather than from the adds and
                // removes made while toggling. Top-level Project rows go through selectProject,
                // and sub-departments are walked recursively. Header DepartmentEntity rows are not
                // walked, because their projects already appear as separate Project rows.
                mListProjectSetting.clear()
                mListData.forEach {
                    if (it is Project) {
                        selectProject(it)
                    }
                    if (it is DataDepartmentEntity) {
                        selectProjectInDepartment(it)
                    }
                }
                // Listeners get the rebuilt list before the activity closes.
                EventBus.getDefault().post(ProjectListEvent(mListProjectSetting))
                mActivity.finish()
            }

            requireView().ivClearTextSearch?.setOnClickListener {
                MISACommon.disableView(it)
                // Clearing the text fires the watcher below, which restores the full list and
                // shows the select-all row again.
                requireView().etReportSearch?.setText("")
            }

            requireView().etReportSearch?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    // Each change schedules its own runnable about 200 ms later. Each runnable
                    // reads the Editable when it runs, so it sees the text as it is at that
                    // moment, not as it was when the key was pressed.
                    Handler().postDelayed({
                        // The view may be destroyed within the delay; without this check,
                        // requireView would throw.
                        if (view == null) return@postDelayed
                        if (text.isNullOrEmpty()) {
                            requireView().ivClearTextSearch?.visibility = View.GONE
                            requireView().llSelectAll.visibility = View.VISIBLE
                            // Select-all is shown only on the unfiltered list and hidden while a
                            // query is active.
                            adapter?.items = mListData
                        } else {
                            requireView().ivClearTextSearch?.visibility = View.VISIBLE
                            requireView().llSelectAll.visibility = View.GONE
                            adapter?.let {
                                // Matching is a case-insensitive substring test after both sides
                                // pass through deAccent. Items with a null name never match. A
                                // project matches on its own name, whether or not its department
                                // matches. For example, query "bc" matches a project named "ABC".
                                val lsSearch = mListData.filter { item ->
                                    when (item) {
                                        is DepartmentEntity -> {
                                            item.departmentName?.deAccent()
                                                ?.contains(text.toString().deAccent(), true) == true
                                        }
                                        is DataDepartmentEntity -> {
                                            item.departmentName?.deAccent()
                                                ?.contains(text.toString().deAccent(), true) == true
                                        }
                                        is Project -> {
                                            item.projectName?.deAccent()
                                                ?.contains(text.toString().deAccent(), true) == true
                                        }
                                        else -> false
                                    }
                                }
                                // Only the adapter's items are replaced; mListData keeps every
                                // item, and rows in the filtered view are the same objects, so
                                // toggles made while searching still count on save.
                                it.items = lsSearch
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }, 200)
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRcv() {
        try {
            adapter = MultiTypeAdapter()
            adapter?.let {
                // The adapter holds the same list object as mListData, so clearing and refilling
                // mListData later only needs a notify.
                it.items = mListData
                requireView().rcvSetting.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
                requireView().rcvSetting.adapter = adapter

                //Khi chã check tất cả dự án nữa thì bỏ dấu tích của nhân ở đây
                adapter?.register(
                    DepartmentEntity::class.java,
                    SettingDepartmentViewBinder(object : (DepartmentEntity) -> Unit {
                        // A header toggle copies its state onto top-level projects with the same
                        // departmentID and onto sub-departments whose parentID matches.
                        // chooseProjectSelect then carries it down their whole subtree. The add
                        // and remove calls here only track the working state, since saving
                        // rebuilds the list from the flags.
                        override fun invoke(department: DepartmentEntity) {
                            mListData.forEach {
                                if (it is Project && department.departmentID == it.departmentID) {
                                    it.isSelected = department.isSelected
                                    if (it.isSelected == true) {
                                        mListProjectSetting.add(it)
                                    } else {
                                        mListProjectSetting.remove(it)
                                    }
                                }
                                if (it is DataDepartmentEntity) {
                                    if (department.departmentID == it.parentID) {
                                        it.isSelected = department.isSelected
                                        chooseProjectSelect(it)
                                    }
                                }
                            }
                            // The select-all icon is recomputed after the cascade, because the
                            // header may now differ from the others.
                            checkAllSelect()
                            adapter?.notifyDataSetChanged()
                        }
                    })
                )

                //cap thap nhat la cac du an thuoc phong ban
                adapter?.register(
                    DataDepartmentEntity::class.java,
                    DepartmentReportViewBinder(false, object : (DataDepartmentEntity) -> Unit {
                        override fun invoke(department: DataDepartmentEntity) {
                            // Opens a child screen over this one for the tapped sub-department;
                            // the callback runs when the user finishes there.
                            addFragment(
                                ChildSelectProjectSettingFragment.newInstance(mListProjectSetting, department, object : (ArrayList<Project?>) -> Unit {
                                    override fun invoke(listChildSelect: ArrayList<Project?>) {
                                        //Khi chon xong duan thi gan lai the bảng cha.
                                        // Khi thay doi thi kiem tra tat ca cac dự an visible
                                        //Neu khong co du an thi khong kiem tra cung duoc
                                        department.listProject?.forEach {
                                            // For each project of the sub-department, the matching
                                            // top-level header's checkbox is recomputed, and the
                                            // working selection is updated from the project's
                                            // flag.
                                            it?.let { project -> selectItemProject(project) }
                                            if (it?.isSelected == true) {
                                                mListProjectSetting.add(it)
                                            } else {
                                                mListProjectSetting.remove(it)
                                            }
                                        }
                                        adapter?.notifyDataSetChanged()
                                        checkAllSelect()
                                    }
                                }),
                                ChildSelectProjectSettingFragment::class.java.simpleName
                            )
                        }


                    })
                )

                adapter?.register(
                    Project::class.java,
                    ProjectReportViewBinder {
                        selectItemProject(it)
                        if (it.isSelected == true) {
                            mListProjectSetting.add(it)
                        } else {
                            mListProjectSetting.remove(it)
                        }
                        checkAllSelect()
                    }
                )

                // Sized from mListData as it stands when initRcv runs.
                requireView().rcvSetting.setItemViewCacheSize(mListData.size)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Xữ lý sự kiện chọn dự án khi cập nhật
     */
    private fun selectItemProject(it: Project) {
        // Finds the top-level header with the project's departmentID; if none exists, every safe
        // call below does nothing except the refresh.
        val department = mListData.firstOrNull { ite -> ite is DepartmentEntity && ite.departmentID == it.departmentID } as? DepartmentEntity
        // Without sub-departments, a header with no projects counts as selected, and otherwise it
        // needs all its projects selected. For example, 2 of 3 selected gives false. With
        // sub-departments, every direct project and every sub-department must be selected.
        if (department?.listDepartments.isNullOrEmpty()) {
            if (department?.listProject.isNullOrEmpty()) {
                department?.isSelected = true
            } else {
                department?.isSelected = department?.listProject?.count { m -> m?.isSelected == true } == department?.listProject?.size
            }
        } else {
            department?.isSelected = department?.listProject?.count { m -> m?.isSelected == true } == department?.listProject?.size &&
                    department?.listDepartments?.count { m -> m.isSelected == true } == department?.listDepartments?.size
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Kiểm tra chọn dự án theo phòng ban
     */
    private fun chooseProjectSelect(department: DataDepartmentEntity) {
        try {
            // Pushes the department's state onto each direct project, then updates the working
            // selection to match.
            department.listProject?.forEach {
                it?.isSelected = department.isSelected
            }
            department.listProject?.forEach {
                if (it?.isSelected == true) mListProjectSetting.add(it) else mListProjectSetting.remove(it)
            }
            // Recurses so that every nested level below the department takes the same state.
            department.listDepartments?.forEach {
                it.isSelected = department.isSelected
                chooseProjectSelect(it)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setCheckedAllTask() {
        try {
            // Only header rows are walked. Their listProject and listDepartments are the same
            // objects as the Project and DataDepartmentEntity rows in mListData, so those rows
            // change too.
            mListData.forEach {
                if (it is DepartmentEntity) {
                    it.isSelected = mIsSelectedALlProject
                    it.listProject?.forEach { data -> data?.isSelected = mIsSelectedALlProject }
                    it.listDepartments?.forEach { dep ->
                        dep.isSelected = mIsSelectedALlProject
                        forSelectAll(dep)
                    }
                }
            }
            adapter?.notifyDataSetChanged()
            // The icon follows the flag just applied.
            requireView().ivCheckAll?.setImageResource(
                if (mIsSelectedALlProject) {
                    R.drawable.ic_checklist_checked_v2
                } else R.drawable.ic_checklist_uncheck
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun forSelectAll(department: DataDepartmentEntity?) {
        // Depth-first: every nested sub-department and its projects take the select-all flag, then
        // the department's own projects do.
        department?.listDepartments?.forEach {
            it.isSelected = mIsSelectedALlProject
            forSelectAll(it)
            it.listProject?.forEach { data -> data?.isSelected = mIsSelectedALlProject }
        }
        department?.listProject?.forEach { data -> data?.isSelected = mIsSelectedALlProject }
        adapter?.notifyDataSetChanged()
    }

    private fun selectProjectInDepartment(department: DataDepartmentEntity?) {
        // Nested departments are collected first, then direct projects; selectProject drops
        // duplicates.
        department?.listDepartments?.forEach { selectProjectInDepartment(it) }
        department?.listProject?.forEach { selectProject(it) }
    }

    private fun selectProject(it: Project?) {
        if (it?.isSelected == true) {
            // Deduplicates by projectID, so two Project objects with the same ID are saved once;
            // null and unselected projects are ignored.
            if (mListProjectSetting.firstOrNull { it2 -> it2.projectID == it.projectID } == null) {
                mListProjectSetting.add(it)
            }
        }
    }

    /**
     * Đánh dấu lại các dự án đã chọn trước đó trong phòng ban và phòng ban con,
     * phòng ban được chọn khi tất cả dự án và phòng ban con đều được chọn
     */
    private fun selectProject(department: DataDepartmentEntity?) {
        // Only sets flags to true for cached IDs and never clears one. Children are handled first,
        // so their flags are final before this department's own flag is derived. For example, 2 of
        // 2 projects selected plus 1 of 1 selected sub-department gives true.
        department?.listProject?.forEach { project ->
            if (mListProjectIDCache.firstOrNull { id -> project?.projectID == id } != null) {
                project?.isSelected = true
            }
        }
        department?.listDepartments?.forEach { selectProject(it) }
        department?.let {
            it.isSelected =
                it.listProject?.count { it1 -> it1?.isSelected == true } == it.listProject?.size &&
                        it.listDepartments?.count { data -> data.isSelected == true } == it.listDepartments?.size
        }
    }

    /**
     * Kiểm tra chọn tất cả phòng ban
     */
    fun checkAllSelect() {
        try {
            // True when no header has isSelected equal to false; headers whose flag is null do not
            // block it, and an empty list yields true.
            mIsSelectedALlProject = mListData.firstOrNull { item ->
                item is DepartmentEntity && item.isSelected == false
            } == null
            requireView().ivCheckAll?.setImageResource(
                if (mIsSelectedALlProject) {
                    R.drawable.ic_checklist_checked_v2
                } else R.drawable.ic_checklist_uncheck
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun getData() {
        try {
            // The result comes back through getAllProjectSuccess or onFailed.
            mPresenter.getAllProject()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Thêm child fragment
     * @param - fragment: Fragment,
     * @param - tag Là tagFragment
     */
    private fun addFragment(fragment: Fragment, tag: String) {
        // The child is added on top, not swapped in, and put on the back stack, so Back returns to
        // this list with its state kept. commitAllowingStateLoss lets the commit go through even
        // after the state has been saved.
        parentFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            it.add(R.id.frmContainerChild, fragment).addToBackStack(tag).commitAllowingStateLoss()
        }
    }

    /**
     * Trả data về
     */
    override fun getAllProjectSuccess(listData: ArrayList<DataDepartmentEntity>) {
        try {
            mListDataDefault?.clear()
            mListDataDefault?.addAll(listData)
            mListData.clear()

            // For each cached ID, only the first matching project in each department's direct list
            // is marked. Projects in nested departments are marked later by selectProject.
            mListProjectIDCache.forEach { id ->
                mListDataDefault?.forEach { data ->
                    data?.listProject?.firstOrNull { it2 -> it2?.projectID == id }.let {
                        it?.isSelected = true
                    }
                }

            }

            // Sets each raw department's flag from its direct projects only: selected unless one
            // is explicitly false, so a department with no projects counts as selected.
            mListDataDefault?.forEach { de ->
                if (de?.listProject?.firstOrNull { it?.isSelected == false } != null) {
                    de?.isSelected = false
                } else {
                    de?.isSelected = true
                }
            }

            mListDataDefault?.forEach { item ->
                item?.isShowCheckbox = true
                // The header is a new object, but it shares the raw department's project and
                // sub-department lists, so header cascades reach the same rows added below.
                mListData.add(
                    DepartmentEntity(
                        departmentID = item?.departmentID,
                        departmentName = item?.departmentName,
                        listProject = item?.listProject,
                        listDepartments = item?.listDepartments
                    )
                )
                // Each sub-department is re-marked from the cache and gets its flag before it is
                // added as a row after its header.
                item?.listDepartments?.forEach {
                    selectProject(it)
                    it.isSelected =
                        it.listProject?.count { it1 -> it1?.isSelected == true } == it.listProject?.size &&
                                it.listDepartments?.count { data -> data.isSelected == true } == it.listDepartments?.size

                    mListData.add(it)
                }
                // Top-level projects follow their header and sub-departments, giving the flat
                // order header, sub-departments, then projects.
                item?.listProject?.forEach {
                    it?.let { pro ->
                        mListData.add(pro)
                    }
                }
            }

            // With no stored value the default is true, so the first visit starts with everything
            // checked, overriding the cached IDs.
            if (AppPreferences.getBoolean(cacheCheckAll, true)) {
                mIsSelectedALlProject = true
                setCheckedAllTask()
            } else {
                mListData.forEach {
                    if (it is DepartmentEntity) {
                        // Otherwise each header is checked only when all its direct projects are,
                        // so 3 of 4 gives false; sub-departments are not considered here.
                        it.isSelected = it.listProject?.count { it1 -> it1?.isSelected == true } == it.listProject?.size
                    }
                }
            }
            // Syncs the select-all flag and icon with the header states just set.
            checkAllSelect()
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * On failure the list is left as it was.
     */
    override fun onFailed() {}
}
