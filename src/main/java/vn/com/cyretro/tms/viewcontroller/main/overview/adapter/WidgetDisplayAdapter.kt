/*
 * Shows a list of widget entries: header rows show a title, and the other rows show a name with a
 * show/hide switch. Each bind stores the row position in the tag of the lnWidget container.
 * Tapping the row reads that tag, flips the item's isHide and redraws the row. Moving the switch
 * sets isHide from the switch state and reports the item through IWidgetCallback.onSwitch.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView
import com.suke.widget.SwitchButton
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.overview.WidgetDisplaySortEntity

/**
 * callback is only invoked from the switch listener. Row taps in showOrHideListener change isHide
 * and redraw the row without calling it directly.
 */
class WidgetDisplayAdapter(context: Context, val callback: IWidgetCallback) :
    BaseListAdapter<WidgetDisplaySortEntity, WidgetDisplayAdapter.ViewHolder>(context) {
    private var showOrHideListener = View.OnClickListener {
        try {
            MISACommon.disableView(it)
            // The tag holds the position that binData wrote at bind time, so it points at the
            // right item only while the list is unchanged since that bind.
            val position = it.tag as Int
            val data = getItem(position)
            data.isHide = !data.isHide
            notifyItemChanged(position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * binData runs before the switch listener is attached. A new listener is set on every bind,
     * and it captures this bind's item.
     */
    override fun onBindViewHolder(k: ViewHolder, i: Int) {
        try {
            val data = getMData()[i]
            k.binData(data, i)
            k.itemView.findViewById<LinearLayout>(R.id.lnWidget)
                .setOnClickListener(showOrHideListener)
            k.itemView.findViewById<SwitchButton>(R.id.swShowOrHide)
                .setOnCheckedChangeListener { view, isChecked ->
                    data.isHide = !isChecked
                    callback.onSwitch(data)
                }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_widget_display, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    /**
     * The count comes from the base adapter's list, which also supplies the items read by getItem
     * and onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return getMData().size
    }

    class ViewHolder(itemView: View) : BaseViewHolder<WidgetDisplaySortEntity>(itemView) {
        override fun findViewByID(itemView: View) {

        }

        override fun binData(entity: WidgetDisplaySortEntity, position: Int) {
            try {
                with(itemView) {
                    // Title rows show only tvTitle. Department, project and greeting widgets show
                    // the toggle row. All other rows hide both views and take up no space. The
                    // == true check treats a null isGreeting() as false.
                    if (entity.isTitle) {
                        findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.lnWidget).visibility = View.GONE
                        findViewById<TextView>(R.id.tvTitle).text = entity.widgetName
                    } else {
                        if (entity.widgetID != null || entity.isGreeting() == true) {
                            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.lnWidget).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvWidgetName).text = entity.widgetName
                        } else {
                            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.lnWidget).visibility = View.GONE
                        }
                    }
                    // Runs for every row, including title rows and fully hidden rows, so the
                    // switch always reflects the current isHide.
                    findViewById<SwitchButton>(R.id.swShowOrHide).isChecked = !entity.isHide
                    findViewById<LinearLayout>(R.id.lnWidget).tag = position
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * onSwitch receives the item after its isHide has already been updated from the switch.
     */
    interface IWidgetCallback {
        fun onSwitch(item: WidgetDisplaySortEntity)
    }
}
