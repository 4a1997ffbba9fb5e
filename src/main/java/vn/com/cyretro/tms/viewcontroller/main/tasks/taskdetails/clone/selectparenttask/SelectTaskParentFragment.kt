/*
 * Lets the user pick the parent task for a copied task. The project's tasks load 20 at a time as
 * the list scrolls. Typing in the search box swaps the list for search results after a 500 ms
 * pause, and clearing it restarts paging from page 1. Picking a row passes it to consumer and
 * closes this screen; tapping a sub-task count pushes ChildTaskCloneFragment, whose pick is passed
 * on the same way. Each presenter callback checks the search box so a late response from the other
 * mode is dropped, and markSelected ticks the row matching taskSelect.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectparenttask

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_select_task_parent.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.addTextChange
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.adapter.SelectTaskParentHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectparenttask.childtask.ChildTaskCloneFragment

/**
 * Picks the task under which the copy is created: the project's tasks page by page, a
 * search, and the sub-tasks of any task one level down at a time.
 */
class SelectTaskParentFragment : BaseFragment<SelectTaskParentPresenter>(),
    ISelectTaskParentContact.ISelectTaskParentView {

    /**
     * The task currently chosen; markSelected ticks the row with the same taskID.
     */
    private var taskSelect: TaskDetailEntity? = null
    private var project: Project? = null
    /**
     * Receives the picked task. When it is null, a pick only closes the screen.
     */
    private var consumer: ((TaskDetailEntity?) -> Unit)? = null
    private val adapter = MultiTypeAdapter()
    private val items = ArrayList<TaskDetailEntity>()
    /**
     * The next page to request, starting at 1; it advances only after a full page.
     */
    private var pageIndex = 1
    /**
     * True while another page may exist and no page request is pending.
     */
    private var loadMore = true
    private val searchHandler = Handler()
    /**
     * The pending search, kept so the next keystroke can cancel it.
     */
    private var searchRunnable: Runnable? = null

    companion object {
        const val PAGE_SIZE = 20

        fun newInstance(
            taskSelect: TaskDetailEntity?,
            project: Project?,
            consumer: ((TaskDetailEntity?) -> Unit)?,
        ): SelectTaskParentFragment {
            val fragment = SelectTaskParentFragment()
            fragment.taskSelect = taskSelect
            fragment.project = project
            fragment.consumer = consumer
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_task_parent

    override fun getPresenter(): SelectTaskParentPresenter {
        return SelectTaskParentPresenter(this, compositeDisposable)
    }

    override fun initView(view: View) {
        try {
            tvSelectSubTaskCopy.text = getString(R.string.td2_select_parent_task)
            tvProjectName.text = project?.projectName ?: ""
            initRecyclerView()
            ivBack.setOnClickListener {
                disableView(it)
                // Going back closes the screen without calling consumer.
                parentFragmentManager.popBackStack()
            }
            etSearch.addTextChange {
                // The text is applied 500 ms after the last change; an empty text goes back to the paged list.
                val text = it.toString()
                // Only the last text typed within 500 ms is sent, because each keystroke cancels
                // the previous pending run.
                searchRunnable?.let { pending -> searchHandler.removeCallbacks(pending) }
                val runnable = Runnable {
                    // The fragment may have been removed by the time the delay ends; in that case
                    // nothing runs.
                    if (!isAdded) return@Runnable
                    // Clearing the text resets paging to page 1, and that page's response replaces
                    // the list.
                    if (text.isEmpty()) {
                        pageIndex = 1
                        getData()
                    } else {
                        mPresenter.getTaskSearchByProjectIDPermission(
                            BaseParams(ProjectID = project?.projectID, Keyword = text)
                        )
                    }
                }
                searchRunnable = runnable
                searchHandler.postDelayed(runnable, 500)
            }
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRecyclerView() {
        val holder = SelectTaskParentHolder()
        // A pick is final: the chosen task goes to consumer and this screen closes.
        holder.setClickItem {
            consumer?.invoke(it)
            parentFragmentManager.popBackStack()
        }
        // Pushes the sub-task level for the tapped task, passing taskSelect along. Nothing happens
        // if the host is not an AloneFragmentActivity.
        holder.setConsumer { task ->
            // The sub-task level closes itself after a pick; this level closes too.
            (mActivity as? AloneFragmentActivity)?.addFragment(
                ChildTaskCloneFragment.newInstance(taskSelect, task, { picked ->
                    consumer?.invoke(picked)
                    parentFragmentManager.popBackStack()
                })
            )
        }
        adapter.register(TaskDetailEntity::class.java, holder)
        // The adapter shares this items list, so changes to items appear after the
        // notifyDataSetChanged in markSelected.
        adapter.items = items
        val manager = LinearLayoutManager(context)
        rcvData.layoutManager = manager
        rcvData.adapter = adapter
        rcvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads when the last row is on screen: for example, 20 rows with the first
                // visible at 12 and 8 on screen gives 20 >= 20. loadMore is cleared before the
                // request so later scroll events do not send it again.
                if (manager.childCount + manager.findFirstVisibleItemPosition() >= manager.itemCount && loadMore) {
                    loadMore = false
                    getData()
                }
            }
        })
    }

    private fun getData() {
        // Always asks for the page in pageIndex; the response handler decides whether to replace
        // or append.
        mPresenter.getGetTaskByProjectIDPermission(
            BaseParams(pageSize = PAGE_SIZE, pageIndex = pageIndex, ProjectID = project?.projectID)
        )
    }

    private fun markSelected() {
        // Ticks only the row with taskSelect's taskID, and shows the empty view when there are no
        // rows.
        items.forEach { it.isSelect = it.taskID == taskSelect?.taskID }
        adapter.notifyDataSetChanged()
        rlNoData.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onSuccessTaskByProjectIDPermission(response: ArrayList<TaskDetailEntity>?) {
        // A paged response that arrives while search text is present is dropped, so it does not
        // mix into the search results.
        if (!etSearch.text.isNullOrEmpty()) return
        // Page 1 replaces the list, and later pages append to it.
        if (pageIndex == 1) items.clear()
        // A full page means another may follow.
        if ((response?.size ?: 0) >= PAGE_SIZE) {
            // For example, 20 rows on page 1 moves pageIndex to 2 and re-enables loading, while 7
            // rows stops it.
            pageIndex++
            loadMore = true
        } else {
            loadMore = false
        }
        response?.let { items.addAll(it) }
        markSelected()
    }

    override fun onSuccessTaskSearchByProjectIDPermission(response: ArrayList<TaskDetailEntity>?) {
        // Dropped if the box was cleared in the meantime, since the paged reload then owns the
        // list.
        if (etSearch.text.isNullOrEmpty()) return
        items.clear()
        response?.let { items.addAll(it) }
        // Search results are not paged, so scroll loading is switched off.
        loadMore = false
        markSelected()
    }
}
