/*
 * Shows one department's child departments and non-archived projects in a single list. A child
 * department row opens another instance of this screen, and a project row opens its kanban board.
 * The department arrives as JSON in the arguments. initView parses it, sets the toolbar and the
 * empty state, and shows the create-project row only with AddProject permission. It then wires the
 * listeners and builds the list, as a grid or a linear list depending on a cached flag. Delete
 * events arrive over EventBus between onAttach and onDetach; they remove matching rows and pop the
 * screen once none remain.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.childdepartment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.department.DeleteDepartmentEntity
import vn.com.cyretro.tms.viewcontroller.department.DeleteProjectEntity
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.bottomsheet.AddNewBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectItemAdapter
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectItemGridAdapter
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectItemViewHolder

class ChildDepartmentFragment : BaseFragment<ChildDepartmentPresenter>(), IChildDepartmentContact.IChildDepartmentView {

    /**
     * Stays null when the argument is missing or parsing throws, so every read goes through a safe
     * call.
     */
    var department: DataDepartmentEntity? = null

    /**
     * Assigned in initRecyclerView; the delete-event handlers edit its item list in place, so both
     * layouts share one code path.
     */
    var adapter: ExtRecyclerViewAdapter<Project, ProjectItemViewHolder>? = null

    companion object {
        const val KEY_DEPARTMENT = "KEY_DEPARTMENT"
        /**
         * Takes the department already serialised to JSON; the row click handlers pass an empty
         * string when a row has no department entity.
         */
        fun newBundle(department: String): Bundle {
            return bundleOf(KEY_DEPARTMENT to department)
        }
    }

    private fun getDataBundle() {
        try {
            // A parse failure is caught and leaves department unchanged, which is null on first
            // load.
            department = arguments?.getString(KEY_DEPARTMENT)?.let {
                MISACommon.convertJsonToObject(it, DataDepartmentEntity::class.java)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).onClick {
                mActivity.onBackPressed()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivViewReport).onClick {
                // Falls back to an empty DataDepartmentEntity so the report screen always receives
                // a bundle.
                AloneFragmentActivity.with(this).parameters(DepartmentFragment.newBundle(department ?: DataDepartmentEntity())).start(DepartmentFragment::class.java)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlCreateProject).onClick {
                openAddProjectBottomSheet()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRecyclerView() {
        try {
            // Keeps only projects whose isArchiveDelete is exactly false, so null also drops them;
            // a null department, a null project list or a non-ArrayList result gives an empty
            // list.
            val listChildren =
                department?.listProject?.filterNotNull()?.filter { it.isArchiveDelete == false } as? ArrayList<Project> ?: arrayListOf()
            // Child departments are listed as project items without a project ID
            val listDepartment = arrayListOf<Project>()
            department?.listDepartments?.forEach { department ->
                val pr = Project(departmentID = department.departmentID, departmentName = department.departmentName)
                // The row keeps the whole child entity so the click handler can serialise it for
                // the next screen.
                pr.departmentEntity = department
                listDepartment.add(pr)
            }
            // Department rows go in front in their original order; with 2 departments and 3
            // projects, indices 0–1 are departments, 2–4 are projects, and index 4 gets isLast.
            listChildren.addAll(0, listDepartment)
            if (listChildren.size > 0) {
                // Only the final row is flagged, and an empty list flags nothing.
                listChildren[listChildren.size - 1].isLast = true
            }
            // A true cached flag selects a two-column grid with no list background; otherwise the
            // list uses a white rounded background.
            if (MISACache.getInstance().getBoolean("SHOW_GRID_PROJECT")) {
                requireView().findViewById<RecyclerView>(R.id.rvData).setBackgroundResource(0)
                requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =
                    GridLayoutManager(context, 2)
                adapter = ProjectItemGridAdapter(mActivity, false, selectProjectConsumer = { project ->
                    if (project.projectID == null) {
                        AloneFragmentActivity.with(mActivity).parameters(
                            newBundle(project.departmentEntity?.toJson() ?: "")
                        ).start(ChildDepartmentFragment::class.java)
                    } else {
                        AloneFragmentActivity.with(mActivity)
                            .parameters(ProjectKanBanFragment.newBundle(project))
                            .start(ProjectKanBanFragment::class.java)
                    }

                }, favoriteConsumer = { project ->
                    processFavorite(project)
                }).setItems(listChildren)
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvData)
                    .setBackgroundResource(R.drawable.bg_white_radius_medium)
                requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =
                    LinearLayoutManager(context)
                adapter = ProjectItemAdapter(mActivity, false, selectProjectConsumer = { project ->
                    if (project.projectID == null) {
                        AloneFragmentActivity.with(mActivity).parameters(
                            newBundle(project.departmentEntity?.toJson() ?: "")
                        ).start(ChildDepartmentFragment::class.java)
                    } else {
                        AloneFragmentActivity.with(mActivity)
                            .parameters(ProjectKanBanFragment.newBundle(project))
                            .start(ProjectKanBanFragment::class.java)
                    }

                }, favoriteConsumer = { project ->
                    processFavorite(project)
                }).setItems(listChildren)
            }
            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
            // The presenter runs this when a favorite call fails, redrawing rows whose flag
            // processFavorite already changed.
            mPresenter.onFavoriteFail = { adapter?.notifyDataSetChanged() }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun openAddProjectBottomSheet() {
        try {
            var mAddNewBottomSheet =
                AddNewBottomSheet(true, department)
            mAddNewBottomSheet.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processFavorite(project: Project?) {
        try {
            // isFavorite may hold 1, true or 1.0 for a favorite; any other value, including null
            // or 0, takes the add branch, so 0 becomes 1 and addFavorite runs.
            if (project?.isFavorite == 1 || project?.isFavorite == true || project?.isFavorite == 1.0) {
                project.isFavorite = 0
                mPresenter.deleteFavorite(project)
            } else {
                project?.isFavorite = 1
                mPresenter.addFavorite(project)
            }
            // The list redraws at once with the new flag, before the presenter's result is known.
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        try {
            getDataBundle()
            // The empty state is hidden first and shown only when both the child list and the
            // project list are null or empty.
            requireView().findViewById<RelativeLayout>(R.id.rlNoData).gone()
            if (department?.listDepartments.isNullOrEmpty() && department?.listProject.isNullOrEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visible()
                requireView().findViewById<RecyclerView>(R.id.rvData).gone()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvTitleToolbar).text =
                department?.departmentName

            // The permission check uses the first segment of departmentCode split on "/", so
            // "A/B/C" gives "A"; a null code turns into the text "null".
            requireView().findViewById<RelativeLayout>(R.id.rlCreateProject).visibility =
                if (MISACommon.hasDepartmentPermissionV2(
                        department?.departmentID,
                        arrayOf(DepartmentPermissionEnum.AddProject),
                        department?.departmentCode.toString().split("/").firstOrNull().toString()
                    )
                ) View.VISIBLE else View.GONE
            // Listeners and the list run after getDataBundle because both read department.
            initListener()
            initRecyclerView()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_child_department
    }

    override fun getPresenter(): ChildDepartmentPresenter {
        return ChildDepartmentPresenter(this, compositeDisposable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Pairs with unregister in onDetach, so events reach this fragment only while it is
        // attached.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onDeleteDepartment(event: DeleteDepartmentEntity) {
        Log.e("screen", event.departmentId.toString())
        try {
            // Removes every row whose departmentID matches, project rows of that department
            // included, so getItems must return a mutable list.
            adapter?.getItems()?.removeIf { it?.departmentID == event.departmentId }
            if ((adapter?.getItems()?.size ?: 0) > 0) {
                adapter?.notifyDataSetChanged()
            } else {
                // With no rows left, the screen closes rather than show an empty list.
                mActivity.mNavigator.popFragment()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @Subscribe
    fun onDeleteProject(event: DeleteProjectEntity) {
        try {
            // Matches on projectID only, so department rows, whose projectID is null, stay unless
            // the event carries a null id.
            adapter?.getItems()?.removeIf { it?.projectID == event.projectId }
            if ((adapter?.getItems()?.size ?: 0) > 0) {
                adapter?.notifyDataSetChanged()
            } else {
                mActivity.mNavigator.popFragment()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }
}
