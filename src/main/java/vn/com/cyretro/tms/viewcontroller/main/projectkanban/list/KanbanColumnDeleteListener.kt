/*
 * On accept, asks the presenter to delete the given kanban column and then closes the dialog; a
 * null column sends no request.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.entity.kanban.KanbansItem

class KanbanColumnDeleteListener(
    private val entity: KanbansItem?,
    private val dialog: DialogMessage,
    private val fragment: ListFragment
) : DialogMessage.OnClickAccept {
    override fun onClickAccept() {
        entity?.let {
            fragment.mPresenter.deleteColumn(it)
        }
        // The dialog is dismissed whether or not a column was given.
        dialog.dismiss()
    }
}
