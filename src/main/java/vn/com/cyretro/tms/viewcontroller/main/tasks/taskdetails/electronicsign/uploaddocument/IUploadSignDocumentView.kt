/*
 * Screen contract through which the presenter delivers the server records gathered once every
 * upload has ended.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity

interface IUploadSignDocumentView : IBaseView {
    /**
     * Upload file thành công
     */
    fun uploadFileSuccess(listResponse: ArrayList<DataUploadFileEntity>)
}
