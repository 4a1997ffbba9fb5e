/*
 * Shows a project's activity log as a paged list, with a search bar, a filter popup and
 * pull-to-refresh. initView loads the IDs of log entries already seen from preferences, builds the
 * list and listeners, and requests page 1 only when the screen index is 5. Every request uses the
 * shared pageIndex, typeActivity and, while search is open, the search text. The presenter answers
 * through onSuccessProjectLog or onFailProjectLog. Each reset (search toggle, refresh, filter
 * choice, keyboard search) empties the adapter and sets pageIndex back to 1 before loading again.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.fragment_log.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.LayoutManagerTryCatch
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter.LogAdapter
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.popup.FilterActivityPopup

/**
 * Acts as the view for LogPresenter, which is built in getPresenter with this fragment and
 * compositeDisposable.
 */
class LogFragment : BaseFragment<LogPresenter>(), ILogContact.ILogView {
    /**
     * Set only by newInstance; if the fragment is created another way, getData throws on access
     * and the error goes to handleException.
     */
    lateinit var project: Project
    var mCurrentScreenIndex: Int = 0
    /**
     * The three scroll values below are rewritten on every scroll event and are only used to
     * detect that the end of the list is reached.
     */
    var pastVisiblesItems = 0
    var visibleItemCount = 0
    var totalItemCount = 0
    /**
     * Next page to request, counted from 1; it advances only after a page of at least 10 items
     * arrives.
     */
    var pageIndex: Int = 1
    /**
     * True while the search bar is open; refresh and scroll loads then pass the search text as the
     * keyword.
     */
    var checkSearch = false
    lateinit var adapter: LogAdapter
    var typeActivity: Int = ALL_ACTIVITY
    var listFilter = ArrayList<ObjectPopup>()
    var isCallApiSuccess = false
    /**
     * Stops the scroll listener from firing repeated requests; it is cleared when a request starts
     * and set again only by a full page.
     */
    var loadmore: Boolean = true
    // list id log dự án đã đọc
    var lisLogProjectId: ArrayList<String>? = arrayListOf()

    companion object {
        // Screen index 5 is the only value that makes initView load the first page.
        fun newInstance(project: Project, currentScreenIndex: Int): LogFragment {
            val fragment = LogFragment()
            fragment.project = project
            fragment.mCurrentScreenIndex = currentScreenIndex
            return fragment
        }

        // Filter codes; ALL_ACTIVITY is the default and the fallback for a popup item with no
        // code.
        const val ALL_ACTIVITY = 1
        const val RELATE_TO_ME = 2
        const val PROJECT_ACTIVITY = 3
        const val TASK_ACTIVITY = 4
    }

