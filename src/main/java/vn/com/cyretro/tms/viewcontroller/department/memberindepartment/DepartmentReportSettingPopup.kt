/*
 * Shows a popup listing six fixed time ranges, marks the current one with a check icon, and passes
 * a tapped range to IPopupCallback before closing. onViewCreated builds the RecyclerView and
 * RvAdapter. Each row stores its EnumTimeFilter in the view tag when bound, and its click handler
 * reads the tag back. The click then calls the adapter's IDatetimeFilterCallback, which forwards
 * to mCallback and dismisses the popup. The showAsDropDown overload with a filter sets the
 * adapter's marked filter before showing. It needs onViewCreated to have run first, because
 * rvAdapter is lateinit.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePopupWindow
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter

class DepartmentReportSettingPopup(
    context: Context,
    val mCallback: IPopupCallback,
) :
    BasePopupWindow(context) {
    lateinit var rvData: RecyclerView
    private lateinit var rvAdapter: RvAdapter
    override fun getLayout(): Int {
        return R.layout.popup_depart_report_setting

    }

    override fun initView(rootView: View) {

    }

    override fun onViewCreated(rootView: View) {
        try {
            rvData = rootView.findViewById(R.id.rvData)
            rvData.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
            // The order of this list is the order the rows are shown in.
            val list: ArrayList<EnumTimeFilter> = arrayListOf(
                EnumTimeFilter.LAST_7_DAYS,
                EnumTimeFilter.LAST_30_DAYS,
                EnumTimeFilter.THIS_WEEK,
                EnumTimeFilter.THIS_MONTH,
                EnumTimeFilter.THIS_YEAR,
                EnumTimeFilter.CUSTOM
            )
            // Dismissal happens only after mCallback returns without throwing. An exception is
            // handled and the popup stays open.
            rvAdapter = RvAdapter(list, object : IDatetimeFilterCallback {
                override fun chooseFilter(enumTimeFilter: EnumTimeFilter) {
                    try {
                        mCallback.chooseFilter(enumTimeFilter)
                        dismiss()
                    } catch (ex: Exception) {
                        MISACommon.handleException(ex)
                    }
                }

            })
            rvData.setAdapter(rvAdapter)

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    override fun onCreate() {
    }

    var enumTimeFilter: EnumTimeFilter = EnumTimeFilter.LAST_7_DAYS
    /**
     * notifyDataSetChanged rebinds the rows so the check icon moves to the filter passed in.
     * Without it, rows already bound would keep their old icon state.
     */
    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int, enumTimeFilter: EnumTimeFilter) {
        rvAdapter.mEnumTimeFilter = enumTimeFilter
        rvAdapter.notifyDataSetChanged()
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    interface IDatetimeFilterCallback {
        fun chooseFilter(enumTimeFilter: EnumTimeFilter)
    }

    class RvAdapter(private val mList: ArrayList<EnumTimeFilter>, private val mCallback: IDatetimeFilterCallback) :
        RecyclerView.Adapter<RvAdapter.Viewholder>() {
        inner class Viewholder(itemView: View) : BaseViewHolder<EnumTimeFilter>(itemView) {
            lateinit var tv: TextView
            lateinit var imgCheck: ImageView
            override fun findViewByID(itemView: View) {
                try {
                    tv = itemView.findViewById(R.id.tv)
                    imgCheck = itemView.findViewById(R.id.imgCheck)
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }

            init {
                try {
                    itemView.setOnClickListener {
                        // The tag is set in binData. A row whose tag is not an EnumTimeFilter is
                        // ignored on click.
                        val tag = itemView.getTag()
                        if (tag is EnumTimeFilter) {
                            mCallback.chooseFilter(tag)
                        }
                    }
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }

            }

            override fun binData(entity: EnumTimeFilter, position: Int) {
                try {
                    itemView.setTag(entity)
                    // entity.title is resolved as a text resource.
                    tv.setText(context.getText(entity.title))
                    // Only the row equal to mEnumTimeFilter shows the check. Rows are recycled, so
                    // GONE must be set explicitly on every other row.
                    if (mEnumTimeFilter == entity) {
                        imgCheck.visibility = View.VISIBLE
                    } else {
                        imgCheck.visibility = View.GONE

                    }
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }

        }

        /**
         * Marks LAST_7_DAYS until showAsDropDown is called with another filter.
         */
        var mEnumTimeFilter: EnumTimeFilter = EnumTimeFilter.LAST_7_DAYS
        override fun onBindViewHolder(holder: Viewholder, position: Int) {
            holder.binData(mList.get(position), position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_time_filter, parent, false)
            return Viewholder(v)
        }

        override fun getItemCount(): Int {
            return mList.size
        }
    }


    interface IPopupCallback {
        fun chooseFilter(enumTimeFilter: EnumTimeFilter)
    }
}
