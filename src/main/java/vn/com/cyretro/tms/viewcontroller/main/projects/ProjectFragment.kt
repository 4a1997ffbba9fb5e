/*
 * Shows the user's departments with their projects in one list, above a strip of favorite
 * projects, and lets the user filter, favorite, search, add and open them. The filters live in
 * fields and are saved to AppPreferences; initView restores them. The filters are a status, a
 * project-team scope, and a department that applies only to the search scope. Every reload goes
 * through getData, which builds a SearchProjectParam and hands it to the presenter. The presenter
 * answers through getDataSuccess, getDataFailed, onSuccessListFavorite and setShimmerLoading, and
 * reports a failed favorite change through the callback set in getPresenter. EventBus events from
 * other screens, and each onResume, start a fresh getData.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.annotation.MainThread
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_project.view.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.project.EProjectStatus
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.eventbus.AddDepartmentSuccess
import vn.com.cyretro.tms.eventbus.AddMemberInDepartmentEvent
import vn.com.cyretro.tms.eventbus.AddMemberInProjectEvent
import vn.com.cyretro.tms.eventbus.AddProjectSuccess
import vn.com.cyretro.tms.eventbus.AddProjectTempEvent
import vn.com.cyretro.tms.eventbus.DeleteProjectSuccess
import vn.com.cyretro.tms.eventbus.OnEditProjectEvent
import vn.com.cyretro.tms.eventbus.OnSuccessUserInfo
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.LeaveDepartmentEvent
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.DialogChooseDepartment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectAdapter
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectFavoriteDelegate
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectFavoriteGridDelegate
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.AddProjectBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.ProjectStateBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.filterproject.EFilterProject
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.filterproject.FilterProjectBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projects.childdepartment.ChildDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.searchs.searchproject.SearchProjectFragment

class ProjectFragment : BaseFragment<IProjectContract.IProjectPresenter>(), IProjectContract.IProjectView {

    /**
     * Assigned only in setupRecyclerView; getDataSuccess, getDataFailed, setShimmerLoading and
     * processFavorite read it, so they depend on initView having already run.
     */
    private lateinit var adapter: ExtRecyclerViewAdapter<DataDepartmentEntity, ProjectViewHolder>
    /**
     * Scopes the PROJECT_SEARCH filter only; it is restored from its JSON cache in initView and
     * replaced when the user picks one in DialogChooseDepartment.
     */
    var currentParentDepartment: DataDepartmentEntity? = null
    /**
     * Kept in a field so the inner state sheets can dismiss the outer filter sheet after a choice
     * is made.
     */
    var dialogFilterProjectBottomSheet: FilterProjectBottomSheet? = null
    /**
     * Guards initializeFragmentData so its shimmer load happens at most once per fragment
     * instance.
     */
    private var initialized = false
    override fun getLayoutId(): Int = R.layout.fragment_project
    /**
     * Compared against the ALL, ACTIVE and STORED values of EProjectStatus; persisted as an int
     * under "CACHE_FILTER_PROJECT".
     */
    var status: Int = EProjectStatus.ALL.value
    /**
     * Team scope sent as the second SearchProjectParam argument; persisted as JSON under
     * "CACHE_FILTER_PROJECT_BY_PROJECT_TEAM".
     */
    var filterProject: EProjectStatus =
        EProjectStatus.ALL_PROJECT_TEAM
    /**
     * Currently selected sheet entries, passed to ProjectStateBottomSheet as itemSelected so each
     * sheet opens with them checked; filterStateDefault's title is also the toolbar text.
     */
    var filterStateDefault: BottomSheetModel? = null
    var filterProjectDefault: BottomSheetModel? = null
    /**
     * Refilled on every getDataSuccess; listStored holds the departments judged archived and is
     * what the STORED status displays.
     */
    private var listAll: ArrayList<DataDepartmentEntity> = ArrayList()
    private var listActive: ArrayList<DataDepartmentEntity> = ArrayList()
    private var listStored: ArrayList<DataDepartmentEntity> = ArrayList()
    /**
     * One sheet instance, built with the fragment and shown again on every permitted tap of the
     * add button.
     */
    var addProject = AddProjectBottomSheet(null)
    /**
     * Replaced with a new instance whenever initRecyclerFavorite takes its list-mode branch.
     */
    var adapterFavorite = MultiTypeAdapter()
    /**
     * Backing list of the favorites strip: the adapter is given this list itself, and later code
     * edits it in place and then only calls notifyDataSetChanged.
     */
    val listProjectFavorite = ArrayList<Project>()

    /**
     * Shimmer is only requested when isShowShimmer is true, and setShimmerLoading shows it only
     * while the list is empty.
     */
    fun getData(isShowShimmer: Boolean = false) {
        try {
            // Updated before the request so the filter badge already matches the filter being
            // loaded.
            hideShowFilter()
            val param = SearchProjectParam("", filterProject.value, status = status)
            // Only the search scope sends a department; a missing department or id falls back to
            // 0, e.g. no department chosen yet sends departmentID 0.
            if (filterProject == EProjectStatus.PROJECT_SEARCH)
                param.departmentID =
                    if (currentParentDepartment == null || currentParentDepartment?.departmentID == null) 0 else {
                        currentParentDepartment?.departmentID
                    }
            mPresenter.getAllDepartmentAndProjectOfThose(
                isShowShimmer,
                param

            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("NotifyDataSetChanged", "UseCompatLoadingForDrawables")
    override fun initView(view: View) {
        try {
            // Falls back to the field's current value, ALL, when nothing has been saved.
            status = AppPreferences.getInt("CACHE_FILTER_PROJECT", status)
            // Empty saved strings are skipped, so the department stays null and the team filter
            // stays ALL_PROJECT_TEAM.
            AppPreferences.getString("CACHE_FILTER_DEPARTMENT_PROJECT_FRAGMENT")?.let {
                if (it.isNotEmpty()) {
                    currentParentDepartment = AppPreferences.getString(
                        "CACHE_FILTER_DEPARTMENT_PROJECT_FRAGMENT"
                    )?.let { json -> MISACommon.convertJsonToObject(json, DataDepartmentEntity::class.java) }

                }
            }
            AppPreferences.getString("CACHE_FILTER_PROJECT_BY_PROJECT_TEAM")?.let {
                if (it.isNotEmpty()) {
                    filterProject = MISACommon.convertJsonToObject(
                        AppPreferences.getString("CACHE_FILTER_PROJECT_BY_PROJECT_TEAM") ?: "",
                        EProjectStatus::class.java
                    )
                }
            }
            hideShowFilter()
            // A saved status that matches none of the three values leaves filterStateDefault null,
            // so the toolbar shows empty text and the state sheet opens with nothing checked.
            when (status) {
                EProjectStatus.ALL.value -> {
                    filterStateDefault = BottomSheetModel(
                        title = EProjectStatus.ALL.getTitle(mActivity),
                        value = EProjectStatus.ALL.value,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode()
                    )
                }

                EProjectStatus.ACTIVE.value -> {
                    filterStateDefault = BottomSheetModel(
                        title = EProjectStatus.ACTIVE.getTitle(mActivity),
                        value = EProjectStatus.ACTIVE.value,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode()
                    )
                }

                EProjectStatus.STORED.value -> {
                    filterStateDefault = BottomSheetModel(
                        title = EProjectStatus.STORED.getTitle(mActivity),
                        value = EProjectStatus.STORED.value,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode()
                    )
                }
            }
            // Same mapping for the team scope: each of the four filterProject values gets its own
            // checked item with the matching title.
            when (filterProject.value) {

                EProjectStatus.ALL_PROJECT_TEAM.value -> {
                    filterProjectDefault = BottomSheetModel(
                        title = EProjectStatus.ALL_PROJECT_TEAM.getTitle(mActivity),
                        value = EProjectStatus.ALL_PROJECT_TEAM.value,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode()
                    )
                }

                EProjectStatus.PROJECT_MY_TEAM.value -> {
                    filterProjectDefault = BottomSheetModel(
                        title = EProjectStatus.PROJECT_MY_TEAM.getTitle(mActivity),
                        value = EProjectStatus.PROJECT_MY_TEAM.value,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode()
                    )
                }

                EProjectStatus.PROJECT_CREATE.value -> {
                    filterProjectDefault = BottomSheetModel(
                        title = EProjectStatus.PROJECT_CREATE.getTitle(mActivity),
                        value = EProjectStatus.PROJECT_CREATE.value,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode()
                    )

                }

                EProjectStatus.PROJECT_SEARCH.value -> {
                    filterProjectDefault = BottomSheetModel(
                        title = EProjectStatus.PROJECT_SEARCH.getTitle(mActivity),
                        value = EProjectStatus.PROJECT_SEARCH.value,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode()
                    )
                }
            }
            // The favorites strip is set up before setupRecyclerView, so initRecyclerFavorite must
            // not touch adapter on this first call.
            initRecyclerFavorite()
            setUpToolBar()
            setupRecyclerView()
            // Requests user info and clears the spinner at once; getData() then runs without
            // shimmer, so rows already shown stay on screen while the list reloads.
            requireView().swSwipeRefreshLayout.setOnRefreshListener {
                MISACommon.getServiceUserInfo()
                requireView().swSwipeRefreshLayout.isRefreshing = false
                getData()
            }
            requireView().ivAdd.setOnClickListener {
                // Users whose roleCode is "Restric_Task" get a permission toast instead of the add
                // sheet.
                if (MISACommon.getCacheUser().roleCode != "Restric_Task") {
                    addProject.show(mActivity.supportFragmentManager, addProject::class.java.simpleName)
                } else {
                    context?.let {
                        MISACommon.showToastError(it, getString(R.string.no_permission), 0)
                    }
                }
            }
            requireView().ivSearch.onClick {
                gotoSearchView()
            }
            // The icon shows the list drawable while grid mode is on and the grid drawable while
            // it is off.
            requireView().ivTypeList.setImageDrawable(if (MISACache.getInstance().getBoolean("SHOW_GRID_PROJECT")) context?.getDrawable(R.drawable.ic_layout_list_white) else context?.getDrawable(
                R.drawable.ic_layout_grid_white
            ))
            // Flips the shared SHOW_GRID_PROJECT flag, swaps the icon, rebuilds the favorites
            // strip with the matching layout and delegate, and redraws the main list.
            requireView().ivTypeList.onClick {
                MISACache.getInstance().putBoolean("SHOW_GRID_PROJECT", !MISACache.getInstance().getBoolean("SHOW_GRID_PROJECT"))
                requireView().ivTypeList.setImageDrawable(if (MISACache.getInstance().getBoolean("SHOW_GRID_PROJECT")) context?.getDrawable(R.drawable.ic_layout_list_white) else context?.getDrawable(
                    R.drawable.ic_layout_grid_white
                ))
                initRecyclerFavorite()
                adapter.notifyDataSetChanged()
            }
            requireView().ivFilter.onClick {
                processFilterProject()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Passes only the current status to the search screen; the team filter and the chosen
     * department are not carried over.
     */
    private fun gotoSearchView() {
        context?.let {
            AloneFragmentActivity.with(it)
                .parameters(
                    SearchProjectFragment.newBundle(
                        status
                    )
                )
                .start(SearchProjectFragment::class.java)
        }
    }

    /**
     * The badge is hidden only for the default pair, status ALL with ALL_PROJECT_TEAM; e.g. ACTIVE
     * with ALL_PROJECT_TEAM, or ALL with PROJECT_CREATE, shows it.
     */
    private fun hideShowFilter() {
        try {
            if (status == EProjectStatus.ALL.value && filterProject == EProjectStatus.ALL_PROJECT_TEAM) {
                requireView().cardFilter.gone()
            } else
                requireView().cardFilter.visible()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Picks layout, delegate and background from the SHOW_GRID_PROJECT flag, then binds
     * listProjectFavorite to the favorites adapter.
     */
    private fun initRecyclerFavorite() {
        try {
            // Grid branch: two columns, with the grid delegate registered on the current adapter
            // and the strip background cleared.
            if (MISACache.getInstance().getBoolean("SHOW_GRID_PROJECT")) {
                requireView().rvProjectFavorite.layoutManager = GridLayoutManager(context, 2)
                // In both delegates an item click opens the project's kanban screen, and the
                // favorite tap sets isFavorite to 1 before calling processFavorite, so a tap in
                // the strip always takes its removal branch.
                adapterFavorite.register(
                    Project::class.java,
                    ProjectFavoriteGridDelegate(
                        consumer = {
                            AloneFragmentActivity.with(mActivity)
                                .parameters(
                                    ProjectKanBanFragment.newBundle(
                                        it
                                    )
                                )
                                .start(ProjectKanBanFragment::class.java)
                        },
                        favoriteConsumer = {
                            it.isFavorite = 1
                            processFavorite(it)
                        })
                        as
                            ItemViewDelegate<Project, *>
                )
                requireView().rvProjectFavorite.setBackgroundResource(0)
            } else {
                // List branch starts from a fresh MultiTypeAdapter, registers the list delegate
                // and gives the strip a rounded white background.
                requireView().rvProjectFavorite.layoutManager =
                    LinearLayoutManager(context)
                adapterFavorite = MultiTypeAdapter()
                adapterFavorite.register(
                    Project::class.java,
                    ProjectFavoriteDelegate(
                        consumer = {
                            AloneFragmentActivity.with(mActivity)
                                .parameters(
                                    ProjectKanBanFragment.newBundle(
                                        it
                                    )
                                )
                                .start(ProjectKanBanFragment::class.java)
                        },
                        favoriteConsumer = {
                            it.isFavorite = 1
                            processFavorite(it)
                        })
                        as
                            ItemViewDelegate<Project, *>
                )
                requireView().rvProjectFavorite.setBackgroundResource(R.drawable.bg_white_radius_medium)
            }
            // Assigned on every call because the list branch has just replaced the adapter
            // instance.
            adapterFavorite.items = listProjectFavorite
            requireView().rvProjectFavorite.adapter = adapterFavorite
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Toggles a project's favorite state locally first, then sends the change to the presenter; a
     * failed change comes back through undoFavorite.
     */
    private fun processFavorite(it: Project?) {
        try {
            // The flag may hold an Int, a Double or a Boolean, so 1, 1.0 and true all count as
            // favorite; anything else, null included, counts as not favorite.
            if (it?.isFavorite != 1 && it?.isFavorite != 1.0 && it?.isFavorite != true) {
                // Adding: e.g. a flag of 0 becomes 1, the project is inserted at index 0 of the
                // strip, and addFavorite is sent.
                it?.isFavorite = 1
                it?.let { it1 -> listProjectFavorite.add(0, it1) }
                mPresenter.addFavorite(it)
            } else {
                // Removing: drops every strip entry with the same projectID, then clears the flag
                // on each matching project inside every department row so the rows and the strip
                // agree.
                it?.isFavorite = 0
                listProjectFavorite.removeIf { it1 ->
                    it1.projectID == it?.projectID
                }
                val listData = adapter.getItems()
                if (listData != null) {
                    for (item in listData) {
                        item?.listProject?.forEach { project ->
                            if (project?.projectID == it?.projectID) {
                                project?.isFavorite = 0
                            }
                        }
                    }
                }
                // Sent last, so an offline rollback, which runs at once, is not undone above.
                mPresenter.deleteFavorite(it)
            }
            // Hides the whole favorites section once the strip becomes empty.
            requireView().lnFavorite.visibility = if (listProjectFavorite.isNullOrEmpty()) View.GONE else View.VISIBLE
            adapterFavorite.notifyDataSetChanged()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Runs after a failed favorite change has restored the project's flag: the favorites strip and
     * every row of the same project follow that flag again.
     */
    private fun undoFavorite(it: Project?) {
        try {
            // Removing by projectID first keeps the strip free of duplicates; the project is
            // re-added at the front only when its restored flag equals 1.
            listProjectFavorite.removeIf { it1 -> it1.projectID == it?.projectID }
            if (it?.isFavorite == 1) listProjectFavorite.add(0, it)
            // Copies the restored flag onto every matching project in all department rows.
            adapter.getItems()?.forEach { item ->
                item?.listProject?.forEach { project ->
                    if (project?.projectID == it?.projectID) project?.isFavorite = it?.isFavorite
                }
            }
            requireView().lnFavorite.visibility = if (listProjectFavorite.isNullOrEmpty()) View.GONE else View.VISIBLE
            adapterFavorite.notifyDataSetChanged()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Opens the filter chooser; its callback opens a second sheet for either the team scope or the
     * status, and each choice saves the filter, reloads and closes the chooser.
     */
    private fun processFilterProject() {
        try {
            dialogFilterProjectBottomSheet = FilterProjectBottomSheet {
                // Any choice other than PROJECT_TEAM opens the status sheet instead.
                if (it == EFilterProject.PROJECT_TEAM) {
                    ProjectStateBottomSheet(
                        title = getString(
                            R.string.filter_project_team
                        )
                    ).apply {
                        itemSelected = filterProjectDefault
                        enumProjectFilter = (
                            EFilterProject.PROJECT_TEAM
                        )
                        // Maps the chosen value back to filterProject; a value matching none of
                        // the four keeps the old filter but still saves and reloads.
                        itemCLickConsumer = { bottomSh ->
                            filterProjectDefault = bottomSh
                            when (bottomSh.value) {

                                EProjectStatus.ALL_PROJECT_TEAM.value -> {
                                    filterProject = EProjectStatus.ALL_PROJECT_TEAM
                                }

                                EProjectStatus.PROJECT_MY_TEAM.value -> {
                                    filterProject = EProjectStatus.PROJECT_MY_TEAM
                                }

                                EProjectStatus.PROJECT_CREATE.value -> {
                                    filterProject = EProjectStatus.PROJECT_CREATE
                                }

                                EProjectStatus.PROJECT_SEARCH.value -> {
                                    // Search scope also asks for a department, but the steps below
                                    // do not wait for it. They save and reload at once with the
                                    // previous department, or 0. Choosing a department then
                                    // reloads again, this time with shimmer.
                                    filterProject = EProjectStatus.PROJECT_SEARCH
                                    DialogChooseDepartment(currentParentDepartment, true) {
                                        currentParentDepartment = it
                                        // Saved as JSON so that initView can restore it on the
                                        // next start.
                                        AppPreferences.setString(
                                            "CACHE_FILTER_DEPARTMENT_PROJECT_FRAGMENT",
                                            currentParentDepartment?.toJson()
                                        )
                                        getData(true)
                                    }.show(
                                        parentFragmentManager,
                                        null
                                    )
                                }
                            }
                            AppPreferences.setString(
                                "CACHE_FILTER_PROJECT_BY_PROJECT_TEAM",
                                filterProject.toJson()
                            )
                            getData()
                            dialogFilterProjectBottomSheet?.dismissAllowingStateLoss()
                        }
                    }.show(parentFragmentManager, ProjectStateBottomSheet::class.java.simpleName)
                } else {
                    // Status branch: the same sheet class, titled for status and opened with
                    // filterStateDefault checked.
                    ProjectStateBottomSheet(
                        title = getString(
                            R.string.status_project
                        )
                    ).apply {
                        itemSelected = filterStateDefault
                        enumProjectFilter = EFilterProject.STATUS_PROJECT
                        // The chosen item's value must be non-null and numeric, since it is forced
                        // with !! and converted with toInt; the toolbar updates first, then the
                        // list reloads, then the status is saved.
                        itemCLickConsumer = { bottomSh ->
                            filterStateDefault = bottomSh

                            status = bottomSh.value!!.toInt()
                            setUpToolBar()
                            getData()
                            AppPreferences.setInt(
                                "CACHE_FILTER_PROJECT",
                                status
                            )
                            dialogFilterProjectBottomSheet?.dismissAllowingStateLoss()
                        }
                    }.show(parentFragmentManager, ProjectStateBottomSheet::class.java.simpleName)
                }
            }
            // The chooser itself is shown here; its callback only runs after the user picks one of
            // the two filter kinds.
            dialogFilterProjectBottomSheet?.show(parentFragmentManager, null)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the selected status title, or empty text when no status item is selected.
     */
    private fun setUpToolBar() {
        try {
            requireView().tvChoose.text = filterStateDefault?.title ?: ""
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setupRecyclerView() {
        try {
            MISACommon.fixSwipeToRefresh(
                requireView().recyclerView,
                requireView().swSwipeRefreshLayout
            )
            val linearLayoutManager = object : LinearLayoutManager(activity) {}
            requireView().recyclerView.layoutManager = linearLayoutManager

            // Of the adapter callbacks, add does nothing, favorite goes through processFavorite,
            // and expand scrolls the list to the position it is given.
            adapter = ProjectAdapter(
                mActivity,
                addProjectConsumer = {
                },
                selectProjectConsumer = {
                    if (it.projectID == null) {
                        // A row without projectID stands for a department, so it opens
                        // ChildDepartmentFragment with the department's JSON, or an empty string
                        // when that is missing, and returns before the kanban launch.
                        AloneFragmentActivity.with(mActivity)
                            .parameters(ChildDepartmentFragment.newBundle(it.departmentEntity?.toJson() ?: ""))
                            .start(ChildDepartmentFragment::class.java)
                        return@ProjectAdapter
                    }
                    AloneFragmentActivity.with(mActivity)
                        .parameters(ProjectKanBanFragment.newBundle(it))
                        .start(ProjectKanBanFragment::class.java)

                }, favoriteConsumer = {
                    processFavorite(it)
                },
                expandListener = {
                    requireView().recyclerView.scrollToPosition(it)
                }
            )

            requireView().recyclerView.adapter = adapter

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * After a department is added, reloads the list, refreshes permissions, and opens the new
     * department's screen.
     */
    @Subscribe
    fun OnAddDepartmentSuccess(event: AddDepartmentSuccess) {
        try {
            getData()
            MISACommon.getAllPermission(mActivity)
            AloneFragmentActivity.with(mActivity)
                .parameters(DepartmentFragment.newBundle(event.entity))
                .start(DepartmentFragment::class.java)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Rebuilds listAll and listStored from the response, then shows either the stored subset or
     * the full list.
     */
    override fun getDataSuccess(listDepartmentAndProjects: ArrayList<DataDepartmentEntity>) {
        try {
            listAll.clear()
            listStored.clear()

            //start-- check danh sach phong ban expand tu cache
            val caches: ArrayList<String>? = AppPreferences.getString("CACHE_EXPAND_DEPARTMENT")?.let {
                // The cache holds department ids as strings; e.g. ["12"] marks department 12
                // expanded and every other one collapsed, while an empty or missing cache leaves
                // isExpanded as received.
                MISACommon.convertJsonToList(it, object : TypeToken<ArrayList<String>>() {}.type)
            }
            if (!caches.isNullOrEmpty())
                listDepartmentAndProjects.forEach { department ->
                    department?.isExpanded = caches.contains(department?.departmentID.toString())
                }
            //--end

            //start-- get department storage
            val idListActive = ArrayList<Int>()
            // Every department goes into listAll; only projects with isArchiveDelete false are
            // looked at when judging archiving.
            listDepartmentAndProjects.forEach { department ->
                listAll.add(department)
                val projectShow = department?.listProject?.filter { it?.isArchiveDelete == false } ?: ArrayList()
                // The department id is recorded after its first checked project, so only that
                // project decides. Projects [archived, active] put the department in listStored;
                // [active, archived] do not. A department with a null id is never recorded, so
                // each archived project adds it again.
                projectShow.forEach { item ->
                    if (!idListActive.contains(department?.departmentID)) {
                        if (item != null && item.isProjectArchive()) {
                            listStored.add(department)
                        }
                        department?.departmentID?.let { idListActive.add(it) }
                    }
                }
            }
            //--end


            if (status == EProjectStatus.STORED.value) {
                // STORED shows listStored; every other status, ACTIVE included, shows the response
                // as delivered.
                adapter.setItems(listStored)
            } else
                adapter.setItems(listDepartmentAndProjects)
            // The no-data view follows whichever list was just set, so an empty stored subset also
            // shows it.
            if (adapter.getItems().isNullOrEmpty()) {
                requireView().rlNoData.visible()
            } else
                requireView().rlNoData.gone()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getDataFailed() {
        try {
            // Clears the rows after a failed load; rlNoData is left as it was.
            adapter.setItems(ArrayList())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): IProjectContract.IProjectPresenter {
        // Each presenter built here routes a failed favorite change to undoFavorite, so the local
        // toggle made in processFavorite can be reverted.
        return ProjectPresenter(this, compositeDisposable).apply { onFavoriteFail = { undoFavorite(it) } }
    }

    @Subscribe
    fun OnEditProjectEvent(event: OnEditProjectEvent) {
        try {
            // An edited project can change names or membership, so the whole list is reloaded with
            // the current filters.
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @Subscribe
    fun OnDeleteProjectSucess(event: DeleteProjectSuccess) {
        try {
            // Reloads so the deleted project disappears from its department row.
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered on attach; unregister is called from both onDestroy and onDetach.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads without shimmer on every resume, including a return from the kanban, search or
        // child screens.
        getData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onSuccessListFavorite(listProject: ArrayList<Project>?) {
        try {
            // Replaces the strip contents; on an empty answer the section is hidden without
            // notifying the adapter.
            listProjectFavorite.clear()
            if (listProject.isNullOrEmpty()) {
                requireView().lnFavorite.gone()
            } else {
                requireView().lnFavorite.visible()
                listProjectFavorite.addAll(listProject)
                adapterFavorite.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun setShimmerLoading(isVisible: Boolean) {
        try {
            // Shimmer replaces the list only while it has no rows, so a reload over existing rows
            // keeps them visible.
            if (isVisible && adapter.itemCount <= 0) {
                requireView().recyclerView.visibility = View.INVISIBLE
                requireView().sflShimmer.visibility = View.VISIBLE
                requireView().sflShimmer.startShimmer()
            } else {
                // Hiding acts only while the shimmer is visible, so repeated false calls change
                // nothing.
                if (requireView().sflShimmer.visibility == View.VISIBLE) {
                    requireView().sflShimmer.stopShimmer()
                    requireView().sflShimmer.visibility = View.INVISIBLE
                    requireView().recyclerView.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun initializeFragmentData() {
        // The first call loads with shimmer; later calls do nothing, since initialized is never
        // reset.
        if (!initialized) {
            initialized = true
            getData(true)
        }
    }

    @Subscribe
    fun onEvent(event: AddProjectSuccess) {
        try {
            // A newly added project is fetched again with the current filters rather than inserted
            // locally.
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    @Subscribe
    fun onAddProjectTempEvent(event: AddProjectTempEvent) {
        try {
            // Reloads the same way for a temporary project, so it shows in its department row.
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    @Subscribe
    fun onEvent(event: AddMemberInProjectEvent) {
        try {
            // Member changes can alter which projects the team filters return, so the list is
            // fetched again.
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    @Subscribe
    fun onLeaveDepartmentSuccess(event: LeaveDepartmentEvent) {
        try {
            // Leaving a department removes its projects for this user, so the list is fetched
            // again.
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    @Subscribe
    fun onEvent(event: AddMemberInDepartmentEvent) {
        try {
            // Reloads so the department rows reflect the new member and the projects they can see.
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    @Subscribe
    @MainThread
    fun OnSuccessUserInfoEvent(event: OnSuccessUserInfo) {
    }

}
