/*
 * Drives a RecyclerView of bottom-sheet choices, where each BottomSheetModel's viewType code picks
 * one of seven row layouts and holder classes. getItemViewType reads that code and
 * onCreateViewHolder inflates the matching layout into the matching holder. onBindViewHolder casts
 * the holder back by the same code and hands it to onBindContentViewHolder, which fills the row
 * and wires its click to itemSelectConsumer. Selection is held in each model's isSelected flag,
 * which setSelectedItemByIndex and setSelectedItemByValueCode change and the holders read to set
 * title colours and check marks. Unknown codes fall back to the plain-text row, and exceptions go
 * to MISACommon.handleException instead of propagating.
 */
package vn.com.cyretro.tms.customview.bottomsheet

import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.CommonEnums.TaskDetailEnum
import vn.com.cyretro.tms.common.CommonEnums.TaskRemind
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.line.CustomViewLine
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * itemSelectConsumer receives the bound model and its position on every row click; when it is
 * null, rows still get a click listener but a click does nothing.
 */
class BaseBottomSheetAdapter(
    context: Context,
    val itemSelectConsumer: ((item: BottomSheetModel, position: Int) -> Unit)? = null
) :
    ExtRecyclerViewAdapter<BottomSheetModel, ExtRecyclerViewHolder>(context) {
    /**
     * A missing item, or one that is not a BottomSheetModel, maps to the TEXT code, so that row is
     * built and bound as a plain-text row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as? BottomSheetModel
        return item?.viewType ?: EBottomSheetType.TEXT.code
    }

    /**
     * This adapter builds every view type in onCreateViewHolder; this hook only wraps a given view
     * as a plain-text holder.
     */
    override fun onCreateContentViewHolder(view: View, viewType: Int): ExtRecyclerViewHolder {
        return OnlyTextVH(view)
    }

    override fun getLayoutContentId(): Int {
        return 0
    }

    /**
     * Single-choice selection: after the loop exactly the item at position is flagged, and every
     * other item is cleared.
     */
    fun setSelectedItemByIndex(position: Int) {
        try {
            // Selecting the row that is already selected returns here, so it skips the loop and
            // the full redraw.
            if (getItem(position)?.isSelected == true) return

            // Example: three items with position 2 become false, false, true. If getItem returns
            // without throwing for a position matching no index, every item ends up cleared. When
            // items is null the loop is skipped, but notifyDataSetChanged still runs.
            items?.forEachIndexed { indexData, bottomSheetModel ->
                bottomSheetModel?.isSelected = indexData == position
            }
            // A full refresh is used because the previously selected row can be anywhere in the
            // list and must redraw with its blue title and check removed.
            notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Flags the first item whose value equals item.value and redraws only that row. Other items
     * keep their flags, so this does not clear an earlier selection. A null item, or a null model
     * in the list, compares as a null value and matches the first null value.
     */
    fun setSelectedItemByValueCode(item: BottomSheetModel?) {
        try {
            items?.forEachIndexed { index, bottomSheetModel ->
                if (bottomSheetModel?.value == item?.value) {
                    bottomSheetModel?.isSelected = true
                    notifyItemChanged(index)
                    // forEachIndexed is inline, so this return leaves setSelectedItemByValueCode
                    // itself and stops at the first match.
                    return
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onBindContentViewHolder(
        holder: ExtRecyclerViewHolder,
        data: BottomSheetModel?,
        position: Int
    ) {
        // A null model binds nothing and sets no listener, so the row keeps whatever the view
        // already showed.
        if (data == null) return
        try {
            // Each branch uses a safe cast, so a holder of another class skips bindData but still
            // gets the click listener. The listener passes the model and position captured at bind
            // time.
            when {
                getItemViewType(position) == EBottomSheetType.TEXT.code -> {
                    (holder as? OnlyTextVH)?.bindData(data)
                    holder.itemView.setOnClickListener {
                        itemSelectConsumer?.invoke(data, position)
                    }
                }
                getItemViewType(position) == EBottomSheetType.TEXT_WITH_ICON.code -> {
                    (holder as? TextWithIconVH)?.bindData(data)
                    holder.itemView.setOnClickListener {
                        itemSelectConsumer?.invoke(data, position)
                    }
                }
                getItemViewType(position) == EBottomSheetType.TEXT_ICON_CHECK.code -> {
                    (holder as? TextIconCheckVH)?.bindData(data)
                    holder.itemView.setOnClickListener {
                        itemSelectConsumer?.invoke(data, position)
                    }
                }
                getItemViewType(position) == EBottomSheetType.ICON_TEXT_TEXT.code -> {
                    (holder as? IconTextTextVH)?.bindData(data)
                    holder.itemView.setOnClickListener {
                        itemSelectConsumer?.invoke(data, position)
                    }
                }
                getItemViewType(position) == EBottomSheetType.TEXT_WITH_CHECK.code -> {
                    (holder as? TextWithCheckVH)?.bindData(data)
                    holder.itemView.setOnClickListener {
                        itemSelectConsumer?.invoke(data, position)
                    }
                }
                getItemViewType(position) == EBottomSheetType.TEXT_WITH_DESC.code -> {
                    (holder as? TextWithDescVH)?.bindData(data)
                    holder.itemView.setOnClickListener {
                        itemSelectConsumer?.invoke(data, position)
                    }
                }
                getItemViewType(position) == EBottomSheetType.TWO_TEXT_AVATAR.code -> {
                    (holder as? TwoTextWithDescVH)?.bindData(data)
                    holder.itemView.setOnClickListener {
                        itemSelectConsumer?.invoke(data, position)
                    }
                }
                else -> {
                    (holder as? OnlyTextVH)?.bindData(data)
                    holder.itemView.setOnClickListener {
                        itemSelectConsumer?.invoke(data, position)
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Replaces the base binding path. The hard casts match because onCreateViewHolder chose the
     * holder class from the same viewType code. If a cast did fail, the ClassCastException would
     * be caught below and the row would be left unbound.
     */
    override fun onBindViewHolder(holder: ExtRecyclerViewHolder, position: Int) {
        try {
            val item = getItem(position)
            when {
                getItemViewType(position) == EBottomSheetType.TEXT.code -> {
                    onBindContentViewHolder(holder as OnlyTextVH, item, position)
                }
                getItemViewType(position) == EBottomSheetType.TEXT_WITH_ICON.code -> {
                    onBindContentViewHolder(holder as TextWithIconVH, item, position)
                }
                getItemViewType(position) == EBottomSheetType.TEXT_ICON_CHECK.code -> {
                    onBindContentViewHolder(
                        holder as TextIconCheckVH,
                        item,
                        position
                    )
                }
                getItemViewType(position) == EBottomSheetType.ICON_TEXT_TEXT.code -> {
                    onBindContentViewHolder(
                        holder as IconTextTextVH,
                        item,
                        position
                    )
                }
                getItemViewType(position) == EBottomSheetType.TEXT_WITH_CHECK.code -> {
                    onBindContentViewHolder(
                        holder as TextWithCheckVH,
                        item,
                        position
                    )
                }
                getItemViewType(position) == EBottomSheetType.TEXT_WITH_DESC.code -> {
                    onBindContentViewHolder(
                        holder as TextWithDescVH,
                        item,
                        position
                    )
                }
                getItemViewType(position) == EBottomSheetType.TWO_TEXT_AVATAR.code -> {
                    onBindContentViewHolder(
                        holder as TwoTextWithDescVH,
                        item,
                        position
                    )
                }
                else -> {
                    onBindContentViewHolder(holder as OnlyTextVH, item, position)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Each layout is inflated with attachToRoot false, because RecyclerView attaches item views
     * itself. Codes with no branch get the plain-text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtRecyclerViewHolder {
        try {
            return when {
                viewType == EBottomSheetType.TEXT.code -> {
                    val itemView =
                        layoutInflater.inflate(R.layout.item_bottom_sheet_text, parent, false)
                    OnlyTextVH(itemView)
                }
                viewType == EBottomSheetType.TEXT_WITH_ICON.code -> {
                    val itemView = layoutInflater
                        .inflate(R.layout.item_bottom_sheet_text_with_icon, parent, false)
                    TextWithIconVH(itemView)
                }
                viewType == EBottomSheetType.TEXT_ICON_CHECK.code -> {
                    val itemView = layoutInflater
                        .inflate(R.layout.item_bottom_sheet_text_icon_check, parent, false)
                    TextIconCheckVH(itemView)
                }
                viewType == EBottomSheetType.ICON_TEXT_TEXT.code -> {
                    val itemView = layoutInflater
                        .inflate(R.layout.item_bottom_sheet_text_icon_text, parent, false)
                    IconTextTextVH(itemView)
                }
                viewType == EBottomSheetType.TEXT_WITH_CHECK.code -> {
                    val itemView = layoutInflater
                        .inflate(R.layout.item_bottom_sheet_text_with_check, parent, false)
                    TextWithCheckVH(itemView)
                }
                viewType == EBottomSheetType.TEXT_WITH_DESC.code -> {
                    val itemView =
                        layoutInflater.inflate(R.layout.item_bottom_sheet_text_with_desc, parent, false)
                    TextWithDescVH(itemView)
                }
                viewType == EBottomSheetType.TWO_TEXT_AVATAR.code -> {
                    val itemView =
                        layoutInflater.inflate(R.layout.item_bottom_sheet_2_text_with_avatar, parent, false)
                    TwoTextWithDescVH(itemView)
                }
                else -> {
                    val itemView =
                        layoutInflater.inflate(R.layout.item_bottom_sheet_text, parent, false)
                    OnlyTextVH(itemView)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        // Reached only when inflating or constructing inside the try threw. It returns a fresh
        // plain-text holder so RecyclerView always receives one.
        return OnlyTextVH(layoutInflater.inflate(R.layout.item_bottom_sheet_text, parent, false))
    }

    class OnlyTextVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        /**
         * A null title shows as empty text. The colour is set on every bind so a recycled row does
         * not keep the previous item's selected colour.
         */
        fun bindData(item: BottomSheetModel) {
            with(itemView) {
                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = item.title ?: ""
                tvTitle.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (item.isSelected) R.color.textBlue else R.color.textBlack
                    )
                )
            }
        }
    }

    /**
     * Row holder with a title and a check mark, both driven by isSelected.
     */
    class TextWithCheckVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    val tvTitle = findViewById<TextView>(R.id.tvTitle)
                    val ivCheck = findViewById<AppCompatImageView>(R.id.ivCheck)
                    tvTitle.text = item.title ?: ""
                    tvTitle.setTextColor(
                        ContextCompat.getColor(
                            context,
                            if (item.isSelected) R.color.textBlue else R.color.textBlack
                        )
                    )
                    // INVISIBLE, unlike GONE, keeps the check's space in the layout whether the
                    // row is selected or not.
                    ivCheck.visibility =
                        if (item.isSelected) View.VISIBLE else View.INVISIBLE
                    // Only PROJECT_STATE rows touch the divider line, hiding it. Other types leave
                    // its visibility as it already is.
                    if (item.typeCustom == ETypeCustom.PROJECT_STATE) {
                        findViewById<CustomViewLine>(R.id.vLine).visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Row holder with an icon, a title and an optional "new" label.
     */
    class TextWithIconVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    val tvTitle = findViewById<TextView>(R.id.tvTitle)
                    val ivIcon = findViewById<AppCompatImageView>(R.id.ivIcon)
                    val tvNew = findViewById<TextView>(R.id.tvNew)
                    tvTitle.text = item.title ?: ""
                    tvTitle.setTextColor(
                        ContextCompat.getColor(
                            context,
                            if (item.isSelected) R.color.textBlue else R.color.textBlack
                        )
                    )
                    // A model without an icon shows ic_unlock.
                    ivIcon.setImageResource(item.icon ?: R.drawable.ic_unlock)
                    // The "new" label takes no space at all unless isNew is set.
                    if (item.isNew) {
                        tvNew.visibility = View.VISIBLE
                    } else {
                        tvNew.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    }

    /**
     * Row holder with an icon, a title and a check mark. It varies the icon padding, badge, colour
     * and drawable by key and typeCustom.
     */
    class TextIconCheckVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    val tvTitleTextIconCheck = findViewById<TextView>(R.id.tvTitleTextIconCheck)
                    val ivCheck = findViewById<AppCompatImageView>(R.id.ivCheck)
                    val ivIcon = findViewById<AppCompatImageView>(R.id.ivIcon)
                    val cardNew = findViewById<CardView>(R.id.cardNew)
                    tvTitleTextIconCheck.text = item.title ?: ""
                    // These titles are compared with the current locale's strings. Rows titled
                    // like restore or project_info_stored never show the check, even when
                    // selected.
                    if (item.title == (context.getString(R.string.restore))
                        || item.title == context.getString(R.string.project_info_stored)
                    ) {
                        ivCheck.visibility = View.INVISIBLE
                    } else {
                        ivCheck.visibility =
                            if (item.isSelected) View.VISIBLE else View.INVISIBLE
                    }

                    // The share-link row gets 7sdp of icon padding and may show the badge. Every
                    // other row gets 4sdp and always has the badge gone.
                    if (item.key == TaskDetailEnum.SHARE_LINK.key) {
                        // The "new" badge is shown only on builds whose version name contains R56
                        val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                        val version = pInfo.versionName
                        if (version.contains("R56")) {
                            cardNew.visible()
                        } else {
                            cardNew.gone()
                        }
                        // The same offset is applied on all four sides.
                        ivIcon.setPadding(
                            context.resources.getDimensionPixelOffset(R.dimen._7sdp),
                            context.resources.getDimensionPixelOffset(R.dimen._7sdp),
                            context.resources.getDimensionPixelOffset(R.dimen._7sdp),
                            context.resources.getDimensionPixelOffset(R.dimen._7sdp)
                        )
                    } else {
                        cardNew.gone()
                        ivIcon.setPadding(
                            context.resources.getDimensionPixelOffset(R.dimen._4sdp),
                            context.resources.getDimensionPixelOffset(R.dimen._4sdp),
                            context.resources.getDimensionPixelOffset(R.dimen._4sdp),
                            context.resources.getDimensionPixelOffset(R.dimen._4sdp)
                        )
                    }

                    ivIcon.setImageResource(item.icon ?: R.drawable.ic_unlock)
                    // item.color is used as a colour resource id. Zero or below means no override,
                    // so the title falls back to blue for selected rows and black for the rest.
                    if (item.color > 0) {
                        tvTitleTextIconCheck.setTextColor(
                            ContextCompat.getColor(
                                context,
                                item.color
                            )
                        )
                    } else {
                        tvTitleTextIconCheck.setTextColor(
                            ContextCompat.getColor(
                                context,
                                if (item.isSelected) R.color.textBlue else R.color.textBlack
                            )
                        )
                    }
                    // Kanban rows swap the drawable by selection. A missing iconSelect or icon
                    // makes !! throw a NullPointerException, which the catch hands to
                    // handleException, leaving the icon set above in place.
                    if (item.typeCustom == ETypeCustom.PROJECT_KANBAN) {
                        ivIcon.setImageResource(
                            if (item.isSelected) {
                                item.iconSelect!!
                            } else {
                                item.icon!!
                            }
                        )
                    } else {
                        ivIcon.setImageResource(item.icon ?: R.drawable.ic_unlock)
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Row holder with an icon, a title, two reminder lines and an optional right-side detail.
     */
    class IconTextTextVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    val tvTitle = findViewById<TextView>(R.id.tvTitle)
                    val tvDesc = findViewById<TextView>(R.id.tvDesc)
                    val tvAsc = findViewById<TextView>(R.id.tvAsc)
                    val ivIcon = findViewById<AppCompatImageView>(R.id.ivIcon)
                    val tvRightContent = findViewById<TextView>(R.id.tvRightContent)
                    tvTitle.text = item.title ?: ""
                    // Both helpers return null when the model has no remindTask or building the
                    // text fails, and a null text shows as empty.
                    tvDesc.text = buildTextRemind(item)
                    tvAsc.text = buildTextRemindTimeBeforeDeadline(item)
                    ivIcon.setImageResource(item.icon ?: R.drawable.ic_unlock)
                    // A positive colour id tints both the title and the vector icon. Otherwise
                    // selected rows are blue, and unselected rows have a black title and a gray
                    // icon.
                    if (item.color > 0) {
                        tvTitle.setTextColor(
                            ContextCompat.getColor(
                                context,
                                item.color
                            )
                        )
                        MISACommon.setTintColorVector(context, ivIcon, item.color)
                    } else {
                        tvTitle.setTextColor(
                            ContextCompat.getColor(
                                context,
                                if (item.isSelected) R.color.textBlue else R.color.textBlack
                            )
                        )
                        val color =
                            if (item.isSelected) R.color.textBlue else R.color.icon_gray
                        MISACommon.setTintColorVector(context, ivIcon, color)
                    }

                    // Hidden when there is no reminder or the reminder is 0
                    tvDesc.visibility =
                        if (item.remindTask?.reminderStartTime != null && item.remindTask?.reminderStartTime != 0)
                            View.VISIBLE
                        else View.GONE

                    tvAsc.visibility =
                        if (item.remindTask?.reminderDeadline != null && item.remindTask?.reminderDeadline != 0)
                            View.VISIBLE
                        else View.GONE

                    // The right-side detail shows only on the selected REMIND_TASK row. Every
                    // other row clears the text first so a recycled view cannot show stale detail.
                    if (item.key == TaskDetailEnum.REMIND_TASK.key && item.isSelected) {
                        tvRightContent.visible()
                        tvRightContent.text = item.detail
                    } else {
                        tvRightContent.text = ""
                        tvRightContent.gone()
                    }
                }

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        /**
         * Builds the start-reminder line as a label followed by before_the_end. Returns null when
         * there is no remindTask or when anything throws, because remind is assigned only after
         * the text is complete.
         */
        private fun buildTextRemind(item: BottomSheetModel): String? {
            var remind: String? = null
            try {
                if (item.remindTask != null) {
                    val reminderRemind =
                        item.remindTask?.reminderStartTime?.let { TaskRemind.enumOf(it.toInt()) }
                    val s = StringBuilder()
                    // A preset value is shown by its string resource, for example the preset's
                    // label followed by before_the_end.
                    if (reminderRemind != null) {
                        s.append(context.getString(reminderRemind.value))
                        s.append(" ").append(context.getString(R.string.before_the_end))
                    } else {
                        // With no preset, the line shows an absolute time: the task's start moved
                        // back by the stored minutes, formatted as day/month/year hours:minutes.
                        // Example: a start at 09:00 with an unmatched value of 30 shows 08:30 on
                        // that day. A null count subtracts 0 and shows the start time itself.
                        s.append(
                            DateTimeUtil.convertDateToString(
                                DateTimeUtil.getDateFromString(
                                    item.taskDetailEntity?.startDate
                                ).minusMinutes(item.remindTask?.reminderStartTime?.toInt() ?: 0)
                                    .toDate(), "dd/MM/yyyy HH:mm"
                            )
                        )
                        s.append(" ").append(context.getString(R.string.before_the_end))
                    }
                    remind = s.toString()
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            return remind
        }

        /**
         * Same construction as buildTextRemind, but based on reminderDeadline and the task's
         * endDate. A preset match is suffixed with before_it_expires.
         */
        private fun buildTextRemindTimeBeforeDeadline(item: BottomSheetModel): String? {
            var remind: String? = null
            try {
                if (item.remindTask != null) {
                    val reminderRemind =
                        item.remindTask?.reminderDeadline?.let { TaskRemind.enumOf(it.toInt()) }
                    val s = StringBuilder()
                    if (reminderRemind != null) {
                        s.append(context.getString(reminderRemind.value))
                        s.append(" ").append(context.getString(R.string.before_it_expires))
                    } else {
                        // Example: an end at 17:00 with an unmatched value of 60 shows 16:00 on
                        // the end day, followed by before_the_end.
                        s.append(
                            DateTimeUtil.convertDateToString(
                                DateTimeUtil.getDateFromString(item.taskDetailEntity?.endDate)
                                    .minusMinutes(item.remindTask?.reminderDeadline?.toInt() ?: 0)
                                    .toDate(), "dd/MM/yyyy HH:mm"
                            )
                        )
                        s.append(" ").append(context.getString(R.string.before_the_end))
                    }
                    remind = s.toString()
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            // Null when the model has no remindTask or the text could not be built.
            return remind
        }
    }

    /**
     * Row holder with a title, a detail line and a trailing icon whose role depends on typeCustom.
     */
    class TextWithDescVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    val tvTitle = findViewById<TextView>(R.id.tvTitle)
                    val ivCheck = findViewById<AppCompatImageView>(R.id.ivCheck)
                    tvTitle.text = item.title ?: ""
                    // A null detail shows as empty text.
                    findViewById<TextView>(R.id.tvDetail).text = item.detail ?: ""
                    // Member-role rows act as a single-choice list: a check shown only when
                    // selected, a blue or black title, and no divider line.
                    if (item.typeCustom == ETypeCustom.MEMBER_ROLE) {
                        ivCheck.setImageResource(R.drawable.ic_check_b_16)
                        ivCheck.visibility =
                            if (item.isSelected) View.VISIBLE else View.INVISIBLE
                        tvTitle.setTextColor(
                            ContextCompat.getColor(
                                context,
                                if (item.isSelected) R.color.textBlue else R.color.textBlack
                            )
                        )
                        findViewById<CustomViewLine>(R.id.vLine).visibility = View.GONE
                    } else {
                        // Other rows get a different drawable turned 180 degrees, and its
                        // visibility is left as the layout or a previous bind set it. The title
                        // colour is not set on this path.
                        ivCheck.setImageResource(R.drawable.ic_artboard_1_copy_8)
                        ivCheck.rotation = 180f
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Created for TWO_TEXT_AVATAR rows. Its bindData sets no views, so these rows show the
     * inflated layout as is, and clicks still reach itemSelectConsumer through
     * onBindContentViewHolder.
     */
    class TwoTextWithDescVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
        }
    }

}
