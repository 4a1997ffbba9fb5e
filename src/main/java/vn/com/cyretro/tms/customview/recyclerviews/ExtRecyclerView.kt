package vn.com.cyretro.tms.customview.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.CollectionUtility
import vn.com.cyretro.tms.utils.StringUtility

class ExtRecyclerView<T : Model, VH : ExtRecyclerViewHolder> : LinearLayout {
    /***BIẾN CLASS */
    private lateinit var swSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var rvRecyclerView: RecyclerView
    private lateinit var tvMessage: TextView
    private lateinit var flMessage: FrameLayout
    private lateinit var endlessScrollListener: ExtRecyclerViewEndlessScrollListener
    private var mAdapter: ExtRecyclerViewAdapter<T, VH>? = null
    private var emptyConsumer: ((view: ExtRecyclerView<T, VH>) -> Unit)? = null
    private var loadMoreConsumer: (() -> Unit)? = null
    private var refreshConsumer: (() -> Unit)? = null
    private var hasFixedSize: Boolean = true

    companion object {
        /**
         * This is shared by every ExtRecyclerView instance. Zero skips the item view cache sizing
         * in build and the short-page check.
         */
        var numberPerPage: Int = 0
    }

    /*************CONSTRUCTOR************/
    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    /******************CÁC HÀM****************/
    /**
     * khởi tạo view
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        val v: View = View.inflate(context, R.layout.view_paging_recyclerview, this)
        // This is the default vertical manager. setLayoutManager replaces it only if called before
        // build.
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        swSwipeRefreshLayout =
            v.findViewById<View>(R.id.swSwipeRefreshLayout) as SwipeRefreshLayout
        // Pull-to-refresh stays disabled until build enables it for a set refresh listener.
        swSwipeRefreshLayout.isEnabled = false
        rvRecyclerView = v.findViewById<View>(R.id.rvRecyclerView) as RecyclerView
        flMessage = v.findViewById<View>(R.id.flMessage) as FrameLayout
        flMessage.visibility = View.GONE
        tvMessage = v.findViewById<View>(R.id.tvMessage) as TextView
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ExtRecyclerView)
        rvRecyclerView.isVerticalScrollBarEnabled = ta.getBoolean(2, false)
        val clipToPadding = ta.getBoolean(1, false)
        // The attribute is inverted here: when it is true, clipping is turned off and a bottom
        // padding is added so the last item can scroll clear of that padding. When it is false,
        // padding is zero.
        rvRecyclerView.clipToPadding = !clipToPadding
        if (clipToPadding) {
            rvRecyclerView.setPadding(
                0,
                0,
                0,
                context.resources.getDimensionPixelSize(R.dimen.padding_scroll_bottom)
            )
        } else {
            rvRecyclerView.setPadding(0, 0, 0, 0)
        }
        // The message text is only overridden when the attribute is present.
        StringUtility.with(ta.getString(0))
            .doIfPresent { cs: String -> tvMessage.text = cs }
        ta.recycle()
    }

    /**
     * SwipeRefreshLayout takes the height it is given, which is 0 in a scrolling parent (no height
     * limit): there the rows are measured first and the list takes their height, or the empty
     * message's when that is larger.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) return
        rvRecyclerView.measure(
            MeasureSpec.makeMeasureSpec(rvRecyclerView.measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val height = maxOf(measuredHeight, rvRecyclerView.measuredHeight + paddingTop + paddingBottom)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    /**
     * thêm mới các item vào dử liệu hiển thị
     */
    fun addItems(items: ArrayList<T>?) {
        // A page shorter than numberPerPage, or an empty one, marks the last page so no further
        // load-more fires. With numberPerPage at 0, only an empty page ends paging.
        if (CollectionUtility.isNullOrEmpty(items) || CollectionUtility.with(items).size() < numberPerPage
        ) endlessScrollListener.isLastPage =
            true
        // xóa các thành phần loading.
        hideLoading()
        // render lên view.
        mAdapter?.addItems(items)
        // hiển thị lên các view
        displayMessage()
    }

    /**
     * xóa các thành phần loading
     */
    fun hideLoading() {
        mAdapter?.hideLoading()
        endlessScrollListener.loading = false
    }

