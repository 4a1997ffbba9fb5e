/*
 * Shows a task's sub-tasks as editable rows and reports each tap, edit, status toggle, date pick
 * or assignee pick to the owning screen through `consumer`, as the entity, a `SubTaskActionEnum`
 * and the row position. A row with an empty name shows an input field. A named row shows read-only
 * text, an avatar and a drag handle. Rows are reordered through `ItemTouchHelper` callbacks
 * (`onViewMoved`) that reorder `items` in place. `getListTask` later collects only the named rows.
 * `touchHelper` must be assigned before any drag handle is touched.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.content.Context
import android.text.method.TextKeyListener
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import kotlinx.android.synthetic.main.item_task_detail_sub_task.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

class SubTaskAdapter(
    ctx: Context, its: ArrayList<TaskDetailEntity>?,
    private val consumer: ((entity: TaskDetailEntity?, action: SubTaskActionEnum, position: Int) -> Unit)?,
    private val clearConsumer: (() -> Unit)? = null
) :
    ExtRecyclerViewAdapter<TaskDetailEntity, SubTaskAdapter.ViewHolder>(ctx, its), SwipeAndDragHelper.IActionListener {
    /**
     * Lateinit: touching a drag handle before this is assigned throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var touchHelper: ItemTouchHelper
    var taskDetailEntity: TaskDetailEntity? = null

    /**
     * Mutates the entities in place. Rows already on screen keep their avatars until they are
     * bound again.
     */
    fun clearAssignMembers() {
        items?.forEach {
            it?.assigneeID = null
            it?.assigneeName = null
        }
    }

    /**
     * Returns a new list with the rows whose name is non-blank after trimming. Rows with an empty
     * or whitespace-only name are left out. On any exception it returns an empty list.
     */
    fun getListTask(): ArrayList<TaskDetailEntity> {
        try {
            var lis = arrayListOf<TaskDetailEntity>()
            items?.forEach {
                if (it?.taskName?.trim().isNullOrEmpty().not()) {
                    lis.add(it!!)
                }
            }
            return lis
        } catch (e: Exception) {
            MISACommon.handleException(e)
            return arrayListOf()
        }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        try {
            val prev: Any? = getItem(oldPosition)
            val next: Any? = getItem(newPosition)
            // A row with a null name can never be a drop target, so dragging onto it does nothing.
            if (next !is TaskDetailEntity || next.taskName == null) {
                return
            }

            // Removing first and then inserting at the target index gives the expected order. For
            // example, moving index 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
            items?.remove(prev)
            items?.add(newPosition, prev as TaskDetailEntity)
            notifyItemMoved(oldPosition, newPosition)
        } catch (e: Exception) {
            MISACommon.handleException(e);
        }

    }


    override fun onViewSwiped(position: Int) {
        TODO("Not yet implemented")
    }

    override fun onBindContentViewHolder(holder: ViewHolder, data: TaskDetailEntity?, position: Int) {
        holder.itemView.apply {
            // Stores a reference to this row's input field on the entity itself.
            data?.editText = edtSubTaskName
            TaskBusiness.checkSettingGeneralTask(data);
            this.avAvatar?.resetState();
            this.ivMove?.apply {
                visibility = if (data?.taskName == null) View.GONE else View.VISIBLE
            }
            // Only the DONE status code shows the done icon. Any other status, or a null row,
            // shows the undone icon.
            val isComplete = (data?.status == TaskStatusEnum.DONE.codeInt)
            if (isComplete) {
                this.ivCheck?.setImageResource(R.drawable.ic_done_task)
            } else {
                this.ivCheck?.setImageResource(R.drawable.ic_un_done_task)
            }
            this.ivCheck?.setOnClickListener {
                // When approval is marked finished, a rejected, unapproved, none or null approval
                // status blocks the toggle with a toast.
                if (data?.isApprovalFinish == 1) {
                    val approvalStatus = data.taskApprovalStatus
                    if (approvalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code ||
                        approvalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code ||
                        approvalStatus == ETaskApprovalStatus.NONE.code ||
                        approvalStatus == null
                    ) {
                        MISACommon.showToastError(
                            context,
                            context.getString(R.string.show_message_not_done_task_approval)
                        );
                        return@setOnClickListener
                    }
                }
                // This second check also applies when approval is not marked finished. For
                // example, `isApprovalFinish` 0 with status NONE shows the waiting-approval toast
                // instead of sending CHANGE_STATUS.
                if (data?.taskApprovalStatus != ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code && data?.taskApprovalStatus != ETaskApprovalStatus.NONE.code) {
                    consumer?.invoke(data, SubTaskActionEnum.CHANGE_STATUS, position)
                } else {
                    MISACommon.showToastError(
                        context,
                        context.getString(R.string.show_message_not_done_task_waiting_approval)
                    );
                }
            }
            // An empty name makes the row an input row. The avatar is hidden, and the key listener
            // is reset so typing works with sentence capitalisation.
            if (MISACommon.isNullOrEmpty(data?.taskName)) {
                this.edtSubTaskName?.setText("")
                this.edtSubTaskName?.visible()
                this.tvSubTaskName?.gone()
                this.avAvatar?.visibility = View.GONE
                this.edtSubTaskName?.apply {
                    keyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES)
                }
            } else {
                this.avAvatar?.visibility = View.VISIBLE
                this.edtSubTaskName?.gone()
                this.tvSubTaskName?.visible()
                this.edtSubTaskName?.setText(data?.taskName)
                this.tvSubTaskName?.text = data?.taskName
            }
            this.edtSubTaskName?.setOnClickListener {
                // Tapping the input field forwards CLICK_ITEM only once the entity already has a
                // name.
                val canClick = data?.taskName?.isNotEmpty() ?: false
                if (canClick) {
                    consumer?.invoke(data, SubTaskActionEnum.CLICK_ITEM, position)
                }
            }
            this.edtSubTaskName?.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The typed text is written to the entity before the consumer is told, so the
                    // consumer sees the new name. Returning false leaves the default IME handling
                    // in place.
                    data?.taskName = edtSubTaskName.text.toString()
                    this.edtSubTaskName?.clearFocus()
                    consumer?.invoke(data, SubTaskActionEnum.ACTION_IME_DONE, position)
                }
                return@setOnEditorActionListener false
            }

            if (MISACommon.isNullOrEmpty(data?.endDate).not()) {
                this.tvSubTaskDate.visibility = View.VISIBLE
                this.ivSelectDueDate?.visibility = View.GONE
                // Uses a date-time pattern only when `isSelectEndTime` is true, otherwise a
                // date-only pattern.
                tvSubTaskDate?.text = DateTimeUtil.convertDateToString(
                    data?.timeRange?.endDate?.time, if (data?.isSelectEndTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
                )
            } else {
                this.tvSubTaskDate.visibility = View.GONE
                // The last row hides the due-date button. The block near the end of this method
                // sets its visibility again.
                this.ivSelectDueDate?.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
                this.tvSubTaskDate?.text = ""
            }

            this.edtSubTaskName?.setOnKeyListener { v, keyCode, event ->
                val lengthTyped = this.edtSubTaskName?.text.isNullOrEmpty()
                // Pressing delete on an already empty field removes this row's entity and redraws
                // the whole list. Only the key-down event triggers this, so one press removes one
                // row.
                if (lengthTyped && keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                    clearConsumer?.invoke()
                    removeItem(data)
                    notifyDataSetChanged()
                }
                return@setOnKeyListener false
            }
            // With no assignee, the avatar shows a "pick assignee" icon. Otherwise it shows the
            // assignee's initials in a colour derived from the assignee ID.
            if (data?.assigneeID == null) {
                this.avAvatar?.apply {
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_select_assignto
                        )
                    )
                }

            } else {
                this.avAvatar?.apply {
                    setTextAvatar(
                        data?.assigneeName, MISACommon.getUserAvatarColor(
                            Member(assigneeID = data.assigneeID), context
                        )
                    )
                    setAvatarFromId(data?.assigneeID)
                }
            }

            // Every callback captures the `position` from bind time. The consumer receives that
            // value even after the rows have shifted.
            this.setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.CLICK_ITEM, position)
            }

            this.ivSelectDueDate?.setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
            }

            this.tvSubTaskDate?.setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
            }
            this.avAvatar?.setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_IMPLEMENTER, position)
            }
            // A requested focus is applied once: the flag is cleared so the next bind does not
            // grab focus again.
            if (data?.shouldBeFocus == true) {
                MISACommon.setFocusDelay(this.context, this.edtSubTaskName)
                this.ivSelectDueDate?.gone()
                data.shouldBeFocus = false
            } else {
                // With no pending focus, the due-date button is shown only when the field has text
                // and `endDate` is null.
                val hasTaskName = (this.edtSubTaskName?.text.toString().isNotEmpty())
                val hasDueDate = (data?.endDate == null)
                this.ivSelectDueDate?.apply {
                    visibility =
                        if (hasTaskName && hasDueDate) View.VISIBLE else View.GONE
                }
            }

            // Pressing on the handle starts the drag at once. Returning false still lets the event
            // reach the view.
            this.ivMove.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder)
                }
                return@setOnTouchListener false
            }
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_sub_task
    }

    inner class ViewHolder(v: View) : ExtRecyclerViewHolder(v) {
    }
}
