/*
 * Handles the save button of the add/edit kanban column bottom sheet. Adding a column only runs
 * the interface's default method, while editing shows a progress dialog and sends the edit to the
 * presenter.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.AddKanBanBottomSheet
import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam
import vn.com.cyretro.tms.entity.kanban.editcolumn.EditColumnParam

class KanbanColumnSaveListener(private val fragment: ListFragment) : AddKanBanBottomSheet.OnClickSave {
    override fun onClickSave(param: AddColumnParam) {
        super.onClickSave(param)
    }

    override fun onClickSave(body: EditColumnParam) {
        super.onClickSave(body)
        // The progress dialog is kept in fragment.progressDialog; activity!! throws if the
        // fragment has no activity.
        fragment.progressDialog = MISACommon.showProgressDialog(fragment.activity!!)
        fragment.mPresenter.editColumn(body)
    }
}
