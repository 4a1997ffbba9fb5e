/*
 * Lets the user pick departments for a report setting, starting from a JSON list of already-chosen
 * departments passed in the arguments. The fragment reads that list into an ID cache and sets up
 * the click, search and list handlers. It then asks the presenter for the full tree.
 * getAllProjectSuccess flattens the tree into mListData: one DepartmentEntity header per top-level
 * department, followed by that department's direct DataDepartmentEntity children. Clicks keep the
 * selection flags of headers, children and deeper descendants in step. Save collects the selected
 * entries, posts them as a DepartmentListEvent and closes the activity.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.department

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_select_project_setting.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentListEvent
import vn.com.cyretro.tms.extension.deAccent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting.ChildSelectProjectSettingFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child.DepartmentReportViewBinder

class SelectDepartmentSettingFragment :
    BaseFragment<SelectDepartmentSettingPresenter>(), ISelectDepartmentSettingContact.ISelectDepartmentSettingView {

    /**
     * Its items field is set to mListData itself, so later changes to mListData only need a
     * notifyDataSetChanged; the search handler swaps in a filtered list instead.
     */
    private var adapter: MultiTypeAdapter? = null
    /**
     * True when every header is selected; it drives the check-all icon and is stored under
     * cacheCheckAll.
     */
    private var mIsSelectedALlProject = false
    var mListDepartmentSetting = ArrayList<DataDepartmentEntity>()
    var mListData = ArrayList<Any>()
    /**
     * Preference key for the check-all state; getAllProjectSuccess reads it with a default of
     * true.
     */
    var cacheCheckAll = "CACHE_LIST_DEPARTMENT_REPORT_STATUS_SELECT_CHECK_ALL"
    /**
     * IDs of the departments that were selected when the screen opened; getAllProjectSuccess uses
     * them to set the initial flags.
     */
    private val mListDepartmentIDCache = ArrayList<Int>()
    /**
     * Holds the top-level departments from the last presenter result.
     */
    private var mListDataDefault: ArrayList<DataDepartmentEntity>? = arrayListOf()

    /**
     * getDataBundle must run before the ID cache is built from mListDepartmentSetting, and initRcv
     * runs before getData so the adapter exists when results arrive.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            getDataBundle()
            tvSettingTitleName.text = getString(R.string.all_department)
            mListDepartmentIDCache.clear()
            for (item in mListDepartmentSetting) {
                item.departmentID?.let { mListDepartmentIDCache.add(it) }
            }
            initEvent()
            initRcv()
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun getData() {
        try {
            mPresenter.getAllProject()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        const val LIST_DEPARTMENT = "LIST_DEPARTMENT"
        /**
         * Serializes the current selection to JSON under LIST_DEPARTMENT; getDataBundle reverses
         * this.
         */
        fun newBundle(
            mListProjectSetting: ArrayList<DataDepartmentEntity> = arrayListOf()
        ): Bundle {
            return bundleOf(Pair(LIST_DEPARTMENT, mListProjectSetting.toJson()))
        }
    }

    /**
     * A missing or empty argument leaves mListDepartmentSetting unchanged, and a failed conversion
     * yields an empty list.
     */
    private fun getDataBundle() {
        arguments?.also {
            if (it.getString(LIST_DEPARTMENT).isNullOrEmpty().not()) {
                val listDepartmentRaw = it.getString(LIST_DEPARTMENT) ?: ""
                mListDepartmentSetting =
                    MISACommon.convertJsonToList(listDepartmentRaw, object : TypeToken<ArrayList<DataDepartmentEntity>>() {}.type)
                        ?: arrayListOf()
            }
        }
    }


    private fun initEvent() {
        try {
            ivSettingCancel.onClick {
                mActivity.finish()
            }
            // The new state is saved to preferences at once, not only in onDestroyView.
            llSelectAll.onClick {
                mIsSelectedALlProject = !mIsSelectedALlProject
                AppPreferences.setBoolean(cacheCheckAll, mIsSelectedALlProject)
                setCheckedAllTask()
            }
            // The empty listener makes the root consume taps, so they do not reach views beneath
            // this fragment.
            lnRoot.onClick { }
            // The result is rebuilt from scratch, and addDepartment drops duplicate IDs. A header
            // adds only its name and ID, while each child row adds its selected descendants first
            // and then itself. For example, with header A selected, its child B selected and B's
            // child C selected, the result is [A, C, B].
            tvSaveSetting.onClick {
                mListDepartmentSetting.clear()
                for (it in mListData) {
                    if (it is DepartmentEntity && it.isSelected == true) {
                        addDepartment(
                            DataDepartmentEntity(
                                departmentName = it.departmentName, departmentID = it.departmentID
                            )
                        )
                    }
                    if (it is DataDepartmentEntity) {
                        selectDepartment(it)
                    }
                }
                Log.e("mListDepartmentSetting", mListDepartmentSetting.toJson())
                EventBus.getDefault().post(DepartmentListEvent(mListDepartmentSetting))
                mActivity.finish()
            }
            ivClearTextSearch.setOnClickListener {
                MISACommon.disableView(it)
                etReportSearch.setText("")
            }
            // Filtering runs 200 ms after each edit, and the view check skips the work if the
            // fragment's view is already gone by then.
            etReportSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    Handler().postDelayed({
                        if (view == null) return@postDelayed
                        if (s.isNullOrEmpty()) {
                            ivClearTextSearch.visibility = View.GONE
                            llSelectAll.visibility = View.VISIBLE
                            // An empty query restores the full list and shows the select-all row,
                            // which is hidden while filtering.
                            adapter?.items = mListData
                        } else {
                            ivClearTextSearch.visibility = View.VISIBLE
                            llSelectAll.visibility = View.GONE
                            adapter?.let { adt ->
                                val projectSetting = arrayListOf<Any>()
                                mListData.forEach { that ->
                                    val name = when (that) {
                                        is DepartmentEntity -> that.departmentName
                                        is DataDepartmentEntity -> that.departmentName
                                        else -> null
                                    }
                                    // The match is accent-insensitive and case-insensitive, so a
                                    // query with or without diacritics finds the same names. Only
                                    // headers and their direct children are searched, because
                                    // deeper levels are not in mListData.
                                    if (name?.deAccent()?.contains(s.toString().deAccent(), true) == true) {
                                        projectSetting.add(that)
                                    }
                                }
                                adt.items = projectSetting
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }, 200)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Adds the department only if no entry with the same departmentID is already present; a null
     * argument adds nothing.
     */
    private fun addDepartment(department: DataDepartmentEntity?) {
        val de = mListDepartmentSetting.firstOrNull {
            it.departmentID == department?.departmentID
        }
        if (de == null) {
            department?.let {
                mListDepartmentSetting.add(it)
            }
        }
    }

    private fun initRcv() {
        try {
            adapter = MultiTypeAdapter().apply {
                items = mListData
            }
            rcvSetting.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            rcvSetting.adapter = adapter
            // Tapping a header copies its flag to every row whose parentID is the header's ID, and
            // from there to all of their descendants.
            adapter?.register(
                DepartmentEntity::class.java,
                SettingDepartmentViewBinder { department ->
                    mListData.forEach {
                        if (it is DataDepartmentEntity && department.departmentID == it.parentID) {
                            it.isSelected = department.isSelected
                            chooseProjectSelect(it)
                        }
                    }
                    checkAllSelect()
                    adapter?.notifyDataSetChanged()
                })
            adapter?.register(
                DataDepartmentEntity::class.java, DepartmentReportViewBinder(true, {
                    addFragment(
                        ChildSelectDepartmentSettingFragment.newInstance(it) {
                            checkAllSelect()
                            adapter?.notifyDataSetChanged()
                        },
                        ChildSelectProjectSettingFragment::class.java.simpleName
                    )
                }, { departmentEntity ->
                    chooseProjectSelect(departmentEntity)
                    // Looks up the header whose departmentID equals this row's parentID.
                    val departmentParent =
                        mListData.find { it is DepartmentEntity && it.departmentID == departmentEntity.parentID } as DepartmentEntity
                    Log.e("TAG_department", departmentParent.toJson())
                    val countProjectSelect = departmentParent.listDepartments?.count { it.isSelected == true }
                    // The header counts as selected only when all of its children are selected;
                    // for example, 2 of 3 selected gives 2 != 3, so the header is cleared.
                    departmentParent.isSelected = countProjectSelect == departmentParent.listDepartments?.size
                    checkAllSelect()
                    adapter?.notifyDataSetChanged()
                })
            )
            rcvSetting.setItemViewCacheSize(mListData.size)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Copies data's flag down the whole subtree, depth first.
     */
    private fun chooseProjectSelect(data: DataDepartmentEntity) {
        try {
            data.listDepartments?.forEach {
                it.isSelected = data.isSelected
                chooseProjectSelect(it)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Walks the subtree in post-order, so selected descendants are added before their selected
     * ancestor.
     */
    private fun selectDepartment(department: DataDepartmentEntity?) {
        department?.listDepartments?.forEach {
            selectDepartment(it)
        }
        if (department?.isSelected == true) {
            addDepartment(department)
        }
    }

    /**
     * Sets each descendant's flag from the opening ID cache, so nested choices survive a reload;
     * it refreshes the adapter once per recursion level.
     */
    private fun selectProject(department: DataDepartmentEntity?) {
        department?.listDepartments?.forEach {
            val isSelectProject = mListDepartmentIDCache.any { id -> it.departmentID == id }
            it.isSelected = isSelectProject
            selectProject(it)
        }
        adapter?.notifyDataSetChanged()
    }

    private fun checkAllSelect() {
        try {
            // Check-all is true when no header's flag is exactly false, so a null flag does not
            // block it.
            mIsSelectedALlProject = mListData.find { it is DepartmentEntity && it.isSelected == false } == null
            ivCheckAll?.setImageResource(if (mIsSelectedALlProject) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Adds the child screen on top of this one in frmContainerChild with slide animations. The
     * transaction is placed on the back stack so Back returns here, and commitAllowingStateLoss
     * lets it commit even after state has been saved.
     */
    private fun addFragment(fragment: Fragment, backToStack: String) {
        parentFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            it.add(R.id.frmContainerChild, fragment).addToBackStack(backToStack).commitAllowingStateLoss()
        }
    }

    /**
     * Applies mIsSelectedALlProject to every header, its children and all deeper levels.
     * Unchecking also empties mListDepartmentSetting.
     */
    private fun setCheckedAllTask() {
        try {
            if (mIsSelectedALlProject.not()) {
                mListDepartmentSetting.clear()
            }
            mListData.forEach {
                if (it is DepartmentEntity) {
                    it.isSelected = mIsSelectedALlProject
                    it.listDepartments?.forEach { that ->
                        that.isSelected = mIsSelectedALlProject
                        forSelectAll(that, that)
                    }
                }
            }
            adapter?.notifyDataSetChanged()
            ivCheckAll.setImageResource(if (mIsSelectedALlProject) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets each child of entity to currentDepartment's flag, then recurses with entity as the
     * source. Because the first call passes the same node twice, every level below it ends up with
     * that node's flag.
     */
    private fun forSelectAll(entity: DataDepartmentEntity?, currentDepartment: DataDepartmentEntity?) {
        entity?.listDepartments?.forEach {
            it.isSelected = currentDepartment?.isSelected
            forSelectAll(it, entity)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Keeps the check-all state for the next time this screen opens.
        AppPreferences.setBoolean(cacheCheckAll, mIsSelectedALlProject)
    }

    override fun onFailed() {
    }

    /**
     * Rebuilds mListData from the new result. Each top-level department becomes a header, selected
     * if its ID is in the cache, followed by its direct children, whose flags and those of their
     * subtrees also come from the cache. If the stored check-all preference is true, which is also
     * the default when nothing is stored, everything is then selected, overriding the cached
     * flags.
     */
    override fun getAllProjectSuccess(listData: ArrayList<DataDepartmentEntity>) {
        try {
            mListDataDefault?.clear()
            mListDataDefault?.addAll(listData)
            mListData.clear()
            mListDataDefault?.forEach {
                it?.showCheckbox = true
                val addRoot = DepartmentEntity(
                    departmentName = it?.departmentName,
                    departmentID = it?.departmentID,
                    listDepartments = it?.listDepartments
                )
                addRoot.isSelected = mListDepartmentIDCache.any { id -> it?.departmentID == id }
                mListData.add(addRoot)
                it?.listDepartments?.forEach { that ->
                    val isSelectProject = mListDepartmentIDCache.any { id -> that.departmentID == id }
                    that.isSelected = isSelectProject
                    selectProject(that)
                    mListData.add(that)
                }
            }
            val isCheckAll = AppPreferences.getBoolean(cacheCheckAll, true)
            if (isCheckAll) {
                mIsSelectedALlProject = isCheckAll
                setCheckedAllTask()
            }
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The presenter receives this view and the fragment's compositeDisposable.
     */
    override fun getPresenter(): SelectDepartmentSettingPresenter =
        SelectDepartmentSettingPresenter(this, compositeDisposable)

    override fun getLayoutId(): Int = R.layout.fragment_select_project_setting
}
