/*
 * Contract for the presenter of the apply-template screen. It loads the list of template
 * documents, and it submits a document name, its files, the chosen template and the participants
 * either as a sign request or as a saved draft. Only the sign-request call also takes a sourceID.
 * Every parameter is nullable.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.documentsign.ParticipantEntity
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentRes
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity

interface IApplyTemplateDocumentPresenter : IBasePresenter {

    /**
     * lấy danh sách mẫu tài liệu
     */
    fun getTemplateDocument()

    /**
     * gửi danh sách người ký
     */
    fun sendDocumentSign(
        documentName: String?,
        sourceID: String?,
        taskID: Int?,
        fileList: ArrayList<DataUploadFileEntity>?,
        templateSelected: TemplateDocumentRes?,
        participantList: ArrayList<ParticipantEntity>?
    )

    /**
     * gửi danh sách người ký - lưu nháp
     */
    fun saveAttachmentList(
        documentName: String?,
        taskID: Int?,
        fileList: ArrayList<DataUploadFileEntity>?,
        templateSelected: TemplateDocumentRes?,
        participantList: ArrayList<ParticipantEntity>?
    )

}
