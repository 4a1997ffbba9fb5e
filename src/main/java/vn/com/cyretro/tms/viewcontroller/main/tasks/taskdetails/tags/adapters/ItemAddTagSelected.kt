/*
 * Shows one selected tag as an inflated row: its name, an optional tinted background, an optional
 * text color, and a remove icon that reports the tag back through the callback. The three-argument
 * constructor stores the tag and callback, inflates the layout into this view, then draws the
 * stored tag. bindData can be called again later with a new tag to replace the shown one. A
 * failure to parse either color is caught on its own, so the name and the other color still show.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

/**
 * Only the three-argument constructor inflates the layout, so bindData relies on that constructor
 * having run first.
 */
class ItemAddTagSelected(context: Context): LinearLayout(context) {

    var entity: TaskTagEntity? = null
    var consumer: ((TaskTagEntity?) -> Unit)? = null

    constructor(context: Context, entity: TaskTagEntity?, callBack: ((TaskTagEntity?) -> Unit)?) : this(context){
        this.entity = entity
        this.consumer = callBack
        LayoutInflater.from(context).inflate(R.layout.item_tag_selected, this)
        // Passing null keeps the tag stored just above and only draws it.
        bindData(null)
    }

    fun bindData(entity: TaskTagEntity?) {
        // A null argument keeps the current tag, so a repeat call redraws the same data.
        if (entity != null) {
            this.entity = entity
        }
        // With no tag stored, nothing is drawn and the remove listener is not attached.
        if (this.entity == null) return
        findViewById<TextView>(R.id.tvContent).text = this.entity?.tagName
        if(!MISACommon.isNullOrEmpty(this.entity?.tagColor)){
            try {
                val drawable = ContextCompat.getDrawable(context, R.drawable.bg_background_radius_medium)
                val color = MISACommon.parseColor(this.entity?.tagColor!!)
                drawable?.setColorFilter(color, PorterDuff.Mode.SRC)
                findViewById<LinearLayout>(R.id.lnTag)
                    .background = drawable
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }
        if(!MISACommon.isNullOrEmpty(this.entity?.textColor)){
            try {
                findViewById<TextView>(R.id.tvContent).setTextColor(MISACommon.parseColor(this.entity?.textColor!!))
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }
        // The listener is set again on each bind and sends whatever tag is stored when it is
        // clicked, not the tag from bind time.
        findViewById<AppCompatImageView>(R.id.ivUnSelect).setOnClickListener {
            consumer?.invoke(this.entity)
        }
    }
}
