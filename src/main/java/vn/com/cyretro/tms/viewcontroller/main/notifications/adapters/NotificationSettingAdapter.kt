/*
 * Shows notification settings as rows, each with a label and an on/off switch, bound from a list
 * of NotificationSettingEntity. Flipping the switch writes the new state into the row's entity and
 * passes that entity to the optional consumer. A tap on the row flips the switch, so it goes
 * through the same listener.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.adapters

import android.content.Context
import android.view.View

import kotlinx.android.synthetic.main.item_notification_setting.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.notification.NotificationSettingEntity

class NotificationSettingAdapter(
    ctx: Context,
    its: ArrayList<NotificationSettingEntity>?,
    private val consumer: ((NotificationSettingEntity?) -> Unit)?
) : ExtRecyclerViewAdapter<NotificationSettingEntity, NotificationSettingAdapter.ViewHolder>(ctx, its) {

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindContentViewHolder(
        holder: ViewHolder,
        data: NotificationSettingEntity?,
        position: Int
    ) {
        holder.itemView.apply {
            tvSetting.text = data?.setting
            // The listener is cleared first because recycled views keep the old row's listener,
            // and setting isChecked below would otherwise write into the previous row's entity.
            swActive.setOnCheckedChangeListener(null)
            // A null entity or a null active flag shows as off.
            swActive.isChecked = data?.active ?: false
            swActive.setOnCheckedChangeListener { _, isChecked ->
                data?.active = isChecked
                consumer?.invoke(data)
            }
            // Tapping the row toggles the switch
            setOnClickListener {
                MISACommon.disableView(it)
                // Changing isChecked fires the listener set above, so the entity and the consumer
                // are updated there and not here.
                swActive.isChecked = !(data?.active ?: false)
            }
        }
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_notification_setting
    }


    class ViewHolder(view: View) :
        ExtRecyclerViewHolder(view)
}
