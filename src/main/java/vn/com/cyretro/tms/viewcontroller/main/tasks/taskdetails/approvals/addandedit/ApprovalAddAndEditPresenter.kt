/*
 * Loads, edits and saves a task's approval steps, either one approval or a multi-step group, and
 * then attaches files to them. getTaskDetail and getApprovalDetail each set a flag, and whichever
 * finishes while both flags are set tells the view the details are ready. The fields taskDetail,
 * taskApproval, listMultiApproval and groupApprovalID are shared between calls and rewritten by
 * server responses. saveApproval supplies the taskApprovalID and saveApprovalMultiple the
 * groupApprovalID that saveListFile later sends. uploadFile starts one upload per file, counts
 * them down, and then passes the results to saveListFile.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import com.google.gson.JsonObject
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParam
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.uploadfile.ResponseUploadFile
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 * Presenter for the approval add/edit screen; view, model, apiService and mContext come from
 * BasePresenter, and every server call reports through callbacks that show or hide the view's
 * loading dialog.
 */
class ApprovalAddAndEditPresenter constructor(view: IApprovalAddAndEditView,
                                              disposable: CompositeDisposable) : BasePresenter<IApprovalAddAndEditView, ApprovalAddAndEditModel>(view, disposable), IApprovalAddAndEditPresenter {

    /**
     * Task the approvals belong to; its taskID keys getApprovalList, getTaskDetail and
     * saveListFile, and getTaskDetail replaces it with the freshly loaded task data.
     */
    var taskDetail: TaskDetailEntity? = null
    /**
     * Single approval being edited; getApprovalDetail reads its ID and replaces it, saveApproval
     * copies the new server ID back into it, and saveListFile uses it to build the attachment
     * list.
     */
    var taskApproval: TaskApproval? = null
    /**
     * Set by getApprovalDetail and getTaskDetail respectively; only when both are true does either
     * load's onFinish call getDetailSuccess.
     */
    var getApprovalSuccess = false
    var getTaskSuccess = false
    var listMember: ArrayList<Member>? = null
    /**
     * Group key shared by the steps of a multi-step approval, taken from the first step returned
     * by saveApprovalMultiple or getTaskDetail; saveListFile sends it in multi-approval mode.
     */
    var groupApprovalID: String? = null
    /**
     * Steps sent by saveApprovalMultiple; getTaskDetail overwrites it with the server's list,
     * which can leave it null when the response has no approvals.
     */
    var listMultiApproval: ArrayList<TaskApproval>? = ArrayList()
    /**
     * The same container that is handed to the base presenter, so disposing it also cancels any
     * upload subscriptions added in uploadFile.
     */
    private val uploadDisposable: CompositeDisposable = disposable

    /**
     * Fetches the approval whose ID is in taskApproval, stores the result and marks it with state
     * 2; a failure shows an error and hides the loading dialog.
     */
    override fun getApprovalDetail() {
        this.model?.async(this, this.apiService.getDetailApproval(taskApproval?.taskApprovalID), object : ICallbackResponse<TaskApproval?> {
            override fun onSuccess(response: TaskApproval?) {
                taskApproval = response
                // State 2 is also the value getTaskDetail gives to loaded steps and saveApproval
                // to saved ones, while revokeApprovalSwitch uses 1 for a new blank step.
                taskApproval?.state = 2
                getApprovalSuccess = true
            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
                view.hideDialogLoading()
            }

            override fun onFinish() {
                // The two detail loads run independently; the one that completes first sees one
                // flag still false and leaves the dialog up, and the second one reports success
                // and hides it.
                if (getApprovalSuccess && getTaskSuccess) {
                    view.getDetailSuccess()
                    view.hideDialogLoading()
                }
            }

            override fun onStart() {
                view.showDialogLoading()
            }
        })
    }

    /**
     * Passes the server's approval list for the current task straight to the view without storing
     * it.
     */
    override fun getApprovalList() {
        this.model?.async(this, this.apiService.getListApproval(taskDetail?.taskID), object : ICallbackResponse<ArrayList<TaskApproval>?> {
            override fun onSuccess(response: ArrayList<TaskApproval>?) {
                view.getListSuccess(response)
            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
                view.hideDialogLoading()
            }

            override fun onStart() {
                view.showDialogLoading()
            }
        })
    }

    /**
     * On success, discards the local steps, leaves a single blank step for the form to start over
     * with, and tells the view.
     */
    override fun revokeApprovalSwitch(groupApprovalID: String?, taskID: Int?) {
        try {
            this.model?.async(this, this.apiService.revokeApprovalSwitch(groupApprovalID, taskID), object : ICallbackResponse<Any?> {
                override fun onSuccess(response: Any?) {
                    listMultiApproval?.clear()
                    // After clear() the list is empty, so a blank step is added; if
                    // listMultiApproval is null, the add is a no-op and the list stays null.
                    if (listMultiApproval.isNullOrEmpty()) {
                        // start again from a single empty approval step
                        listMultiApproval?.add(TaskApproval(null, null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null, 1))
                        listMultiApproval?.get(0)?.state = 1
                    }
                    view.onSuccessRevokeApprovalSwitch()
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                    view.hideDialogLoading()
                }

                override fun onError(e: Throwable) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends taskApproval as it stands; on success, only the returned taskApprovalID is copied onto
     * the local object, which saveListFile then uses in single-approval mode.
     */
    override fun saveApproval() {
        this.model?.async(this, this.apiService.saveApproval(taskApproval), object : ICallbackResponse<TaskApproval?> {
            override fun onSuccess(response: TaskApproval?) {
                taskApproval?.taskApprovalID = response?.taskApprovalID
                taskApproval?.state = 2
                view.onSaveSuccess()
            }

            override fun onFail(error: String?) {
                view.onSaveFail()
                view.hideDialogLoading()
            }

            override fun onStart() {
                view.showDialogLoading()
            }
        })
    }

    /**
     * Saves every step in listMultiApproval with the given type; a failure calls the same view
     * method with null instead of a list.
     */
    override fun saveApprovalMultiple(type: Int?) {
        try {
            this.model?.async(this, this.apiService.saveApprovalMultiple(listMultiApproval, type), object : ICallbackResponse<ArrayList<TaskApproval>?> {
                override fun onSuccess(response: ArrayList<TaskApproval>?) {
                    // An empty or null response leaves groupApprovalID null, and that null value
                    // is what saveListFile then sends in multi-approval mode.
                    groupApprovalID = response?.firstOrNull()?.groupApprovalID
                    view.onSuccessSaveApprovalMultiple(response)
                }

                override fun onFail(error: String?) {
                    view.onSuccessSaveApprovalMultiple(null)
                }

                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Records the uploaded files, together with the task's existing attachments, against the
     * approval. Multi mode passes 12 and groupApprovalID, and single mode passes 4 and
     * taskApprovalID; a null response list is passed on unchanged.
     */
    fun saveListFile(response: ArrayList<DataUploadFileEntity>?, isMultiApproval: Boolean) {
        try {
            val saveFileParam = if (isMultiApproval) {
                SaveListFileParam(taskApproval?.addFileAttachment(response, taskDetail?.attachments, 12, groupApprovalID),
                        taskDetail?.taskID, groupApprovalID = groupApprovalID)
            } else {
                SaveListFileParam(taskApproval?.addFileAttachment(response, taskDetail?.attachments, 4, groupApprovalID),
                        taskDetail?.taskID, taskApprovalId = taskApproval?.taskApprovalID)
            }
            // A private container for this one request; it is disposed in onFinish after the
            // dialog is hidden.
            val compositeDisposable = CompositeDisposable()
            this.model?.async(compositeDisposable, this.apiService.saveListFile(saveFileParam), object : ICallbackResponse<Boolean?> {
                override fun onSuccess(response: Boolean?) {
                    view.saveFileSuccess()
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                    compositeDisposable.dispose()
                }
            })
        } catch (e: Exception) {
            // A failure while building the parameter or the request is handled here, and the
            // dialog is closed because no callback will do it.
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    /**
     * With no files, saveListFile is still called with null, so the attachment record is saved
     * without any new uploads.
     */
    override fun uploadFile(files: List<FileModel?>?, isMultiApproval: Boolean) {
        if (files == null || files.isNullOrEmpty()) {
            saveListFile(null, isMultiApproval)
            return
        }
        try {
            // remaining counts entries not yet finished. For example, with 3 entries where the
            // middle one has no file, the loop lowers it to 2, each upload's onComplete or onError
            // lowers it again, and saveListFile runs when it reaches 0.
            val size = files.size
            val fileUploaded: ArrayList<DataUploadFileEntity> = ArrayList()
            var remaining = size
            // Every file starts its own upload in this loop, and the uploads run at the same time.
            // saveListFile is called once every entry has finished, whether it uploaded, failed or
            // had no file. Uploads add their results to fileUploaded.
            for (index in 0 until size) {
                val file = files[index]
                // If no entry has a file, the last pass of the loop brings remaining to 0 and
                // saveListFile receives an empty list rather than null.
                if (file?.file == null) {
                    // An entry with no file has no upload to wait for, so it counts as
                    // finished here.
                    remaining--
                    if (remaining == 0) {
                        saveListFile(fileUploaded, isMultiApproval)
                    }
                    continue
                }

                val requestFileIds = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file.file!!)
                // The part is named from its index, e.g. "file0", with the filename taken from
                // fileName, then bucketName, then a random UUID.
                val fileToUpload = MultipartBody.Part.createFormData("file$index", file.fileName
                        ?: file.bucketName ?: UUID.randomUUID().toString(), requestFileIds)
                val compositeDisposable = CompositeDisposable()
                view.showDialogLoading()

                // The request runs on the io scheduler and callbacks arrive on the main thread, so
                // remaining and fileUploaded are changed on one thread.
                this.apiService.uploadFile(50, fileToUpload).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<JsonObject> {
                            override fun onSubscribe(d: Disposable) {
                                uploadDisposable.add(d)
                            }

                            override fun onNext(t: JsonObject) {
                                // Success false shows an error. With Success true, SubCode 0
                                // carries file data, 2 passes a license response to the view, and
                                // any other SubCode is ignored; each case still counts down in
                                // onComplete.
                                val isSuccess = t["Success"].asBoolean
                                val subCode = t["SubCode"].asInt

                                if (isSuccess) {
                                    if (subCode != 0) {
                                        if (subCode == 2) {
                                            val bodyData = t.toString()
                                            val licenseFileFailResponse = MISACommon.convertJsonToObject(bodyData, ResponseLicenseEntity::class.java)
                                            view.onSuccessLicenseUpload(licenseFileFailResponse)
                                        }
                                    } else {
                                        val bodyData = t.toString()
                                        val uploadFileResponse = MISACommon.convertJsonToObject(bodyData, ResponseUploadFile::class.java)
                                        if (uploadFileResponse.data != null && uploadFileResponse.data.isNotEmpty()) {
                                            // Each returned fileID is written back to the file at
                                            // the upload's position in files, offset by the response
                                            // data index.
                                            uploadFileResponse.data.forEachIndexed { dataIndex, dataBody ->
                                                files.getOrNull(index + dataIndex)?.fileId = dataBody?.fileID
                                            }
                                            // Results from all uploads build up here in the order
                                            // their responses arrive.
                                            fileUploaded.addAll(uploadFileResponse.data)
                                        }
                                    }
                                } else {
                                    view.showToastError(mContext.getString(R.string.ServiceError))
                                    view.hideDialogLoading()
                                }
                            }

                            // On an error the user is told and this upload counts as finished,
                            // so saveListFile still runs once all entries are done.
                            override fun onError(e: Throwable) {
                                view.showToastError(mContext.getString(R.string.ServiceError))
                                view.hideDialogLoading()
                                remaining--
                                if (remaining == 0) {
                                    saveListFile(fileUploaded, isMultiApproval)
                                }
                            }

                            override fun onComplete() {
                                // Counting down here, not in onNext, means a response with Success
                                // false or an unhandled SubCode still lets the batch finish.
                                remaining--
                                if (remaining == 0) {
                                    saveListFile(fileUploaded, isMultiApproval)
                                }
                                compositeDisposable.dispose()
                            }
                        })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    override fun createModel(): ApprovalAddAndEditModel {
        return ApprovalAddAndEditModel()
    }

    /**
     * Loads the task, sorts its child tasks when there are two or more, replaces the step list and
     * group ID, and marks every step and step user with state 2. The result is merged into
     * taskData, which becomes taskDetail.
     */
    override fun getTaskDetail() {
        this.model?.async(this, GetTaskDetailUseCase.getTaskDetail(taskDetail?.taskID), object : ICallbackResponse<TaskDetailResponse?> {
            override fun onSuccess(response: TaskDetailResponse?) {
                response?.taskChilds?.let {
                    if (it.size > 1) {
                        it.sortWith(TaskChildSortComparator())
                    }
                }
                listMultiApproval = response?.approval
                // With an empty or null approval list from the server, groupApprovalID becomes
                // null.
                groupApprovalID = listMultiApproval?.firstOrNull()?.groupApprovalID
                listMultiApproval?.forEach { approval ->
                    approval.state = 2
                    approval.detailTaskApprovalUsers?.forEach { user ->
                        user?.state = 2
                    }
                }
                val taskData = response?.taskData
                if (taskData != null) {
                    taskData.isApprovalFinish = response?.isApprovalFinish
                    taskData.taskApprovalStatus = response?.taskApprovalStatus
                    // Child tasks are stored on the task as a JSON string, after sorting.
                    taskData.taskChilds = response?.taskChilds?.let { MISACommon.convertObjectToJson(it) }
                    taskDetail = taskData
                    getTaskSuccess = true
                    view.onSuccessTaskDetail(response?.taskData)
                } else {
                    view.showToastError(mContext.getString(R.string.task_deleted))
                    view.hideDialogLoading()
                }
            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
                view.hideDialogLoading()
            }

            override fun onStart() {
                view.showDialogLoading()
            }

            override fun onFinish() {
                if (getApprovalSuccess && getTaskSuccess){
                    view.getDetailSuccess()
                    view.hideDialogLoading()
                }
            }
        })
    }
}
