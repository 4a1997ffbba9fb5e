/*
 * Binds the sub-task rows of a task detail screen, turning each row into either an editable entry
 * field when the entity has no name or a read-only name with due date, assignee avatar and drag
 * handle. Taps, keyboard actions and focus changes are reported through consumer as a
 * SubTaskActionEnum with the entity and bound position, so the caller does the actual work. Drag
 * reordering goes from the handle through touchHelper to onViewMoved, which reorders items and
 * then calls listener.onUpdate. The parent task in taskDetailEntity feeds the drag permission
 * check, and touchHelper must be assigned before any handle is touched.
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
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

/**
 * Also acts as the SwipeAndDragHelper callback, so the same object owns both the list and its
 * reordering.
 */
class TaskDetailChildTaskAdapter(
    ctx: Context, its: ArrayList<TaskDetailEntity>?,
    val listener: ItemListener,
    private val consumer: ((entity: TaskDetailEntity?, action: SubTaskActionEnum, pos: Int) -> Unit)?
) : ExtRecyclerViewAdapter<TaskDetailEntity, ViewHolder>(ctx, its),
    SwipeAndDragHelper.IActionListener {

    /**
     * biến lưu công việc cha
     */
    var taskDetailEntity: TaskDetailEntity? = null

    /**
     * Used by the drag handle's touch listener; if it is read before being assigned, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var touchHelper: ItemTouchHelper

    override fun onBindContentViewHolder(
        holder: ViewHolder,
        data: TaskDetailEntity?,
        position: Int
    ) {
        val view = holder.itemView
        TaskBusiness.checkSettingGeneralTask(data)
        // Keeps on the entity a reference to this holder's name field, so it points at whichever
        // row view last bound this entity.
        data?.editText = view.findViewById(R.id.edtSubTaskName)
        // A row with a null name is the blank entry row and can never be dragged; a named row
        // shows the handle only if the user owns the parent, has EditProjectTask on it, or owns or
        // assigned this sub-task.
        if (data?.taskName == null) {
            view.ivMove.visibility = View.GONE
        } else {
            if (MISACommon.cacheUser.userID == taskDetailEntity?.ownerID || MISACommon.hasTaskPermissionV2(
                    taskDetailEntity, TaskPermissionEnum.EditProjectTask, view.context
                )
                || (data.ownerID == MISACommon.cacheUser.userID) || (data.assignerID == MISACommon.cacheUser.userID)
            ) {
                view.ivMove.visibility = View.VISIBLE
            } else {
                view.ivMove.visibility = View.GONE
            }
        }
        view.avAvatar.resetState()

        if (data?.status == TaskStatusEnum.DONE.codeInt) {
            view.ivCheck.setImageResource(R.drawable.ic_done_task)
        } else {
            view.ivCheck.setImageResource(R.drawable.ic_un_done_task)
        }
        view.ivCheck.setOnClickListener {
            // A task flagged isApprovalFinish == 1 cannot be checked while its approval status is
            // null, rejected, unapproved or none.
            if (data?.isApprovalFinish == 1 && (data.taskApprovalStatus == null ||
                    data.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code ||
                    data.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code ||
                    data.taskApprovalStatus == ETaskApprovalStatus.NONE.code)
            ) {
                MISACommon.showToastError(
                    view.context,
                    view.context.getString(R.string.show_message_not_done_task_approval)
                )
                return@setOnClickListener
            }

            // This check runs even when isApprovalFinish is not 1, so pending approval blocks the
            // check for every row.
            if (data?.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code ||
                data?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) {
                MISACommon.showToastError(
                    view.context,
                    view.context.getString(R.string.show_message_not_done_task_waiting_approval)
                )
                return@setOnClickListener
            }

            // Công việc đã hoàn thành thì không đổi trạng thái
            if (data?.status == TaskStatusEnum.DONE.codeInt){
                return@setOnClickListener
            }

            consumer?.invoke(data, SubTaskActionEnum.CHANGE_STATUS, position)
        }

        // The entry row gets a sentence-capitalising key listener and focus; named rows drop the
        // key listener and lose focus, and the focus and delete handlers below depend on this
        // flag.
        if (MISACommon.isNullOrEmpty(data?.taskName)) {
            view.edtSubTaskName.setText("")
            view.avAvatar.visibility = View.GONE
            view.edtSubTaskName.visible()
            view.tvSubTaskName.gone()
            view.edtSubTaskName.keyListener = TextKeyListener.getInstance(
                false,
                TextKeyListener.Capitalize.SENTENCES
            )
            view.edtSubTaskName.isFocusable = true
        } else {
            view.avAvatar.visibility = View.VISIBLE
            view.edtSubTaskName.setText(data?.taskName)
            view.edtSubTaskName.keyListener = null
            view.edtSubTaskName.gone()
            view.tvSubTaskName.visible()
            view.tvSubTaskName.text = data?.taskName
            view.edtSubTaskName.isFocusable = false
        }

        // Taps on the blank entry row are ignored here so the user can type instead of opening a
        // detail view.
        view.edtSubTaskName.setOnClickListener {
            if (!data?.taskName.isNullOrEmpty()){
                consumer?.invoke(data, SubTaskActionEnum.CLICK_ITEM, position)
            }
        }

        view.edtSubTaskName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                view.edtSubTaskName.clearFocus()
                consumer?.invoke(data, SubTaskActionEnum.ACTION_IME_DONE, position)
            }
            // Returning false leaves the editor's default handling of the action in place.
            false
        }

        view.edtSubTaskName.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Only the editable entry row copies its trimmed text into taskName, and only when
                // it is not blank; ACTION_LOST_FOCUS is still sent with an empty name.
                if (view.edtSubTaskName.isFocusable) {
                    val name = view.edtSubTaskName.text.toString().trim()
                    if (name.isNotEmpty()) {
                        data?.taskName = name
                    }
                }
                consumer?.invoke(data, SubTaskActionEnum.ACTION_LOST_FOCUS, position)
            }
        }

        if (MISACommon.isNullOrEmpty(data?.endDate)) {
            view.tvSubTaskDate.visibility = View.GONE
            // With no end date, the date picker icon appears only on named rows, because the entry
            // row is the one left focusable.
            view.ivSelectDueDate.visibility =
                if (!view.edtSubTaskName.isFocusable) View.VISIBLE else View.GONE
            view.tvSubTaskDate.text = ""
        } else {
            view.tvSubTaskDate.visibility = View.VISIBLE
            view.ivSelectDueDate.visibility = View.GONE
            // isSelectEndTime is compared both with true and with 1.0, so either form means a time
            // was chosen and the date is shown with hours and minutes.
            if (data?.isSelectEndTime == true || data?.isSelectEndTime == 1.0) {
                view.tvSubTaskDate.text =
                    DateTimeUtil.convertDateTime(data.endDate ?: "", "dd/MM HH:mm")
            } else {
                view.tvSubTaskDate.text = DateTimeUtil.convertDateTime(
                    data?.endDate ?: "",
                    "dd/MM"
                )
            }
        }

        // Pressing delete in an already empty field passes this entity to removeItem and hides the
        // keyboard when the context is a BaseActivity; returning false lets the field still
        // receive the key.
        view.edtSubTaskName.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (view.edtSubTaskName.text.isNullOrEmpty()) {
                    removeItem(data)
                    if (view.context is BaseActivity<*>) MISACommon.hideSoftKeyboard(view.context as BaseActivity<*>)
                }
            }
            false
        }
        // With no assignee a placeholder icon invites choosing one; otherwise initials are
        // coloured by assignee id before the image is loaded by id.
        if (data?.assigneeID == null) {
            view.avAvatar.setImageDrawable(
                ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_select_assignto
                )
            )
        } else {
            view.avAvatar.setTextAvatar(
                data.assigneeName,
                MISACommon.getUserAvatarColor(Member(userID = data.assigneeID), view.context)
            ).setAvatarFromId(data.assigneeID)
        }

        view.setOnClickListener {
            consumer?.invoke(data, SubTaskActionEnum.CLICK_ITEM, position)
        }

        view.ivSelectDueDate.setOnClickListener {
            consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
        }
        view.tvSubTaskDate.setOnClickListener {
            consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
        }
        view.avAvatar.setOnClickListener {
            consumer?.invoke(data, SubTaskActionEnum.CHOOSE_IMPLEMENTER, position)
        }

        // Dragging starts as soon as a finger goes down on the handle; returning false lets the
        // touch continue to other handlers.
        view.ivMove.setOnTouchListener { _, motionEvent ->
            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(holder)
            }
            false
        }
    }

    override fun onViewSwiped(position: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Example with [A, B, C, blank]: moving 0 to 2 removes A to give [B, C, blank], then inserts
     * it at 2 to give [B, C, A, blank]. Any exception goes to MISACommon.handleException.
     */
    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        try {
            val objOld = getItem(oldPosition)
            val objNew = getItem(newPosition)
            // A row cannot be dropped onto the nameless entry row, which keeps the entry row in
            // place.
            if (objNew?.taskName == null) return
            val lst = items
            lst?.remove(objOld)
            lst?.add(newPosition, objOld ?: return)
            notifyItemMoved(oldPosition, newPosition)
            listener.onUpdate()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_sub_task
    }

    /**
     * Called after a drag reorder has changed the order of items.
     */
    interface ItemListener {
        fun onUpdate()
    }
}
