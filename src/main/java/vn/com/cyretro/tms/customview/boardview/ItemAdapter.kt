/*
 * Binds task cards for a drag-and-drop column. The list passed in becomes the drag adapter's data
 * in init, and the adapter reads it back through mItemList. onBindViewHolder takes the task from
 * each pair and hands it to ViewHolder.bind, which fills the card one section at a time. The
 * status header and the due-date colour both come from dueState. Each section looks up its views
 * by id and returns early when the inflated layout lacks them, so a layoutId may leave sections
 * out. Exceptions thrown while binding or in dueState go to MISACommon.handleException and do not
 * propagate.
 */
package vn.com.cyretro.tms.customview.boardview

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.reflect.TypeToken
import com.woxthebox.draglistview.DragItemAdapter
import java.util.Calendar
import java.util.Random
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.RoundedImageView
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.DisplaySettingKanban
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.TagKanBan
import vn.com.cyretro.tms.entity.tasks.DataObject
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban.GlideImageListener

/**
 * The task cards of one kanban column. Each card shows the task's due state, cover image, tags,
 * parent tasks, name, custom fields, approval, assignee, due date and counts of comments,
 * checklist items and sub-tasks. A tap on the card or on a parent opens it through onItemClick;
 * a tap on the assignee (0) or the due date (1) goes to actionConsumer with the column position.
 * Cards are dragged by grabHandleId (on long press when dragOnLongPress).
 */
