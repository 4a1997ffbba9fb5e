/*
 * Runs a keyword search and shows the response in three sections (tasks, tags and implementers),
 * each with a short preview that can be expanded, and a tab bar that limits the screen to one
 * section. A keyword from svSearch, a swipe refresh or a TaskDetailUpdateEvent goes through search
 * to the presenter. The presenter answers through getDataSuccess, which stores the response in
 * responseItem. getDataSuccess then rebuilds each section and applies the selected tab through
 * setupTabView. The expand flags in searchExpandSate are shared by the toggle links and the setup
 * methods, so a refresh keeps the sections expanded until a new keyword is submitted or the
 * no-data view is shown. initRecyclerView, called from initView, must run before any result
 * arrives, because both adapters are lateinit and are assigned there.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import android.content.Context
import android.graphics.Color
import android.view.View

import com.google.android.material.tabs.TabLayout

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe

import kotlinx.android.synthetic.main.fragment_quick_search.*

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.LinearLayoutManagerDisableScroll
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.entity.search.SearchResponse
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.adapter.ChooseWhoMadeAdapter
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter
import vn.com.cyretro.tms.viewcontroller.main.searchs.searchresult.SearchResultFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ItemTagTaskDetail

class QuickSearchFragment : BaseFragment<IQuickSearchPresenter>(), IQuickSearchView {
    /**
     * Last response received from the presenter. It is null before the first result and after the
     * keyword is cleared. While it is null, the three toggle links do nothing and setupTabView
     * treats every list as empty.
     */
    private var responseItem: SearchResponse? = null
    /**
     * Expand flags for the three sections. They are read by the setup methods and flipped by the
     * toggle links. Each new keyword calls resetSate on it, and so does the no-data path.
     */
    private var searchExpandSate: SearchExpandSate = SearchExpandSate()
    /**
     * Assigned in initRecyclerView; the setup methods and the toggle link depend on it being set
     * first.
     */
    lateinit var taskAdapter: ListTaskTodayAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_quick_search
    }

    /**
     * Listener handed to the task adapter. Only assignee change, end-time change, done and item
     * click do work here; the other overrides only defer to the interface defaults.
     */
    private val taskListener: ListTaskTodayAdapter.ItemListener = object : ListTaskTodayAdapter.ItemListener {
        override fun clickMoreEmployee(entity: OverviewItemEntity) {
            super.clickMoreEmployee(entity)
        }

        override fun onChangeAssignee(entity: TaskDetailEntity) {
            // The change is passed as an action object built with the entity and this fragment,
            // for getHasEditPermission to use together with the activity.
            try {
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity,
                    OnChangeAssigneeAction(entity, this@QuickSearchFragment)
                )

            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun onChangeEndTime(entity: TaskDetailEntity) {
            try {
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity,
                    ShowEndDateDialogAction(entity, this@QuickSearchFragment)
                )

            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun onClickItem(entity: TaskDetailEntity?) {
            super.onClickItem(entity)
            // Opens the task detail in a separate host activity, keyed by task ID. A null entity
            // sends a null ID.
            AloneFragmentActivity.with(requireContext())
                .parameters(TaskDetailFragment.newBundle(entity?.taskID, null))
                .start(TaskDetailFragment::class.java)
        }

        override fun onClickItemReportEmployee(
            eReportEmployeeOverview: EReportEmployeeOverview,
            reportEmployeeEntity: ReportEmployeeEntity
        ) {
            super.onClickItemReportEmployee(eReportEmployeeOverview, reportEmployeeEntity)
        }

        override fun onClickSumTaskItem(type: ESumTaskToday) {
            super.onClickSumTaskItem(type)
        }

        override fun onClickTypeTaskEmployee(type: View) {
            super.onClickTypeTaskEmployee(type)
        }

        override fun onDoneTask(entity: TaskDetailEntity) {
            try {
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity,
                    FinishTaskAction(entity, this@QuickSearchFragment)
                )

            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun settingSumTaskEmployee(entity: OverviewItemEntity) {
            super.settingSumTaskEmployee(entity)
        }

    }

    private fun initRecyclerView() {
        try {
            taskAdapter = ListTaskTodayAdapter(mActivity, parentFragmentManager, taskListener)
            // The list's own scrolling is turned off; the same is done for the implementer list
            // below.
            rvTask.layoutManager = LinearLayoutManagerDisableScroll(mActivity).apply {
                isScrollEnabled = false
            }
            rvTask.adapter = taskAdapter

            implementerAdapter = ChooseWhoMadeAdapter(requireContext())
            // Tapping an implementer hides the keyboard and adds a SearchResultFragment into
            // frmContainer. That fragment gets the implementer's full name as its keyword (empty
            // when null) and the implementer itself.
            implementerAdapter.setSelectMember {
                MISACommon.hideSoftKeyboard(mActivity)
                val searchResultFragment = SearchResultFragment()
                searchResultFragment.keyWord = it?.fullName ?: ""
                searchResultFragment.implementer = it
                mActivity.getMNavigator().addFragment(
                    R.id.frmContainer,
                    searchResultFragment
                )
            }
            rvImplementer.layoutManager = LinearLayoutManagerDisableScroll(mActivity).apply {
                isScrollEnabled = false
            }
            rvImplementer.adapter = implementerAdapter

            tvViewTaskMore.setOnClickListener {
                MISACommon.disableView(it)
                responseItem?.let {
                    // Expanding appends the view-more tasks after the preview tasks already shown.
                    // Collapsing replaces everything with the preview list. For example, 3 preview
                    // tasks and 5 more show 8 when expanded and 3 again when collapsed. Null lists
                    // become empty lists, and null entries are dropped.
                    searchExpandSate.isExpandListTask = !searchExpandSate.isExpandListTask
                    if (searchExpandSate.isExpandListTask) {
                        taskAdapter.addAll(
                            it.getListTaskViewMore()
                                ?.filterNotNull() ?: arrayListOf()
                        )
                        taskAdapter.notifyDataSetChanged()
                        tvViewTaskMore.text = getString(R.string.view_collapse)
                    } else {
                        taskAdapter.setNewData(it.getListTaskPreView()?.filterNotNull() ?: arrayListOf())
                        tvViewTaskMore.text = getString(R.string.view_more)
                    }
                }
            }

            tvViewTagMore.setOnClickListener {
                MISACommon.disableView(it)
                responseItem?.let {
                    // Tags are child views of fbTag rather than adapter items. Expanding adds the
                    // view-more chips after the existing ones. Collapsing removes every chip and
                    // rebuilds only the preview chips.
                    searchExpandSate.isExpandListTag = !searchExpandSate.isExpandListTag
                    if (searchExpandSate.isExpandListTag) {
                        it.getListTagViewMore()?.forEach{
                            fbTag.addView(createTagView(it))
                        }
                        tvViewTagMore.text = getString(R.string.view_collapse)
                    } else {
                        fbTag.removeAllViews()
                        it.getListTagPreView()?.forEach{
                            fbTag.addView(createTagView(it))
                        }
                        tvViewTagMore.text = getString(R.string.view_more)
                    }
                }
            }

            tvViewImplementerMore.setOnClickListener {
                MISACommon.disableView(it)
                responseItem?.let {
                    // Same expand and collapse scheme as the tasks, using addItems to append and
                    // setItems to replace.
                    searchExpandSate.isExpandListImplementer =
                        !searchExpandSate.isExpandListImplementer
                    if (searchExpandSate.isExpandListImplementer) {
                        implementerAdapter.addItems(it.getListImplementerViewMore()
                           )
                        tvViewImplementerMore.text = getString(R.string.view_collapse)
                    } else {
                        implementerAdapter.setItems(it.getListImplementerPreView())
                        tvViewImplementerMore.text = getString(R.string.view_more)
                    }
                }
            }

            // Selecting a tab re-filters the sections by its position through setupTabView.
            // Reselecting or unselecting a tab does nothing.
            tabStateTaskReport.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        setupTabView(it.position)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The section is shown only when the preview list is non-empty. The full list from getListUser
     * is shown when the section is expanded or when the view-more count is zero or less; otherwise
     * the preview is shown. The link appears only for a positive count. For example, a count of 4
     * while collapsed gives the preview and "view more", while a count of 0 gives the full list
     * with the link hidden.
     */
    private fun setupListImplementer(item: SearchResponse) {
        try {

            if (!item.getListImplementerPreView().isNullOrEmpty()) {
                lnImplementer.visibility = View.VISIBLE
                if (searchExpandSate.isExpandListImplementer || item.getImplementerCanViewMore() <= 0) {
                    tvViewImplementerMore.text = getString(R.string.view_collapse)
                    implementerAdapter.setItems(item.getListUser())
                } else {
                    tvViewImplementerMore.text = getString(R.string.view_more)
                    implementerAdapter.setItems(item.getListImplementerPreView())
                }

                if (item.getImplementerCanViewMore() > 0) {
                    tvViewImplementerMore.visibility = View.VISIBLE
                } else {
                    tvViewImplementerMore.visibility = View.GONE
                }
            } else {
                lnImplementer.visibility = View.GONE
                implementerAdapter.clear()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Uses the same preview and full rule as the implementers, with getListTag as the full list.
     */
    private fun setupListTag(item: SearchResponse) {
        try {
            if (!item.getListTagPreView().isNullOrEmpty()) {
                lnTag.visibility = View.VISIBLE
                // Chips are added as views, so fbTag is cleared first; otherwise every refresh
                // would append a second copy of the chips.
                fbTag.removeAllViews()
                if (searchExpandSate.isExpandListTag || item.getTagCanViewMore() <= 0) {

                    item.getListTag()?.forEach {
                        fbTag.addView(createTagView(it))
                    }

                    tvViewTagMore.text = getString(R.string.view_collapse)
                } else {
                    item.getListTagPreView()?.forEach{
                        fbTag.addView(createTagView(it))
                    }
                    tvViewTagMore.text = getString(R.string.view_more)
                }
                if (item.getTagCanViewMore() > 0) {
                    tvViewTagMore.visibility = View.VISIBLE
                } else {
                    tvViewTagMore.visibility = View.GONE
                }
            } else {

                lnTag.visibility = View.GONE
                fbTag.removeAllViews()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Uses the same preview and full rule for tasks. Null entries are dropped before the data
     * reaches the adapter.
     */
    private fun setupListTask(item: SearchResponse) {
        try {
            if (!item.getListTaskPreView().isNullOrEmpty()) {
                lnTask.visibility = View.VISIBLE
                if (searchExpandSate.isExpandListTask || item.getTaskCanViewMore() <= 0) {
                    tvViewTaskMore.text = getString(R.string.view_collapse)
                    taskAdapter.setNewData(
                        item.getListTask()?.filterNotNull() ?: arrayListOf()
                    )
                } else {
                    tvViewTaskMore.text = getString(R.string.view_more)
                    taskAdapter.setNewData(
                        item.getListTaskPreView()?.filterNotNull() ?: arrayListOf()
                    )
                }
                if (item.getTaskCanViewMore() > 0) {
                    tvViewTaskMore.visibility = View.VISIBLE
                } else {
                    tvViewTaskMore.visibility = View.GONE
                }
            } else {
                lnTask.visibility = View.GONE
                taskAdapter.clear()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds one tag chip. Tapping it opens a SearchResultFragment with the tag name as its
     * keyword (empty when null) and the tag entity, in the same way as an implementer tap.
     */
    private fun createTagView(tag: TaskTagEntity?): ItemTagTaskDetail {
        val view = ItemTagTaskDetail(mActivity, tag)
        view.setOnClickListener {
            MISACommon.hideSoftKeyboard(mActivity)
            val searchResultFragment = SearchResultFragment()
            searchResultFragment.keyWord = tag?.tagName ?: ""
            searchResultFragment.tagEntity = tag
            mActivity.getMNavigator().addFragment(
                R.id.frmContainer,
                searchResultFragment
            )
        }
        return view
    }

    /**
     * All three section titles are hidden first, and only position 0 shows them again. Positions 1
     * to 3 show a single section, and the companion constants carry the same numbers. Section
     * visibility is decided from the full lists, while the tag-related no-data checks use the tag
     * preview list.
     */
    private fun setupTabView(position: Int) {
        tvTitleImplementer.gone()
        tvtitleTag.gone()
        tvTitleTask.gone()
        when (position) {
            0 -> {
                val listTask = responseItem?.getListTask()
                lnTask.visibility = if (listTask.isNullOrEmpty()) View.GONE else View.VISIBLE

                val listTag = responseItem?.getListTag()
                lnTag.visibility = if (listTag.isNullOrEmpty()) View.GONE else View.VISIBLE

                val listUser = responseItem?.getListUser()
                lnImplementer.visibility = if (listUser.isNullOrEmpty()) View.GONE else View.VISIBLE
                tvTitleImplementer.visible()
                tvtitleTag.visible()
                tvTitleTask.visible()
                // On the all-results tab, the no-data view appears only when tasks, tag previews
                // and users are all empty.
                if (listTask.isNullOrEmpty() && responseItem?.getListTagPreView()
                        .isNullOrEmpty() && listUser.isNullOrEmpty()
                ) {
                    setViewNoData(isNoData = true)
                } else {
                    setViewNoData(isNoData = false)
                }
            }
            1 -> { //task
                val listTask = responseItem?.getListTask()
                lnTask.visibility = if (listTask.isNullOrEmpty()) View.GONE else View.VISIBLE
                lnTag.gone()
                lnImplementer.gone()
                if (listTask.isNullOrEmpty()) {
                    setViewNoData(isNoData = true)
                } else {
                    setViewNoData(isNoData = false)
                }
            }
            2 -> { // tag
                lnTask.gone()
                val listTag = responseItem?.getListTag()

                lnTag.visibility = if (listTag.isNullOrEmpty()) View.GONE else View.VISIBLE

                lnImplementer.gone()
                if (responseItem?.getListTagPreView().isNullOrEmpty()) {
                    setViewNoData(isNoData = true)
                } else {
                    setViewNoData(isNoData = false)
                }
            }
            3 -> { // Implementer
                lnTask.gone()
                lnTag.gone()
                val listUser = responseItem?.getListUser()
                lnImplementer.visibility = if (listUser.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (listUser.isNullOrEmpty()) {
                    setViewNoData(isNoData = true)
                } else {
                    setViewNoData(isNoData = false)
                }
            }
        }
    }

    /**
     * initRecyclerView comes first, because the code after it and any later getDataSuccess call
     * use the adapters and listeners it sets up.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            initRecyclerView()

            MISACommon.fixSwipeToRefresh(rvTask,swSwipeRefreshLayout)
            MISACommon.fixSwipeToRefresh(rvImplementer,swSwipeRefreshLayout)
            MISACommon.fixSwipeToRefresh(nsScroll,swSwipeRefreshLayout)

            rvImplementer.setHasFixedSize(true)

            // The spinner is stopped at once, and the current query runs again without the loading
            // indicator; the new data comes back through getDataSuccess.
            swSwipeRefreshLayout.setOnRefreshListener {
                swSwipeRefreshLayout.isRefreshing = false
                this@QuickSearchFragment.search(
                    svSearch.getQuery(),
                    isShowLoading = false
                )

            }
            svSearch.etSearch.hint = getString(R.string.search_task_tag_implementer)

            // Every submitted keyword resets the expand flags first, so new results start
            // collapsed. An empty keyword drops the stored response, hides both the data and
            // no-data containers, and returns focus to the input. Cancel finishes the host
            // activity.
            svSearch
                .setOnSearchConsumer { keyWord ->
                    searchExpandSate.resetSate()
                    if (keyWord.isEmpty()) {
                        responseItem = null
                        ctNoData.visibility = View.GONE
                        lnData.visibility = View.GONE
                        MISACommon.setFocusDelay(requireContext(), svSearch.etSearch)
                    } else {
                        this@QuickSearchFragment.search(keyWord)
                        MISACommon.hideKeyBoard(requireContext())
                    }
                }
                .setOnCancelConsumer {
                    mActivity.finish()
                }
            MISACommon.setFocusDelay(requireContext(), svSearch.etSearch)
            ivDeleteHistory.setOnClickListener {
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Single path to the presenter. The loading indicator is shown by default; the refresh and
     * event paths pass false.
     */
    private fun search(keyWord: String, isShowLoading: Boolean = true) {
        mPresenter.getFullSearchData(keyWord, isShowLoading)
    }

    /**
     * Registration is tied to attach and detach, so this fragment receives events only while it is
     * attached to an activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * After any TaskDetailUpdateEvent, the current query runs again silently so that edited tasks
     * show their new state.
     */
    @Subscribe()
    public fun onTaskDetailUpdateEvent(event: TaskDetailUpdateEvent) {
        try {
            search(svSearch.getQuery(), isShowLoading = false)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Switches between ctNoData and lnData. On the no-data path it also resets the expand flags
     * and rebuilds the sections from the stored response in collapsed form, so data that is shown
     * later starts from the previews.
     */
    override fun setViewNoData(isNoData: Boolean) {
        try {
            if (isNoData) {
                searchExpandSate.resetSate()
                responseItem?.let {
                    setupListTask(it)
                    setupListTag(it)
                    setupListImplementer(it)
                }
                ctNoData.visibility = View.VISIBLE
                lnData.visibility = View.GONE

            } else {

                ctNoData.visibility = View.GONE
                lnData.visibility = View.VISIBLE

            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The presenter receives this view and the base class's compositeDisposable.
     */
    override fun getPresenter(): IQuickSearchPresenter {
        return QuickSearchPresenter(this, compositeDisposable)
    }

    /**
     * Assigned in initRecyclerView together with its member-tap handler.
     */
    private lateinit var implementerAdapter: ChooseWhoMadeAdapter

    /**
     * The response is stored first, because setupTabView reads responseItem rather than its
     * argument. Next the data container is shown and the sections are built from the current
     * expand flags. Last, the selected tab's filter is applied, which may hide sections or switch
     * to the no-data view.
     */
    override fun getDataSuccess(response: SearchResponse) {
        try {
            responseItem = response
            setViewNoData(isNoData = false)

            setupListTask(response)
            setupListTag(response)
            setupListImplementer(response)
            tabStateTaskReport?.let {
                setupTabView(it.selectedTabPosition)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Named tab positions, matching the cases handled in setupTabView.
     */
    companion object {
        const val ALL = 0
        const val TASK = 1
        const val TAG = 2
        const val IMPLEMENT = 3
    }
}
