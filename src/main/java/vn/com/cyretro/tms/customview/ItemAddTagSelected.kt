/*
 * Shows one TagItem's name as a row and passes that item to a callback when its tag area is
 * tapped; only the three-argument constructor inflates the layout before binding.
 */
package vn.com.cyretro.tms.customview

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.TagItem

class ItemAddTagSelected: LinearLayout {
    var entity: TagItem? = null
    var consumer: ((TagItem?) -> Unit)? = null

    constructor(context: Context): super(context)

    /**
     * A null argument keeps the stored item, so rebinding never clears it; with no item stored,
     * views and listener are left untouched.
     */
    fun bindData(tagItem: TagItem?){
        if (tagItem != null){
            this.entity = tagItem
        }

        if (this.entity == null ) return

        findViewById<TextView>(R.id.tvContent).text = this.entity?.tagName

        findViewById<LinearLayout>(R.id.lnTag).setOnClickListener {
            consumer?.invoke(entity)
        }
    }

    constructor(
        context: Context,
        entity: TagItem?,
        callBack: ((TagItem?) -> Unit)?
    ): this(context){
        this.entity = entity
        this.consumer = callBack

        LayoutInflater.from(context)
            .inflate(R.layout.item_tag_v2,this)

        bindData(null)
    }
}