    /**
     * thgomg tin  trong khung tin nhắn
     */
    fun displayMessage() {
        // Null entries are not counted, so a list holding only nulls shows the empty message.
        val size = mAdapter
            ?.getItems()?.filterNotNull()?.size ?: 0
        flMessage.visibility = if (size > 0) View.GONE else View.VISIBLE
        // The empty callback fires on every call that finds no items, not just once.
        if (size <= 0) emptyConsumer?.invoke(this)
    }

    /**
     * xây dựng view
     */
    fun build() {
        // This fails fast with a NullPointerException when setAdapter was not called before build.
        mAdapter!!
        swSwipeRefreshLayout.isEnabled = refreshConsumer != null
        swSwipeRefreshLayout.setOnRefreshListener {
            // Data is cleared and the spinner stopped before the consumer reloads, so the pull
            // spinner never stays visible during the reload.
            clear()
            swSwipeRefreshLayout.isRefreshing = false
            refreshConsumer?.invoke()
        }
        if (numberPerPage != 0) rvRecyclerView.setItemViewCacheSize(
            numberPerPage
        )
        rvRecyclerView.run {
            // The layout manager must be set before the scroll listener below, which reads
            // rvRecyclerView.layoutManager with !!. A setLayoutManager call after build has no
            // effect on the RecyclerView.
            layoutManager = this@ExtRecyclerView.layoutManager
            // A wrap_content list grows with its rows, so its size is never fixed.
            setHasFixedSize(hasFixedSize && this@ExtRecyclerView.layoutParams?.height != ViewGroup.LayoutParams.WRAP_CONTENT)
            adapter = this@ExtRecyclerView.mAdapter
            isNestedScrollingEnabled = true
        }

        // endlessScrollListener only exists after build(). addItems, hideLoading, showLoading,
        // clear and setItemList throw UninitializedPropertyAccessException if called earlier.
        this@ExtRecyclerView.endlessScrollListener = object : ExtRecyclerViewEndlessScrollListener(
            rvRecyclerView.layoutManager!!
        ) {
            override fun onLoadMore(page: Int) {
                loadMoreConsumer?.let {
                    // The footer is only shown when rows exist. On an empty list the consumer is
                    // still invoked.
                    if (this@ExtRecyclerView.getItemCount() > 0) this@ExtRecyclerView.showLoading()
                    it.invoke()
                }
            }
        }
        rvRecyclerView.addOnScrollListener(this@ExtRecyclerView.endlessScrollListener)
        // hiển thị thông báo.
        displayMessage()
    }

    /**
     * hiển thị thanh loading ở dưới cùng
     */
    fun showLoading() {
        // The footer insertion is posted to run later, outside the scroll callback that reaches
        // onLoadMore. The loading flag below is still set at once, so further scrolling does not
        // trigger a second load meanwhile.
        rvRecyclerView.post {
            this@ExtRecyclerView.mAdapter?.showLoading()
        }
        flMessage.visibility = View.GONE
        endlessScrollListener.loading = true
    }

    /**
     * xóa hết dử liệu.
     */
    fun clear() {
        mAdapter!!
        flMessage.visibility = View.GONE
        endlessScrollListener.resetState()
        mAdapter?.clear()
    }

    val items: ArrayList<T>?
        @JvmName("itemsValue") get() = getItems()

    /**
     * lấy ra mảng các phần tử hiện tại
     *
     * @return mảng các items
     */
    fun getItems(): ArrayList<T>? {
        return mAdapter!!.getItems()
    }

    /**
     * lấy ra item theo chỉ số index
     * @param :index -> chỉ số index
     * @return item
     */
    fun getItem(index: Int): T? {
        return this.mAdapter
            ?.getItem(index)
    }

    /**
     * cập nhật lại item
     */
    fun update(position: Int, item: T?) {
        mAdapter?.update(position, item)
    }

    /**
     * xóa 1 item với vị trí xác định
     */
    fun removeItem(position: Int) {
        // NO_POSITION is ignored, but the empty message is still re-evaluated.
        if (position != RecyclerView.NO_POSITION) mAdapter?.removeItem(position)
        // hieent hij tin nhawn ve view
        displayMessage()
    }

    /**
     * xóa 1 item
     */
    fun removeItem(item: T?) {
        mAdapter?.removeItem(item)
        // hieent hij tin nhawn ve view
        displayMessage()
    }


    /**
     * thêm 1 item voi vi tri xac dinh
     */
    fun addItem(position: Int, item: T?) {
        mAdapter?.addItem(position, item)
        // hiển thị thông báo.
        displayMessage()
    }

