/*
 * Shows the keyboard on the edit text held by a task entity. Nothing happens when the entity has
 * no edit text or when that edit text is not focusable.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.widget.EditText

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class FocusEditTextAction(
    private val entity: TaskDetailEntity
) : () -> Unit {
    fun focusEditText() {
        entity.editText?.let { editText: EditText ->
            if (editText.isFocusable) {
                MISACommon.showKeyboardWithEditText(editText)
            }
        }
    }

    override fun invoke() {
        focusEditText()
    }
}
