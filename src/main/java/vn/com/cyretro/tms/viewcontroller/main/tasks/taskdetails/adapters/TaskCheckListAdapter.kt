/*
 * Drives a RecyclerView of checklist rows for one task. Each row shows a done checkbox, a
 * one-based number, HTML content in a read-only text or an editor, a delete icon and a drag
 * handle. Binding gates every editing control on TaskBusiness's edit-permission callback and on
 * the EditCheckList permission or the draft flag. Tapping the content puts that single row into
 * edit mode, and losing focus then commits or deletes it. Toggling, deleting, reordering and
 * committing edits all change mData in place and then call listener.onUpdate(), so the owner can
 * read the new list.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Filter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import com.chinalwb.are.android.inner.Html
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

class TaskCheckListAdapter(
    context: Context,
    val listener: ItemListener,
) :
    BaseListAdapter<TaskChecklistEntity, TaskCheckListAdapter.ViewHolder>(context),
    SwipeAndDragHelper.IActionListener {
    /**
     * entity của task detail
     */
    var taskDetailEntity: TaskDetailEntity? = null

    /**
     * Must be assigned by the owner before any drag handle is touched, because ACTION_DOWN on
     * ivOption calls startDrag on it.
     */
    lateinit var touchHelper: ItemTouchHelper

    /**
     * T/h task có phải là draft task không
     */
    var isDraftTask: Boolean? = false

    /**
     * Called after each change to mData order, membership, checked state or content, from both
     * click and focus handlers.
     */
    interface ItemListener {
        fun onUpdate()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_task_checklist,
                viewGroup,
                false,
            ),
        )
    }

    /**
     * Rebuilds every row's listeners on each bind, because rows are recycled and the shared
     * listeners find their entity through the view tags set in binData.
     */
    override fun onBindViewHolder(k: ViewHolder, i: Int) {
        try {
            val b = mData[i]
            k.binData(b, i)
            // Reset to disabled first so a recycled holder doesn't keep another row's enabled
            // state; the callback below re-enables them only when edit permission is granted.
            k.chkDone.isEnabled = false
            k.ivOption.isEnabled = false
            TaskBusiness.getHasEditPermissionDetail(taskDetailEntity, context) {
                k.chkDone.isEnabled = true
                k.ivOption.isEnabled = true
            }
            k.ivClose.setOnClickListener(clickListener)
            // Delete and drag icons share one rule: shown when the user has EditCheckList
            // permission or the task is a draft.
            k.ivClose.visibility =
                if (MISACommon.hasTaskPermissionV2(taskDetailEntity, TaskPermissionEnum.EditCheckList, context) || isDraftTask == true) View.VISIBLE else View.GONE
            k.frmDone.setOnClickListener {
                TaskBusiness.getHasEditPermissionDetail(taskDetailEntity, context) {
                    // A second check inside the permission callback: passing the general edit
                    // check is not enough without EditCheckList permission or draft status.
                    if (!MISACommon.hasTaskPermissionV2(taskDetailEntity, TaskPermissionEnum.EditCheckList, context) && isDraftTask != true) {
                        MISACommon.showToastError(
                            context,
                            context.getString(R.string.no_permission),
                        )
                        return@getHasEditPermissionDetail
                    } else {
                        MISACommon.disableView(k.frmDone)
                        MISACommon.hideSoftKeyboard(context as Activity)
                        // Flips the stored state; a null isChecked counts as unchecked, so it
                        // becomes true.
                        b.isChecked = b.isChecked != true
                        // A full rebind redraws the checkbox from the entity's new value.
                        notifyDataSetChanged()
                        listener.onUpdate()
                    }
                }
            }
            k.ivOption.visibility =
                if (MISACommon.hasTaskPermissionV2(taskDetailEntity, TaskPermissionEnum.EditCheckList, context) || isDraftTask == true) View.VISIBLE else View.GONE
            // isSelect marks the row in edit mode: the editor is shown and the read-only text
            // hidden.
            if (b.isSelect == true) {
                k.edContent.visible()
            } else {
                k.edContent.gone()
            }
            val tvContent = k.itemView.findViewById<View>(R.id.tvContent) as AppCompatTextView
            if (b.isSelect == true) {
                tvContent.gone()
                // Focus is requested on bind so the editor is active as soon as the row switches
                // into edit mode.
                k.edContent.requestFocus()
            } else {
                tvContent.visible()
            }
            // Clears isSelect on every entity before setting this one, so at most one row is in
            // edit mode after a tap.
            tvContent.onClick {
                mData.forEach { entity ->
                    entity.isSelect = false
                }
                b.isSelect = true
                notifyDataSetChanged()
            }

            // xử lý lose focus của content
            k.edContent.onFocusChangeListener = contentFocusChange

            // xử lý sự kiện done của content
            k.edContent.setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view.visible()
                    view.clearFocus()
                }
                return@setOnEditorActionListener false
            }
            // Dragging starts on the first touch of the handle, with no long press; returning
            // false doesn't consume the event.
            k.ivOption.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        touchHelper.startDrag(k)
                    }
                }
                return@setOnTouchListener false
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * xử lý sự kiện kéo đổi vị trí
     */
    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        // Moves the entity within mData. Example: [A, B, C] moved from 0 to 2 becomes [B, C] after
        // removal, then [B, C, A] after insertion at 2.
        val data = getItem(oldPosition)
        mData.remove(data)
        mData.add(newPosition, data)
        Log.e("Move", "move")
        // Animates the move without rebinding the rows in between.
        notifyItemMoved(oldPosition, newPosition)
        listener.onUpdate()
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        // The count comes straight from mData, so every removal from mData must be followed by a
        // notify call.
        return mData.size
    }

    override fun onViewSwiped(position: Int) {
        TODO("not implemented")
    }

    /**
     * One listener is shared by all delete icons; the row comes from the entity in the view's tag
     * rather than from an adapter position.
     */
    private val clickListener = View.OnClickListener { view ->
        try {
            // The view is disabled and the keyboard hidden before the permission check, whatever
            // its result.
            MISACommon.disableView(view)
            MISACommon.hideSoftKeyboard(context as Activity)
                TaskBusiness.getHasEditPermissionDetail(taskDetailEntity, context) {
                    when (view.id) {
                        R.id.ivClose -> {
                            val selectedItem = view.tag as TaskChecklistEntity
                            // Removes by equality, so the first entity equal to the tagged one is
                            // dropped.
                            mData.remove(selectedItem)
                            notifyDataSetChanged()
                            listener.onUpdate()
                        }
                    }
                }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * When focus is lost, blank text deletes the checklist item and any other text is stored on
     * the entity, which leaves edit mode. The row is found through the entity in the view's tag,
     * not the holder's position.
     */
    private val contentFocusChange = View.OnFocusChangeListener { view, c ->
        if (!c) {
            try {
                if (view is EditText) {
                    val content = view.text.toString()
                    val selectedItem = view.tag as TaskChecklistEntity
                    // The index is taken before removal so notifyItemRemoved gets the row's old
                    // position.
                    val position = mData.indexOf(selectedItem)
                    if (MISACommon.isNullOrEmpty(content)) {
                        mData.remove(selectedItem)
                        notifyItemRemoved(position)
                    } else {
                        selectedItem.contentChecklist = content
                        selectedItem.isSelect = false
                        notifyItemChanged(position)
                    }
                    // Clearing focus ends editing, and listener.onUpdate() then reports both the
                    // delete and the edit path.
                    view.clearFocus()
                    listener.onUpdate()
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Holds the row's controls, which are looked up in findViewByID and filled from the entity in
     * binData.
     */
    class ViewHolder(itemView: View) : BaseViewHolder<TaskChecklistEntity>(itemView) {
        lateinit var chkDone: CheckBox
        lateinit var edContent: EditText
        lateinit var frmDone: FrameLayout
        lateinit var ivClose: AppCompatImageView
        lateinit var ivOption: AppCompatImageView
        lateinit var tvCheckListNumber: TextView
        override fun findViewByID(itemView: View) {
            try {
                frmDone = itemView.findViewById(R.id.frmDone)
                chkDone = itemView.findViewById(R.id.chkDone)
                edContent = itemView.findViewById(R.id.edContent)
                ivClose = itemView.findViewById(R.id.ivClose)
                ivOption = itemView.findViewById(R.id.ivOption)
                tvCheckListNumber = itemView.findViewById(R.id.tvCheckListNumber)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun binData(entity: TaskChecklistEntity, position: Int) {
            try {
                // A null isChecked is shown as unchecked.
                chkDone.isChecked = entity.isChecked == true
                // The same content is parsed as legacy-mode HTML into both the editor and the
                // read-only text, so both show the same formatted text.
                edContent.setText(
                    Html.fromHtml(
                        entity.contentChecklist,
                        Html.FROM_HTML_MODE_LEGACY
                    ),
                )
                (itemView.findViewById<View>(R.id.tvContent) as AppCompatTextView).text =
                    Html.fromHtml(
                        entity.contentChecklist,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                // Every interactive view carries the entity so the adapter's shared listeners can
                // find the row without a position.
                ivClose.tag = entity
                frmDone.tag = entity
                ivOption.tag = entity
                edContent.tag = entity
                // Numbers are one-based: position 0 shows "1.".
                tvCheckListNumber.text = "${position + 1}."
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }
}
