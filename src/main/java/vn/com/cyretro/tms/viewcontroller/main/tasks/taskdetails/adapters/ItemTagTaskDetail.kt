/*
 * A LinearLayout chip that shows one TaskTagEntity. The full constructor stores the entity and
 * callback, inflates the tag layout into itself and binds at once. bindData writes the tag name,
 * tints a rounded background with tagColor and applies textColor. Each color step is skipped when
 * its value is empty, and a parse failure is only printed.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

class ItemTagTaskDetail : LinearLayout {
    /**
     * The last tag bound here, which bindData(null) renders again.
     */
    var entity: TaskTagEntity? = null
    var consumer: ((item: TaskTagEntity?) -> Unit?)? = null
    constructor(context: Context) : super(context)
    constructor(
        context: Context, entity: TaskTagEntity?,
        callBack: ((item: TaskTagEntity?) -> Unit?)? = null
    ) : this(context) {
        this.entity = entity
        consumer = callBack
        LayoutInflater.from(context).inflate(R.layout.item_task_detail_tag, this)
        // Passing null makes bindData render the entity just stored.
        bindData(null)
    }

    /**
     * A null argument keeps the stored entity, and if that is also null nothing changes.
     */
    fun bindData(entity: TaskTagEntity?) {
        if (entity != null) {
            this.entity = entity
        }
        if (this.entity == null) {
            return
        }
        findViewById<TextView>(R.id.tvTagName).text = this.entity?.tagName
        if (!MISACommon.isNullOrEmpty(this.entity?.tagColor)) {
            try {
                val drawable =
                    ContextCompat.getDrawable(context, R.drawable.bg_background_radius_small)
                // A malformed color throws before the background is set, so the layout's own
                // background stays.
                val color = MISACommon.parseColor(this.entity?.tagColor!!)
                drawable?.setColorFilter(color, PorterDuff.Mode.SRC)
                findViewById<TextView>(R.id.tvTagName).background = drawable
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        if (!MISACommon.isNullOrEmpty(this.entity?.textColor)) {
            try {
                // If parsing fails, the text keeps its previous color.
                val textColor = MISACommon.parseColor(this.entity?.textColor!!)
                findViewById<TextView>(R.id.tvTagName).setTextColor(textColor)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
