/*
 * Shows a project's or the shared document set as either a list or a two-column grid, with paging
 * and keyword filtering. Both adapters are fed the same mListDocument. setViewDocType decides
 * which adapter the RecyclerView shows and installs a scroll listener for paging. searchFile and
 * that listener ask the presenter for pages, choosing the call by mTypeScreen. Results come back
 * through getCommonDocumentSuccess, which appends or replaces items and re-enables paging. Filters
 * are kept in keySearch, mMembers, mStartDate and mEndDate, so scroll-triggered pages reuse the
 * filters of the last search. Use newInstance to create it, because mTypeScreen is lateinit.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.android.synthetic.main.fragment_document_list.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.AttachmentInformationObj
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.adapter.DocumentGridAdapter
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.adapter.DocumentListAdapter

class DocumentListFragment : BaseFragment<IDocumentContact.IDocumentPresenter>(), IDocumentContact.IDocumentView {
    lateinit var mTypeScreen: EDocumentScreenType
    private var mCallback: IDocumentCallback? = null
    private var mIsViewGrid: Boolean = false
    /**
     * Shared by both adapters and by the paging offset, which is its current size. searchFile may
     * swap it for a new empty list.
     */
    var mListDocument: ArrayList<FileModel>? = null
    private var mSearchKey: String? = null
    lateinit var gridAdapter: DocumentGridAdapter
    lateinit var listAdapter: DocumentListAdapter
    var mProjectID:Int = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_document_list
    }

    override fun getPresenter(): DocumentPresenter {
        return DocumentPresenter(this, compositeDisposable)
    }

    override fun setShimmerLoading(isVisible: Boolean) {

    }

    /**
     * The adapters must be built before searchFile and setViewDocType run, because both use the
     * lateinit adapter fields.
     */
    private fun initRecyclerView() {
        try {
            listAdapter = DocumentListAdapter(mActivity, null) { result ->
                result?.let {
                    mCallback?.let {
                        it.select(result, listAdapter.getItems())
                    }
                }
            }
            gridAdapter = DocumentGridAdapter(mActivity, null) { result ->
                result?.let {
                    mCallback?.let {
                        // Both adapters are given the same list just below, so the list adapter's
                        // items are the ones shown in either mode.
                        it.select(result, listAdapter.getItems())
                    }
                }
            }
            listAdapter.setItems(mListDocument)
            gridAdapter.setItems(mListDocument)
            // A non-empty initial keyword starts a fresh server query. An empty one just shows the
            // list passed to newInstance.
            searchFile(mSearchKey?:"")
            setViewDocType(mIsViewGrid)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * With zero items, the message depends on the keyword. Zero items and "" shows no_data, while
     * zero items and "abc" shows no_result. Any positive count hides the empty view.
     */
    private fun setViewNoData(itemCount: Int, keyWord: String) {
        try {
            if (itemCount > 0) {
                rlNoData.visibility = View.GONE
            } else {
                rlNoData.visibility = View.VISIBLE
                if (keyWord.isEmpty()) {
                    tvNodata?.text = getString(R.string.no_data)
                } else {
                    tvNodata?.text = getString(R.string.no_result)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun uploadDocumentDone(isSuccess: Boolean) {

    }

    /**
     * Each item's attachmentInfor JSON string is parsed into attachmentInformation; a null string
     * leaves it null.
     */
    override fun getCommonDocumentSuccess(response: ArrayList<FileModel>, offset: Int) {
        try {
            for (item in response) {
                item?.also { document ->
                    item.attachmentInformation =
                        item.attachmentInfor?.let {
                            MISACommon.convertJsonToObject(
                                it, AttachmentInformationObj::class.java
                            )
                        }

                }
            }
            // Offset 0 is a first page, from a new search, so it replaces the old items. Later
            // offsets append.
            if (offset == 0) {
                mListDocument?.clear()
            }
            // A full page of 10 items means more may follow
            loadmore = response.size >= 10
            if (response.isNotEmpty()) {
                // If mListDocument is null, the safe call drops the page silently.
                mListDocument?.addAll(response)
            }
            listAdapter.setItems(mListDocument)
            listAdapter.notifyDataSetChanged()
            gridAdapter.setItems(mListDocument)
            gridAdapter.notifyDataSetChanged()
            // The keySearch stored by the last searchFile call chooses between the no_data and
            // no_result messages.
            setViewNoData(mListDocument?.size ?: 0,keySearch)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getDocumentDone() {
    }

    override fun initView(view: View) {
        try {
            initRecyclerView()
            swLayoutDocList?.setOnRefreshListener {
                // The spinner stops at once. Reloading is left entirely to the callback, and
                // nothing happens if there is no callback.
                swLayoutDocList?.isRefreshing = false
                mCallback?.let { callback ->
                    callback.refresh()
                }

            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Gates scroll paging. The scroll listener clears it before sending a request, and
     * getCommonDocumentSuccess sets it again from the page size.
     */
    var loadmore = true
    var keySearch: String = ""
    /**
     * These filters are stored by searchFile and reused by the scroll listener for later pages.
     */
    private var mMembers: ArrayList<Member>? = null
    private var mStartDate: String? = null
    private var mEndDate: String? = null
    /**
     * Always stores all four filters, even when the keyword is empty and no request is made.
     */
    fun searchFile(keyWord: String,members : ArrayList<Member>? = null,startDate:String? = null, endDate : String? = null) {
        try {
            keySearch = keyWord
            mMembers = members
            mStartDate = startDate
            mEndDate = endDate
            if (keyWord.isNotEmpty()) {
                // Starts a new list and empties both adapters before asking for offset 0. The
                // result then fills this list through getCommonDocumentSuccess.
                mListDocument = ArrayList<FileModel>()
                listAdapter.setItems(null)
                gridAdapter.setItems(null)
                if (mTypeScreen == EDocumentScreenType.COMMON) {
                    mPresenter.getCommonDocument(
                        mProjectID, 0,
                        false,
                        keySearch,members,startDate,endDate
                    )
                } else {
                    mPresenter.getDocumentInProject(
                        mProjectID, 0,
                        false,
                        keySearch,members,startDate,endDate
                    )
                }

            } else {
                // An empty keyword sends no request. The current list is shown as it is, and the
                // empty view is updated.
                listAdapter.setItems(mListDocument)
                gridAdapter.setItems(mListDocument)
                setViewNoData(mListDocument?.size ?: 0, keyWord)
                listAdapter.notifyDataSetChanged()
                gridAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Replaces the shared list, then runs searchFile. A non-empty keyword therefore drops listItem
     * again and queries the server.
     */
    fun setItems(
        listItem: ArrayList<FileModel>?,
        keyWord: String,
        members : ArrayList<Member>? = null,
        startDate:String? = null,
        endDate : String? = null
    ) {
        try {
            mListDocument = listItem
            listAdapter.setItems(mListDocument)
            listAdapter.notifyDataSetChanged()
            gridAdapter.setItems(mListDocument)
            gridAdapter.notifyDataSetChanged()
            searchFile(keyWord,members,startDate,endDate)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Can be called again to switch modes. Each call installs a new layout manager and adapter.
     */
    fun setViewDocType(isViewGrid: Boolean) {
        try {
            if (isViewGrid) {
                // A grid of 2 columns.
                val manager = GridLayoutManager(mActivity, 2)
                rcvListDocument?.layoutManager = manager
                rcvListDocument?.adapter = gridAdapter
                rcvListDocument?.let { recycler ->
                    recycler.clearOnScrollListeners()
                    recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {


                            val visibleItemCount: Int = manager.childCount

                            val totalItemCount: Int = manager.itemCount

                            val pastVisiblesItems: Int = manager.findFirstVisibleItemPosition()

                            // Fires when the last item is reached. For example, 5 visible rows
                            // with the first at position 15 and 20 total items gives 20 >= 20, so
                            // the next page is requested at offset 20.
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                if (loadmore) {
                                    // Cleared before the request, so further scroll events cannot
                                    // send the same page again while it loads.
                                    loadmore = false
                                    if (mTypeScreen  == EDocumentScreenType.COMMON) {
                                        mPresenter.getCommonDocument(
                                            mProjectID, mListDocument?.size ?: 0,
                                            false,
                                            keySearch,mMembers,mStartDate,mEndDate
                                        )
                                    } else {
                                        mPresenter.getDocumentInProject(
                                            mProjectID, mListDocument?.size ?: 0,
                                            false,
                                            keySearch,mMembers,mStartDate,mEndDate
                                        )
                                    }

                                }
                            }
                        }
                    })


                }
            } else {
                var manager = LinearLayoutManager(mActivity)
                rcvListDocument?.layoutManager = manager
                rcvListDocument?.adapter = listAdapter
                rcvListDocument?.let { recycler ->
                    recycler.clearOnScrollListeners()
                    recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {


                            val visibleItemCount: Int = manager.childCount

                            val totalItemCount: Int = manager.itemCount

                            val pastVisiblesItems: Int = manager.findFirstVisibleItemPosition()

                            if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                if (loadmore) {
                                    loadmore = false
                                    if (mTypeScreen  == EDocumentScreenType.COMMON) {
                                        mPresenter.getCommonDocument(
                                            mProjectID, mListDocument?.size ?: 0,
                                            false,
                                            keySearch,mMembers,mStartDate,mEndDate
                                        )
                                    } else {
                                        mPresenter.getDocumentInProject(
                                            mProjectID, mListDocument?.size ?: 0,
                                            false,
                                            keySearch,mMembers,mStartDate,mEndDate
                                        )
                                    }

                                }
                            }
                        }
                    })


                }

            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    companion object {
        /**
         * Sets every field before the fragment is attached. initView depends on them, and on
         * mTypeScreen in particular, which must be set before searchFile or paging reads it.
         */
        fun newInstance(
            projectId: Int,
            mTypeScreen: EDocumentScreenType,
            isViewGrid: Boolean,
            listDocument: ArrayList<FileModel>?,
            searchKeyWord: String,
            callback: IDocumentCallback? = null
        ): DocumentListFragment {
            val fragment = DocumentListFragment()
            fragment.mTypeScreen = mTypeScreen
            fragment.mIsViewGrid = isViewGrid
            fragment.mListDocument = listDocument
            fragment.mSearchKey = searchKeyWord
            fragment.mCallback = callback
            fragment.mProjectID = projectId
            return fragment
        }
    }


}
