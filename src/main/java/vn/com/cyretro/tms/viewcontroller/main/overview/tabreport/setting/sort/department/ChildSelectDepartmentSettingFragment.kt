/*
 * Shows one level of a department tree and edits that tree in place. newInstance hands over the
 * department object and a callback, and initView copies that department's direct children into
 * mListData, which the adapter draws in full or as a filtered copy. Every tick goes through
 * selectTree, which pushes the value down the subtree, and then through checkAllSelect, which
 * recomputes this department's own flag from its children. Opening a child level adds another
 * instance of this fragment on top, and that instance's callback redraws this level; leaving runs
 * this level's callback once, through deliver.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.department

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
import vn.com.cyretro.tms.extension.deAccent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child.DepartmentReportViewBinder

/**
 * The sub-departments of one department in the department picker, opened over the picker. A
 * sub-department with children opens the next level; a tick changes the shared tree in place and
 * the department is ticked when all its sub-departments are. Leaving the screen calls consumer so
 * the level below can redraw.
 */
class ChildSelectDepartmentSettingFragment : BaseFragment<BaseEmptyPresenter>() {

    companion object {
        /**
         * The department is stored by reference, not copied, so ticks made here change the same
         * objects the calling level draws; both fields must be set before initView runs.
         */
        fun newInstance(
            department: DataDepartmentEntity,
            consumer: () -> Unit
        ): ChildSelectDepartmentSettingFragment {
            val fragment = ChildSelectDepartmentSettingFragment()
            fragment.mDepartment = department
            fragment.mConsumer = consumer
            return fragment
        }
    }

    private var mDepartment: DataDepartmentEntity? = null
    private var mConsumer: (() -> Unit)? = null
    private var adapter: MultiTypeAdapter? = null
    /**
     * Always holds every direct child; a search only swaps the adapter's items to a filtered copy,
     * and an empty search swaps this list back in.
     */
    private val mListData = arrayListOf<Any>()
    private var mIsSelectedAll = false
    /**
     * Set by the first deliver call, so the callback runs once even though both back() and
     * onDestroyView reach deliver.
     */
    private var isDelivered = false

    override fun getLayoutId() = R.layout.fragment_select_project_setting

    override fun getPresenter() = BaseEmptyPresenter(this, compositeDisposable)

    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            view.tvSettingTitleName.text = mDepartment?.departmentName
            mDepartment?.listDepartments?.let { mListData.addAll(it) }
            initEvent(view)
            initRcv(view)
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
            // Flips from the current state: with all three children ticked the flag is true, so a
            // tap makes it false and clears every descendant; checkAllSelect then recomputes the
            // flag from the children.
            mIsSelectedAll = !mIsSelectedAll
            mDepartment?.listDepartments?.forEach { selectTree(it, mIsSelectedAll) }
            adapter?.notifyDataSetChanged()
            checkAllSelect()
        }
        view.ivClearTextSearch.setOnClickListener {
            MISACommon.disableView(it)
            // Clearing the text fires the watcher, so the full list and the select-all row come
            // back after the usual delay.
            view.etReportSearch.setText("")
        }
        view.etReportSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // Each edit posts its own run 200 ms later, and earlier posts are not cancelled,
                // so fast typing can filter several times.
                Handler().postDelayed({ filter(text?.toString()) }, 200)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun filter(text: String?) {
        // The delayed run can fire after the view is gone; in that case it does nothing.
        val root = view ?: return
        if (text.isNullOrEmpty()) {
            root.ivClearTextSearch.visibility = View.GONE
            root.llSelectAll.visibility = View.VISIBLE
            adapter?.items = mListData
        } else {
            root.ivClearTextSearch.visibility = View.VISIBLE
            root.llSelectAll.visibility = View.GONE
            // Both sides go through deAccent and the match ignores case; items that are not
            // departments, or that have no name, are left out.
            adapter?.items = mListData.filter {
                (it as? DataDepartmentEntity)?.departmentName?.deAccent()
                    ?.contains(text.deAccent(), true) == true
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun initRcv(view: View) {
        adapter = MultiTypeAdapter().also {
            it.items = mListData
            it.register(DataDepartmentEntity::class.java, DepartmentReportViewBinder(true, { department ->
                addFragment(newInstance(department) {
                    adapter?.notifyDataSetChanged()
                    checkAllSelect()
                })
            }, { department ->
                // A ticked department takes its whole subtree with it.
                department.listDepartments?.forEach { child -> selectTree(child, department.isSelected == true) }
                // The tapped row's isSelected is read as it stands when this callback runs; the
                // redraw and the check then bring the select-all icon in line.
                adapter?.notifyDataSetChanged()
                checkAllSelect()
            }))
        }
        view.rcvSetting.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        view.rcvSetting.adapter = adapter
    }

    private fun addFragment(fragment: Fragment) {
        // The child level is added on top of this one rather than put in its place, so this view
        // stays alive and shows again when the child pops its back-stack entry.
        parentFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            it.add(R.id.frmContainerChild, fragment)
                .addToBackStack(ChildSelectDepartmentSettingFragment::class.java.simpleName)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Depth-first: ticking A, whose children are B and C and where B has child D, sets A, then B,
     * then D, then C.
     */
    private fun selectTree(department: DataDepartmentEntity, isSelected: Boolean) {
        department.isSelected = isSelected
        department.listDepartments?.forEach { selectTree(it, isSelected) }
    }

    private fun checkAllSelect() {
        try {
            val children = mDepartment?.listDepartments
            // An empty or null child list counts as not all ticked: [ticked, unticked] gives
            // false, [] gives false, and [ticked, ticked] gives true.
            mIsSelectedAll = !children.isNullOrEmpty() && children.all { it.isSelected == true }
            // The level below reads this flag when its callback redraws.
            mDepartment?.isSelected = mIsSelectedAll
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
        mConsumer?.invoke()
    }

    private fun back() {
        // The callback runs before the pop is requested, so the level below redraws from the tree
        // as it was left here.
        deliver()
        parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The system back key leaves without the buttons; the level below still has to redraw.
        try {
            deliver()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
