/*
 * Every level is a new instance holding the same selection list and the same department objects,
 * so a tick made at any level is seen by all. initView lays out the department's sub-departments
 * followed by its projects. Project taps and the header tick update both the running selection and
 * the isSelected flags. checkAllSelect then recomputes each department's flag bottom-up. When a
 * level leaves, deliver runs once, and the level below refreshes its rows and header tick in
 * response.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting

import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_select_project_setting.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.deAccent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child.DepartmentReportViewBinder
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child.ProjectReportViewBinder

/**
 * One department of the project picker, opened over the picker: its sub-departments (which open
 * the next level) and its projects, each with a tick. Ticks change the shared department tree in
 * place; leaving the screen hands the department's projects to consumer so the level below can
 * redraw.
 */
class ChildSelectProjectSettingFragment : BaseFragment<BaseEmptyPresenter>() {

    companion object {
        /**
         * listProjectSetting is the picker's running selection; ticked projects are added to it and
         * unticked ones removed.
         */
        fun newInstance(
            listProjectSetting: ArrayList<Project>,
            department: DataDepartmentEntity,
            consumer: (ArrayList<Project?>) -> Unit
        ): ChildSelectProjectSettingFragment {
            val fragment = ChildSelectProjectSettingFragment()
            // The list is shared, not copied: the picker and every level opened from it add to and
            // remove from the same ArrayList.
            fragment.mListProjectSetting = listProjectSetting
            fragment.mDepartment = department
            fragment.mConsumer = consumer
            return fragment
        }
    }

    private var mListProjectSetting = arrayListOf<Project>()
    private var mDepartment: DataDepartmentEntity? = null
    private var mConsumer: ((ArrayList<Project?>) -> Unit)? = null
    private var adapter: MultiTypeAdapter? = null
    /**
     * Holds departments first, then projects. It is built once and is the full list that search
     * falls back to.
     */
    private val mListData = arrayListOf<Any>()
    /**
     * Mirrors the header tick. The header tap toggles it, and checkAllSelect recomputes it after
     * every change.
     */
    private var mIsSelectedAll = false
    /**
     * Limits consumer to one call: back() delivers, and the view destruction that popBackStack
     * causes would deliver again.
     */
    private var isDelivered = false

    override fun getLayoutId() = R.layout.fragment_select_project_setting

