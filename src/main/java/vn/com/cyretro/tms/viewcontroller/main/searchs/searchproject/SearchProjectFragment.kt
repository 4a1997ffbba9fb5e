/*
 * Shows departments and their projects that match a search text, filtered by a status passed in
 * the fragment arguments. initView reads that status and requests an unfiltered first load. It
 * then wires the search box, the list adapter and pull-to-refresh. Typing is debounced through one
 * shared Handler before each request. The presenter answers through getDataSuccess or
 * getDataFailed, and both stop the refresh spinner. Tapping a row opens a department or a project
 * screen, and the favorite toggle flips the flag locally, redraws the list and calls the
 * presenter.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.searchproject

import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_search_project_fragment.*

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectAdapter
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ProjectViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projects.childdepartment.ChildDepartmentFragment

class SearchProjectFragment : BaseFragment<SearchProjectPresenter>(), ISearchProjectContact.ISearchProjectView {

    private lateinit var adapter: ExtRecyclerViewAdapter<DataDepartmentEntity, ProjectViewHolder>
    private val searchHandler = Handler()
    /**
     * -1 means no status was supplied in the arguments, and the value is passed unchanged as
     * projectStatus to the presenter.
     */
    var status = -1
    var listProject = ArrayList<DataDepartmentEntity>()

    companion object {
        private const val STATUS = "STATUS"
        // Callers use this to build the arguments for opening the fragment; getBundleData reads
        // the same STATUS key back.
        fun newBundle(status: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt(STATUS, status)
            return bundle
        }
    }

    private fun getBundleData() {
        // Falls back to -1 both when there are no arguments and when the key is missing.
        status = arguments?.getInt(STATUS, -1) ?: -1
    }

    /* Hàm lấy dữ liệu theo từ khóa tìm kiếm và trạng thái */
    private fun getData(search: String?) {
        try {
            // Only errors thrown while starting the request are caught here; results arrive later
            // through getDataSuccess or getDataFailed.
            mPresenter.getAllDepartmentAndProjectOfThose(search, status)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /* Hàm khởi tạo recyclerview */
    private fun setupRecyclerView() {
        try {
            //Fix cho swipe không bị conflic với recyclerview
            MISACommon.fixSwipeToRefresh(rcvData, swSwipeRefreshLayout)

            //Khởi tạo layoutmanager
            rcvData.layoutManager = LinearLayoutManager(activity)

            //khởi tạo adapter
            adapter = ProjectAdapter(mActivity, { }, { project ->
                //Go to child department or projectKanban
                if (project.projectID == null) {
                    // A row without a projectID is treated as a department; its entity is passed
                    // as JSON, or as an empty string when it has none.
                    AloneFragmentActivity.with(this@SearchProjectFragment.mActivity)
                        .parameters(ChildDepartmentFragment.newBundle(project.departmentEntity?.toJson() ?: ""))
                        .start(ChildDepartmentFragment::class.java)
                } else {
                    AloneFragmentActivity.with(this@SearchProjectFragment.mActivity)
                        .parameters(ProjectKanBanFragment.newBundle(project))
                        .start(ProjectKanBanFragment::class.java)
                }
            }, { project ->
                //Re-assign and call api
                if (project?.isFavorite == 1 || project?.isFavorite == 1.0 || project?.isFavorite == true) {
                    project?.isFavorite = 0
                    mPresenter.deleteFavorite(project)
                } else {
                    project?.isFavorite = 1
                    mPresenter.addFavorite(project)
                }
                // Redraws at once with the new flag, before the presenter's call completes.
                adapter.notifyDataSetChanged()
            }, { scrollToPosition ->
                rcvData.scrollToPosition(scrollToPosition)
            }, true)
            rcvData.adapter = adapter
            // Gives the presenter a way to trigger a redraw when a favorite call fails.
            mPresenter.onFavoriteFail = { adapter.notifyDataSetChanged() }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /* Hàm setup SearchView */
    private fun setupSearchView() {
        try {
            svSearch.setHintText(R.string.search_project_department)
            svSearch.setOnCancelConsumer {
                mActivity.onBackPressed()
            }

            svSearch.setOnTextChangeConsumer {
                // Each text change cancels the pending request and posts a new one, so only the
                // latest text triggers a search 1 s later.
                searchHandler.removeCallbacksAndMessages(null)
                // For example, if "a" and then "ab" are typed within a second, the callback for
                // "a" is removed and only getData("ab") runs, 1000 ms after the last change.
                searchHandler.postDelayed({
                    getData(it)
                }, 1000)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getDataSuccess(listDepartmentAndProjects: ArrayList<DataDepartmentEntity>) {
        try {
            // Stops the spinner whether the load came from pull-to-refresh or from typing.
            swSwipeRefreshLayout.isRefreshing = false
            //Re-assign expanded
            listDepartmentAndProjects.forEach { item ->
                item?.isExpanded = true
            }
            // Every row is set to expanded, so matching projects are visible without a tap.
            adapter.setItems(listDepartmentAndProjects)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun initView(view: View) {
        try {
            //Lấy data để init view
            getBundleData()
            // The first load uses an empty search text together with the status from the
            // arguments.
            getData("")
            setupSearchView()
            setupRecyclerView()

            // Show keyboard
            val handler = Handler()
            // The keyboard is opened 500 ms later, and only if the search field exists by then.
            handler.postDelayed({
                if (svSearch.etSearch != null)
                    MISACommon.showKeyboardWithEditText(svSearch.etSearch)
            }, 500)

            //Event swipe
            swSwipeRefreshLayout.setOnRefreshListener {
                // An empty query clears the list locally and never calls the presenter.
                if (svSearch.getQuery().isEmpty()) {
                    adapter.setItems(ArrayList())
                    swSwipeRefreshLayout.isRefreshing = false
                } else {
                    getData(svSearch.getQuery())
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The presenter receives this view and the fragment's compositeDisposable.
     */
    override fun getPresenter() = SearchProjectPresenter(this, compositeDisposable)

    override fun getDataFailed() {
        // Only the spinner is stopped, so the list keeps whatever items it showed before.
        swSwipeRefreshLayout.isRefreshing = false
    }

    override fun getLayoutId() = R.layout.fragment_search_project_fragment
}
