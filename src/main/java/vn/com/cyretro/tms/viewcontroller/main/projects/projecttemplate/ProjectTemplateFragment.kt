package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_project_template.*

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.LayoutManagerTryCatch
import vn.com.cyretro.tms.entity.ProjectTempParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.chooseinfoprojecttemplate.SelectInfoProjectTemplateFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.holder.ProjectTemplateViewHolder

class ProjectTemplateFragment :
    BaseFragment<ProjectTemplatePresenter>(), IProjectTemplateContact.IProjectTemplateView {

    var project: Project? = null
    var items = ArrayList<Project>()
    var holder = ProjectTemplateViewHolder()
    var adapter = MultiTypeAdapter()
    var totalItemCount = 0
    var visibleItemCount = 0
    var pastVisiblesItems = 0
    /**
     * 1-based page number. It advances only after a full page arrives, and while it is 1 the next
     * result replaces the list instead of appending.
     */
    var pageIndex = 1
    var PAGE_SIZE = 20
    /**
     * False while a page request is pending or after a short page arrives, so scrolling sends no
     * further requests.
     */
    var loadmore = true
    /**
     * True from a scrolled page request until its page arrives. Still true when the request ends,
     * the request failed, and scrolling may ask for the page again.
     */
    var isPageRequested = false

    /**
     * func get data project template
     * @param isRefresh khi pull to refresh
     */
    private fun getData(isRefresh: Boolean) {
        try {
            // The offset is (pageIndex - 1) * PAGE_SIZE. For example, page 3 with a size of 20
            // asks for 20 items starting at 40.
            mPresenter.getMyProjectTemplate(
                isRefresh,
                ProjectTempParam(
                    etSearch.text.toString(),
                    (pageIndex - 1) * PAGE_SIZE,
                    PAGE_SIZE
                )
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * func init click view
     */
    private fun initListener() {
        try {

            freshProjectTemplate.setOnRefreshListener {
                // Khi nàm pull to refresh xảy ra disable nút tiếp tục
                tvContinues.alpha = 0.5f
                tvContinues.isEnabled = false

                pageIndex = 1
                getData(true)
            }

            tvContinues.setOnClickListener {
                (mActivity as? AloneFragmentActivity)?.addFragment( // add fragment selectInfo...
                    SelectInfoProjectTemplateFragment.newInstance(project)
                )
            }

            ivBack.setOnClickListener {
                mActivity.onBackPressed()
            }


        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Func init list item project template
     */
    private fun initRecyclerView() {
        try {
            val layoutManager = LayoutManagerTryCatch(context)
            rvProjectTemplate.layoutManager = layoutManager
            rvProjectTemplate.setHasFixedSize(true)
            holder = ProjectTemplateViewHolder()
            // Only one project can be selected. Every flag is cleared before the tapped one is
            // marked, and Continue is enabled once a project is set.
            holder.setConsumer {
                project = it
                items.forEach {
                    it.isSelected = false
                }
                it.isSelected = true
                adapter.notifyDataSetChanged()
                tvContinues.alpha = 1f
                tvContinues.isEnabled = true
            }
            adapter.register(vn.com.cyretro.tms.entity.project.Project::class.java, holder)
            adapter.items = items
            rvProjectTemplate.adapter = adapter
            rvProjectTemplate.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                    // This fires when the last item comes into view. loadmore is cleared first so
                    // repeated scroll events send only one request until onSuccessProjectTemp sets
                    // it again, or onFinishProjectTemp does after a failed request.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount && loadmore) {
                        loadmore = false
                        isPageRequested = true
                        getData(false)
                    }
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Func tìm kiếm theo từ khóa
     */
    private fun initSearch() {
        try {
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    ivClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                    // After 500 ms the search restarts from page 1, so the results replace the
                    // current list instead of being appended.
                    Handler().postDelayed(Runnable {
                        pageIndex = 1
                        getData(false)
                    }, 500)
                    pageIndex = 1
                    getData(false)
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
            ivClear.setOnClickListener {
                // Setting the text also triggers afterTextChanged, which hides the clear icon.
                etSearch.setText(null)
                pageIndex = 1
                getData(false)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * func init view
     */
    override fun initView(view: View) {
        try {
            // The shimmer shows only while the list is empty, so it covers just the first load.
            setShimmerLoading(true)
            initSearch()
            initRecyclerView()
            initListener()
            //set trang thái nút tiếp tục mặc định khi bắt đầu là alpha 0.5f và không được click
            tvContinues.alpha = 0.5f
            tvContinues.isEnabled = false
            getData(false)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * gọi khi api trả về Exception => thành công or thất bại
     */
    override fun onFinishProjectTemp() {
        try {
            freshProjectTemplate.isRefreshing = false
            setShimmerLoading(false)
            // A scrolled page request that ended without its page failed: allow it again.
            if (isPageRequested) {
                isPageRequested = false
                loadmore = true
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * func trả về dữ liệu list project khi get api thành công
     * @param listProject list data project template
     */
    override fun onSuccessProjectTemp(listProject: ArrayList<Project>) {
        try {
            freshProjectTemplate.isRefreshing = false
            isPageRequested = false
            // Page 1 replaces the list, and later pages are appended to it.
            if (pageIndex == 1) {
                items.clear()
            }
            items.addAll(listProject)
            adapter.notifyDataSetChanged()

            // A page with fewer than PAGE_SIZE rows (for example 12 of 20) means there is no more
            // data. Paging then stops and pageIndex stays where it is.
            loadmore = listProject.size >= PAGE_SIZE
            if (loadmore) {
                pageIndex++
            }
            // The empty view depends on the whole accumulated list, not just the latest page.
            lnEmpty.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * func set shimmer khi load data
     */
    fun setShimmerLoading(isVisible: Boolean) {
        try {
            // Existing rows stay visible during a refresh or while paging. The hide branch only
            // acts when the shimmer is actually showing, so calling it again is harmless.
            if (isVisible && adapter.itemCount <= 0) {
                rvProjectTemplate.visibility = View.INVISIBLE
                sflShimmer.visibility = View.VISIBLE
                sflShimmer.startShimmer()
            } else if (sflShimmer.visibility == View.VISIBLE) {
                sflShimmer.stopShimmer()
                sflShimmer.visibility = View.INVISIBLE
                rvProjectTemplate.visibility = View.VISIBLE
            }


        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * init presenter
     */
    override fun getPresenter(): ProjectTemplatePresenter {
        return ProjectTemplatePresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_template
    }
}