    override fun getPresenter() = BaseEmptyPresenter(this, compositeDisposable)

    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            view.tvSettingTitleName.text = mDepartment?.departmentName
            mDepartment?.listDepartments?.let { mListData.addAll(it) }
            mDepartment?.listProject?.let { mListData.addAll(it) }
            initEvent(view)
            initRcv(view)
            // Runs after the list is built because the tree may already hold ticks from earlier
            // visits or from deeper levels.
            checkAllSelect()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initEvent(view: View) {
        view.ivSettingCancel.onClick { back() }
        view.tvSaveSetting.onClick { back() }
        // Taps on blank space must not reach the screen underneath.
        view.lnRoot.onClick {}
        view.llSelectAll.onClick {
            // Toggles from the computed state: when only some projects are ticked it is false, so
            // a tap ticks everything.
            mIsSelectedAll = !mIsSelectedAll
            mDepartment?.let { selectAll(it, mIsSelectedAll) }
            adapter?.notifyDataSetChanged()
            checkAllSelect()
        }
        view.ivClearTextSearch.setOnClickListener {
            MISACommon.disableView(it)
            view.etReportSearch.setText("")
        }
        view.etReportSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // Each keystroke posts its own delayed filter, and none are cancelled. Every run
                // applies in turn, so the last one, with the latest text, decides the list.
                Handler().postDelayed({ filter(text?.toString()) }, 200)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun filter(text: String?) {
        // The delayed filter can run after the view is gone; in that case nothing happens.
        val root = view ?: return
        if (text.isNullOrEmpty()) {
            root.ivClearTextSearch.visibility = View.GONE
            root.llSelectAll.visibility = View.VISIBLE
            adapter?.items = mListData
        } else {
            root.ivClearTextSearch.visibility = View.VISIBLE
            root.llSelectAll.visibility = View.GONE
            // The result is a new list, so mListData stays whole. Only this level's rows are
            // searched, not deeper departments. Names are compared after deAccent, ignoring case.
            // Rows of other types, or with null names, never match.
            adapter?.items = mListData.filter {
                val name = when (it) {
                    is DataDepartmentEntity -> it.departmentName
                    is Project -> it.projectName
                    else -> null
                }
                name?.deAccent()?.contains(text.deAccent(), true) == true
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun initRcv(view: View) {
        adapter = MultiTypeAdapter().also {
            it.items = mListData
            it.register(DataDepartmentEntity::class.java, DepartmentReportViewBinder(false, { department ->
                openDepartment(department)
            }))
            // The callback reads isSelected as the row left it. Entries are matched by projectID,
            // not by instance, so no ID is added twice, and removal drops every entry with that
            // ID.
            it.register(Project::class.java, ProjectReportViewBinder(true) { project ->
                if (project.isSelected == true) {
                    if (mListProjectSetting.none { p -> p.projectID == project.projectID }) {
                        mListProjectSetting.add(project)
                    }
                } else {
                    mListProjectSetting.removeAll { p -> p.projectID == project.projectID }
                }
                adapter?.notifyDataSetChanged()
                checkAllSelect()
            })
        }
        view.rcvSetting.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        view.rcvSetting.adapter = adapter
    }

    private fun openDepartment(department: DataDepartmentEntity) {
        // The next level shares the same selection. Its consumer ignores the delivered list and
        // only redraws this level, because flags in the tree may have changed below.
        addFragment(newInstance(mListProjectSetting, department) {
            adapter?.notifyDataSetChanged()
            checkAllSelect()
        })
    }

    /**
     * The new level is added over this one rather than replacing it, so this level keeps its
     * state. The back-stack entry lets popBackStack or the back key remove it.
     */
    private fun addFragment(fragment: Fragment) {
        parentFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            it.add(R.id.frmContainerChild, fragment)
                .addToBackStack(ChildSelectProjectSettingFragment::class.java.simpleName)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Sets the whole subtree. For example, department A with projects p1 and p2 and sub-department
     * B with p3 flags A and B and adds p1, p2 and p3 unless their IDs are already present.
     */
    private fun selectAll(department: DataDepartmentEntity, isSelected: Boolean) {
        department.isSelected = isSelected
        department.listProject?.forEach { project ->
            project.isSelected = isSelected
            if (isSelected) {
                if (mListProjectSetting.none { it.projectID == project.projectID }) mListProjectSetting.add(project)
            } else {
                mListProjectSetting.removeAll { it.projectID == project.projectID }
            }
        }
        department.listDepartments?.forEach { selectAll(it, isSelected) }
    }

    /**
     * True when every project below department is ticked; also stores that on the department.
     */
    private fun isAllSelected(department: DataDepartmentEntity): Boolean {
        // A null or empty project list counts as all ticked, so a department with no projects and
        // no sub-departments reports true.
        val projects = department.listProject?.all { it.isSelected == true } ?: true
        // map runs before all so that every child is visited and its flag stored. Calling all
        // directly would stop at the first unticked child and leave the rest stale.
        val children = department.listDepartments?.map { isAllSelected(it) }?.all { it } ?: true
        department.isSelected = projects && children
        return projects && children
    }

    private fun checkAllSelect() {
        try {
            // Without a department the header shows unticked.
            mIsSelectedAll = mDepartment?.let { isAllSelected(it) } ?: false
            view?.ivCheckAll?.setImageResource(
                if (mIsSelectedAll) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun deliver() {
        if (isDelivered) return
        isDelivered = true
        // Passes a copy of the department's own projects only, not those of its sub-departments.
        mConsumer?.invoke(ArrayList(mDepartment?.listProject ?: arrayListOf()))
    }

    private fun back() {
        deliver()
        parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The system back key leaves without the buttons; the level below still has to redraw.
        try {
            // After back() this call does nothing because of isDelivered.
            deliver()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
