/*
 * Shows a bottom sheet listing the user's projects grouped by department, lets the user filter
 * them by name, and hands the chosen project to a callback before closing. When the view is
 * created it sets up the list, the search box and pull-to-refresh, then loads the projects with a
 * loading dialog. Loaded departments are kept unfiltered in listItem and flattened into items, the
 * list the adapter draws. Tapping a department row opens a child dialog inside frmContainer, and a
 * project picked there comes back through the same callback and also closes this sheet.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.chooseproject

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomProgressDialog
import vn.com.cyretro.tms.customview.searchviews.SearchViewNormal
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.TextSearchEvent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DepartmentViewBinder
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ProjectViewBinder

/**
 * Configure it with setCurrentProject and setConsumer before it is shown; both return the instance
 * so the calls can be chained.
 */
class DialogChooseProjectV2 : BottomSheetDialogFragment() {

    /**
     * Marks which rows are flagged as selected and supplies the name shown in tvTaskChoose; it is
     * replaced whenever a project is picked.
     */
    var currentProject:Project? = null
    /**
     * Passed to the child department dialog; it is set from a tapped department row or built in
     * getProjects.
     */
    var currentDepartment: DataDepartmentEntity? = null
    /**
     * Created in initRcv, so initRcv must run before anything that touches the adapter or the
     * lateinit access throws.
     */
    lateinit var adapter: MultiTypeAdapter

    /**
     * Receives the chosen project just before the sheet dismisses itself.
     */
    var selectProjectConsumer : ((project : Project?) -> Unit)? = null

