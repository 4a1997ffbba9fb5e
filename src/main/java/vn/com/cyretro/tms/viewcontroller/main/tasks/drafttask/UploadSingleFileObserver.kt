/*
 * Uploads files one multipart part at a time, with each instance observing the response for a
 * single part. A successful response with data copies the returned file ID, file object and type
 * into fileUpload and raises the presenter's shared uploadCount. Once the count equals
 * multiParts.size it reports uploadFileDone(true); otherwise it asks the presenter to upload the
 * part at index uploadCount. Sub code 2 ends the chain with false and passes the license response
 * to the view, and errors also report false.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import android.util.Log

import com.google.gson.JsonObject

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import okhttp3.MultipartBody

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.uploadfile.ResponseUploadFile

class UploadSingleFileObserver(
    private val disposable: CompositeDisposable,
    private val presenter: AddDraftTaskPresenter,
    private val fileUpload: FileModel,
    private val multiParts: ArrayList<MultipartBody.Part>,
    private val uploadFileDone: (Boolean) -> Unit,
    private val fileNeedUpload: ArrayList<FileModel>
) : Observer<JsonObject> {

    override fun onComplete() {
        // Disposes the whole CompositeDisposable passed in, not only this subscription.
        disposable.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        presenter.view.showDialogLoading()
    }

    override fun onNext(t: JsonObject) {
        val success = t["Success"].asBoolean
        val subCode = t["SubCode"].asInt
        if (success) {
            when (subCode) {
                0 -> {
                    val json = MISACommon.convertJsonToObject(
                        t.toString(),
                        ResponseUploadFile::class.java
                    )
                    // A success with empty data neither counts nor continues, so uploadFileDone is
                    // not called for it.
                    if (!json.data.isNullOrEmpty()) {
                        presenter.uploadCount++
                        fileUpload.fileId = json.data[0]?.fileID
                        fileUpload.saveFileObject = json.data[0]
                        // A missing or non-numeric fileType from the server keeps the type the
                        // file already had.
                        fileUpload.fileType =
                            fileUpload.saveFileObject?.fileType?.toIntOrNull() ?: fileUpload.fileType
                        // With three parts, the third success brings uploadCount to 3 and ends the
                        // chain, while the first two each start the next upload.
                        if (presenter.uploadCount == multiParts.size) {
                            uploadFileDone(true)
                        } else {
                            presenter.uploadSingleFile(
                                multiParts,
                                fileNeedUpload,
                                presenter.uploadCount,
                                uploadFileDone
                            )
                        }
                    }
                }
                // Sub code 2 carries a license response
                2 -> {
                    uploadFileDone(false)
                    val responseLicense = MISACommon.convertJsonToObject(
                        t.toString(),
                        ResponseLicenseEntity::class.java
                    )
                    presenter.view.onSuccessLicenseUpload(responseLicense)
                }
            }
        }
    }


    override fun onError(e: Throwable) {
        Log.e("error_upload", e.toString())
        uploadFileDone(false)
    }
}
