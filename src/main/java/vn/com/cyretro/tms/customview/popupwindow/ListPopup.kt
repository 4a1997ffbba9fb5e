package vn.com.cyretro.tms.customview.popupwindow

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePopupWindow
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

/**
 *Des: view list popup string
 */
class ListPopup(context: Context) : BasePopupWindow(context) {
    private var adapter: ListPopupAdapter? = null
    private var onClickItemTabFilter: OnClickItemTabFilter? = null
    lateinit var rvPopupList: RecyclerView
    lateinit var tvTitle: TextView

    override fun getLayout(): Int = R.layout.popup_list_select

    fun onClick(view: View) {
    }

    override fun onViewCreated(rootView: View) {
        try {
            // rvPopupList and tvTitle are lateinit, so setData and setTitle rely on this having
            // run first.
            rvPopupList = rootView.findViewById(R.id.rvPopupList)
            tvTitle = rootView.findViewById(R.id.tvTitle)
            rvPopupList.layoutManager = LinearLayoutManager(context)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun initView(rootView: View) {
    }

    override fun onCreate() {}

    /**
     *Tạo danh sách tiêu đề Form
     *@params stringList: danh sách tiêu đề
     *@params selectedOption: giá trị được chọn hiện tại
     */
    fun setData(stringList: List<ObjectPopup>, selectedOption: ObjectPopup? = null) {
        try {
            // A new adapter is built on every call and wired to onClickItem, so taps reach
            // whatever listener is set at tap time.
            adapter = ListPopupAdapter(context, onClickItem)
            // The current option is matched by code, not identity. The first entry with that code
            // in stringList has isSelected set on the caller's own object. If no entry matches, no
            // row is marked.
            selectedOption?.let { selected ->
                val valueSelected = stringList.find { popup ->
                    popup.code == selected.code
                }
                valueSelected?.let {
                    it.isSelected = true
                }
            }
            adapter?.setData(stringList)
            rvPopupList.adapter = adapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private val onClickItem: ListPopupAdapter.OnClickItem = object : ListPopupAdapter.OnClickItem {
        override fun onClickItem(item: String, position: Int) {
            try {
                // With no listener set, a tap does nothing and the popup stays open. Dismiss runs
                // only after the listener returns.
                onClickItemTabFilter?.let {
                    it.onClickItemTabFilter(item, position)
                    dismiss()
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    /**
     *Interface listen event click item list form title
     */
    interface OnClickItemTabFilter {
        /**
         *Listen event click item list form title
         *@params value: giá trị được chọn
         *@params position: vị trí đang được chọn
         */
        fun onClickItemTabFilter(value: String, position: Int)
    }

    /**
     *gán event khi click item list form title
     */
    fun setOnClickItemTabFilter(onClickItemTabFilter: OnClickItemTabFilter) {
        this.onClickItemTabFilter = onClickItemTabFilter
    }

    /**
     *Gán tiêu đề popup cho form
     *@params titleString: nội dung tiêu đề
     */
    fun setTitle(titleString: String?) {
        // A null title hides the header with GONE so it takes no space. Any non-null string, even
        // an empty one, shows it.
        titleString?.let {
            tvTitle.text = it
            tvTitle.visibility = View.VISIBLE
        } ?: run {
            tvTitle.text = ""
            tvTitle.visibility = View.GONE
        }
    }
}
