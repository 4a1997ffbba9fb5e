/*
 * Shows the kanban filter entries in a RecyclerView, choosing each row's layout from the entry's
 * type field. Type 1 gets a tag row whose chips are built in a FlexboxLayout; every other type
 * gets a title-and-detail row. onCreateViewHolder and onBindViewHolder both switch on
 * getItemViewType, which reads listKanBanFilter[position].type, so the holder a row gets always
 * matches the cast used to bind it. Taps on any row go to onClickItem, and custom-field taps are
 * forwarded to CustomFieldFilterAdapter through onClickItemCustomField. Removing a tag chip
 * changes the entity's listTag in place and then rebinds the whole list.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import java.util.Random
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.KanBanFilterEntity
import vn.com.cyretro.tms.entity.enums.EDueDate
import vn.com.cyretro.tms.entity.kanban.EStatus
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * listKanBanFilter is kept by reference, so if a caller changes or replaces it, the caller must
 * also notify the adapter. onClickItemCustomField only reaches holders whose type is neither 0 nor
 * 1.
 */
class ProjectKanBanFilterAdapter(
    val context: Context,
    var listKanBanFilter: MutableList<KanBanFilterEntity>,
    var onClickItemCustomField: OnClickCustomFieldItem? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This must be assigned before any row is tapped. The click lambdas run later, outside the try
     * in onBindViewHolder, so reading an unset lateinit there throws instead of being handled.
     */
    lateinit var onClickItem : OnClickItem

    /**
     * Any exception during binding, such as a bad position or a failed cast, goes to
     * MISACommon.handleException and leaves that row only partly bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try{
            val entity = listKanBanFilter[position]
            when (getItemViewType(position)) {
                0 -> {
                    (holder as ProjectKanBanFilterViewHolder).binData(entity,position)
                    holder.itemView.setOnClickListener {
                        onClickItem.onClickItem(entity,position)
                    }
                }
                1 -> {
                    (holder as ProjectKanBanTagViewHolder).binData(entity,position)
                    holder.itemView.setOnClickListener {
                        onClickItem.onClickItem(entity,position)
                    }
                    // Đặt tiêu đề
                    holder.tvTitle.text = entity.title
                    // Đặt hướng FlexboxLayout ngang
                    holder.flexboxLayout.setFlexDirection(FlexDirection.ROW)

                    // Xóa các view tag hiện có trong FlexboxLayout
                    holder.flexboxLayout.removeAllViews()

                    // Thêm các view tag mới vào FlexboxLayout
                    for (item: TaskTagEntity in entity.listTag) {
                        // All chips are rebuilt on every bind, because the FlexboxLayout was
                        // emptied just above.
                        var colors: IntArray? = null
                        val inflater = LayoutInflater.from(context)
                        // The chip is inflated with a null parent, so the root's layout attributes
                        // are ignored and addView gives it the FlexboxLayout's default params.
                        val viewTag = inflater.inflate(R.layout.item_tag_filter, null)
                        val tvTag = viewTag.findViewById<TextView>(R.id.tvTag)
                        val cardTag = viewTag.findViewById<CardView>(R.id.cardTag)
                        val ivCancelFilter = viewTag.findViewById<AppCompatImageView>(R.id.ivCancelFilter)
                        // Every chip in this list shows its cancel icon.
                        ivCancelFilter.visibility = View.VISIBLE
                        tvTag.text = item.tagName.orEmpty()

                        val resources: Resources? = context.resources
                        if (resources != null) {
                            colors = resources.getIntArray(R.array.colorPickerColors)
                        }

                        // A palette colour is drawn for every tag on every bind, even when the tag
                        // has its own colour. With n palette entries, nextInt(n) picks an index
                        // from 0 to n-1. Because of this, a tag without a usable colour can change
                        // colour each time the list rebinds.
                        val randomColor = colors!![Random().nextInt(colors.size)]
                        tvTag.setTextColor(Color.WHITE)

                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // read, such as text without a leading # that is not a known colour name.
                        // In that case the catch below falls back to the random colour.
                        try {
                            val color = if (item.tagColor != null) {
                                Color.parseColor(item.tagColor)
                            } else {
                                randomColor
                            }
                            cardTag.setCardBackgroundColor(color)
                        } catch (e: IllegalArgumentException) {
                            cardTag.setCardBackgroundColor(randomColor)
                        }
                        // This removes the first element of entity.listTag equal to item, then
                        // calls notifyDataSetChanged so every row rebinds and this row's chips are
                        // rebuilt without that tag. The row's own onClickItem is not called.
                        ivCancelFilter.setOnClickListener {
                            entity.listTag.remove(item)
                            notifyDataSetChanged()
                        }
                        holder.flexboxLayout.addView(viewTag)
                    }
                }
                else -> {
                    (holder as ProjectKanBanFilterViewHolder).binData(entity,position)
                    holder.itemView.setOnClickListener {
                        onClickItem.onClickItem(entity,position)
                    }
                }
            }
        }
            catch (ex: Exception){
                MISACommon.handleException(ex)
            }
    }

    /**
     * Type 0 and every type other than 1 share the text-with-description layout. Only the else
     * branch passes onClickItemCustomField, so type-6 rows can forward custom-field taps but
     * type-0 rows cannot.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_bottom_sheet_text_with_desc, parent, false)
                ProjectKanBanFilterViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tag_kanban,parent,false)
                ProjectKanBanTagViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_bottom_sheet_text_with_desc, parent, false)
                ProjectKanBanFilterViewHolder(view , onClickItemCustomField)
            }
        }
    }

    override fun getItemCount(): Int {
        return listKanBanFilter.size
    }


    /**
     * The entity's type is used as the view type directly. Any value other than 0 or 1 is bound by
     * ProjectKanBanFilterViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return listKanBanFilter[position].type
    }

    /**
     * Shows a title and a detail line. For type 6 with custom fields, it hides the plain row and
     * shows a nested list of those fields instead.
     */
    class ProjectKanBanFilterViewHolder(
        itemView: View,
        var onClickItemCustomField: OnClickCustomFieldItem? = null
    ) :
        BaseViewHolder<KanBanFilterEntity>(itemView) {
        lateinit var tvTitle: TextView
        lateinit var tvDetail: TextView
        lateinit var rlItem: RelativeLayout
        lateinit var ivRight : ImageView
        lateinit var rcvCustomField : RecyclerView
        lateinit var rlCustomFieldDetail : RelativeLayout
        /**
         * findViewById returns a platform type, so a missing id throws when assigned to the
         * non-null field. The catch then leaves the fields after it unset, and binData fails later
         * when it reaches one.
         */
        override fun findViewByID(itemView: View) {
            try{
                tvTitle = itemView.findViewById(R.id.tvTitle)
                tvDetail = itemView.findViewById(R.id.tvDetail)
                rlItem = itemView.findViewById(R.id.rlItem)
                ivRight = itemView.findViewById(R.id.ivRight)
                rcvCustomField = itemView.findViewById(R.id.rcvCustomField)
                rlCustomFieldDetail = itemView.findViewById(R.id.rlCustomFieldDetail)
            }catch (ex: Exception){
                MISACommon.handleException(ex)
            }

        }

        /**
         * Holders are recycled across types, so the custom-field panel is hidden first. Every
         * branch except 3 to 5 then sets rlItem itself.
         */
        override fun binData(entity: KanBanFilterEntity, position: Int) {
            try{
                tvTitle.text = entity.title
                rlCustomFieldDetail.visibility = View.GONE
                when (entity.type) {
                    3, 4, 5 -> {
                        // When body is the OPTION name, the first non-null of dueDate, createDate
                        // and startDate is shown as "start - end". Each end is converted from an
                        // ISO timestamp with milliseconds and a zone offset into dd/MM/yyyy.
                        if (entity.body == EDueDate.OPTION.name) {
                            if (entity.dueDate != null) {
                                tvDetail.text = StringBuilder()
                                    .append(
                                        DateTimeUtil.convertDateToString(
                                            DateTimeUtil.convertStringToDate(
                                                entity.dueDate?.startDate ?: "",
                                                format = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            ), "dd/MM/yyyy"
                                        )
                                    )
                                    .append(" - ")
                                    .append(
                                        DateTimeUtil.convertDateToString(
                                            DateTimeUtil.convertStringToDate(
                                                entity.dueDate?.endDate ?: "",
                                                format = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            ), "dd/MM/yyyy"
                                        )
                                    ).toString()
                            } else if (entity.createDate != null) {
                                tvDetail.text = StringBuilder()
                                    .append(
                                        DateTimeUtil.convertDateToString(
                                            DateTimeUtil.convertStringToDate(
                                                entity.createDate?.startDate ?: "",
                                                format = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            ), "dd/MM/yyyy"
                                        )
                                    )
                                    .append(" - ")
                                    .append(
                                        DateTimeUtil.convertDateToString(
                                            DateTimeUtil.convertStringToDate(
                                                entity.createDate?.endDate ?: "",
                                                format = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            ), "dd/MM/yyyy"
                                        )
                                    ).toString()
                            } else if (entity.startDate != null) {
                                tvDetail.text = StringBuilder()
                                    .append(
                                        DateTimeUtil.convertDateToString(
                                            DateTimeUtil.convertStringToDate(
                                                entity.startDate?.startDate ?: "",
                                                format = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            ), "dd/MM/yyyy"
                                        )
                                    )
                                    .append(" - ")
                                    .append(
                                        DateTimeUtil.convertDateToString(
                                            DateTimeUtil.convertStringToDate(
                                                entity.startDate?.endDate ?: "",
                                                format = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            ), "dd/MM/yyyy"
                                        )
                                    ).toString()
                            } else{
                                // With no range object, the body goes through EDueDate.getDate. If
                                // body is not an EDueDate name, valueOf throws
                                // IllegalArgumentException; the catch below then skips the final
                                // visibility update and tvDetail keeps its earlier text.
                                tvDetail.text = EDueDate.valueOf(entity.body).getDate(context)
                            }
                        } else {
                            tvDetail.text = EDueDate.valueOf(entity.body).getDate(context)
                        }
                    }

                    6 -> {
                        // The elvis operator binds tighter than >, so this reads as (size ?: 0) >
                        // 0, and a null list counts as empty.
                        if (entity.customFieldList?.size ?: 0 > 0) {
                            rlCustomFieldDetail.visibility = View.VISIBLE
                            rlItem.visibility = View.GONE
                            // A new layout manager and nested adapter are made on every bind, and
                            // the nested adapter gets the same list reference and click callback.
                            rcvCustomField.layoutManager = LinearLayoutManager(context)
                            val adapter = CustomFieldFilterAdapter(
                                context,
                                entity.customFieldList,
                                onClickItemCustomField
                            )
                            rcvCustomField.adapter = adapter
                        } else {
                            // When there are no custom fields, the plain row shows the body mapped
                            // through ETaskStatus. The GONE set here is overridden by the
                            // visibility check at the end whenever that text is not empty.
                            rlItem.visibility = View.VISIBLE
                            tvDetail.visibility = View.GONE
                            tvDetail.text =
                                ETaskStatus.valueOf(entity.body).getStringStatus(context)
                        }
                    }

                    // Type 7 maps body through EStatus, while type 8 below maps it through
                    // ETaskStatus. Both throw if body is not a name in their enum.
                    7 -> {
                        rlItem.visibility = View.VISIBLE
                        tvDetail.text = EStatus.valueOf(entity.body).getStringStatus(context)
                    }

                    8 -> {
                        rlItem.visibility = View.VISIBLE
                        tvDetail.text = ETaskStatus.valueOf(entity.body).getStringStatus(context)
                    }

                    else -> {
                        // Any other type shows body as it is.
                        rlItem.visibility = View.VISIBLE
                        tvDetail.text = entity.body
                    }
                }
                // This runs only after a branch finishes without throwing, and it hides the detail
                // line when its text is empty.
                tvDetail.visibility = if (tvDetail.text.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }catch (ex: Exception){
                MISACommon.handleException(ex)
            }
        }
    }

    /**
     * The holder hands this to CustomFieldFilterAdapter, which calls it for custom-field rows.
     */
    interface OnClickCustomFieldItem {
        fun onClickCustomFieldItem(entity: CustomFieldFilter?, position: Int)
    }

    /**
     * Called with the entity and the position it had when bound, for a tap on a row of any type.
     */
    interface OnClickItem {
        fun onClickItem(entity: KanBanFilterEntity, position: Int)
    }

    /**
     * Holder for type-1 rows. onBindViewHolder writes tvTitle and flexboxLayout directly, and this
     * adapter looks up rlItem but never writes to it.
     */
    class ProjectKanBanTagViewHolder(itemView: View) :
        BaseViewHolder<KanBanFilterEntity>(itemView) {

        lateinit var tvTitle : TextView
        lateinit var flexboxLayout: FlexboxLayout
        lateinit var rlItem: RelativeLayout
        override fun findViewByID(itemView: View) {
            try {
                rlItem = itemView.findViewById(R.id.rlItem)
                tvTitle = itemView.findViewById(R.id.tvTitle)
                flexboxLayout = itemView.findViewById(R.id.flexboxTag)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Left empty because the adapter's type-1 branch sets the title and builds the chips right
         * after calling this.
         */
        override fun binData(entity: KanBanFilterEntity, position: Int) {
        }
    }
}
