package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.AddKanBanBottomSheet
import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam
import vn.com.cyretro.tms.entity.kanban.editcolumn.EditColumnParam

/**
 * Sends a column saved in the column sheet: a new column is added, an existing one is edited. The
 * loading dialog stays until the board reports the result.
 */
class SaveColumnClick(private val fragment: KanBanFragment) : AddKanBanBottomSheet.OnClickSave {
    override fun onClickSave(body: AddColumnParam) {
        fragment.showDialogLoading()
        fragment.callServiceAddColumn(body)
    }

    override fun onClickSave(body: EditColumnParam) {
        fragment.showDialogLoading()
        fragment.mPresenter.editColumn(body)
    }
}
