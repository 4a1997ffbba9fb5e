/*
 * Shows a location-type custom field as a card. The field's JSON value is parsed into a list of
 * TaskValueEntity and sorted when it has two or more entries. That list then goes to a
 * LocationCustomFieldAdapter in a nested RecyclerView. A tap on the update-location text reaches
 * the consumer set through setConsumer, but only when MISACommon.checkFinishTaskSetting passes for
 * the current taskDetail. Whether the list is expanded is stored on the CustomField itself
 * (isShowMore), so a recycled row gets the same state back when it is bound again. Exceptions
 * thrown while binding go to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskValueEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.adapters.LocationCustomFieldAdapter

class CustomFieldLocationViewHolder :
    ItemViewBinder<CustomField, CustomFieldLocationViewHolder.Holder>() {
    /**
     * Stays null until setConsumer is called, and until then taps do nothing.
     */
    private var consumer: ((item: CustomField, itemView: View) -> Unit)? = null
    /**
     * Read when the tap happens, not when the row is bound, so a later assignment affects rows
     * already on screen.
     */
    var taskDetail: TaskDetailEntity? = null

    /**
     * Runs with the tapped location field and the tapped view.
     */
    fun setConsumer(consumer: (item: CustomField, itemView: View) -> Unit) {
        this.consumer = consumer
    }
    override fun onBindViewHolder(holder: Holder, item: CustomField) {
        try {
            holder.bindData(item)
            // The listener is replaced on every bind so it holds the current item and not one from
            // a recycled row.
            holder.itemView.findViewById<TextView>(R.id.tvUpdateLocation).onClick {
                if (MISACommon.checkFinishTaskSetting(taskDetail, holder.itemView.context))
                    consumer?.invoke(item, it)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: CustomField) {
            try {
                itemView.findViewById<TextView>(R.id.tvTitleLocation).text =
                    item.customFieldName ?: itemView.context.getString(R.string.work_location)
                val params =
                    itemView.findViewById<TextView>(R.id.tvTitleLocation).layoutParams as LinearLayout.LayoutParams
                // Forced to zero on every bind, overriding whatever margin the inflated layout
                // sets.
                params.marginStart = 0
                itemView.findViewById<TextView>(R.id.tvTitleLocation).layoutParams = params
                // A null customFieldValue gives a null list, which hands the adapter null data and
                // hides the bottom divider.
                val lstLocation: ArrayList<TaskValueEntity>? = item.customFieldValue?.let {
                    val listType: Type = object : TypeToken<ArrayList<TaskValueEntity>>() {}.type
                    MISACommon.convertJsonToList(it, listType)
                }
                // A null list counts as size 0, so sorting runs only for two or more entries.
                if (lstLocation?.size ?: 0 > 1) {
                    lstLocation?.sortWith(HolderComparator())
                }

                itemView.findViewById<TextView>(R.id.tvWorkDescription).text =
                    item.description
                // The description text is assigned and then hidden, together with the connectors
                // and the location avatar.
                itemView.findViewById<TextView>(R.id.tvWorkDescription).gone()
                itemView.findViewById<AppCompatImageView>(R.id.viewTop).gone()
                itemView.findViewById<AppCompatImageView>(R.id.viewBottom).gone()
                itemView.findViewById<AvatarView>(R.id.avAvatarLocation).gone()
                // Always shows the cached current user, whatever the item holds.
                itemView.findViewById<AvatarView>(R.id.avUpdateLocation)
                    .setAvatarFromId(MISACommon.cacheUser.userID).setTextAvatar(
                        MISACommon.cacheUser.fullName,
                        MISACommon.cacheUser.avatarColor
                    )
                itemView.findViewById<RecyclerView>(R.id.rvLocation).layoutManager =
                    LinearLayoutManager(itemView.context)
                itemView.findViewById<RecyclerView>(R.id.rvLocation).setHasFixedSize(true)
                // A new adapter is built on every bind, so recycled rows never share list state.
                val adapter = LocationCustomFieldAdapter(itemView.context)
                adapter.setNewData(lstLocation)
                itemView.findViewById<AppCompatTextView>(R.id.tvViewMoreLocation).onClick {
                    // Toggling is only possible with more than three entries. Example: five
                    // entries and isShowMore null gives true, the link hides and setShow(true) is
                    // passed.
                    if (adapter.data?.size ?: 0 > 3) {
                        item.isShowMore = !(item.isShowMore ?: false)
                    } else {
                        item.isShowMore = false
                    }
                    // Once expanded, the link hides itself and stays hidden until the next bind.
                    if (item.isShowMore == true) {
                        itemView.findViewById<AppCompatTextView>(R.id.tvViewMoreLocation).gone()
                    }
                    adapter.setShow(item.isShowMore ?: false)
                    // A full refresh runs after setShow so the nested list redraws with the new
                    // flag.
                    adapter.notifyDataSetChanged()
                }
                // Restores the saved state. Four entries with isShowMore null show the link and
                // pass false; two entries pass true and hide the link.
                if (lstLocation?.size ?: 0 > 3) {
                    if (item.isShowMore == true) {
                        itemView.findViewById<AppCompatTextView>(R.id.tvViewMoreLocation).gone()
                        adapter.setShow(true)

                    } else {
                        itemView.findViewById<AppCompatTextView>(R.id.tvViewMoreLocation).visible()
                        adapter.setShow(false)
                    }

                } else {
                    adapter.setShow(true)
                    itemView.findViewById<AppCompatTextView>(R.id.tvViewMoreLocation).gone()
                }
                itemView.findViewById<RecyclerView>(R.id.rvLocation).adapter = adapter
                // The divider follows the adapter's data: null or empty hides it.
                itemView.findViewById<AppCompatImageView>(R.id.viewLineBottomCheckIn).visibility =
                    if (adapter.data.isNullOrEmpty()) View.GONE else View.VISIBLE
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }

        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_custom_field_location, parent, false))
    }
}
