/*
 * Builds a kanban filter screen inside a bottom sheet. The setters store plain fields, and
 * onViewCreated passes them to a new ProjectKanBanFilterFragment placed in frmContainer through
 * the child fragment manager. The sheet is registered on the default EventBus from onCreate to
 * onDestroy, so a close event dismisses it at any point in that span. Dismissal restores the
 * activity's user orientation when setOrientation(true) was called.
 */
package vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.eventbus.CloseBottomSheetKanBan
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.ProjectKanBanFilterFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban.KanBanFragment

/**
 * Bottom sheet that holds the kanban filter screen (ProjectKanBanFilterFragment) of a project.
 * Set the project, the kanban fragment and the custom-field filters before showing it. The filter
 * screen closes the sheet by posting CloseBottomSheetKanBan.
 */
class FilterKanBanBottomSheet : BottomSheetDialogFragment() {

    /**
     * The project and the other values are held only in these fields, not in fragment arguments. A
     * sheet recreated by the system therefore has no project and closes itself in onViewCreated.
     */
    private var project: Project? = null
    private var kanbanFragment: KanBanFragment? = null
    private var listCustomFieldFilter: ArrayList<CustomFieldFilter>? = null
    private var isOrientation = false

    fun setProject(project: Project?) {
        this.project = project
    }

    fun setKanbanFragment(kanbanFragment: KanBanFragment?) {
        this.kanbanFragment = kanbanFragment
    }

    fun setListCustomFieldFilter(listCustomFieldFilter: ArrayList<CustomFieldFilter>?) {
        this.listCustomFieldFilter = listCustomFieldFilter
    }

    /**
     * True when the board locked the screen to portrait for the sheet: on dismiss the user's
     * orientation comes back.
     */
    fun setOrientation(isOrientation: Boolean) {
        this.isOrientation = isOrientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        // The isRegistered check prevents a second registration of the same object, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout holds frmContainer, where the filter screen and its sub-screens go.
        return inflater.inflate(R.layout.fragment_filter_kanban_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val currentProject = project
            if (currentProject == null) {
                // Without a project there is nothing to filter, so the sheet closes. The
                // state-loss variant lets this work even after state has been saved.
                dismissAllowingStateLoss()
                return
            }
            val filterFragment = ProjectKanBanFilterFragment()
            filterFragment.project = currentProject
            filterFragment.kanbanFragment = kanbanFragment
            filterFragment.listCustomFieldFilter = listCustomFieldFilter
            // Using the child fragment manager ties the filter screen to the sheet, so it goes
            // away with it. replace swaps out any screen already in the container instead of
            // stacking another.
            childFragmentManager.beginTransaction()
                .replace(R.id.frmContainer, filterFragment, ProjectKanBanFilterFragment::class.java.simpleName)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @Subscribe
    fun onCloseBottomSheetKanBan(event: CloseBottomSheetKanBan) {
        // Each post of CloseBottomSheetKanBan closes every registered instance of this sheet.
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the sheet can still receive a close event
        // after its view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only sheets opened with setOrientation(true) change orientation. Others leave the
        // activity's setting as it is.
        if (isOrientation) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }
}