    /**
     * thêm 1 item
     */
    fun addItem(item: T?) {
        mAdapter?.addItem(item)
        // hiển thị thông báo.
        displayMessage()
    }

    /**
     * phương thức tự động hiển thị thông báo rỗng khi tự đập dử liệu.
     */
    fun notifyDataSetChanged() {
        mAdapter?.notifyDataSetChanged()
        // hiển thị thông báo.
        displayMessage()
    }

    /**
     * xét item vào recyclerview
     */
    fun setAdapter(adapter: ExtRecyclerViewAdapter<T, VH>): ExtRecyclerView<T, VH> {
        mAdapter = adapter
        return this
    }

    /**
     * set layout manager cho recyclerview
     */
    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager): ExtRecyclerView<T, VH> {
        this.layoutManager = layoutManager
        return this
    }

    /**
     * bắt sự kiện khi recycleview không có dữ liệu
     */
    fun setEmptyListener(
        emptyConsumer: ((view: ExtRecyclerView<T, VH>) -> Unit)? = null
    ): ExtRecyclerView<T, VH> {
        this.emptyConsumer = emptyConsumer
        return this
    }

    /**
     * xét sự kiên tự cuộn
     */
    fun setLoadMoreListener(loadMoreConsumer: (() -> Unit)? = null): ExtRecyclerView<T, VH> {
        this.loadMoreConsumer = loadMoreConsumer
        return this
    }

    /**
     * xét sự kiện tải lại
     */
    fun setRefreshListener(refreshConsumer: (() -> Unit)? = null): ExtRecyclerView<T, VH> {
        this.refreshConsumer = refreshConsumer
        return this
    }

    /**
     * xét chế độ fix tự cố định frame hiển thị các item ko, true là có
     * mặc định là cố định
     */
    fun hasFixedSize(hasFixedSize: Boolean): ExtRecyclerView<T, VH> {
        this.hasFixedSize = hasFixedSize
        return this
    }

    val adapter: ExtRecyclerViewAdapter<T, VH>
        @JvmName("adapterValue") get() = getAdapter()

    /**
     * lay item adatper
     */
    fun getAdapter(): ExtRecyclerViewAdapter<T, VH> =
        this.mAdapter
            ?: throw kotlin.NullPointerException("null cannot be cast to non-null type vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter<T of vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView, VH of vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView>")

    /*
    *  lấy size dử liệu
    * */
    fun getItemCount(): Int {
        if (mAdapter == null)
            return 0
        // This counts non-null items only, matching displayMessage, and also bounds
        // scrollToPosition.
        return getItems()?.count { it != null } ?: 0
    }

    /**
     * thêm dử liệu vào view
     */
    fun setItemList(items: ArrayList<T>?) {
        // Unlike setItems, this never calls displayMessage, so the empty message is not updated.
        endlessScrollListener.resetState()
        if (CollectionUtility.isNullOrEmpty(items) || CollectionUtility.with(items).size() < numberPerPage
        ) {
            endlessScrollListener.isLastPage = true
        }
        hideLoading()
        mAdapter?.setItems(items)
    }

    /**
     * set dử liệu vào view
     */
    fun setItems(its: ArrayList<T>?) {
        mAdapter!!
            .setItems(its)
        // ẩn hiện progress laoding
        hideLoading()
        // hiển thị thông báo khi  ko có dử liệu
        displayMessage()
    }

    /**hàm để scroll*/
    fun scrollToPosition(position: Int) {
        if (position > -1 && position < getItemCount()) {
            rvRecyclerView.smoothScrollToPosition(position)
        }
    }

    /**
    * hàm để chỉnh layout đươc sử dụng chung
    * */
    fun setCustomizeViewNoData(layoutNoData: View) : ExtRecyclerView<T, VH> {
        // remove view
        flMessage.removeAllViews()
        // add view
        flMessage.addView(layoutNoData)
        return this@ExtRecyclerView
    }

    /**
     * hàm chỉnh item
     * @param itemDecoration của item Decoration tự chỉnh
     * @return ExtRecyclerView<T, VH>
     * */
    fun setItemDecoration(itemDecoration: RecyclerView.ItemDecoration) : ExtRecyclerView<T, VH> {
        rvRecyclerView.addItemDecoration(itemDecoration)
        return this@ExtRecyclerView
    }
}
