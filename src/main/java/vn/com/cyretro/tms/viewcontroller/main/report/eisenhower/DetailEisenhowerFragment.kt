/*
 * Shows a paged, pull-to-refresh list of tasks filtered by a project ID and an importance mark,
 * loaded through DetailEisenhowerPresenter. initView sets up the list and requests the first page.
 * Each request sends the current pageIndex with PAGE_SIZE, and the presenter answers through
 * onSuccessTasksByMarkImportanceInProject or onError. The refresh handler, the scroll listener and
 * these callbacks share pageIndex and canLoadMore: a full page moves pageIndex forward and lets
 * the next scroll to the end fetch more. projectId and importance are read only when request
 * params are built, so newInstance must set them before initView runs.
 */
package vn.com.cyretro.tms.viewcontroller.main.report.eisenhower

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_child_task_in_report.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.viewcontroller.main.report.adapter.ChildTaskInReportAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

class DetailEisenhowerFragment  : BaseFragment<DetailEisenhowerPresenter>(), IDetailEisenhowerContact.IDetailEisenhowerView {

    var adapter: ChildTaskInReportAdapter? = null
    /**
     * One-based page number for the next request. It moves forward only after a full page arrives,
     * and goes back to 1 on refresh or after a return from task detail.
     */
    var pageIndex = 1

    /**
     * Gates loading on scroll. It is cleared before each scroll fetch, so repeated onScrolled
     * events cannot request the same page twice; the response then sets it again.
     */
    private var canLoadMore = false
    private var projectId: Int? = null
    private var importance: Int? = null

    companion object {
        const val PAGE_SIZE = 20
        /**
         * Either ID may be null; it goes into BaseParams as given.
         */
        fun newInstance(projectId: Int?, importance: Int?): DetailEisenhowerFragment {
            val fragment = DetailEisenhowerFragment()
            fragment.projectId = projectId
            fragment.importance = importance
            return fragment
        }
    }

    override fun initView(view: View) {
        try {
            setupRecyclerview()
            // Refresh empties the list and starts again from page 1. Both callbacks stop the
            // spinner.
            swpChildTaskInReport.setOnRefreshListener {
                adapter?.setNewData(ArrayList())
                pageIndex = 1
                getData()
            }

            txtNoDataChildTaskReport.gone()

            // The shimmer stays until the first response; both callbacks hide it.
            showShimmer()
            getData()

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun getData() {
        try {
            val params = BaseParams(
                MarkImportant = importance,
                ProjectID = projectId,
                pageSize = PAGE_SIZE,
                pageIndex = pageIndex
            )

            mPresenter.getTasksByMarkImportanceInProject(params)

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun setupRecyclerview() {
        try {

            val linearLayoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            rcvListTaskInReport.layoutManager = linearLayoutManager

            adapter = ChildTaskInReportAdapter(mActivity, object : ChildTaskInReportAdapter.IOnCLickItemViewListener {
                override fun setOnClickItemViewListener(entity: TaskDetailEntity) {
                    mActivity.mNavigator.addFragment(
                        R.id.frlListTaskReport,
                        TaskDetailFragment.newInstance(
                            taskId = entity.taskID!!,
                            isChildTask = true,
                            callBackFragment = object : TaskDetailFragment.CallBackFragment {
                                override fun callBackFragment(isChangeCustomFieldValue: Boolean) {
                                    // The list reloads from page 1 whatever the returned flag is.
                                    adapter?.clear()
                                    pageIndex = 1
                                    getData()
                                }
                            })
                    )
                }
            })

            adapter?.setNewData(ArrayList())
            rcvListTaskInReport.adapter = adapter

            rcvListTaskInReport.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // When the network check fails, no load is attempted.
                    if (MISACommon.checkNetworkWithToast(mActivity)) {
                        val visibleItemCount = linearLayoutManager.childCount
                        val totalItemCount = linearLayoutManager.itemCount
                        val pastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                        // Example: 5 rows visible, the first at position 15, 20 items in total: 5
                        // + 15 >= 20, so the end is reached and the next page is requested if
                        // canLoadMore allows it.
                        if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                            if (canLoadMore) {
                                canLoadMore = false
                                getData()
                            }
                        }
                    }
                }
            })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun showShimmer() {
        try {
            sflChildTask.visibility = View.VISIBLE
            sflChildTask.startShimmer()
            txtNoDataChildTaskReport.visibility = View.GONE

            adapter?.clear()
            adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onError(error: String?) {
        try {
            // After a failure, loading resumes only if a full page has already arrived (pageIndex
            // > 1), so scrolling retries the same page. A failure on page 1 keeps loading off
            // until refresh.
            canLoadMore = pageIndex > 1
            sflChildTask.gone()
            swpChildTaskInReport.isRefreshing = false
            super.showToastError(error)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onSuccessTasksByMarkImportanceInProject(reponse: ArrayList<TaskDetailEntity>?) {
        try {
            sflChildTask.gone()
            swpChildTaskInReport.isRefreshing = false
            // Example with PAGE_SIZE 20: 20 items set canLoadMore and move pageIndex from 1 to 2.
            // 7 items or null clear it and leave pageIndex as it is, so the end of the list stops
            // further requests.
            canLoadMore = (reponse?.size ?: 0) >= PAGE_SIZE
            if (canLoadMore) {
                pageIndex++
            }
            if (reponse != null) {
                adapter?.addAll(reponse)
            }

            adapter?.notifyDataSetChanged()
            // The empty state follows the total held by the adapter after appending, not the size
            // of this page.
            rlNoData.visibility =  if ((adapter?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_in_report
    }

    override fun getPresenter(): DetailEisenhowerPresenter {
        // The presenter shares this fragment's composite disposable.
        return DetailEisenhowerPresenter(this, getCompositeDisposable())
    }
}
