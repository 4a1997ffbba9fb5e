/*
 * Handles the board's column menu. Both actions reach the server through the fragment's presenter:
 * editing goes through SaveColumnClick, and deleting goes straight to deleteColumn. The column
 * sheet is given the column, its current name, the project and the board's column list.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import android.content.pm.ActivityInfo

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.AddKanBanBottomSheet
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.popup.ColumnKanBanPopup

/**
 * Column menu of the board: position 0 opens the column sheet to edit the column, position 1 asks
 * before deleting it.
 */
class ColumnPopupClick(private val fragment: KanBanFragment) : ColumnKanBanPopup.OnClickPopup {
    /**
     * Positions other than 0 and 1 do nothing.
     */
    override fun onClickPopup(position: Int, entity: KanbansItem?) {
        try {
            when (position) {
                0 -> editColumn(entity)
                1 -> deleteColumn(entity)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun editColumn(entity: KanbansItem?) {
        // The sheet is laid out for portrait; it restores rotation when it closes.
        fragment.mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val editColumn = AddKanBanBottomSheet()
        editColumn.type = 1
        editColumn.entity = entity
        editColumn.contentEdit = entity?.columnName ?: ""
        // A project with no ID is passed as 0.
        editColumn.projectId = fragment.project.projectID ?: 0
        editColumn.listKanBan = fragment.listKanBan
        // A save made in the sheet goes back through SaveColumnClick, which shows the loading
        // dialog and calls the presenter.
        editColumn.onClickSave = SaveColumnClick(fragment)
        editColumn.isOrientation = true
        editColumn.show(fragment.parentFragmentManager, editColumn.tag)
    }

    private fun deleteColumn(entity: KanbansItem?) {
        // With no column, no confirmation is shown.
        if (entity == null) return
        val dialog = DialogMessage.newInstance(
            "", fragment.getString(R.string.are_you_delete_column, entity.columnName ?: "")
        )
        dialog.onClickAccept = object : DialogMessage.OnClickAccept {
            override fun onClickAccept() {
                // The dialog closes as soon as the request starts, without waiting for its result.
                fragment.mPresenter.deleteColumn(entity)
                dialog.dismiss()
            }
        }
        dialog.show(fragment.parentFragmentManager)
    }
}
