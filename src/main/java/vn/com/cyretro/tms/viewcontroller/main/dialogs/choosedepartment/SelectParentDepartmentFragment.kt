/*
 * Each level is a new instance of this fragment. It is added over the previous one in frmContainer
 * and put on the back stack, so the back arrow pops exactly one level. newInstance sets parent,
 * parentDepartment and the consumer as plain fields. openChild passes the last two down unchanged,
 * so a pick at any depth reaches the first level's consumer. Rows are drawn by
 * SelectDepartmentDelegate, which gets parentDepartment and two callbacks: one for picking a row
 * and one for opening the next level.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.extension.onClick

/**
 * One level of the department picker: the sub-departments of `parent`. A row picks that
 * department; its arrow opens the next level. With no parent, the level that holds
 * `parentDepartment` is looked up in the picker's list.
 */
class SelectParentDepartmentFragment : Fragment() {

    private var parent: DataDepartmentEntity? = null
    private var parentDepartment: DataDepartmentEntity? = null
    private var consumer: ((DataDepartmentEntity) -> Unit)? = null
    private val adapter = MultiTypeAdapter()
    private val items = ArrayList<Any>()

    companion object {
        fun newInstance(
            parent: DataDepartmentEntity?,
            parentDepartment: DataDepartmentEntity?,
            consumer: (DataDepartmentEntity) -> Unit
        ): SelectParentDepartmentFragment {
            val fragment = SelectParentDepartmentFragment()
            fragment.parent = parent
            fragment.parentDepartment = parentDepartment
            fragment.consumer = consumer
            return fragment
        }

        /**
         * The department whose direct sub-departments include one with the given id, searched
         * through all levels.
         */
        fun findParentOf(
            departments: List<DataDepartmentEntity>?,
            departmentID: Any?
        ): DataDepartmentEntity? {
            // The search is depth-first in list order. At each department its direct children are
            // checked before the search goes deeper, and the first match wins. For example, if A
            // holds B and B holds C, searching for C's id finds no match among A's children, goes
            // into A and returns B. A top-level id has no parent, so the result is null.
            departments?.forEach { department ->
                if (department.listDepartments?.any { it.departmentID == departmentID } == true) {
                    return department
                }
                findParentOf(department.listDepartments, departmentID)?.let { return it }
            }
            return null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_parent_department, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Outside a DialogChooseDepartment, or with no match, parent stays null. The title is
            // then empty and the empty view shows.
            if (parent == null) {
                parent = findParentOf(
                    (parentFragment as? DialogChooseDepartment)?.listDepartmentLocal,
                    parentDepartment?.departmentID
                )
            }
            view.findViewById<AppCompatImageView>(R.id.ivBack).onClick {
                parentFragmentManager.popBackStack()
            }
            view.findViewById<TextView>(R.id.tvTitle).text = parent?.departmentName
            adapter.register(
                DataDepartmentEntity::class.java,
                SelectDepartmentDelegate(
                    null,
                    parentDepartment,
                    { department -> consumer?.invoke(department) },
                    { department -> openChild(department) }
                )
            )
            // items and the adapter are fields that outlive the view, so the list is cleared
            // before it is refilled. Otherwise rows would double if the view were built again.
            items.clear()
            parent?.listDepartments?.let { items.addAll(it) }
            adapter.items = items
            view.findViewById<RecyclerView>(R.id.rcvData).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@SelectParentDepartmentFragment.adapter
            }
            // The empty state shows when parent is null or has no sub-departments.
            view.findViewById<LinearLayout>(R.id.lnEmpty).visibility =
                if (items.isEmpty()) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun openChild(department: DataDepartmentEntity) {
        // The child keeps parentDepartment and forwards picks to this level's consumer, so the
        // chain always ends at the consumer given to the first level.
        val fragment = newInstance(department, parentDepartment) { consumer?.invoke(it) }
        // add, not replace, keeps this level's view underneath. Popping the back stack plays the
        // last two animations in reverse. commitAllowingStateLoss lets the commit go through even
        // after the state has been saved, at the cost of possibly losing it.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            .add(R.id.frmContainer, fragment)
            .addToBackStack(SelectParentDepartmentFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }
}
