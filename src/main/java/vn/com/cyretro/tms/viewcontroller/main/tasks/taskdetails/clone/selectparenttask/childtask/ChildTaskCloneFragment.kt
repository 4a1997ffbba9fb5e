/*
 * Shows the child tasks of one task in pages of 20, lets the user search the task's project
 * instead, and reports a chosen task through the consumer callback. The fragment asks the
 * presenter for data, and the presenter answers through onTaskChildByProjectIDPermission or
 * onSuccessTaskSearchByProjectIDPermission. Both callbacks refill the same items list that backs
 * the adapter. The scroll listener, the search box and those callbacks share pageIndex and
 * loadmore, and a scroll starts a page request only while loadmore is true. Opening a child's
 * children pushes another instance of this fragment onto the back stack.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectparenttask.childtask

import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_child_task_clone.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.addTextChange
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.adapter.SelectTaskParentHolder

class ChildTaskCloneFragment : BaseFragment<ChildTaskClonePresenter>(), IChildTaskCloneContact.ISelectTaskParentView {
    var task: TaskDetailEntity? = null
    var taskSelect: TaskDetailEntity? = null
    var consumer: ((TaskDetailEntity) -> Unit)? = null
    var back: (() -> Unit)? = null
    /**
     * Cleared before each scroll-triggered request, so a burst of scroll events sends one request;
     * only a full child page sets it back to true.
     */
    var loadmore: Boolean = true
    /**
     * Page used by the next child request; it advances only after a full page arrives.
     */
    var pageIndex: Int = 1
    var adapter: MultiTypeAdapter = MultiTypeAdapter()
    var items: ArrayList<TaskDetailEntity> = ArrayList()
    /**
     * Delays search input; the pending runnable is kept in searchRunnable so a newer keystroke can
     * cancel it.
     */
    private val searchHandler = Handler()
    private var searchRunnable: Runnable? = null

    companion object {
        const val PAGE_SIZE = 20
        fun newInstance(
            taskSelect: TaskDetailEntity?,
            task: TaskDetailEntity?,
            consumer: ((TaskDetailEntity) -> Unit)? = null,
            back: (() -> Unit)? = null
        ): ChildTaskCloneFragment {
            val fragment = ChildTaskCloneFragment()
            fragment.task = task
            fragment.consumer = consumer
            fragment.taskSelect = taskSelect
            fragment.back = back
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_clone
    }

    override fun getPresenter(): ChildTaskClonePresenter {
        return ChildTaskClonePresenter(this, compositeDisposable)
    }

    private fun initRecyclerView() {
        try {
            val holder = SelectTaskParentHolder()
            val manager = LinearLayoutManager(context)
            rcvData.layoutManager = manager
            rcvData.setHasFixedSize(true)
            adapter.register(TaskDetailEntity::class.java, holder)
            // Drilling into an item opens a nested list rooted at that item and passes taskSelect
            // on. A pick there is forwarded to this fragment's consumer, the back stack is popped
            // and lnSearch is shown again.
            holder.setConsumer {
                tvParentName.text = it.taskName
                addFragment(newInstance(taskSelect, it, {
                    it?.let { it1 -> consumer?.invoke(it1) }
                    fragmentManager?.popBackStack()
                    lnSearch.visible()
                }))
            }
            // Picking an item reports it and pops this fragment's back-stack entry.
            holder.setClickItem {
                consumer?.invoke(it)
                fragmentManager?.popBackStack()
            }
            adapter.items = items
            rcvData.adapter = adapter
            var visibleItemCount = 0
            var totalItemCount = 0
            var pastVisiblesItems = 0

            // Load the next page once the end of the list is reached
            rcvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    visibleItemCount = manager.childCount
                    totalItemCount = manager.itemCount
                    pastVisiblesItems = manager.findFirstVisibleItemPosition()
                    // Example: 8 visible rows starting at position 12 with 20 items loaded gives 8
                    // + 12 = 20 ≥ 20, so the next page is requested.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        if (loadmore) {
                            loadmore = false
                            getData()
                        }
                    }
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Adds the fragment over frmContainer instead of replacing, so this list stays underneath, and
     * the back-stack entry lets popBackStack return to it.
     */
    fun addFragment(f: Fragment) {
        fragmentManager?.beginTransaction()
            ?.add(R.id.frmContainer, f)
            ?.addToBackStack(ChildTaskCloneFragment::class.java.simpleName)
            ?.commit()
    }

    override fun initView(view: View) {
        try {
            initRecyclerView()

            etSearch.addTextChange {
                // Empty text restarts child paging from page 1. Other text searches the project.
                // The text is applied 500 ms after the last change; earlier posts are cancelled.
                searchRunnable?.let { pending -> searchHandler.removeCallbacks(pending) }
                // Empty text restarts child paging at page 1, so the child callback clears the
                // items before refilling them.
                val runnable = if (it.isEmpty()) {
                    Runnable {
                        pageIndex = 1
                        getData()
                    }
                } else {
                    Runnable {
                        mPresenter.getTaskSearchByProjectIDPermission(
                            BaseParams(
                                ProjectID = task?.projectID,
                                Keyword = it.toString()
                            )
                        )
                    }
                }
                searchRunnable = runnable
                searchHandler.postDelayed(runnable, 500)
            }

            // First request, for page 1 of the current task's children.
            getData()
            tvParentName.text = task?.taskName
            // Tapping the parent row runs back and leaves this level.
            rlParentName.onClick {
                back?.invoke()
                fragmentManager?.popBackStack()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun getData() {
        try {
            // Sends the current pageIndex; the answer arrives later in
            // onTaskChildByProjectIDPermission.
            mPresenter.getTaskChildByProjectIDPermission(
                BaseParams(
                    pageSize = PAGE_SIZE,
                    pageIndex = pageIndex,
                    TaskID = task?.taskID,
                    ProjectID = task?.projectID
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onSuccessTaskSearchByProjectIDPermission(response: ArrayList<TaskDetailEntity>?) {
        try {
            // Search results that arrive after the box was emptied are dropped, so they can't
            // overwrite the restarted child list; loadmore is cleared so scrolling doesn't append
            // child pages to search results.
            if (etSearch.text.isNullOrEmpty()) return
            loadmore = false
            items.clear()
            response?.let { items.addAll(it) }
            adapter.notifyDataSetChanged()
            rlNoData.visibility = if (response.isNullOrEmpty()) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onTaskChildByProjectIDPermission(response: ArrayList<TaskDetailEntity>?) {
        try {
            // Child pages that arrive while search text is present are ignored, so they don't mix
            // into search results.
            if (!etSearch.text.isNullOrEmpty()) return
            if (pageIndex == 1) {
                items.clear()
            }
            // Example: 20 items move pageIndex from 1 to 2 and allow more loading; 7 items mean
            // the last page was reached.
            if ((response?.size ?: 0) >= PAGE_SIZE) {
                pageIndex++
                loadmore = true
            } else {
                loadmore = false
            }
            response?.let { items.addAll(it) }
            // Marks the task that was already chosen, so the list shows it as selected.
            items.forEach {
                if (it.taskID == taskSelect?.taskID) {
                    it.isSelect = true
                }
            }
            adapter.notifyDataSetChanged()
            // Checks all loaded items, not just this response, so an empty later page keeps
            // earlier rows visible.
            rlNoData.visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
