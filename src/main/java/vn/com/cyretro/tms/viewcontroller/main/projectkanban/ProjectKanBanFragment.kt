/*
 * Shows one project as a header over a non-swiping pager of six pages: board, list, calendar,
 * document, report and activity log. The opening page comes from the "CACHE_INDEX_KANBAN"
 * preference, and each pick in the choose-option sheet is written back to it. Start-up runs
 * initView(view), which reads the project from the arguments, builds the pages and header, then
 * loads permissions and asks the presenter for project detail. The detail and permission callbacks
 * both rerun initData, which redraws the header and applies the permission rules. EventBus
 * handlers, registered in onAttach and removed in onDetach, keep the project and the filter badge
 * in step with other screens.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import butterknife.OnClick

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe

import kotlinx.android.synthetic.main.fragment_project_kanban.*

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.ViewPagerBaseAdapter
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.FilterKanBanBottomSheet
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.filter.document.DocumentFilterObject
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.eventbus.DeleteProjectSuccess
import vn.com.cyretro.tms.eventbus.FilterImplementerKanban
import vn.com.cyretro.tms.eventbus.OnEditProjectEvent
import vn.com.cyretro.tms.eventbus.ProjectKanbanEvent
import vn.com.cyretro.tms.eventbus.ReloadProjectEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.hide
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.LogFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar.CalendarFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.chooseoption.BottomSheetWatchProjectKanBan
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DocumentFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.filter.DocumentFilterBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban.KanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.ListFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.ProjectReportFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.LeaveProjectEvent
import vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.UserInProjectFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.DialogAddTask

class ProjectKanBanFragment : BaseFragment<IProjectKanBanContact.IProjectKanbanPresenter>(), IProjectKanBanContact.IProjectKanbanView {
    /**
     * The six pages, in the order of the INDEX_ constants, so a page's position here is its pager
     * position. It stays empty until initView() fills it, and the delayed offscreen-limit call in
     * loadData reads its size.
     */
    var listFragment: ArrayList<BaseFragment<*>> = arrayListOf()
    lateinit var projectReport: ProjectReportFragment
    /**
     * Nullable, unlike the other pages. The filter sheets, the reload button and
     * onConfigurationChanged all check or pass it as it stands.
     */
    var kanbanFragment: KanBanFragment? = null
    /**
     * Set from the arguments in getDataBundle, then replaced by the presenter's detail result and
     * by the project and edit events. If the arguments lack it, every later access throws, and the
     * surrounding try/catch blocks absorb that.
     */
    lateinit var project: Project
    lateinit var listTaskFragment: ListFragment
    lateinit var calendarFragment: CalendarFragment
    lateinit var documentFragment: DocumentFragment
    lateinit var logFragment: LogFragment
    /**
     * Within this class it is only assigned, from ProjectKanbanEvent.
     */
    var listKanBan: List<KanbansItem> = ArrayList()
    /**
     * When true, initView() opens the list page whatever the cached index is, and does not write
     * the preference.
     */
    var isSearch = false
    /**
     * Set to true by checkUserPermission for system dictionary projects, or when the user has none
     * of the listed rights. It is handed to UserInProjectFragment when ivMore is tapped.
     */
    var justDisplayOutProject = false
    /**
     * Last selection returned by the document filter sheet and passed back to that sheet when it
     * reopens. Null or empty means no document filter, and showIsFilterDocument hides the badge in
     * that case.
     */
    var filterDocument:ArrayList<DocumentFilterObject>? = null
    /**
     * Columns from the project detail response. The quick-add handler copies them into the project
     * before opening the add-task dialog.
     */
    var Kanbans: ArrayList<KanbansItem>? = null

    companion object {
        /**
         * Argument keys that newBundle writes and getDataBundle reads.
         */
        private const val EXTRA_PROJECT_ITEM = "EXTRA_PROJECT_ITEM"
        private const val IS_SEARCH = "IS_SEARCH"
        /**
         * Pager positions. They must match the order of listFragment in initView() and the values
         * stored under "CACHE_INDEX_KANBAN", which defaults to INDEX_LIST (1).
         */
        const val INDEX_BROAD = 0
        const val INDEX_LIST = 1
        const val INDEX_CALENDAR = 2
        const val INDEX_DOCUMENT = 3
        const val INDEX_REPORT = 4
        const val INDEX_LOG = 5
        /**
         * Stores the project as a Gson JSON string and the search flag. getDataBundle turns the
         * JSON back into a Project.
         */
        fun newBundle(project: Project, isSearch: Boolean = false): Bundle {
            val bundle = Bundle()
            bundle.putString(EXTRA_PROJECT_ITEM, Gson().toJson(project))
            bundle.putBoolean(IS_SEARCH, isSearch)
            return bundle
        }
    }

    /**
     * Null until initView(view) copies the pager's current item. The page listener updates it on
     * each selection, and onConfigurationChanged reads it.
     */
    var currentScreen: Int? = null
    /**
     * Check user permission
     */
    private fun checkUserPermission() {
        // Only acts when getIsSystem() is non-null. If it is null, ivMore and
        // justDisplayOutProject are left as they were. The two fallbacks after that block run in
        // every case.
        try {
            if (project.getIsSystem() != null) {
                // The system flag is matched against true, 1 and 1.0, so a Boolean, Int or Double
                // form of it all count. For example, dictionary key 1 with getIsSystem() returning
                // 1.0 takes this branch.
                if(project.getDictionaryKey() == 1 && arrayListOf<Any?>(true,1,1.0).contains(project.getIsSystem())){
                    justDisplayOutProject = true
                    ivMore.gone()
                    // With ivMore gone, rlFilter is aligned to the parent end with a _10sdp
                    // margin, or 0 if the fragment has no context. rlChooseOption gets a matching
                    // start margin.
                    val rlParams = rlFilter.layoutParams as RelativeLayout.LayoutParams
                    rlParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    rlParams.marginEnd = context?.resources?.getDimensionPixelOffset(R.dimen._10sdp) ?: 0
                    rlFilter.layoutParams = rlParams
                    val rlParamsChooseOption = rlChooseOption.layoutParams as RelativeLayout.LayoutParams
                    rlParamsChooseOption.marginStart = resources.getDimensionPixelOffset(R.dimen._10sdp)
                    rlChooseOption.layoutParams = rlParamsChooseOption
                }else{
                    // ivMore is shown as soon as one check passes, tried in this order:
                    // EditProject, department SettingInfoDepartment, AddUserInSystemToProject,
                    // AddUserNotInSystemToProject, DeleteProject, ViewProject, ViewProjectOnly.
                    // When none passes, only justDisplayOutProject changes, and ivMore keeps its
                    // current visibility.
                    if(MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.EditProject)){
                        ivMore.visible()
                    }else{
                        if(MISACommon.hasDepartmentPermission(project.getDepartmentID(),arrayOf(
                                DepartmentPermissionEnum.SettingInfoDepartment))){
                            ivMore.visible()
                        }else{
                            if(MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.AddUserInSystemToProject)){
                                ivMore.visible()
                            }else{
                                if(MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.AddUserNotInSystemToProject)){
                                    ivMore.visible()
                                }else{
                                    if(MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.DeleteProject)){
                                        ivMore.visible()
                                    }else{
                                        if(MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.ViewProject)){
                                            ivMore.visible()
                                        }else{
                                            if(MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.ViewProjectOnly)){
                                                ivMore.visible()
                                            }else{
                                                justDisplayOutProject = true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Without report permission the report screen falls back to the list

            if(!MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.ViewReportDepartmentProject)){
                // Only the stored page is checked. Rewriting the preference makes the next opening
                // start on the list instead of the report.
                if(AppPreferences.getInt("CACHE_INDEX_KANBAN",1) == INDEX_REPORT){
                    tvChooseOption.setText(getString(R.string.list))
                    noneSwipePager.currentItem = INDEX_LIST
                    AppPreferences.setInt("CACHE_INDEX_KANBAN",noneSwipePager.currentItem)
                }
            }

            // Without report or full department permission the activity screen falls back to the list

            if(!MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.ViewReportDepartmentProject) && !MISACommon.hasDepartmentPermissionV2(
                    project.getDepartmentID(), arrayOf(
                        DepartmentPermissionEnum.FullPermissonAllProjectInDepartment
                    )
                )){
                // As in the chooser, the log page needs the report permission or full department
                // permission.
                if(AppPreferences.getInt("CACHE_INDEX_KANBAN",1) == INDEX_LOG){
                    tvChooseOption.setText(getString(R.string.list))
                    noneSwipePager.currentItem = INDEX_LIST
                    AppPreferences.setInt("CACHE_INDEX_KANBAN",noneSwipePager.currentItem)
                }
            }
        }catch (ex:Exception){
            MISACommon.handleException(ex)
        }
    }

    /**
     * Get data bundle
     */
    private fun getDataBundle() {
        try {
            // With no arguments nothing is set. If the JSON string is missing or does not convert,
            // the !! throws, the catch absorbs it, project stays uninitialised and isSearch is not
            // read.
            val bundle = this.arguments
            if (bundle != null) {
                project = bundle.getString(EXTRA_PROJECT_ITEM)?.let {
                    MISACommon.convertJsonToObject(it, Project::class.java)
                }!!
                isSearch = bundle.getBoolean(IS_SEARCH)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Hien thi thong tin cho project
     */
    private fun initData() {
        // Redraws the title and icon. Archived projects get the archive drawable and an empty
        // avatar; others get their icon colour and a white-tinted icon. Color.parseColor throws on
        // a malformed colour string, and because checkUserPermission comes later in the same try,
        // the permission rules are then skipped.
        try {
            tvTitle.text = project.getProjectName()
            if (project.isProjectArchive()) {
                ivAvatar.setImageResource(0)
                rlBackGroundIcon.setBackgroundResource(R.drawable.ic_luutru_chitiet)
            } else {
                rlBackGroundIcon.setCardBackgroundColor(Color.parseColor(project.getIconColor()))
                Glide.with(mActivity).load(project.getIcon()?.let { MISACommon.getLinkIcon(it) }).into(ivAvatar)
                ivAvatar.setColorFilter(ContextCompat.getColor(mActivity, R.color.white))
            }
            // Runs each time initData runs: after project detail, after permissions load and after
            // leaving the project. The header controls therefore follow the latest permissions.
            checkUserPermission()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun isFilterCache() {
        // Shows the badge when the cached filter list holds an entry whose projectId matches this
        // project. For example, with entries [A, B] and this project B, A sets it gone and then B
        // sets it visible and stops the loop. A missing preference hides the badge, but a list
        // that parses to null or empty leaves it unchanged.
        try {
            if (AppPreferences.getString("CACHE_FILTER_KANBAN", "").isNullOrEmpty()) {
                ivFilterCache.visibility = View.GONE
            } else {
                val filterString = AppPreferences.getString("CACHE_FILTER_KANBAN")!!
                val listCacheFilter: ArrayList<CacheFilterProjectEntity>? = MISACommon.convertJsonToList(
                   filterString,
                    object : TypeToken<ArrayList<CacheFilterProjectEntity>>() {}.type
                )
                if(listCacheFilter != null && listCacheFilter.isNotEmpty()){
                    for (item in listCacheFilter) {
                        if(item.projectId == project.getProjectID()){
                            ivFilterCache.visibility = View.VISIBLE
                            break
                        }else{
                            ivFilterCache.visibility = View.GONE
                        }
                    }
                }

            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    /**
     * Load du lieu
     */
    private fun loadData() {
        // Starts the permission and user-info requests, then asks for project detail. The detail
        // result enables quick-add and refreshes the header.
        try {
            context?.let { MISACommon.getAllPermission(it) }
            MISACommon.getServiceUserInfo()
            // After 3000 ms the pager keeps all six pages alive. The null check covers a view that
            // has gone by then, and in search mode this is the only place that sets the limit.
            Handler().postDelayed({
                if (noneSwipePager != null) noneSwipePager.offscreenPageLimit =
                    listFragment.size
            }, 3000)
            // If the project id is null, no detail request is made, so onSuccessProjectDetail
            // never enables quick-add.
            project.getProjectID()?.let {
                mPresenter.getDetailProject(
                    it.toInt()
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Xu ly mo dialog filter
     */
    private fun processOpenFilter() {
        // Picks the filter sheet for the current page. On the document page, the sheet's callback
        // stores the result, passes it to documentFragment and refreshes the badge. Board and
        // other pages share the kanban filter sheet, which is always given kanbanFragment and its
        // custom field filter.
        try {
            if(noneSwipePager.currentItem == INDEX_DOCUMENT){
                DocumentFilterBottomSheet.newInstance(project, {
                    filterDocument = it
                    documentFragment.clickFilter(it)
                    showIsFilterDocument()
                },filterDocument).show(parentFragmentManager,DocumentFilterBottomSheet::class.java.simpleName)
            }else{
                if (noneSwipePager.currentItem == INDEX_BROAD) {
                    // The board page lets the user rotate the screen, as set in initView(), so it
                    // is locked to portrait here. The sheet is then told it was opened from the
                    // board.
                    mActivity.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    val filterSheet = FilterKanBanBottomSheet()
                    filterSheet.setProject(project)
                    filterSheet.setKanbanFragment(kanbanFragment)
                    filterSheet.setListCustomFieldFilter(kanbanFragment?.projectCustomFieldFilter)
                    filterSheet.setOrientation(true)
                    filterSheet.show(parentFragmentManager, filterSheet.tag)
                } else {
                    val filterSheet = FilterKanBanBottomSheet()
                    filterSheet.setProject(project)
                    filterSheet.setKanbanFragment(kanbanFragment)
                    filterSheet.setListCustomFieldFilter(kanbanFragment?.projectCustomFieldFilter)
                    filterSheet.show(parentFragmentManager, filterSheet.tag)
                }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Reload data kanban
     */
    private fun reloadDataKanban() {
        try {
            // The loading dialog is shown before the board is asked to fetch again with
            // getData(true).
            showDialogLoading()
            kanbanFragment?.let {
                it.getData(true)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Kich ban khi su dung background
     */
    private fun setDisplayViewIsUsingBackground() {
        // Dark header style over the user's background image: full status bar, visible spacer and
        // background, cover colour and white text and icons. Only the board page uses it, and only
        // while the "USING_BACKGROUND" cache flag is true, which is its default.
        try {
            MISACommon.setFullStatusBar(mActivity)
            heightStatusBar.visible()
            ivBackGround.visible()
            vBackground.setBackgroundColor(mActivity.getColor(R.color.colorCover))
            tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.white))
            tvChooseOption.setTextColor(ContextCompat.getColor(mActivity, R.color.white))
            MISACommon.setTintColorVector(mActivity, ivBack, R.color.white)
            MISACommon.setTintColorVector(mActivity, ivSelectOption, R.color.white)
            MISACommon.setTintColorVector(mActivity, ivFilter, R.color.white)
            MISACommon.setTintColorVector(mActivity, ivMore, R.color.white)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setDisplayViewNoBackground() {
        // Light header style used by every page other than the board, and by the board when
        // "USING_BACKGROUND" is false. It hides the spacer and background image set up by the dark
        // style.
        try {
            MISACommon.setFullStatusBarLight(mActivity)
            heightStatusBar.gone()
            ivBackGround.gone()
            vBackground.setBackgroundColor(mActivity.getColor(R.color.background_v2))
            tvTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.textBlack))
            tvChooseOption.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray_v3))
            MISACommon.setTintColorVector(mActivity, ivBack, R.color.textBlack)
            MISACommon.setTintColorVector(mActivity, ivSelectOption, R.color.textGray)
            MISACommon.setTintColorVector(mActivity, ivFilter, R.color.textBlack)
            MISACommon.setTintColorVector(mActivity, ivMore, R.color.textBlack)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    private fun initView() {
        // Steps run in a fixed order: header style from the cached page, then the six pages, then
        // the pager adapter, then the header controls for the cached page, and last the page
        // selection and listener. Every page is created with the same project and the cached page
        // index.
        try {
            MISACommon.setHeightStatusBar(mActivity, heightStatusBar)
            Glide.with(mActivity).load(MISACommon.getLinkBackgroundUser()).placeholder(
                R.drawable.bg
            ).into(ivBackGround)
            if (AppPreferences.getInt("CACHE_INDEX_KANBAN", 1) == INDEX_BROAD) {
                if (MISACache.getInstance().getBoolean("USING_BACKGROUND", true)) {
                    setDisplayViewIsUsingBackground()
                } else {
                    setDisplayViewNoBackground()
                }
                // Only when the cached page is the board is the activity set to follow the user's
                // rotation setting. Other pages leave the orientation as it is.
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            } else {
                setDisplayViewNoBackground()
            }
            projectReport = ProjectReportFragment.newInstance(project,AppPreferences.getInt("CACHE_INDEX_KANBAN", 1))
            kanbanFragment =
                KanBanFragment.newInstance(project, AppPreferences.getInt("CACHE_INDEX_KANBAN", 1))
            listTaskFragment =
                ListFragment.newInstance(project, AppPreferences.getInt("CACHE_INDEX_KANBAN", 1))
            calendarFragment =
                CalendarFragment.newInstance(project, AppPreferences.getInt("CACHE_INDEX_KANBAN", 1))
            documentFragment =
                DocumentFragment.newInstance(project, AppPreferences.getInt("CACHE_INDEX_KANBAN", 1))
            logFragment =  LogFragment.newInstance(project,AppPreferences.getInt("CACHE_INDEX_KANBAN", 1))
            // The order here defines the pager positions: board 0, list 1, calendar 2, document 3,
            // report 4, log 5. kanbanFragment was just assigned, so it is non-null at this point.
            listFragment = arrayListOf(
                kanbanFragment!!,
                listTaskFragment,
                calendarFragment,
                documentFragment,
                projectReport,
                logFragment
            )
            // Quick-add stays disabled and grey until onSuccessProjectDetail enables it and turns
            // it blue.
            ivQuickAdd.isEnabled = false
            ivQuickAdd.backgroundTintList =
                ContextCompat.getColorStateList(mActivity, R.color.textGray)
            noneSwipePager.adapter =
                ViewPagerBaseAdapter(parentFragmentManager, listFragment)
            // Header controls for the cached page. For example, cached 3 shows the document title,
            // the document filter badge and no quick-add. INDEX_REPORT and any value outside 0 to
            // 5 fall into the final else and show the report title.
            if (AppPreferences.getInt("CACHE_INDEX_KANBAN", 1) == INDEX_BROAD) {
                tvChooseOption.text = getString(R.string.board)
                isFilterCache()
                rlFilter.visible()
                ivQuickAdd.visible()
                ivReload.visibility = View.VISIBLE
            } else if (AppPreferences.getInt("CACHE_INDEX_KANBAN", 1) == INDEX_LIST) {
                tvChooseOption.text = getString(R.string.list)
                isFilterCache()
                rlFilter.visible()
                ivQuickAdd.visible()
                ivReload.visibility = View.GONE
            } else if (AppPreferences.getInt("CACHE_INDEX_KANBAN", 1) == INDEX_CALENDAR) {
                tvChooseOption.text = getString(R.string.calendar)
                isFilterCache()
                rlFilter.visible()
                ivQuickAdd.visible()
                ivReload.visibility = View.GONE
            } else if (AppPreferences.getInt("CACHE_INDEX_KANBAN", 1) == INDEX_DOCUMENT) {
                tvChooseOption.text = getString(R.string.document)
                rlFilter.visible()
                showIsFilterDocument()
                ivQuickAdd.gone()
                ivReload.visibility = View.GONE

            } else if (AppPreferences.getInt("CACHE_INDEX_KANBAN", 1) == INDEX_LOG) {
                tvChooseOption.text = getString(R.string.activity)
                rlFilter.hide()
                ivQuickAdd.gone()
                ivReload.visibility = View.GONE
            } else {
               tvChooseOption.text = getString(R.string.report)
                rlFilter.hide()
                ivQuickAdd.visible()
                ivReload.visibility = View.GONE
            }
            // Search mode forces the list page with the light style and does not touch the
            // preference, so the next normal opening still uses the cached page.
            if(isSearch){
                noneSwipePager.currentItem = INDEX_LIST
                tvChooseOption.text = getString(R.string.list)
                setDisplayViewNoBackground()
                isFilterCache()
                rlFilter.visible()
                ivQuickAdd.visible()
                ivReload.visibility = View.GONE
            }else{
                // ViewPager clamps an out-of-range cached value to the first or last page.
                noneSwipePager.currentItem = AppPreferences.getInt("CACHE_INDEX_KANBAN", 1)
                noneSwipePager.offscreenPageLimit = listFragment.size
            }
            // Page changes here record currentScreen and adjust the filter and quick-add controls. Header text, reload
            // and background are set in the choose-option handler.
            noneSwipePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // The else branch covers board, list and calendar, which share the kanban filter
                // badge and quick-add.
                override fun onPageSelected(position: Int) {
                    currentScreen = position
                    when (position) {
                        INDEX_DOCUMENT -> {
                            rlFilter.visible()
                            showIsFilterDocument()
                            ivQuickAdd.gone()
                        }
                        INDEX_REPORT -> {
                            rlFilter.hide()
                            ivQuickAdd.visible()
                        }
                        INDEX_LOG -> {
                            rlFilter.hide()
                            ivQuickAdd.gone()
                        }
                        else -> {
                            isFilterCache()
                            rlFilter.visible()
                            ivQuickAdd.visible()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    private fun showIsFilterDocument() {
        // The badge is hidden first. It is then shown if any stored filter has a non-null member
        // or date. For example, [{member = null, date = set}] shows it, and [{member = null, date
        // = null}] leaves it hidden.
        try {
            ivFilterCache.gone()
            if(filterDocument.isNullOrEmpty()){
               ivFilterCache.gone()
                return
            }
            filterDocument?.let {
                for (filterValue in it) {
                    if(filterValue.member != null){
                        ivFilterCache.visible()
                    }
                    if(filterValue.date != null){
                        ivFilterCache.visible()
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }



    override fun getPresenter(): ProjectKanBanPresenter {
        // Builds the presenter with this view and the base class's compositeDisposable, so its
        // requests share that disposable.
        return ProjectKanBanPresenter(this,compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_kanban
    }

    override fun initView(view: View) {
        // getDataBundle must run first, because initView() and loadData read project.
        // onConfigurationChanged calls this again, which rebuilds the pages and adapter and
        // requests project detail again.
        try {
            getDataBundle()
            initView()
            isFilterCache()
            loadData()
            currentScreen = noneSwipePager.currentItem
            Log.e("currentScreen",currentScreen.toString())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onAttach(context: Context) {
        // Registration is tied to attach and detach, not to the view. The handlers therefore touch
        // views only inside their try/catch blocks.
        super.onAttach(context)
        EventBus.getDefault().register(this)
        // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing or panning when the keyboard
        // opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }
    @Subscribe
    fun OnFilterImplementerKanban(implementerKanban : FilterImplementerKanban){
        try {
            // A cancelled kanban filter hides the badge; any other filter event shows it.
            ivFilterCache.visibility = if (implementerKanban.isCancelFilter) View.GONE else View.VISIBLE
        }catch (ex:Exception){
            MISACommon.handleException(ex)
        }

    }
    /**
     * Dong man hinh khi project bi xoa
     */
    @Subscribe
    fun OnDeleteProjectSucess(event: DeleteProjectSuccess){
        try {
            // The whole host activity closes, not only this fragment.
            mActivity.finish()
        }catch (ex:Exception){
            MISACommon.handleException(ex)
        }

    }
    /**
     * Nhan project va danh sach kanban
     */
    @Subscribe
    fun OnProjectKanBanEvent(event: ProjectKanbanEvent) {
        try {
            // Replaces the project without redrawing the header or rerunning the permission rules.
            this.project = event.project
            this.listKanBan = event.listKanBan
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Nhan su kien tu fragment edit
     */
    @Subscribe
    fun OnEditProjectEvent(event: OnEditProjectEvent) {
        try {
            // A null project from the event makes !! throw, and the catch leaves the old project.
            // Only the icon is redrawn, as in initData; the title and permissions are not.
            this.project = event.getProject()!!
            if (project.isProjectArchive()) {
                ivAvatar.setImageResource(0)
                rlBackGroundIcon.setBackgroundResource(R.drawable.ic_luutru_chitiet)
            } else {
                rlBackGroundIcon.setCardBackgroundColor(Color.parseColor(project.getIconColor()))
                Glide.with(mActivity).load(project.getIcon()?.let { MISACommon.getLinkIcon(it) })
                    .into(ivAvatar)
                ivAvatar.setColorFilter(ContextCompat.getColor(mActivity, R.color.white))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Onclick view
     *
     * @param view
     */
    @OnClick(
        R.id.rlChooseOption,
        R.id.ivBack,
        R.id.rlFilter,
        R.id.ivMore,
        R.id.ivQuickAdd,
        R.id.ivReload
    )
    fun onClickView(view: View) {
        try {
            MISACommon.disableView(view)
            // Each click view is first passed to MISACommon.disableView, then dispatched by its
            // id.
            when (view.id) {
                R.id.ivBack -> {
                    activity?.finish()
                }
                R.id.rlFilter -> {
                    processOpenFilter()
                }
                R.id.ivMore -> {
                    // justDisplayOutProject is passed along, so that screen gets the result of
                    // checkUserPermission.
                    AloneFragmentActivity.with(mActivity)
                        .parameters(UserInProjectFragment.newBundle(project, justDisplayOutProject))
                        .start(UserInProjectFragment::class.java)
                }
                R.id.ivQuickAdd -> {
                    MISACommon.disableView(view)
                    // Adding a task needs the AddTask project right or full permission over all
                    // projects in the department. Otherwise an error toast is shown.
                    if (MISACommon.hasProjectPermission(
                            project.getProjectID(),
                            ProjectPermissionEnum.AddTask
                        ) || MISACommon.hasDepartmentPermissionV2(
                            project.getDepartmentID(), arrayOf(
                                DepartmentPermissionEnum.FullPermissonAllProjectInDepartment
                            )
                        )
                    ) {
                        // The project's columns are reset to a new list and filled from Kanbans.
                        // If the detail has not arrived or had no columns, the dialog receives an
                        // empty list.
                        project.setKanbans(ArrayList<KanbansItem>())
                        Kanbans?.let { project.getKanbans()?.addAll(it) }
                        AloneFragmentActivity.with(mActivity)
                            .parameters(DialogAddTask.newBundle(project, false))
                            .start(DialogAddTask::class.java)
                    } else {
                        showToastError(getString(R.string.no_permission))
                    }
                }
                R.id.ivReload -> {
                    reloadDataKanban()
                }
                R.id.rlChooseOption -> {
                    val bottomSheetChooseOption = BottomSheetWatchProjectKanBan()
                    bottomSheetChooseOption.project = project
                    bottomSheetChooseOption.title = tvChooseOption.text.toString()
                    // The log entry is offered under the same rule that checkUserPermission uses
                    // to move a stored log page back to the list.
                    bottomSheetChooseOption.isShowLogScreen = (MISACommon.hasProjectPermission(project.getProjectID(),ProjectPermissionEnum.ViewReportDepartmentProject) ||  MISACommon.hasDepartmentPermissionV2(
                        project.getDepartmentID(), arrayOf(
                            DepartmentPermissionEnum.FullPermissonAllProjectInDepartment
                        )
                    ))
                    bottomSheetChooseOption.onClickItem = object :
                        BottomSheetWatchProjectKanBan.OnClickItem {
                        // The sheet's choice is matched by its localised label, so it must return
                        // exactly these strings. An unknown label still changes the title text and
                        // hides reload, then stores the unchanged current page.
                        override fun onClickItem(name: String) {
                            try {
                                tvChooseOption.text = name
                                ivReload.visibility = View.GONE
                                when (name) {
                                    getString(R.string.board) -> {
                                        noneSwipePager.currentItem = INDEX_BROAD
                                        if (MISACache.getInstance().getBoolean("USING_BACKGROUND", true)) {
                                            setDisplayViewIsUsingBackground()
                                        } else {
                                            setDisplayViewNoBackground()
                                        }
                                        bottomSheetChooseOption.isOrientation = true
                                        ivReload.visibility = View.VISIBLE

                                        //KIỂM tra đã call client chưa
                                        if (kanbanFragment != null && !kanbanFragment!!.isCallApiSuccess) {
                                            kanbanFragment!!.reinitView(true)
                                        }
                                    }
                                    getString(R.string.list) -> {
                                        noneSwipePager.currentItem = INDEX_LIST
                                        setDisplayViewNoBackground()
                                        bottomSheetChooseOption.isOrientation = false
                                        ivReload.visibility = View.GONE

                                        //KIỂM tra đã call client chưa
                                        if (!listTaskFragment.isCallApiSuccess) {
                                            listTaskFragment.getData(true)
                                        }
                                    }

                                    getString(R.string.calendar) -> {
                                        noneSwipePager.currentItem = INDEX_CALENDAR
                                        setDisplayViewNoBackground()
                                        bottomSheetChooseOption.isOrientation = false
                                        ivReload.visibility = View.GONE

                                        //KIỂM tra đã call client chưa
                                        if (!calendarFragment.isCallApiSuccess) {
                                            calendarFragment.recallApi()
                                        }
                                    }

                                    getString(R.string.document) -> {
                                        noneSwipePager.currentItem = INDEX_DOCUMENT
                                        setDisplayViewNoBackground()
                                        bottomSheetChooseOption.isOrientation = false
                                        ivReload.visibility = View.GONE

                                        //KIỂM tra đã call client chưa
                                        if (!documentFragment.isCallApiSuccess) {
                                            documentFragment.getData(true)
                                        }

                                    }
                                    getString(R.string.report) -> {
                                        noneSwipePager.currentItem = INDEX_REPORT
                                        // The report data is requested each time the report is
                                        // picked.
                                        projectReport.getData()
                                        setDisplayViewNoBackground()
                                        bottomSheetChooseOption.isOrientation = false
                                        ivReload.visibility = View.GONE

                                        // The NPS check runs only on a report pick, and only when
                                        // the fragment still has an activity.
                                        activity?.let { MISACommon.checkShowNPS(it.supportFragmentManager,true) }

                                        //KIỂM tra đã call client chưa
                                        if (!projectReport.isCallApiSuccess) {
                                            projectReport.getData()
                                        }
                                    }
                                    getString(R.string.activity) -> {
                                        noneSwipePager.currentItem = INDEX_LOG
                                        setDisplayViewNoBackground()
                                        bottomSheetChooseOption.isOrientation = false
                                        ivReload.visibility = View.GONE

                                        //KIỂM tra đã call client chưa
                                        if (!logFragment.isCallApiSuccess) {
                                            logFragment.getData()
                                        }

                                    }
                                }
                                // Stored after every pick, so the next opening, the fallbacks in
                                // checkUserPermission and onConfigurationChanged all see the new
                                // page.
                                AppPreferences.setInt(
                                    "CACHE_INDEX_KANBAN",
                                    noneSwipePager.currentItem
                                )
                            } catch (ex: Exception) {
                                MISACommon.handleException(ex)
                            }
                        }
                    }
                    // The board page asks the sheet for its board orientation mode, matching the
                    // isOrientation settings in the handler.
                    if (AppPreferences.getInt("CACHE_INDEX_KANBAN", 1) == INDEX_BROAD) {
                        // The sheet is also told the board is active before it opens, not only
                        // after a pick inside it.
                        bottomSheetChooseOption.isOrientation = true
                    }
                    bottomSheetChooseOption.show(parentFragmentManager, bottomSheetChooseOption.tag)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // currentScreen is the page currently shown in the pager. In landscape the
        // whole view is rebuilt unless that page was the board (0). In portrait it is rebuilt only
        // when the stored page is not the board and the board fragment already exists.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: landscape while the calendar (2) is shown rebuilds the view; landscape on
            // the board (0) leaves the board alone.
            if (currentScreen == null || currentScreen != 0) {
                view?.let { initView(it) }
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: portrait with the list (1) stored and the board fragment created rebuilds
            // the view; with the board (0) stored, nothing is rebuilt.
            if (AppPreferences.getInt("CACHE_INDEX_KANBAN",1) != INDEX_BROAD) {
                if(kanbanFragment != null){
                    view?.let { initView(it) }
                }
            }
        }
    }
    override fun onDetach() {
        super.onDetach()
        // Pairs with the register call in onAttach.
        EventBus.getDefault().unregister(this)
    }
    @Subscribe
    fun onLeaveProjectSuccess(event: LeaveProjectEvent) {
        try {
            // Leaving the project can change the user's rights, so the header and permission rules
            // are applied again.
            initData()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun onReloadProject(event: ReloadProjectEvent) {
        try {
            // Only the permissions are fetched again. onSuccessGetAllPermission then reruns
            // initData.
            MISACommon.getAllPermission(mActivity)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onSuccessProjectDetail(project: Project?) {
        // A null project keeps the previous project and leaves quick-add disabled. initData still
        // runs, using whichever project is stored.
        try {
            if (project != null) {
                this.project = project
                this.Kanbans = project.getKanbans()
                // The archived label follows the fresh detail, and quick-add is enabled and turned
                // blue only here.
                tvProjectHasArchived.visibility =
                    if (project.isProjectArchive()) View.VISIBLE else View.GONE
                ivQuickAdd.isEnabled = true
                ivQuickAdd.backgroundTintList =
                    ContextCompat.getColorStateList(mActivity, R.color.textBlue)
            }

            initData()

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onFailProjectDetail(error: String?) {
        try {
            // Shows the server message, or the generic application error if there is none, then
            // closes the host activity, so the screen never stays open without detail.
            context?.let {
                MISACommon.showToastError(
                    it, error
                        ?: getString(R.string.ApplicationError)
                )
            }
            activity?.finish()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    override fun onSuccessGetAllPermission(response: PermissionDataEntity?) {
        // The base class handles the response first, then initData applies the newly loaded rights
        // to the header controls.
        super.onSuccessGetAllPermission(response)
        try {
            initData()
        }catch (ex:Exception){
            MISACommon.handleException(ex)
        }
    }

}
