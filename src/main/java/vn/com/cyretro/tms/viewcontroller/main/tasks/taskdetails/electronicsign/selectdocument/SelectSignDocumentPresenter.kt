/*
 * Sends a task's chosen attachments to the cloneAttachment API and passes the returned files to
 * the view. The loading dialog opens before the request and closes in each callback. Each request
 * has its own CompositeDisposable, added to the shared parent and removed again in onFinish.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.DocumentCloneParam
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class SelectSignDocumentPresenter(view: ISelectSignDocumentView, disposable: CompositeDisposable) : BasePresenter<ISelectSignDocumentView, SelectSignDocumentModel>(view, disposable), ISelectSignDocumentPresenter {
    /**
     * Kept so each request's container can be added to and removed from the disposable given in
     * the constructor.
     */
    private val parentDisposable = disposable

    override fun createModel(): SelectSignDocumentModel {
        return SelectSignDocumentModel()
    }

    override fun getFileList(taskId: Int?, fileListClone: ArrayList<DataUploadFileEntity>?) {
        try {
            view.showDialogLoading()
            // One container per call, so removing one request's subscription leaves other requests
            // running.
            val subscriber = CompositeDisposable()
            parentDisposable.add(subscriber)
            val param = DocumentCloneParam()
            // Sends the attachments as one JSON string.
            param.listAttachment = fileListClone?.toJson()
            param.taskID = taskId
            model?.let {
                val observable = apiService.cloneAttachment(param)
                it.async(subscriber, observable, object : ICallbackResponse<ArrayList<DataUploadFileEntity>> {

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                        parentDisposable.remove(subscriber)
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        // The server's error text is dropped; a fixed string resource is shown.
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                    override fun onSuccess(response: ArrayList<DataUploadFileEntity>?) {
                        // Fits each returned file to the upload shape: state becomes 1, fileID
                        // takes attachmentID, and every dot is removed from fileType for extention
                        // and contentType, e.g. ".pdf" becomes "pdf".
                        response?.forEach {
                            it?.state = 1
                            it?.fileID = it?.attachmentID
                            it?.extention = it?.fileType?.replace(".", "")
                            it?.contentType = it?.fileType?.replace(".", "")
                        }
                        view.hideDialogLoading()
                        view.getFileSuccess(response)
                    }

                })
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex, "getFileList")
        }
    }
}
