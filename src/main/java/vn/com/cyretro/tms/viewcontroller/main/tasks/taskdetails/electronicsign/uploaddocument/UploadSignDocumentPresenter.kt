/*
 * Uploads each given file as its own multipart request and, once every request has ended, gives
 * the view all file records the server returned. uploadFile first copies the input into
 * filesUploads, which getData returns, then starts one request for each file that has a path or a
 * File. Responses are observed on the main thread, where a shared counter and a shared result list
 * gather them. Every completion or error advances the counter, so the success callback fires once
 * even when some uploads fail.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument

import com.google.gson.JsonObject
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.ResponseUploadFile

class UploadSignDocumentPresenter(view: IUploadSignDocumentView, disposable: CompositeDisposable)
    : BasePresenter<IUploadSignDocumentView, UploadSignDocumentModel>(view, disposable), IUploadSignDocumentPresenter {

    /**
     * Holds the last input to uploadFile, cleared on each call; successful responses write fileId
     * onto these same entries.
     */
    var filesUploads: ArrayList<FileModel> = ArrayList()

    /**
     * The caller owns this container, so disposing it cancels every upload still running.
     */
    private val uploadDisposables = disposable

    override fun createModel(): UploadSignDocumentModel {
        return UploadSignDocumentModel()
    }

    override fun uploadFile(files: List<FileModel>?) {
        filesUploads.clear()
        files?.let {
            filesUploads.addAll(it)
        }
        files?.let {
            try {
                if (files.isNotEmpty()) {
                    // Counts the same files the loop uploads, so the counter can tell when the
                    // last request ends; for example, three inputs where one has neither a path
                    // nor a File give 2.
                    val lengthFile = files.count { !it.path.isNullOrEmpty() || it.file != null }
                    val listFiles: ArrayList<DataUploadFileEntity> = arrayListOf()
                    // Shared by the callbacks of every request in this call, and all of them run
                    // on the main thread because of observeOn.
                    var index = 0
                    it.forEachIndexed { i, fileModel ->
                        if (!fileModel.path.isNullOrEmpty()) {
                            fileModel.file = File(fileModel.path!!)
                        }
                        if (fileModel.file != null) {
                            val requestBodyGetInvoice =
                                fileModel.file!!.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                            // The part name falls back from fileName to bucketName to a random
                            // UUID.
                            val fileNameUpload = if (fileModel.fileName != null) {
                                fileModel.fileName
                            } else if (fileModel.bucketName != null) {
                                fileModel.bucketName
                            } else {
                                UUID.randomUUID().toString()
                            }
                            // The field is numbered by input position, so skipped entries leave
                            // gaps such as "file0", "file2".
                            val uploadFileBody = MultipartBody.Part.createFormData(
                                "file$i", fileNameUpload,
                                requestBodyGetInvoice
                            )
                            val subscriptionUpload = CompositeDisposable()
                            view.showDialogLoading()
                            apiService.uploadFile(50, uploadFileBody)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(object : Observer<JsonObject> {
                                    override fun onComplete() {
                                        view.hideDialogLoading()
                                        // With two uploads, the first end makes index 1 and the
                                        // second makes it 2, which equals lengthFile and delivers
                                        // listFiles.
                                        if (lengthFile > 0 && ++index == lengthFile) {
                                            view.uploadFileSuccess(listFiles)
                                        }
                                        subscriptionUpload.dispose()
                                    }

                                    override fun onError(e: Throwable) {
                                        view.hideDialogLoading()
                                        MISACommon.handleException(Exception(e))
                                        view.showToastError(mContext.getString(R.string.ServiceError))
                                        // A failed upload still counts, so the records from the
                                        // other uploads are still delivered.
                                        if (lengthFile > 0 && ++index == lengthFile) {
                                            view.uploadFileSuccess(listFiles)
                                        }
                                    }

                                    override fun onNext(t: JsonObject) {
                                        // Only Success true together with SubCode 0 leads to
                                        // mapping the body into records.
                                        val success = t.get("Success").asBoolean
                                        val subCode = t.get("SubCode").asInt
                                        if (success) {
                                            if (subCode == 0) {
                                                val responseUploadFile = MISACommon.convertJsonToObject(
                                                    t.toString(), ResponseUploadFile::class.java
                                                )
                                                responseUploadFile.data?.let { arr ->
                                                    if (arr.isNotEmpty()) {
                                                        // Each record gets attachmentID copied from fileID
                                                        // and state 1; when several come back, the model
                                                        // keeps the last record's fileID.
                                                        arr.forEachIndexed { j, dataUpload ->
                                                            fileModel.fileId = dataUpload?.fileID
                                                            dataUpload?.attachmentID = dataUpload?.fileID
                                                            dataUpload?.state = 1
                                                        }
                                                        listFiles.addAll(arr)
                                                    }
                                                }
                                            } else {
                                                view.showToastError(mContext.getString(R.string.ServiceError))
                                            }
                                        } else {
                                            // The dialog is hidden here only for a single-file
                                            // upload; otherwise it waits for onComplete or
                                            // onError.
                                            if (lengthFile == 1) {
                                                view.hideDialogLoading()
                                            }
                                            view.showToastError(mContext.getString(R.string.ServiceError))
                                        }
                                    }

                                    override fun onSubscribe(d: Disposable) {
                                        uploadDisposables.add(d)
                                    }
                                })
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                // An exception thrown while preparing or starting the requests goes to the common
                // handler, and the view gets no success callback.
                MISACommon.handleException(e)
                view.hideDialogLoading()
            }
        }
    }

    /**
     * Returns the field itself rather than a copy.
     */
    override fun getData(): ArrayList<FileModel>? {
        return filesUploads
    }
}