class ItemAdapter(
    private val context: Context?,
    private val fragmentManager: FragmentManager?,
    list: ArrayList<Pair<Long, TaskDetailEntity>>,
    private val layoutId: Int,
    private val grabHandleId: Int,
    private val dragOnLongPress: Boolean,
    private val actionConsumer: ((FragmentManager?, Int, TaskDetailEntity?, Int) -> Unit)?,
    private val onItemClick: OnItemClick?,
    private val columnPosition: Int,
    val listKanBan: List<KanbansItem>,
    val isAddColumn: Boolean,
    val displaySettingKanbanList: ArrayList<DisplaySettingKanban>
) : DragItemAdapter<Pair<Long, TaskDetailEntity>, ItemAdapter.ViewHolder>() {

    /**
     * The context passed to both callbacks is the card's context. onItemClick also fires for taps
     * on custom-field rows, not only on the card itself.
     */
    interface OnItemClick {
        fun onItemClick(context: Context, tasksItem: TaskDetailEntity?)

        fun onClickTaskParentData(context: Context, taskParentObject: DataObject?)
    }

    /**
     * These codes are the second argument of actionConsumer. The call also passes the fragment
     * manager, the tapped task and columnPosition.
     */
    companion object {
        /** Assignee tapped. */
        const val ACTION_ASSIGNEE = 0

        /** Due date tapped. */
        const val ACTION_DUE_DATE = 1
    }

    init {
        // Rows are read back through mItemList, so the list has to reach the base class here,
        // before any bind or id lookup.
        itemList = list
    }

    override fun getUniqueItemId(position: Int): Long {
        // The pair's Long is the id that rows are tracked by while dragging. When that Long is
        // null, the row's position is used instead: a null id at row 3 gives 3.
        return mItemList[position].first ?: position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row uses the same layoutId, and viewType is ignored. All per-section views are
        // therefore optional lookups in bind.
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Lets the drag base class prepare the holder for this position before the card content is
        // filled.
        super.onBindViewHolder(holder, position)
        try {
            // A pair with no task skips bind entirely. A recycled holder then keeps showing the
            // card it last bound.
            val entity = mItemList[position].second ?: return
            holder.bind(entity)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * grabHandleId and dragOnLongPress go to the base holder, which decides whether a drag starts
     * from the handle at once or only after a long press.
     */
    inner class ViewHolder(itemView: View) : DragItemAdapter.ViewHolder(itemView, grabHandleId, dragOnLongPress) {

        /**
         * Replaced on every bind, so clicks on a recycled holder report the task it shows now. It
         * is null until the first bind.
         */
        private var entity: TaskDetailEntity? = null
        /**
         * Uses the adapter's context when one was given, and the view's own context otherwise.
         */
        private val cardContext: Context = context ?: itemView.context

        override fun onItemClicked(view: View) {
            // A tap before any bind passes a null task.
            onItemClick?.onItemClick(cardContext, entity)
        }

        /**
         * Each step resets what it shows, by clearing listeners, hiding sections or removing old
         * chips. This stops state from the previously bound task leaking into the recycled view.
         */
        fun bind(entity: TaskDetailEntity) {
            this.entity = entity
            val tvAssignName = itemView.findViewById<TextView>(R.id.tvAssignName)
            tvAssignName.text = entity.taskName ?: ""
            // The card keeps its task and context on these views for the drag preview.
            tvAssignName.tag = entity
            // The flag is cleared as well as set, because a recycled view may still carry the
            // strike-through from a done task.
            tvAssignName.paintFlags = if (entity.status == TaskStatusEnum.DONE.codeInt) {
                tvAssignName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                tvAssignName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            itemView.findViewById<FlexboxLayout>(R.id.flexboxTag)?.tag = cardContext
            bindStatus(entity)
            bindImage(entity)
            bindTags(entity)
            bindParents(entity)
            bindCustomFields(entity)
            bindApproval(entity)
            bindAssignee(entity)
            bindDueDate(entity)
            bindCounts(entity)
        }

        /** Done, overdue and due-today tasks get a coloured header; other tasks none. */
        private fun bindStatus(entity: TaskDetailEntity) {
            // Cards whose layout has no header skip this step. The icon and status text views are
            // assumed to exist whenever the header does.
            val layout = itemView.findViewById<RelativeLayout>(R.id.rlTitleKanban) ?: return
            val iconStatus = itemView.findViewById<AppCompatImageView>(R.id.ivTitleStatus)
            val textStatus = itemView.findViewById<TextView>(R.id.tvTitleStatus)
            when (dueState(entity)) {
                DueState.DONE -> {
                    iconStatus.setImageResource(R.drawable.ic_complete_kanban)
                    textStatus.text = cardContext.getString(R.string.complete)
                    textStatus.setTextColor(ContextCompat.getColor(cardContext, R.color.primaryTextGreen))
                    layout.setBackgroundResource(R.drawable.border_top_title_kanban)
                    layout.visibility = View.VISIBLE
                }
                DueState.OVERDUE -> {
                    iconStatus.setImageResource(R.drawable.ic_date_later)
                    textStatus.text = cardContext.getString(R.string.later)
                    textStatus.setTextColor(ContextCompat.getColor(cardContext, R.color.statusOutOfDate))
                    layout.setBackgroundResource(R.drawable.border_top_title_kanban_red)
                    layout.visibility = View.VISIBLE
                }
                DueState.DUE_TODAY -> {
                    iconStatus.setImageResource(R.drawable.ic_date_selected)
                    textStatus.text = cardContext.getString(R.string.due)
                    textStatus.setTextColor(ContextCompat.getColor(cardContext, R.color.statusDueDate))
                    layout.setBackgroundResource(R.drawable.border_top_title_kanban_orange)
                    layout.visibility = View.VISIBLE
                }
                DueState.OPEN -> layout.visibility = View.GONE
            }
        }

        private fun bindImage(entity: TaskDetailEntity) {
            val image = itemView.findViewById<RoundedImageView>(R.id.ivImage) ?: return
            // Clearing the Glide request stops an earlier, still-loading image from landing on a
            // card whose task has no image.
            if (entity.imageAttachmentID == null) {
                Glide.with(cardContext).clear(image)
                image.visibility = View.GONE
            } else {
                image.visibility = View.VISIBLE
                Glide.with(cardContext).load(MISACommon.getLinkImage(entity.imageAttachmentID))
                    .listener(GlideImageListener(image)).into(image)
            }
        }

        /** Tags from the task's JSON list, each on its own colour (a palette colour when it has none). */
        private fun bindTags(entity: TaskDetailEntity) {
            val flexbox = itemView.findViewById<FlexboxLayout>(R.id.flexboxTag) ?: return
            flexbox.flexDirection = FlexDirection.ROW
            // Old chips are removed first, since the box may hold the chips of another task bound
            // earlier.
            flexbox.removeAllViews()
            // A null tags string gives no list and hides the box. A parse error here is not caught
            // locally: it ends bind and goes to onBindViewHolder's handler, so the later sections
            // are not filled.
            val tags: List<TagKanBan>? = entity.tags?.let {
                MISACommon.convertJsonToList<TagKanBan>(it, object : TypeToken<ArrayList<TagKanBan>>() {}.type)
            }
            flexbox.visibility = if (tags.isNullOrEmpty()) View.GONE else View.VISIBLE
            val palette = cardContext.resources.getIntArray(R.array.colorPickerColors)
            tags?.forEach { tag ->
                val view = LayoutInflater.from(cardContext).inflate(R.layout.item_tag, flexbox, false)
                view.findViewById<TextView>(R.id.tvTag).apply {
                    text = tag.tagName
                    setTextColor(Color.WHITE)
                }
                // A new random palette colour is drawn for each colourless tag on every bind, so
                // such a tag can show a different colour after a rebind. An empty palette gives
                // gray.
                val fallback = if (palette.isEmpty()) Color.GRAY else palette[Random().nextInt(palette.size)]
                // A colour string that Color.parseColor cannot read, such as a misspelled name,
                // also gets the fallback.
                val color = try {
                    if (tag.tagColor != null) Color.parseColor(tag.tagColor) else fallback
                } catch (e: IllegalArgumentException) {
                    fallback
                }
                view.findViewById<CardView>(R.id.cardTag).setCardBackgroundColor(color)
                flexbox.addView(view)
            }
        }

        /** The chain of parent tasks above the name; a tap opens the nearest parent. */
        private fun bindParents(entity: TaskDetailEntity) {
            val tvParent = itemView.findViewById<TextView>(R.id.text) ?: return
            // A parent list that fails to parse is treated as no parents, so the rest of the card
            // still binds.
            val parents: List<DataObject>? = entity.ListParentDisplayInKanban?.let {
                try {
                    MISACommon.convertJsonToList<DataObject>(it, object : TypeToken<ArrayList<DataObject>>() {}.type)
                } catch (e: Exception) {
                    null
                }
            }
            if (parents.isNullOrEmpty()) {
                tvParent.visibility = View.GONE
                // The listener is removed as well, so a recycled card without parents cannot open
                // the previous task's parent.
                tvParent.setOnClickListener(null)
                return
            }
            // Sorted by Level, with null counted as 0, and sortedBy keeps equal levels in their
            // original order. For example, A at level 1 and B at level 2 show as "A > B", and a
            // tap opens B.
            val ordered = parents.sortedBy { it.Level ?: 0 }
            tvParent.text = ordered.joinToString(" > ") { it.name ?: "" }
            tvParent.visibility = View.VISIBLE
            tvParent.setOnClickListener {
                onItemClick?.onClickTaskParentData(cardContext, ordered.lastOrNull())
            }
        }

        private fun bindCustomFields(entity: TaskDetailEntity) {
            val rvCustomField = itemView.findViewById<RecyclerView>(R.id.rvCustomField) ?: return
            val fields = entity.customFieldDisplayList
            if (fields.isNullOrEmpty()) {
                rvCustomField.visibility = View.GONE
                return
            }
            rvCustomField.visibility = View.VISIBLE
            // The layout manager is created once per view and kept across rebinds. The adapter is
            // replaced on each bind with the new task's fields.
            if (rvCustomField.layoutManager == null) rvCustomField.layoutManager = LinearLayoutManager(cardContext)
            rvCustomField.adapter = KanbanCustomFieldAdapter(cardContext, fields) {
                // A tap on a custom-field row opens the whole task, the same as a tap on the card.
                onItemClick?.onItemClick(cardContext, entity)
            }
        }

        /** Approved or rejected steps so far out of the people asked, coloured by the outcome. */
        private fun bindApproval(entity: TaskDetailEntity) {
            val ivApproval = itemView.findViewById<AppCompatImageView>(R.id.ivApproval) ?: return
            val tvApproval = itemView.findViewById<TextView>(R.id.tvApproval)
            val approval = entity.approvalsDetailJson
            val total = approval?.sumPeople ?: 0
            // Both views are hidden when there is no approval data or nobody was asked.
            if (approval == null || total <= 0) {
                ivApproval.visibility = View.GONE
                tvApproval.visibility = View.GONE
                return
            }
            val isReject = approval.isReject == true
            val isDone = approval.isDone == true
            // Done without reject shows the accept icon, and done with reject shows the reject
            // icon. A step that is not done shows the neutral icon even when isReject is already
            // true.
            when {
                !isReject && isDone -> {
                    ivApproval.setImageResource(R.drawable.ic_approval_accept)
                    tvApproval.setTextColor(ContextCompat.getColor(cardContext, R.color.primaryTextGreen))
                }
                isReject && isDone -> {
                    ivApproval.setImageResource(R.drawable.ic_approval_reject)
                    tvApproval.setTextColor(ContextCompat.getColor(cardContext, R.color.textRed))
                }
                else -> {
                    ivApproval.setImageResource(R.drawable.ic_approval_normal)
                    tvApproval.setTextColor(ContextCompat.getColor(cardContext, R.color.textGray))
                }
            }
            // Shows, for example, "2/3" when two of three people have answered. A null count reads
            // as 0.
            tvApproval.text = "${approval.numApproveOrReject ?: 0}/$total"
            ivApproval.visibility = View.VISIBLE
            tvApproval.visibility = View.VISIBLE
        }

        private fun bindAssignee(entity: TaskDetailEntity) {
            val avatar = itemView.findViewById<AvatarView>(R.id.ivChoosePerson) ?: return
            val tvChoosePerson = itemView.findViewById<TextView>(R.id.tvChoosePerson)
            // The avatar's tag mirrors the assignee id, set to null here, so a recycled avatar
            // does not keep an earlier task's id.
            if (entity.assigneeID == null) {
                avatar.tag = null
                avatar.setImageResource(R.drawable.ic_select_assignto)
                tvChoosePerson.text = ""
            } else {
                avatar.tag = entity.assigneeID
                avatar.setTextAvatar(entity.assigneeName, ContextCompat.getColor(cardContext, R.color.orangeTag))
                    .setAvatarFromId(entity.assigneeID)
                tvChoosePerson.text = entity.assigneeName ?: ""
            }
            // One listener serves both the avatar and the name. It captures this bind's task, and
            // each rebind replaces it.
            val chooseAssignee = View.OnClickListener {
                actionConsumer?.invoke(fragmentManager, ACTION_ASSIGNEE, entity, columnPosition)
            }
            avatar.setOnClickListener(chooseAssignee)
            tvChoosePerson.setOnClickListener(chooseAssignee)
        }

        private fun bindDueDate(entity: TaskDetailEntity) {
            val tvChooseCalendar = itemView.findViewById<TextView>(R.id.tvChooseCalendar) ?: return
            // A task with a chosen end time shows day, month and time, for example 05/03 14:30.
            // Any other task shows day, month and year. A task with no end date shows empty text.
            tvChooseCalendar.text = entity.endDate?.let {
                DateTimeUtils.convertDateTime(it, if (entity.isSelectEndTime == true) "dd/MM HH:mm" else "dd/MM/yyyy")
            } ?: ""
            // Uses the same four states as the header, with gray for open tasks. A card whose
            // layout has no header still gets the coloured date.
            tvChooseCalendar.setTextColor(
                ContextCompat.getColor(
                    cardContext, when (dueState(entity)) {
                        DueState.DONE -> R.color.primaryTextGreen
                        DueState.OVERDUE -> R.color.statusOutOfDate
                        DueState.DUE_TODAY -> R.color.statusDueDate
                        DueState.OPEN -> R.color.textGray
                    }
                )
            )
            // The listener is set even when there is no end date, so tapping the empty text still
            // asks for a date.
            tvChooseCalendar.setOnClickListener {
                actionConsumer?.invoke(fragmentManager, ACTION_DUE_DATE, entity, columnPosition)
            }
        }

        private fun bindCounts(entity: TaskDetailEntity) {
            // Zero or null comments hide both the icon and the count.
            val comments = entity.commentQuantity ?: 0
            showCount(R.id.ivCommentQuantity, R.id.tvCommentQuantity, if (comments > 0) comments.toString() else null)

            // A null or empty checklist string skips parsing, and a parse error counts as no
            // checklist. Three items with one checked show "1/3".
            val checklist: List<TaskChecklistEntity>? = entity.checkList?.takeIf { it.isNotEmpty() }?.let {
                try {
                    MISACommon.convertJsonToList<TaskChecklistEntity>(it, object : TypeToken<ArrayList<TaskChecklistEntity>>() {}.type)
                } catch (e: Exception) {
                    null
                }
            }
            showCount(
                R.id.ivProgressQuantity, R.id.tvProgressQuantity,
                if (checklist.isNullOrEmpty()) null else "${checklist.count { it.isChecked == true }}/${checklist.size}"
            )

            // Four child tasks with one complete show "1/4". A null complete count reads as 0, and
            // zero children hide the pair.
            val children = entity.level1ChildTaskQuantity ?: 0
            showCount(
                R.id.ivChildTask, R.id.tvChildTask,
                if (children > 0) "${entity.level1ChildTaskCompleteQuantity ?: 0}/$children" else null
            )
        }

        /**
         * Null text hides both the icon and the label. If the layout lacks either view, the pair
         * is left untouched.
         */
        private fun showCount(iconId: Int, textId: Int, text: String?) {
            val icon = itemView.findViewById<AppCompatImageView>(iconId) ?: return
            val tv = itemView.findViewById<TextView>(textId) ?: return
            tv.text = text ?: ""
            val visibility = if (text == null) View.GONE else View.VISIBLE
            icon.visibility = visibility
            tv.visibility = visibility
        }
    }

    /**
     * OPEN also covers tasks with no end date and dates that fail to parse.
     */
    private enum class DueState { DONE, OVERDUE, DUE_TODAY, OPEN }

    /**
     * Done by status; overdue when the status says so or the due day (or, on the due day, the due
     * time) has passed; due today on the due day before its time; else open.
     */
    private fun dueState(entity: TaskDetailEntity): DueState {
        // A null status counts as 0 and goes on to the date checks.
        val status = entity.status ?: 0
        if (status == TaskStatusEnum.DONE.codeInt) return DueState.DONE
        if (status == TaskStatusEnum.OUT_DATE.codeInt) return DueState.OVERDUE
        val endDate = entity.endDate ?: return DueState.OPEN
        return try {
            val now = Calendar.getInstance().time
            // Year, month and day are joined into one number whose order matches calendar order,
            // so a plain int comparison tells which day is later.
            val today = DateTimeUtils.convertDateToString(now, "yyyyMMdd")?.toInt() ?: return DueState.OPEN
            val dueDay = DateTimeUtils.convertDateTime(endDate, "yyyyMMdd").toInt()
            when {
                today < dueDay -> DueState.OPEN
                today > dueDay -> DueState.OVERDUE
                entity.isSelectEndTime != true -> DueState.DUE_TODAY
                else -> {
                    // HHmm read as a number still orders by time: 9:05 becomes 905 and 14:30
                    // becomes 1430. A task due in the current minute still counts as due today. A
                    // null current time reads as 0, so such a task is never overdue by time.
                    val nowTime = DateTimeUtils.convertDateToString(now, "HHmm")?.toInt() ?: 0
                    val dueTime = DateTimeUtils.convertDateTime(endDate, "HHmm").toInt()
                    if (nowTime > dueTime) DueState.OVERDUE else DueState.DUE_TODAY
                }
            }
        } catch (e: Exception) {
            // A conversion failure is passed to handleException, and the card shows as open.
            MISACommon.handleException(e)
            DueState.OPEN
        }
    }
}