    /**
     * Invoked only by the close icon, just before dismissing.
     */
    var selectIconRightConsumer : (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_choose_project_v2, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Keep the sheet open on outside touches and drop its drag behavior
        dialog.setOnShowListener {
            // Removing the click listener from touch_outside stops a tap outside the sheet from
            // dismissing it.
            dialog.window?.let {
                val outSite = it.findViewById<View>(R.id.touch_outside)
                if (outSite != null) {
                    outSite.setOnClickListener(null)
                }
            }
            // design_bottom_sheet is the Material sheet container, and clearing its
            // CoordinatorLayout behavior also removes swipe-to-dismiss.
            val bottomSheet = dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
            (bottomSheet?.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
        }
        return dialog
    }

    private fun initRcv() {
        try {
            DialogChildDepartmentV2.newInstance(currentDepartment, currentProject) {  project: Project ->
                currentProject = project
                selectProjectConsumer?.invoke(project)
                adapter.notifyDataSetChanged()
                dismissAllowingStateLoss()
            }
            adapter = MultiTypeAdapter()
            // Later code changes items in place and calls notifyDataSetChanged without assigning
            // adapter.items again.
            adapter.items = items
            adapter.register(Project::class.java, ProjectViewBinder(
                { project ->
                    // A row without project id stands for a child department
                    if (project?.projectID == null) {
                    if (project?.departmentEntity != null){
                        currentDepartment = project.departmentEntity
                        // Saves the tapped department's id, or 0 when it has none.
                        AppPreferences.setInt("SAVE_DEPARTMENT_PARENT_ID",currentDepartment?.departmentID ?: 0)
                    }
                    // Picking a project in the child dialog records it, notifies the listener and
                    // closes this whole sheet, not just the child.
                    val dialog = DialogChildDepartmentV2.newInstance(currentDepartment,currentProject) {
                            it:Project ->
                        this@DialogChooseProjectV2.currentProject = it
                        selectProjectConsumer?.invoke(it)
                        adapter.notifyDataSetChanged()
                        dismissAllowingStateLoss()
                    }
                    addFragment(dialog,DialogChildDepartmentV2::class.java.simpleName)
                    } else {
                        // A real project row: select it, hide the keyboard using the search
                        // field's window token, then dismiss.
                        currentProject = project
                        selectProjectConsumer?.invoke(project)
                        adapter.notifyDataSetChanged()
                        val imm: InputMethodManager? =
                            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm?.hideSoftInputFromWindow(requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<EditText>(R.id.edtSearch).windowToken, 0)

                        dismissAllowingStateLoss()
                    }
                },
            ))

            // The binder gets the project that is current at registration time, so if
            // currentProject is reassigned later the binder does not see the change.
            adapter.register(DataDepartmentEntity::class.java, DepartmentViewBinder(currentProject))

            requireView().findViewById<RecyclerView>(R.id.rcvMember).apply {
                layoutManager = LinearLayoutManager(this@DialogChooseProjectV2.context)
                setHasFixedSize(true)
                adapter = this@DialogChooseProjectV2.adapter
            }

            // Touching the list takes focus from the search field and hides the keyboard;
            // returning false lets scrolling and row clicks carry on as normal.
            requireView().findViewById<RecyclerView>(R.id.rcvMember).setOnTouchListener { v, _ ->
                requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<EditText>(R.id.edtSearch).clearFocus()
                val imm: InputMethodManager? =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm?.hideSoftInputFromWindow(v.windowToken, 0)
                false
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initSearch() {
        try {
            requireView().findViewById<SearchViewNormal>(R.id.search).apply {
                lnContainer.setBackgroundResource(R.drawable.style_search_choose_project_edit_text)
                findViewById<EditText>(R.id.edtSearch).hint = this@DialogChooseProjectV2.resources.getString(R.string.find_project)
                // Each text change posts its own delayed rebuild and none are removed, so every
                // posted rebuild runs with the text it captured.
                setOnTextChangeConsumer {
                        text ->
                    Handler().postDelayed({
                        items.clear()
                        // Sends the query to EventBus subscribers before the list is rebuilt.
                        EventBus.getDefault().post(TextSearchEvent(text))
                        if (text.isNotEmpty()) {
                            // Text present: items is refilled with the matching projects only;
                            // empty text restores the full grouped list from listItem.
                            processSearch(text)
                        } else {
                            setListProject(listItem)
                        }
                        adapter.notifyDataSetChanged()
                        // The delayed block can run after the view is destroyed, and
                        // setupViewEmpty calls requireView, hence the guard.
                        view?.let { setupViewEmpty() }
                    },500)
                    // Runs at once, before the delayed rebuild, so it reflects items as they are
                    // now.
                    setupViewEmpty()
                }
            }
            // The clear icon empties the field and rebuilds the full grouped list.
            requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<AppCompatImageView>(R.id.ivClear).onClick {
                requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<EditText>(R.id.edtSearch).text = null
                items.clear()
                setListProject(listItem)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            requireView().findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.choose_project)

            // INVISIBLE hides the icon but keeps its space in the header layout.
            requireView().findViewById<AppCompatImageView>(R.id.ivAddUser).visibility = View.INVISIBLE

            requireView().findViewById<AppCompatImageView>(R.id.ivClose).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
                selectIconRightConsumer?.invoke()
                dismissAllowingStateLoss()
            }
            // initRcv comes first because the calls after it use adapter.
            initRcv()
            initSearch()
            initSwipeToRefresh()
            selectCurrentProject()
            // Passing true shows the loading dialog and allows the current project's department to
            // open automatically.
            getProjects(true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun setConsumer(consumer: (Project?)-> Unit): DialogChooseProjectV2 {
        this.selectProjectConsumer = consumer
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Must be set before the sheet is shown, since onViewCreated reads it to fill the label and to
     * find the project's department.
     */
    fun setCurrentProject(project: Project?): DialogChooseProjectV2 {
        this.currentProject = project
        return this
    }

    /**
     * Flat rows for the adapter: each department, then one project-shaped row per child
     * department, then that department's own projects.
     */
    var items : ArrayList<Any> = arrayListOf()

    /**
     * The departments from the last load, unfiltered; searches read from it and clearing the
     * search rebuilds items from it.
     */
    var listItem: ArrayList<DataDepartmentEntity> = java.util.ArrayList()

    /**
     * Checks every child department's projects, then the department's own projects, using a
     * case-insensitive contains. Results are appended to items, which the caller clears first. A
     * name already added is skipped, so with the query "ab", "Abc" and "xAB" both match, but a
     * second project named "Abc" elsewhere is left out.
     */
    private fun processSearch(nameSearch: String?) {
        try {
            val listSearch =  java.util.ArrayList<DataDepartmentEntity>()
            val listProjectName = ArrayList<String>()
            listSearch.addAll(listItem)
            listSearch.forEach {
                    data->
                data.listDepartments?.forEach {
                        listDepartments->
                    listDepartments.listProject?.forEach {

                        val projectName = it?.projectName
                        if (it != null && projectName != null && it.projectName?.contains(nameSearch.toString(),true) == true){
                            if (!listProjectName.contains(projectName)){
                                listProjectName.add(projectName)
                                items.add(it)
                            }
                        }
                    }
                }
                data.listProject?.forEach {
                    val projectName = it?.projectName
                    if (it != null && projectName != null && it.projectName?.contains(nameSearch.toString(),true) == true){
                        if (!listProjectName.contains(projectName)){
                            listProjectName.add(projectName)
                            items.add(it)
                        }
                    }
                }
            }
        }catch (e : Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * Appends to items without clearing it, so callers clear items first. Department D with child
     * departments C1 and C2 and projects P1 and P2 gives rows D, C1, C2, P1, P2.
     */
    fun setListProject(list:ArrayList<DataDepartmentEntity>?){
        try {
            // The full list is passed back in when the search is cleared
            if (list !== listItem) {
                listItem.addAll(list ?: ArrayList())
            }
            list?.forEach {
                items.add(it)
                it.listDepartments?.forEach {
                    listDepartments->
                    // Child departments are shown as project rows without a project id
                    val project = Project().apply {
                        projectName = listDepartments.departmentName
                        departmentID = listDepartments.departmentID
                        // The child department's row is flagged when that department directly
                        // lists the current project.
                        listDepartments.listProject?.firstOrNull { it?.projectID == currentProject?.projectID }?.let { isSelected = true }
                        departmentEntity = listDepartments
                    }
                    items.add(project)
                }
                // Only the first matching top-level project is flagged.
                it.listProject?.firstOrNull { it?.projectID == currentProject?.projectID }?.let { project -> project.isSelected = true }
               items.addAll(it.listProject ?: arrayListOf())
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the selected_project label formatted with the current project's name.
     */
    private fun selectCurrentProject() {
        requireView().findViewById<TextView>(R.id.tvTaskChoose).visible()
        requireView().findViewById<TextView>(R.id.tvTaskChoose).text = getString((R.string.selected_project), currentProject?.projectName)
    }

    /**
     * Created once, then shown again on later loads.
     */
    var mDialog: CustomProgressDialog? = null

    /**
     * Show Dialog Loading
     */
    private fun showDialogLoading() {
        try {
            if (mDialog == null) {
                mDialog = MISACommon.showProgressDialog(this.requireActivity())
                mDialog?.setCancelable(true)
            }
            mDialog?.show()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The three lambdas handle the loaded list, a failure (shows a toast), and hiding the loading
     * dialog.
     */
    private fun getProjects(isShowLoading:Boolean = false) {
        try {
            if (isShowLoading){
                showDialogLoading()
            }
            MISACommon.getProjectOfUser({
                    list ->
                if (view == null) return@getProjectOfUser
                // Both lists are cleared because setListProject only appends.
                items.clear()
                listItem.clear()
                setListProject(list)
                setupViewEmpty()
                adapter.notifyDataSetChanged()
                // True when some top-level department directly lists the current project; null
                // when the list is null.
                val isFoundProject = list?.any { it.listProject?.firstOrNull { it?.projectID == currentProject?.projectID } != null }
                // The current project is not a top-level one: open its department
                if (isShowLoading && currentProject?.departmentID != null && isFoundProject != true) {
                    currentDepartment = DataDepartmentEntity().apply {
                        departmentID = currentProject?.departmentID
                        // The name comes from the earlier currentDepartment, so it may be null on
                        // the first load.
                        departmentName = currentDepartment?.departmentName
                    }
                    val dialog = DialogChildDepartmentV2.newInstance(currentDepartment,currentProject,true,
                        { project: Project ->
                            currentProject = project
                            selectProjectConsumer?.invoke(project)
                            adapter.notifyDataSetChanged()
                            dismissAllowingStateLoss()
                    })
                    addFragment(dialog,DialogChildDepartmentV2::class.java.simpleName)
                }
            }, {
                if (view == null) return@getProjectOfUser
                setupViewEmpty()
                showToastError(getString(R.string.ApplicationError))
            }, {
                hideDialogLoading()
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun hideDialogLoading() {
        mDialog?.dismiss()
    }


    private fun showToastError(message: String) {
        try {
            context?.let { MISACommon.showToastError(it, message) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the list when items has rows, otherwise the empty-state layout.
     */
    private fun setupViewEmpty() {
        if (items.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rcvMember).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcvMember).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.VISIBLE
        }
    }

    private fun initSwipeToRefresh() {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
                // The spinner is turned off at once. The reload runs without a loading dialog and
                // never opens the child dialog.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                getProjects()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Adds the fragment into frmContainer inside this sheet and puts it on the back stack so back
     * returns to the list. commitAllowingStateLoss lets the commit go through even after state has
     * been saved.
     */
    private fun addFragment(fragment: Fragment, backToStack: String) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
        fragmentTransaction.add(R.id.frmContainer, fragment).addToBackStack(backToStack).commitAllowingStateLoss()
    }


}
