/*
 * Hosts the task screen: a view pager with one AssignToMeFragment per ListTaskFragmentTypeEnum
 * value under a tab strip, plus a collapsible panel of tasks awaiting the user's approval.
 * initView wires this in a fixed order: it registers on the EventBus, restores the cached
 * TaskGetParam, builds the approval list, asks the presenter for it and only then builds the
 * pager, so each page gets the restored filter. The presenter answers through the ITaskView
 * callbacks here, which fill the list, set the pending count and swap the load-more action of the
 * scroll listener. The toolbar's second button opens filter sheets whose listeners write
 * eFilterTask, eStatusTask, eTaskStatus and filterEntity back into this fragment and broadcast the
 * change.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe

import kotlinx.android.synthetic.main.fragment_task_main.*

import unnamed.CustomScrollListener

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskGetParam
import vn.com.cyretro.tms.entity.tasks.TaskTabEntity
import vn.com.cyretro.tms.entity.tasks.TypeTaskEntity
import vn.com.cyretro.tms.eventbus.OnSuccessUserInfo
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch.QuickSearchFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.DialogAddTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.AssignToMeFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters.TaskNeedApprovalAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.BottomSheetChooseTypeTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.BottomSheetFilterTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.EFilterTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.EStatusTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.ETaskStatus
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.taskstatefilter.BottomSheetTaskFilterWithState
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.dialogs.DialogConfirmApproval

class TaskFragment : BaseFragment<ITaskPresenter>(), ITaskView {

    /**
     * Created in initViewPager; as a lateinit property it throws if read before that.
     */
    private lateinit var adapter: FragmentViewPagerAdapter
    /**
     * False on MyTaskToday and true on every other page once onPageSelected has run; it decides
     * whether the toolbar's second button opens a filter sheet or the add-task screen.
     */
    var isShowFilter = false
    /**
     * Index of the page last reported by onPageSelected, starting at 0. It is compared with enum
     * indexes to hide the approval panel and to choose which filter sheet opens.
     */
    private var mPositionScreenDisplay = 0
    private var mTaskNeedApprovalAdapter: TaskNeedApprovalAdapter? = null
    /**
     * Pending-approval count from the presenter. It is lowered locally after each approve or
     * reject, so the header and the panel visibility change without a new request.
     */
    private var totalTaskNeedToApprove: Int = 0

    /**
     * Collapses the approval list before asking the presenter for fresh data. If the list is
     * expanded (mIsViewMore false), the flag is set and the arrow is turned back, keeping icon and
     * state in step.
     */
    private fun getAllTaskNeedToApprove() {
        try {
            rcvListTaskNeedApproval.visibility = View.GONE
            if (!mIsViewMore) {
                mIsViewMore = true
                rotateImage(ivCollapse)
            }
            mPresenter.fetchNeedToApproveTask()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Current time filter, replaced from the cache in initView and by TimeFilterListener, which
     * may set it to null. It is passed to every page when the pager is built.
     */
    var filterEntity: TaskGetParam? = TaskGetParam.getDefault()

    /**
     * Preference key shared with TimeFilterListener, which writes the JSON that
     * getCacheTaskGetParam reads back.
     */
    internal val CACHE_TASK_GET_PARAM = "CACHE_TASK_GET_PARAM"

    /**
     * Falls back to TaskGetParam.getDefault() when nothing is stored. If the JSON fails to parse,
     * the exception is caught before the assignment, so filterEntity keeps its previous value,
     * which on first use is also the default.
     */
    private fun getCacheTaskGetParam() {
        try {
            val json = AppPreferences.getString(CACHE_TASK_GET_PARAM)
            filterEntity = if (json.isNullOrEmpty()) {
                TaskGetParam.getDefault()
            } else {
                Gson().fromJson(json, TaskGetParam::class.java)
            }
            Log.e("taskdev", "taskdev")
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The header toggles the approval list. mIsViewMore true means collapsed, so a click expands
     * the list and scrolls to the first row if there are rows; otherwise it collapses the list.
     * Either way the arrow turns by 180 degrees.
     */
    private fun initEvents() {
        try {
            llViewAllAndCollapse.setOnClickListener {
                MISACommon.disableView(it)
                if (mIsViewMore) {
                    mIsViewMore = false
                    rcvListTaskNeedApproval.visibility = View.VISIBLE
                    // scroll to top
                    if (!mTaskNeedApprovalAdapter?.mListData.isNullOrEmpty()) {
                        rcvListTaskNeedApproval.scrollToPosition(0)
                    }

                } else {
                    mIsViewMore = true
                    rcvListTaskNeedApproval.visibility = View.GONE
                }

                rotateImage(ivCollapse)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Shared by the approval list and the load-more callbacks below. Its action is switched
     * between load more, retry and null as the presenter reports results.
     */
    private val customScrollListener: CustomScrollListener = CustomScrollListener(5)
    /**
     * Starts the adapter on an empty list that onGetTaskNeedToApproveSuccess fills later. A row
     * tap opens the task detail in its own activity, and the approve and reject buttons open the
     * confirmation dialog with the matching flag.
     */
    private fun initRcvListTaskNeedApproval() {
        try {
            rcvListTaskNeedApproval.layoutManager =
                LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            mTaskNeedApprovalAdapter =
                TaskNeedApprovalAdapter(
                    mActivity,
                    ArrayList<TaskDetailEntity?>(),
                    object : TaskNeedApprovalAdapter.IOnCLickListener {
                        override fun onClickItemListener(item: TaskDetailEntity?) {
                            // mở detail task cần phê duyệt
                            AloneFragmentActivity.with(mActivity)
                                .parameters(TaskDetailFragment.newBundle(item?.taskID))
                                .start(TaskDetailFragment::class.java)
                        }

                        override fun onClickApprove(item: TaskDetailEntity?) {
                            showDialogApproval(true, item)
                        }

                        override fun onClickReject(item: TaskDetailEntity?) {
                            showDialogApproval(false, item)
                        }
                    })
            rcvListTaskNeedApproval.adapter = mTaskNeedApprovalAdapter
            rcvListTaskNeedApproval.addOnScrollListener(customScrollListener)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Clears the adapter's list, refills it with items and redraws everything. The work is posted
     * to the list view, so it runs on the UI thread.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onGetTaskNeedToApproveSuccess(items: List<TaskDetailEntity>, isLoadMore: Boolean) {
        rcvListTaskNeedApproval.post {
            try {
                mTaskNeedApprovalAdapter?.mListData?.clear()
                mTaskNeedApprovalAdapter?.mListData?.addAll(items)
                mTaskNeedApprovalAdapter?.notifyDataSetChanged()
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    /**
     * Stores the total and shows the panel only when the total is positive and the current page is
     * not MyTaskNeedApprove. For example, a total of 3 on another page shows the header, with 3
     * put into task_need_approval and rendered as HTML.
     */
    override fun onGetTotalTaskNeedToApproveSuccess(total: Int) {
        try {
            totalTaskNeedToApprove = total
            if (total > 0) {
                llListTaskNeedApproval.visibility =
                    if (mPositionScreenDisplay == ListTaskFragmentTypeEnum.MyTaskNeedApprove.index) View.GONE
                    else View.VISIBLE

                tvSumTaskNeedApprove.text = HtmlCompat.fromHtml(
                    String.format(
                        getString(R.string.task_need_approval),
                        total.toString()
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                llListTaskNeedApproval.visibility = View.GONE
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Removes every row with the handled taskID and lowers the count by one. For example, a count
     * of 1 drops to 0, which hides the panel; the header text is rewritten in both cases.
     */
    override fun onApprovalOrRejectSuccess(taskID: Int?) {
        try {
            // remove the handled task by its taskID
            mTaskNeedApprovalAdapter?.mListData?.removeIf { it?.taskID == taskID }
            mTaskNeedApprovalAdapter?.notifyDataSetChanged()
            // update UI
            totalTaskNeedToApprove--
            if (totalTaskNeedToApprove <= 0) {
                llListTaskNeedApproval.visibility = View.GONE
            }
            tvSumTaskNeedApprove.text = HtmlCompat.fromHtml(
                String.format(
                    getString(R.string.task_need_approval),
                    totalTaskNeedToApprove.toString()
                ), HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    override fun onApprovalOrRejectFailed() {
        try {
            showToastError(getString(R.string.ApplicationError))
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * rotationBy adds 180 degrees to the current angle, so two calls bring the arrow back to its
     * start. Callers pair each call with a flip of mIsViewMore.
     */
    private fun rotateImage(image: ImageView) {
        image.animate()
            .rotationBy(180f)
            .setDuration(300)
            .setInterpolator(LinearInterpolator())
            .start()
    }


    /**
     * Writes the tab label from titles[position], as "title (count)" when count is positive and as
     * the bare title otherwise. The count argument only picks the branch; the number shown comes
     * from titles.
     */
    private fun updateTaskCount(
        count: Int,
        view: View?,
        position: Int,
        positionSelected: Int
    ) {
        if (count > 0) {
            view?.findViewById<TextView>(R.id.tvTextName)?.text =
                String.format("%s (%s)", titles[position].title, titles[position].count)
            view?.findViewById<TextView>(R.id.tvCount)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tvTextName)?.text = titles[position].title
            view?.findViewById<TextView>(R.id.tvCount)?.visibility = View.GONE

        }
    }

    /**
     * Balances the register call in initView, so the bus drops its reference to this fragment.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * Any TaskDetailUpdateEvent on the default bus refetches the approval list and collapses it.
     */
    @Subscribe
    fun onTaskDetailUpdateEvent(event: TaskDetailUpdateEvent) {
        try {
            // call api refresh task need approval
            getAllTaskNeedToApprove()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Tab labels and counts, filled in initViewPager in enum order so that titles[i] belongs to
     * page i. The adapter holds this same list instance.
     */
    val titles = ArrayList<TaskTabEntity>()
    /**
     * Serves pages and titles from the lists it is given. getTabView builds each custom tab view
     * and also keeps it in views.
     */
    inner class FragmentViewPagerAdapter(
        fm: FragmentManager,
        var fragments: ArrayList<Fragment>,
        var titles: ArrayList<TaskTabEntity>
    ) :
        FragmentPagerAdapter(fm) {

        var views = mutableListOf<View>()

        override fun getCount(): Int {
            return this.fragments.size
        }

        override fun getItem(i: Int): Fragment {
            return this.fragments[i]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position].title
        }

        @SuppressLint("InflateParams")
        fun getTabView(i: Int, isSelected: Boolean): View {
            val view = LayoutInflater.from(context).inflate(R.layout.item_tab_task, null)
            if (isSelected) {
                view.findViewById<TextView>(R.id.tvTextName).alpha = 1f
                view.findViewById<LinearLayout>(R.id.lnRoot)
                    .setBackgroundResource(R.drawable.bg_white_opacity_radius_medium)
            } else
                view.findViewById<TextView>(R.id.tvTextName).alpha = 0.5f

            if (titles[i].count > 0) {
                view.findViewById<TextView>(R.id.tvTextName).text =
                    String.format("%s (%s)", getPageTitle(i).toString(), titles[i].count)
            } else {
                view.findViewById<TextView>(R.id.tvTextName).text = getPageTitle(i).toString()
            }
            view.findViewById<TextView>(R.id.tvCount).visibility = View.GONE
            views.add(view)
            return view
        }


    }

    /**
     * Builds one AssignToMeFragment per enum value, each with the current filterEntity and its own
     * RefreshApprovalCallback, plus a zero-count title for each page.
     */
    private fun initViewPager() {
        val fragments = ArrayList<Fragment>()
        for (top in ListTaskFragmentTypeEnum.values()) {
            fragments.add(
                AssignToMeFragment.newInstance(
                    top,
                    filterEntity,
                    RefreshApprovalCallback()
                )
            )
            titles.add(
                TaskTabEntity(
                    top.code,
                    getString(top.textId),
                    0
                )
            )
        }
        adapter = FragmentViewPagerAdapter(childFragmentManager, fragments, titles)
        vpContent.adapter = adapter
        // Keeps every page alive, so switching tabs does not recreate pages.
        vpContent.offscreenPageLimit = fragments.size
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            override fun onPageScrollStateChanged(state: Int) = Unit
            // MyTaskToday hides the second toolbar button and turns filtering off, while other
            // pages show that button as a filter icon; both cases set the add icon on the first
            // button. The panel is hidden on MyTaskNeedApprove or when nothing is pending. On
            // every selection the page's initializeFragmentData is called.
            override fun onPageSelected(position: Int) {
                mPositionScreenDisplay = position
                if (position == ListTaskFragmentTypeEnum.MyTaskToday.index) {
                    isShowFilter = false
                    tbToolbar.findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility =
                        View.INVISIBLE
                    tbToolbar.findViewById<AppCompatImageView>(R.id.ivRight)
                        .setImageResource(R.drawable.ic_add_white)
                } else {
                    tbToolbar.findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility =
                        View.VISIBLE
                    tbToolbar.findViewById<AppCompatImageView>(R.id.ivRight)
                        .setImageResource(R.drawable.ic_add_white)
                    isShowFilter = true
                    tbToolbar
                        .findViewById<AppCompatImageView>(R.id.ivRightSecond)
                        .setImageResource(R.drawable.ic_filter_white)
                }

                if (position == ListTaskFragmentTypeEnum.MyTaskNeedApprove.index || totalTaskNeedToApprove <= 0) {
                    llListTaskNeedApproval.visibility = View.GONE
                } else {
                    llListTaskNeedApproval.visibility = View.VISIBLE
                }
                if (fragments[position] is AssignToMeFragment) {
                    val fragment = fragments[position] as AssignToMeFragment
                    fragment.initializeFragmentData()
                }
            }
        })
        // Creates the tabs from the adapter's page titles. It must run before the loop below,
        // which replaces each tab's view.
        tlTabLayout.setupWithViewPager(vpContent)
        // Set tab view
        for (pos in 0 until 6) {
            val tab = tlTabLayout.getTabAt(pos)
            tab?.customView = adapter.getTabView(pos, pos == tlTabLayout.selectedTabPosition)
        }
        // Extends ViewPagerOnTabSelectedListener so that taps still move the pager through super,
        // then restyles the custom views. The new tab gets the highlight and full opacity; the old
        // one loses its background and drops to half opacity. Labels follow the same "title
        // (count)" rule as getTabView.
        tlTabLayout.addOnTabSelectedListener(object :
            TabLayout.ViewPagerOnTabSelectedListener(vpContent) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                val view = tab.customView
                view?.let {
                    view.findViewById<LinearLayout>(R.id.lnRoot)
                        ?.setBackgroundResource(R.drawable.bg_white_opacity_radius_medium)
                    view.findViewById<TextView>(R.id.tvTextName).alpha = 1f
                    if (titles[tab.position].count > 0) {
                        view.findViewById<TextView>(R.id.tvTextName).text =
                            String.format(
                                "%s (%s)",
                                titles[tab.position].title,
                                titles[tab.position].count
                            )
                    } else {
                        view.findViewById<TextView>(R.id.tvTextName).text = titles[tab.position].title
                    }
                    view.findViewById<TextView>(R.id.tvCount).visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                val view = tab.customView
                view?.let {
                    view.findViewById<LinearLayout>(R.id.lnRoot)?.setBackgroundResource(0)
                    view.findViewById<TextView>(R.id.tvTextName).alpha = 0.5f
                    if (titles[tab.position].count > 0) {
                        view.findViewById<TextView>(R.id.tvTextName).text =
                            String.format(
                                "%s (%s)",
                                titles[tab.position].title,
                                titles[tab.position].count
                            )
                    } else {
                        view.findViewById<TextView>(R.id.tvTextName).text = titles[tab.position].title
                    }
                    view.findViewById<TextView>(R.id.tvCount).visibility = View.GONE

                }
            }
        })


    }

    /**
     * True while the approval list is collapsed. The arrow's rotation follows every change of this
     * flag.
     */
    private var mIsViewMore = true
    /**
     * Type last picked in BottomSheetChooseTypeTask, handed back to that sheet when it is
     * reopened.
     */
    private var mCurrentPage: Int? = 0
    /**
     * Order matters here. The cached filter must be loaded before initViewPager hands filterEntity
     * to the pages, and the list adapter must exist before results for getAllTaskNeedToApprove
     * arrive. The second toolbar button starts hidden, matching isShowFilter false.
     */
    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        getCacheTaskGetParam()
        initRcvListTaskNeedApproval()
        getAllTaskNeedToApprove()
        initViewPager()
        tbToolbar.findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility = View.INVISIBLE
        tbToolbar.findViewById<AppCompatImageView>(R.id.ivRight)
            .setImageResource(R.drawable.ic_add_white)

        tbToolbar
            .findViewById<AppCompatTextView>(R.id.tvTitle)
            .setOnClickListener {
                MISACommon.disableView(it)
                val dialog = BottomSheetChooseTypeTask.newInstance(mCurrentPage, ChooseTypeCallback())
                dialog.show(parentFragmentManager)
            }
        tbToolbar
            .findViewById<AppCompatTextView>(R.id.tvTitle)
            .setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_nav_down_24,
                0
            )
        // The arrow is tinted white when the cached USING_BACKGROUND flag is true or absent, and
        // textBlack otherwise. compoundDrawables[2] is the end drawable set just above.
        val isSpecialUI = MISACache.getInstance().getBoolean("USING_BACKGROUND", true)
        tbToolbar
            .findViewById<AppCompatTextView>(R.id.tvTitle)
            .compoundDrawables[2].setTint(
                context?.getColor(
                    if (isSpecialUI)
                        R.color.white
                    else R.color.textBlack
                )!!
            )
        tbToolbar.setOnClickListener(object : CustomToolbar.OnClickListener {
            override fun actionClickLeft() {
                gotoSearchView()
            }

            override fun actionClickRight() {
                AloneFragmentActivity.with(requireContext())
                    .start(DialogAddTask::class.java)
            }

            // On MyTaskNeedApprove and MyTaskRequireApprove this opens the state filter sheet.
            // Other filterable pages get BottomSheetFilterTask with the last filter kind. When
            // filtering is off, the button opens the add-task screen like the first button.
            override fun actionClickRightSecond() {
                if (isShowFilter) {
                    if (mPositionScreenDisplay == ListTaskFragmentTypeEnum.MyTaskNeedApprove.index ||
                        mPositionScreenDisplay == ListTaskFragmentTypeEnum.MyTaskRequireApprove.index
                    ) {
                        // show filters for need approval or require approval
                        BottomSheetTaskFilterWithState.newInstance(TaskStateClickListener)
                            .show(parentFragmentManager, null)
                    } else {
                        BottomSheetFilterTask(eFilterTask, FilterSelectListener(this@TaskFragment))
                            .show(parentFragmentManager, null)
                    }
                } else {
                    AloneFragmentActivity.with(requireContext())
                        .start(DialogAddTask::class.java)
                }
            }

        })

        initEvents()

    }

    override fun getPresenter(): ITaskPresenter {

        // The presenter receives the base fragment's compositeDisposable, so its subscriptions go
        // into that container.
        return TaskPresenter(this, compositeDisposable)
    }

    private fun gotoSearchView() {
        AloneFragmentActivity.with(mActivity)
            .start(QuickSearchFragment::class.java)
    }


    override fun getLayoutId(): Int = R.layout.fragment_task_main


    @Subscribe
    @MainThread
    fun OnSuccessUserInfoEvent(event: OnSuccessUserInfo) {

    }

    /**
     * After a load-more page arrives, the scroll listener gets a fresh LoadMoreCallback, so its
     * next trigger asks the presenter for more.
     */
    override fun onLoadMoreTaskNeedToApproveComplete() {
        rcvListTaskNeedApproval.post {
            customScrollListener.setLoadMoreAction(LoadMoreCallback(mPresenter))
        }
    }

    /**
     * After a failed load more, the next trigger goes through RetryLoadMoreCallback instead.
     */
    override fun onLoadMoreTaskNeedToApproveError() {
        rcvListTaskNeedApproval.post {
            customScrollListener.setLoadMoreAction(RetryLoadMoreCallback(mPresenter))
        }

    }

    /**
     * Null removes the action, so the listener requests nothing more. Unlike the two callbacks
     * above, this one is not posted and takes effect at once.
     */
    override fun stopLoadMoreTaskNeedToApprove() {
        customScrollListener.setLoadMoreAction(null)
    }

    /**
     * Nested rather than inner, so the scroll listener holds only the presenter and no reference
     * to the fragment.
     */
    private class LoadMoreCallback(private val presenter: ITaskPresenter) : () -> Unit {
        private fun loadMoreNeedToApprove() {
            presenter.loadMoreNeedToApproveTask()
        }

        override fun invoke() {
            loadMoreNeedToApprove()
        }
    }

    private class RetryLoadMoreCallback(private val presenter: ITaskPresenter) : () -> Unit {

        private fun retryLoadMoreNeedToApprove() {
            presenter.retryLoadMoreNeedToApproveTask()
        }

        override fun invoke() {
            retryLoadMoreNeedToApprove()
        }
    }

    /**
     * The dialog passes the entered reason to ApprovalConfirmCallback, which forwards it to the
     * presenter together with the approve flag and the entity.
     */
    private fun showDialogApproval(approve: Boolean, entity: TaskDetailEntity?) {
        DialogConfirmApproval()
            .setIsApproval(approve)
            .setConsumer(ApprovalConfirmCallback(approve, entity))
            .show(parentFragmentManager)
    }

    /**
     * Inner, because it needs mPresenter from the fragment.
     */
    private inner class ApprovalConfirmCallback(
        private val approve: Boolean,
        private val entity: TaskDetailEntity?
    ) : (String) -> Unit {
        private fun confirmApproval(it: String) {
            mPresenter.updateUserApproval(
                approve,
                it,
                entity
            )
        }

        override fun invoke(reason: String) {
            confirmApproval(reason)
        }
    }


    /**
     * Sets the toolbar title and moves the pager to item.textId, using it as a page index and 0
     * when it is null. For example, textId 2 selects the third page, which fires onPageSelected
     * when that page differs from the current one.
     */
    private inner class ChooseTypeCallback : (TypeTaskEntity) -> Unit {
        private fun onTypeSelected(item: TypeTaskEntity) {
            mCurrentPage = item.textId
            tbToolbar
                .findViewById<AppCompatTextView>(R.id.tvTitle)
                .text = item.title
            vpContent.currentItem = item.textId ?: 0
        }

        override fun invoke(item: TypeTaskEntity) {
            onTypeSelected(item)
        }

    }

    /**
     * Handed to every page. It hides the panel and the list, then refetches, so the panel stays
     * hidden until a new total or a page change shows it again.
     */
    private inner class RefreshApprovalCallback : () -> Unit {
        fun refreshApprovalList() {
            llListTaskNeedApproval.visibility = View.GONE
            rcvListTaskNeedApproval.visibility = View.GONE
            // get list task need to approve
            getAllTaskNeedToApprove()
        }

        override fun invoke() {
            refreshApprovalList()
        }
    }

    companion object

    /**
     * Last choices made in the filter sheets, written by FilterSelectListener,
     * StatusFilterListener and TaskStatusListener and passed back when a sheet reopens. Unlike
     * filterEntity, these are never cached.
     */
    internal var eFilterTask = EFilterTask.TIME
    internal var eStatusTask = EStatusTask.ALL
    internal var eTaskStatus = ETaskStatus.ALL

}
