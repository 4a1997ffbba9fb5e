/*
 * Drives the apply-template flow for electronic signing. It loads the template documents for the
 * view, and it submits a sign request in two chained calls. saveAttachmentList uploads the file
 * list first, then takes the sourceID from the first returned entry and calls sendDocumentSign,
 * which builds the sign payload from the chosen template, the participants and the files. The
 * loading dialog stays up across both calls and is hidden on each failure branch and when the
 * second call ends. Each call goes through model.async with an ICallbackResponse, and exceptions
 * thrown while building a request go to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseListResponseApp
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.DocumentParam
import vn.com.cyretro.tms.entity.documentsign.FileEntity
import vn.com.cyretro.tms.entity.documentsign.ParticipantEntity
import vn.com.cyretro.tms.entity.documentsign.SaveListFileSign
import vn.com.cyretro.tms.entity.documentsign.SignDocumentParams
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentParams
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentRes
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ApplyTemplateDocumentPresenter (
    view: IApplyTemplateDocumentView,
    disposable: CompositeDisposable
) : BasePresenter<IApplyTemplateDocumentView, ApplyTemplateDocumentModel> (
    view,
    disposable
), IApplyTemplateDocumentPresenter {
    override fun createModel(): ApplyTemplateDocumentModel {
        return ApplyTemplateDocumentModel()
    }

    /**
     * Requests the templates with default TemplateDocumentParams. On success the view gets
     * pageData, which may be null; on failure it gets a plain callback and the error text is
     * dropped.
     */
    override fun getTemplateDocument() {
        try {
            val templateDocumentParams = TemplateDocumentParams()

            view.showDialogLoading()
            // Passes the presenter itself as the first argument to async, unlike
            // saveAttachmentList, which passes its own CompositeDisposable.
            model?.async(this, apiService.getTemplateDocuments(templateDocumentParams),
                object :
                    ICallbackResponse<BaseListResponseApp<TemplateDocumentRes>?> {
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        view.getTemplateDocumentFail()
                    }

                    override fun onSuccess(response: BaseListResponseApp<TemplateDocumentRes>?) {
                        view.hideDialogLoading()
                        view.getTemplateDocumentSuccess(response?.pageData)
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex, "getTemplateDocument")
        }
    }

    override fun saveAttachmentList(
        documentName: String?,
        taskID: Int?,
        fileList: ArrayList<DataUploadFileEntity>?,
        templateSelected: TemplateDocumentRes?,
        participantList: ArrayList<ParticipantEntity>?
    ) {
        try {
            // Only listAttachment is set here; documentName, templateSelected and participantList
            // are just carried through to sendDocumentSign.
            val documentParams = SaveListFileSign()
            documentParams.listAttachment = fileList
            // This disposable belongs to this single upload request and is disposed in its
            // onFinish.
            val compositeDisposable = CompositeDisposable()

            view.showDialogLoading()
            model?.async(compositeDisposable, apiService.saveListAttachmentWeSign(documentParams),
                object : ICallbackResponse<ArrayList<DataUploadFileEntity>> {
                    // onFinish does not hide the loading dialog, so it stays visible through the
                    // chained sendDocumentSign call; each branch that ends the flow here hides it
                    // itself.
                    override fun onFinish() {
                        super.onFinish()
                        compositeDisposable.dispose()
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                    override fun onSuccess(response: ArrayList<DataUploadFileEntity>?) {
                        if (response != null) {
                            // Only the first entry's sourceID is used. For example, three uploaded
                            // files that return three entries still link the sign request to the
                            // first one, and an empty list gives null here.
                            val sourceID = response.firstOrNull()?.sourceID
                            if (sourceID != null) {
                                sendDocumentSign(
                                    documentName,
                                    sourceID,
                                    taskID,
                                    fileList,
                                    templateSelected,
                                    participantList
                                )
                            } else {
                                view.hideDialogLoading()
                                view.showToastError(mContext.getString(R.string.ServiceError))
                            }
                        } else {
                            view.hideDialogLoading()
                            view.showToastError(mContext.getString(R.string.ServiceError))
                        }
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex, "sendDocumentSign")
        }
    }


    /**
     * Builds one SignDocumentParams, wraps it in a single-element list and sends it with taskID
     * and sourceID. sourceID is used both as the document's syncDocumentID and as a separate
     * request argument.
     */
    override fun sendDocumentSign(
        documentName: String?,
        sourceID: String?,
        taskID: Int?,
        fileList: ArrayList<DataUploadFileEntity>?,
        templateSelected: TemplateDocumentRes?,
        participantList: ArrayList<ParticipantEntity>?
    ) {
        try {
            val listSignDocumentParams = ArrayList<SignDocumentParams>()
            val signDocumentParams = SignDocumentParams()
            signDocumentParams.appCode = "Task"

            val documentParam = DocumentParam()
            documentParam.appSubSystem = templateSelected?.document?.appSubSystem
            documentParam.appCode = "Task"
            documentParam.name = documentName
            // id, status and appSubSystem come from the selected template's document and stay null
            // when no template is given, while the name is the one passed in.
            documentParam.id = templateSelected?.document?.id
            documentParam.status = templateSelected?.document?.status
            documentParam.syncDocumentID = sourceID
            signDocumentParams.document = documentParam
            signDocumentParams.listDocumentParticipant = participantList

            val listFileEntity = ArrayList<FileEntity>()
            // Each uploaded file becomes one FileEntity tied to the template document id. Two
            // files give two entries with the same documentID, and a null fileList gives an empty
            // listFile.
            fileList?.forEach {
                val fileEntity = FileEntity()
                fileEntity.documentID = templateSelected?.document?.id
                fileEntity.fileIdTMS = it.fileID
                fileEntity.fileName = it.fileName
                fileEntity.contentType = it.fileType
                listFileEntity.add(fileEntity)
            }
            signDocumentParams.listFile = listFileEntity

            listSignDocumentParams.add(signDocumentParams)
            model?.async(this, apiService.sendDocumentSign(listSignDocumentParams, taskID, sourceID),
                object : ICallbackResponse<Any> {
                    // The view is told the request finished from onSuccess only.
                    // onFail hides the dialog and shows the error message.
                    override fun onFinish() {
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                    override fun onSuccess(response: Any?) {
                        view.hideDialogLoading()
                        view.senRequestFinish()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex, "sendDocumentSign")
        }

    }

}
