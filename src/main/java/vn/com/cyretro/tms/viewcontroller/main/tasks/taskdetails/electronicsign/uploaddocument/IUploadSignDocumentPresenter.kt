/*
 * Presenter contract: uploadFile sends the given files, and getData returns the list last passed
 * to uploadFile.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.files.FileModel

interface IUploadSignDocumentPresenter : IBasePresenter {
    /** method upload file */
    fun uploadFile(files: List<FileModel>?)
    fun getData(): ArrayList<FileModel>?

}
