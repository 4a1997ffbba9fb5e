/*
 * Declares the presenter call that takes a task id and a list of upload entities and loads the
 * resulting files.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity

interface ISelectSignDocumentPresenter : IBasePresenter {

    fun getFileList(taskId: Int?, fileListClone: ArrayList<DataUploadFileEntity>?)
}
