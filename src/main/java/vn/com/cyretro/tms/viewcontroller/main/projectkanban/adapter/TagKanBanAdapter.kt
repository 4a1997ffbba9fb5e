/*
 * Lists a task's tags as cards. Each card shows the tag name in white on a background parsed from
 * the tag's colour string. onBindViewHolder takes the entity at the given position from mData and
 * lets the holder set the text and card colour.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

class TagKanBanAdapter(context: Context) :
    BaseListAdapter<TaskTagEntity, TagKanBanAdapter.TagKanBanViewHolder>(context) {
    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TagKanBanViewHolder {
        val root: View = LayoutInflater.from(context).inflate(R.layout.item_tag, viewGroup, false)
        return TagKanBanViewHolder(root)
    }

    override fun onBindViewHolder(holder: TagKanBanViewHolder, position: Int) {
        try {
            // mData must be set before binding; a null list throws here, and the error goes to
            // handleException.
            holder.binData(mData!![position], position)
            // The text colour is forced to white after binData on every bind, so it overrides
            // whatever colour the layout gives the tag text.
            holder.tvTag.setTextColor(ContextCompat.getColor(context, R.color.white))
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    class TagKanBanViewHolder(itemView: View) :
        BaseViewHolder<TaskTagEntity>(itemView) {
        lateinit var tvTag: TextView
        lateinit var cardTag: CardView
        override fun findViewByID(itemView: View) {
            try {
                tvTag = itemView.findViewById(R.id.tvTag)
                cardTag = itemView.findViewById(R.id.cardTag)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * The name is set before the colour is parsed, so the name still appears even when the
         * colour fails.
         */
        override fun binData(entity: TaskTagEntity, position: Int) {
            try {
                tvTag.text = entity.tagName
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named colour,
                // and throws on anything else. When it throws, the card keeps the background it
                // already had.
                cardTag.setCardBackgroundColor(Color.parseColor(entity.tagColor))
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }
}
