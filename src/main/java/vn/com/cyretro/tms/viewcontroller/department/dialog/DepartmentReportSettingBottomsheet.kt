/*
 * Shows a fixed list of six time filters, checks the selected one and reports a tap through
 * IPopupCallback. The chosen filter lives both in enumTimeFilter and in FilterAdapter.selected.
 * setEnumTimeFilter writes both, while a tap updates the adapter first and then the sheet's field
 * through the adapter's lambda. setEnumTimeFilter may be called before initView; the value then
 * waits in the field and seeds the adapter when it is built.
 */
package vn.com.cyretro.tms.viewcontroller.department.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.extension.onClick

/**
 * Sheet of report time filters, the current one checked. A choice goes to the callback; the sheet
 * closes itself unless the caller closes it (isDismissByCaller), as the setting screens do to keep
 * it open while a custom range is picked.
 */
class DepartmentReportSettingBottomsheet(
    private val mCallback: IPopupCallback,
    private val isDismissByCaller: Boolean = false
) : BaseBottomSheetDialogFragment() {

    interface IPopupCallback {
        fun chooseFilter(enumTimeFilter: EnumTimeFilter)
    }

    /**
     * LAST_7_DAYS is checked until a caller sets another filter.
     */
    private var enumTimeFilter: EnumTimeFilter = EnumTimeFilter.LAST_7_DAYS
    private var adapter: FilterAdapter? = null

    /** Filters in the order they are listed. */
    private val listFilter: ArrayList<EnumTimeFilter> = arrayListOf(
        EnumTimeFilter.LAST_7_DAYS,
        EnumTimeFilter.LAST_30_DAYS,
        EnumTimeFilter.THIS_WEEK,
        EnumTimeFilter.THIS_MONTH,
        EnumTimeFilter.THIS_YEAR,
        EnumTimeFilter.CUSTOM
    )

    /**
     * A null filter falls back to LAST_7_DAYS. Before initView the adapter is null, so only the
     * field changes.
     */
    fun setEnumTimeFilter(enumTimeFilter: EnumTimeFilter?) {
        this.enumTimeFilter = enumTimeFilter ?: EnumTimeFilter.LAST_7_DAYS
        adapter?.selected = this.enumTimeFilter
        adapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = R.layout.bottom_sheet_department_report_setting

    override fun initView(rootView: View) {
        try {
            rootView.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.department_report_time)
            rootView.findViewById<AppCompatImageView>(R.id.ivClose).onClick {
                dismissAllowingStateLoss()
            }
            adapter = FilterAdapter(listFilter, enumTimeFilter) { filter ->
                enumTimeFilter = filter
                mCallback.chooseFilter(filter)
                // Picking CUSTOM leaves the sheet open whatever isDismissByCaller says; any other
                // filter closes it only when isDismissByCaller is false.
                if (!isDismissByCaller && filter != EnumTimeFilter.CUSTOM) {
                    dismissAllowingStateLoss()
                }
            }
            rootView.findViewById<RecyclerView>(R.id.rvData).apply {
                layoutManager = LinearLayoutManager(context)
                // The qualified name is needed because inside apply a bare adapter means the
                // RecyclerView's own property.
                adapter = this@DepartmentReportSettingBottomsheet.adapter
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private class FilterAdapter(
        private val list: ArrayList<EnumTimeFilter>,
        var selected: EnumTimeFilter,
        private val consumer: (EnumTimeFilter) -> Unit
    ) : RecyclerView.Adapter<FilterAdapter.Holder>() {

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_time_filter, parent, false))
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val filter = list[position]
            // title is a string resource id, resolved with the row's own context.
            holder.itemView.findViewById<TextView>(R.id.tv).text = holder.itemView.context.getText(filter.title)
            holder.itemView.findViewById<ImageView>(R.id.imgCheck).visibility =
                if (filter == selected) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // The check moves and the rows redraw before the consumer runs, so the list is
                // already updated if the consumer closes the sheet.
                selected = filter
                notifyDataSetChanged()
                consumer.invoke(filter)
            }
        }
    }
}