    private fun initListener() {
        try {
            // Closing search reloads page 1 with no keyword; opening it only shows the keyboard
            // and loads nothing.
            cardSearch.setOnClickListener {
                MISACommon.disableView(it)
                checkSearch = !checkSearch
                if (checkSearch.not()) {
                    adapter.setItems(mutableListOf())
                    pageIndex = 1
                    getData()
                } else {
                    MISACommon.showKeyboardWithEditText(searchView)
                }
                layoutFilter.visibility = if (checkSearch) View.GONE else View.VISIBLE
                rlSearch.visibility = if (checkSearch) View.VISIBLE else View.GONE
                ivSearch.setImageResource(if (checkSearch) R.drawable.ic_cancel else R.drawable.ic_search_small)
            }
            // An empty click listener makes rlRoot clickable, so while it is shown during refresh
            // it takes the touches meant for views beneath it.
            rlRoot.setOnClickListener {
            }
            // Refresh restarts from page 1 with the search text while search is open; nested scrolling stays
            // off until a success or failure turns it back on.
            swFreshLayout.setOnRefreshListener {
                adapter.setItems(mutableListOf())
                adapter.notifyDataSetChanged()
                pageIndex = 1
                rvLog.isNestedScrollingEnabled = false
                rlRoot.visibility = View.VISIBLE
                getData(if (checkSearch) searchView.text.toString() else "")
            }
            searchView.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // The clear button shows only when the field holds text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    ivCancelTextSearch.visibility =
                        if ((s?.length ?: 0) > 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }

            })
            ivCancelTextSearch.setOnClickListener {
                searchView.setText("")
            }
            searchView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Goes to the presenter directly rather than through getData and always passes
                    // the current text, even when it is empty.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        adapter.setItems(mutableListOf())
                        adapter.notifyDataSetChanged()
                        pageIndex = 1
                        mPresenter.getAllProjectLog(project.projectID.toString(), typeActivity, pageIndex, searchView.text.toString())
                        return true
                    }
                    return false
                }
            })
            layoutFilter.setOnClickListener {
                val popup = context?.let { it1 -> FilterActivityPopup(it1) }
                popup?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.background_none))
                popup?.setData(listFilter)
                popup?.width = layoutFilter.width
                popup?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                popup?.onClickItem = object : FilterActivityPopup.OnClickItem {
                    override fun onClickItem(entity: ObjectPopup) {
                        // Single choice: only the item with the tapped code stays selected.
                        listFilter.forEach {
                            it.isSelected = it.code == entity.code
                        }
                        // The filter load passes no keyword; the filter row is hidden while search
                        // is open, so the search text is not in play here.
                        typeActivity = entity.code ?: ALL_ACTIVITY
                        setUpViewFilter()
                        adapter.setItems(mutableListOf())
                        adapter.notifyDataSetChanged()
                        pageIndex = 1
                        getData()
                        popup?.dismiss()
                    }
                }
                // The popup takes the filter row's width (set above) and opens 16 px below it.
                popup?.showAsDropDown(layoutFilter, 0, 16, Gravity.BOTTOM)
                MISACommon.dimBehind(popup!!)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRecyclerView() {
        try {
            val mLinearLayoutManager = LayoutManagerTryCatch(context)
            rvLog.layoutManager = mLinearLayoutManager
            rvLog.setHasFixedSize(true)
            adapter = LogAdapter(mActivity)
            adapter.setItems(mutableListOf())
            rvLog.adapter = adapter
            // Loads the next page when the last item comes into view: with 8 children, first
            // visible position 12 and 20 items, 8 + 12 >= 20 starts a request for pageIndex.
            rvLog.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    visibleItemCount = mLinearLayoutManager.childCount
                    totalItemCount = mLinearLayoutManager.itemCount
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition()
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (loadmore) {
                            loadmore = false
                            progress.visibility = View.VISIBLE
                            getData(if (checkSearch) searchView.text.toString() else "")
                        }
                    }
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The label comes from typeActivity alone, so it must be called again after each filter
     * change.
     */
    fun setUpViewFilter() {
        try {
            tvFilterActivity.text = mPresenter.getTextFilter(typeActivity)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends pageIndex and typeActivity as they are now, so callers set both first.
     */
    fun getData(keyWord: String? = "") {
        try {
            isCallApiSuccess = true
            mPresenter.getAllProjectLog(project.projectID.toString(), typeActivity, pageIndex, keyWord)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun initView(view: View) {
        try {
            context?.let { ctx ->
                Glide.with(ctx).load(MISACommon.linkBackgroundUser).placeholder(R.drawable.bg).into(ivBackGround)
            }
            //  Get danh sách log dự án đã xem
            val getString = AppPreferences.getString("PROJECT_LOG_ID", "")
            // An empty preference gives an empty list; otherwise the stored JSON array of ID
            // strings is parsed.
            lisLogProjectId = if (getString.isNullOrEmpty()) {
                arrayListOf()
            } else {
                val listType: Type = object : TypeToken<ArrayList<String>>() {}.type
                MISACommon.convertJsonToList(getString, listType)
            }
            // Khởi tạo adapter
            initRecyclerView()
            listFilter = mPresenter.getListFilter()
            setUpViewFilter()
            // initRecyclerView must run before this load, because the success callback writes to
            // the adapter.
            if (mCurrentScreenIndex == 5) {
                getData()
            }
            // Listeners are attached last since they use the adapter and the filter list set
            // above.
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Only hides the overlay and spinners and re-enables nested scrolling; pageIndex and the items
     * already shown stay as they were.
     */
    override fun onFailProjectLog(error: String?) {
        try {
            rlRoot.gone()
            rvLog.isNestedScrollingEnabled = true
            swFreshLayout.isRefreshing = false
            progress.gone()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onSuccessProjectLog(items: ArrayList<PageLogDataItem>) {
        try {
            rlRoot.visibility = View.GONE
            rvLog.isNestedScrollingEnabled = true
            swFreshLayout.isRefreshing = false
            progress.visibility = View.GONE
            // Treats 10 items as a full page: 10 items move pageIndex from 1 to 2 and allow
            // another scroll load, while 7 items end paging.
            if (items.size >= 10) {
                loadmore = true
                pageIndex += 1
            } else {
                loadmore = false
            }
            if (items.isNotEmpty()) {
                // An entry is read if its trimmed ID is already stored, so a log shows as unread
                // only in the load where it first arrives.
                items.forEach { log ->
                    if (lisLogProjectId?.contains(log.projectLogID.toString().trim())!!) {
                        log.read = 1
                    } else {
                        log.read = 0
                    }
                }

                // IDs are added only after every item is marked, so entries new in this batch
                // still show as unread now.
                items.forEach { log ->
                    if (lisLogProjectId?.contains(log.projectLogID.toString().trim())!!.not()) {
                        lisLogProjectId?.add(log.projectLogID.toString().trim())
                    }
                }
                // Saves the whole ID list back as JSON under the same key that initView reads.
                AppPreferences.setString("PROJECT_LOG_ID", if (lisLogProjectId != null) MISACommon.convertObjectToJson(lisLogProjectId!!) else null)
                adapter.getItems().addAll(items)
                adapter.notifyDataSetChanged()
            }
            // The empty view depends on everything loaded so far, so an empty later page does not
            // bring it back.
            lnEmpty.visibility = if (adapter.getItems().isEmpty()) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds a new presenter bound to this view and to the fragment's compositeDisposable.
     */
    override fun getPresenter(): LogPresenter {
        return LogPresenter(this, compositeDisposable)
    }

    /**
     * The synthetic view references used in this class come from this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_log
    }
}
