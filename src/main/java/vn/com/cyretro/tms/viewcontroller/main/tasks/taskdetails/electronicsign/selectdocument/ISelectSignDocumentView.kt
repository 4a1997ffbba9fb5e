/*
 * View callback that gets the file list once the presenter's request succeeds; the list may be
 * null.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity

interface ISelectSignDocumentView : IBaseView {

    fun getFileSuccess(response : ArrayList<DataUploadFileEntity>?)
}
