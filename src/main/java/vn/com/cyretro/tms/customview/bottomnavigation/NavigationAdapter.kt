/*
 * An adapter for the bottom bar's tabs, built on BaseListAdapter, whose mData list holds the tab
 * items. Each row is sized in onCreateViewHolder to an equal share of the parent's width. The
 * holder draws the label, the selected or unselected icon, the text colour and the count badge.
 * setSelectedTab only changes the isSelect flags, so a notify call must follow before the change
 * is drawn. Clicks go to the clickItemListener lambda together with the adapter position.
 */
package vn.com.cyretro.tms.customview.bottomnavigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.image.CustomImageView
import vn.com.cyretro.tms.utils.MISACache

class NavigationAdapter(context: Context, val clickItemListener: ((NavigationObject, Int) -> Unit)?) : BaseListAdapter<NavigationObject, NavigationAdapter.NavigationViewHolder>(context) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NavigationViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_navigation_bottom, viewGroup, false)
        // Each tab takes an equal share of the bar's width
        val itemWidth = viewGroup.measuredWidth / itemCount
        // Integer division drops the remainder: a 1080 px bar with 5 tabs gives 216 px each, and a
        // 1082 px bar also gives 216. If the parent has not been measured yet, its width is 0 and
        // every tab gets zero width.
        view.layoutParams = RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT)
        return NavigationViewHolder(view)
    }


    override fun onBindViewHolder(holder: NavigationViewHolder, position: Int) {
        try {
            holder.bindData(mData[position])
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * If the position is out of range, every flag has already been cleared when the exception is
     * caught, so no tab ends up selected.
     */
    fun setSelectedTab(position: Int) {
        try {
            for (navigationObject in mData) {
                navigationObject.isSelect = false
            }
            mData[position].isSelect = true
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getFilter(): Filter? {
        return null
    }


    inner class NavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var image: CustomImageView

        lateinit var tvContent: TextView

        lateinit var tvCount: TextView

        fun bindData(navigationObject: NavigationObject) {
            try {
                tvContent.text = navigationObject.text
                image.setImageResource(if (navigationObject.isSelect) navigationObject.imageSelect else navigationObject.imageUnSelect)
                // A selected tab is white when the cached USING_BACKGROUND flag is true, which is
                // also the result when the flag is missing. Otherwise a selected tab is button
                // blue, and unselected tabs use the description colour.
                tvContent.setTextColor(
                        if (navigationObject.isSelect)
                            if (MISACache.getInstance().getBoolean("USING_BACKGROUND", true))
                                ContextCompat.getColor(context, R.color.white)
                            else
                                ContextCompat.getColor(context, R.color.color_button_blue)
                        else
                            ContextCompat.getColor(context, R.color.text_description))
               // The badge is capped: a count of 100 shows "99+" and a count of 42 shows "42". A
               // zero count hides the badge, and negative counts are shown as they are.
               if (navigationObject.count > 99) tvCount.text = "99+" else tvCount.text = navigationObject.count.toString()
                tvCount.visibility = if (navigationObject.count == 0) View.GONE else View.VISIBLE
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        init {
            try {
                // After ButterKnife binds, the three views are still looked up explicitly so the
                // lateinit fields are set.
                ButterKnife.bind(this, itemView)
                image = itemView.findViewById(R.id.image)
                tvCount = itemView.findViewById(R.id.tvCount)
                tvContent = itemView.findViewById(R.id.tvContent)
                itemView.setOnClickListener(this)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun onClick(view: View) {
            try {
                // If the holder is no longer bound, adapterPosition is -1, and the index error is
                // caught here.
                clickItemListener?.invoke(mData[adapterPosition], adapterPosition)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * The constructor takes a function with this same shape; CustomBottomNavigation passes a
     * method reference to it.
     */
    interface ClickItemListener {
        fun onClickItemListener(navigationObject: NavigationObject, position: Int)
    }
}
