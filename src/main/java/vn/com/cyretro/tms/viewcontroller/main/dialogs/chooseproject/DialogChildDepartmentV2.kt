/*
 * Builds each level as one list of Project rows. Each sub-department is wrapped in a Project with
 * no projectID and the department kept in departmentEntity, so ProjectViewBinder draws both kinds
 * and the click handler tells them apart by projectID. A tap on a wrapped department opens a new
 * level on the back stack. A tap on a real project records it as currentProject and calls the
 * consumer, which every level passes down. When the given department has neither sub-departments
 * nor projects, it is first looked up by id in the list from MISACommon.getProjectOfUser.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.chooseproject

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
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ProjectViewBinder

/**
 * One department inside the project picker: its sub-departments (rows without a project id,
 * opening the next level) and then its projects. Picking a project hands it to the consumer.
 * A department given by id alone is looked up in the user's department tree first.
 */
class DialogChildDepartmentV2 : Fragment() {

    private var department: DataDepartmentEntity? = null
    private var currentProject: Project? = null
    /** Opened by the picker itself to reach the current project; closes again if it finds nothing. */
    private var isAutoOpen: Boolean = false
    private var consumer: ((Project) -> Unit)? = null
    private val adapter = MultiTypeAdapter()
    private val items = ArrayList<Any>()

    companion object {
        fun newInstance(
            department: DataDepartmentEntity?,
            currentProject: Project?,
            isAutoOpen: Boolean = false,
            consumer: (Project) -> Unit
        ): DialogChildDepartmentV2 {
            val fragment = DialogChildDepartmentV2()
            fragment.department = department
            fragment.currentProject = currentProject
            fragment.isAutoOpen = isAutoOpen
            fragment.consumer = consumer
            return fragment
        }

        /**
         * The department with this id anywhere in the tree.
         */
        fun findDepartment(
            departments: List<DataDepartmentEntity>?,
            departmentID: Any?
        ): DataDepartmentEntity? {
            // A null id matches nothing, even a department whose own id is null.
            if (departmentID == null) return null
            // The search is depth-first in list order, and the first department with an equal id
            // wins, at any depth.
            departments?.forEach { department ->
                if (department.departmentID == departmentID) return department
                findDepartment(department.listDepartments, departmentID)?.let { return it }
            }
            return null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_child_department_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            view.findViewById<AppCompatImageView>(R.id.ivBack).onClick {
                parentFragmentManager.popBackStack()
            }
            adapter.register(Project::class.java, ProjectViewBinder { project ->
                if (project == null) {
                    return@ProjectViewBinder
                }
                // A null projectID is what marks a wrapped sub-department built by showDepartment.
                // Such a row opens the next level instead of being picked.
                if (project.projectID == null) {
                    project.isSelected = false
                    openChild(project.departmentEntity)
                } else {
                    // Kept so that a level opened later from here marks the new pick.
                    currentProject = project
                    consumer?.invoke(project)
                }
            })
            // adapter.items and items are the same list, so showDepartment only refills items and
            // notifies the adapter.
            adapter.items = items
            view.findViewById<RecyclerView>(R.id.rcvData).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@DialogChildDepartmentV2.adapter
            }
            // A department counts as loaded when either list is non-null, even if that list is
            // empty. Only one with both lists null is looked up.
            val hasContent = department?.listDepartments != null || department?.listProject != null
            if (hasContent) {
                showDepartment(department)
            } else {
                MISACommon.getProjectOfUser({ list ->
                    val found = findDepartment(list, department?.departmentID)
                    // If the id is not found and the picker opened this level itself, the level
                    // removes itself. Otherwise it shows the found department, or the one it was
                    // given.
                    if (found == null && isAutoOpen) {
                        // isAdded is checked because the answer can arrive after the fragment has
                        // left its manager, and parentFragmentManager throws in that state.
                        if (isAdded) parentFragmentManager.popBackStack()
                    } else {
                        showDepartment(found ?: department)
                    }
                }, {
                    // On the second callback only an auto-opened level pops itself. Any other
                    // level stays on screen with an empty list.
                    if (isAutoOpen && isAdded) parentFragmentManager.popBackStack()
                }, null)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun showDepartment(entity: DataDepartmentEntity?) {
        // With no view the result is dropped, and department keeps its old value.
        val root = view ?: return
        department = entity
        root.findViewById<TextView>(R.id.tvTitle).text = entity?.departmentName
        items.clear()
        // Sub-department rows are added first, so they always sit above the department's own
        // projects.
        entity?.listDepartments?.forEach { child ->
            val row = Project().apply {
                projectName = child.departmentName
                departmentID = child.departmentID
                departmentEntity = child
                // Marked when the current project sits in this branch.
                isSelected = containsProject(child, currentProject?.projectID)
            }
            items.add(row)
        }
        entity?.listProject?.filterNotNull()?.forEach { project ->
            project.isSelected = currentProject != null && project.projectID == currentProject?.projectID
            items.add(project)
        }
        adapter.notifyDataSetChanged()
        root.findViewById<LinearLayout>(R.id.lnEmpty).visibility =
            if (items.isEmpty()) View.VISIBLE else View.GONE
        root.findViewById<RecyclerView>(R.id.rcvData).visibility =
            if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * True if the id belongs to one of this department's projects or to a project anywhere below
     * it. For example, if Sales holds Team A and Team A holds the current project, the Sales row
     * is marked even though the project sits two levels down.
     */
    private fun containsProject(entity: DataDepartmentEntity?, projectID: Any?): Boolean =
        entity?.listProject?.any { it?.projectID == projectID } == true ||
            entity?.listDepartments?.any { containsProject(it, projectID) } == true

    private fun openChild(child: DataDepartmentEntity?) {
        // A row without departmentEntity opens nothing.
        if (child == null) return
        // Deeper levels are never auto-opened, so they stay even if their lookup finds nothing.
        // currentProject is passed down so they mark the same project.
        val fragment = newInstance(child, currentProject, false) { project -> consumer?.invoke(project) }
        // The same transaction as the department picker uses. add keeps this level underneath, and
        // the back stack entry lets the back arrow return to it with the reverse animation.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            .add(R.id.frmContainer, fragment)
            .addToBackStack(DialogChildDepartmentV2::class.java.simpleName)
            .commitAllowingStateLoss()
    }
}
