/*
 * Shows the history of one task comment in a bottom sheet, with the current comment as the bottom
 * row. The sheet starts with the given log entry as its only row. It then asks the presenter for
 * earlier history in pages of five, inserts each page above the existing rows and scrolls back to
 * the last row. The progress bar doubles as the in-flight flag: the view-more link does nothing
 * while the bar is visible, and both success and error hide it again. The presenter shares this
 * fragment's disposable container, which is cleared when the view is destroyed.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.historycomment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.DataCommentHistory
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.historycomment.adapter.HistoryCommentAdapter

class HistoryCommentBottomSheet : BottomSheetDialogFragment(), IHistoryCommentContact.IHistoryCommentView {
    lateinit var ivCancel: AppCompatImageView
    lateinit var tvViewMore: TextView
    lateinit var rcvData: RecyclerView
    lateinit var loadMore: ProgressBar

    private var entity: TaskActivityLogEntity? = null
    var taskDetail: TaskDetailEntity? = null
    /**
     * Next page to request. It rises only after a non-empty page arrives, so an empty or failed
     * response leaves the same page to be requested again.
     */
    private var pageIndex = 0
    private lateinit var adapter: HistoryCommentAdapter
    private var presenter: HistoryCommentPresenter? = null
    private val compositeDisposable = CompositeDisposable()

    companion object {
        // Stores the log entry and task detail on the new instance. getData reads the entry's
        // comment ID, and the adapter receives the task detail.
        fun newInstance(data: TaskActivityLogEntity, taskDetail: TaskDetailEntity): HistoryCommentBottomSheet {
            val historyCommentBottomSheet = HistoryCommentBottomSheet()
            historyCommentBottomSheet.entity = data
            historyCommentBottomSheet.taskDetail = taskDetail
            return historyCommentBottomSheet
        }
    }

    private fun getData() {
        try {
            entity?.let {
                // The comment ID travels in TaskCommentID. pageIndex 0 is the first request, and
                // each later request asks for the next block of five.
                val params = BaseParams(TaskCommentID = it.taskCommentID, pageSize = 5, pageIndex = pageIndex)
                presenter?.getTaskCommentHistoryPaging(params)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.bottom_sheet_history_comment, container, false)
    }

    override fun showToastError(error: String?) {
    }

    override fun onError(error: String?) {
        try {
            loadMore.visibility = View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccessHistoryComment(dataComment: DataCommentHistory?) {
        try {
            loadMore.visibility = View.GONE
            // A null response or an empty page hides the view-more link and leaves pageIndex
            // unchanged.
            if (dataComment?.pageData.isNullOrEmpty()) {
                tvViewMore.visibility = View.GONE
            } else {
                pageIndex++
                if (dataComment?.isViewMore.isNullOrEmpty()) {
                    tvViewMore.visibility = View.GONE
                } else {
                    tvViewMore.visibility = View.VISIBLE
                }
                // Example: the rows are [entry]. A page of five goes in at index 0, giving six
                // rows with the entry at position 5, which is where the scroll below lands.
                dataComment?.pageData?.let { adapter.addAll(0, it) }
                adapter.notifyDataSetChanged()

                // Scrolls to the bottom row, where the current comment sits.
                rcvData.scrollToPosition(adapter.mData.size - 1)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    override fun showDialogLoading() {
    }

    override fun hideDialogLoading() {
    }

    override fun onDestroyView() {
        // Disposing pending requests here keeps their callbacks from reaching views that are gone.
        // clear() leaves the container usable if the view is created again.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            ivCancel = view.findViewById(R.id.ivCancel)
            tvViewMore = view.findViewById(R.id.tvViewMore)
            rcvData = view.findViewById(R.id.rcvData)
            loadMore = view.findViewById(R.id.loadMore)

            // The presenter gets the same container that onDestroyView clears, so its requests end
            // with this view.
            presenter = HistoryCommentPresenter(this, compositeDisposable)
            getData()

            ivCancel.setOnClickListener {
                // dismissAllowingStateLoss closes the sheet even after the host's state has been
                // saved, instead of throwing.
                dismissAllowingStateLoss()
            }
            tvViewMore.setOnClickListener {
                // A visible spinner means a request is still pending. Returning here keeps a
                // second click from sending another request for the same pageIndex.
                if (loadMore.visibility == View.VISIBLE) return@setOnClickListener
                loadMore.visibility = View.VISIBLE
                getData()
            }

            rcvData.layoutManager = LinearLayoutManager(context)
            // The adapter starts from an empty list and then holds the log entry as its only row
            // until pages arrive.
            adapter = HistoryCommentAdapter(context!!).apply {
                taskDetail = this@HistoryCommentBottomSheet.taskDetail
                mData = arrayListOf()
            }
            entity?.let {
                adapter.add(it)
            }
            rcvData.adapter = adapter

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
