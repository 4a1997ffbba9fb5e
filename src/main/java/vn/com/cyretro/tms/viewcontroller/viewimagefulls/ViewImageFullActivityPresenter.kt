/*
 * Presenter for the full-screen image screen. It sends delete, permission, task-detail and
 * download-token requests through the model's async helpers, and it reports the results back to
 * the view. Most calls show the loading dialog when the request starts and hide it on finish or
 * failure. deleteListFile does not use the presenter's disposable. It uses its own
 * CompositeDisposable and a fresh ServiceRetrofit instance, and it disposes that container when
 * the call finishes. getHasEditPermission stores its answer in a field rather than telling the
 * view, and getToken hands its result to a callback supplied by the caller.
 */
package vn.com.cyretro.tms.viewcontroller.viewimagefulls

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParam
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParamCommonDoc
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit

class ViewImageFullActivityPresenter(view: IViewImageFullContract.IViewImageFullView, disposable: CompositeDisposable)
    : BasePresenter<IViewImageFullContract.IViewImageFullView, BaseModel>(view, disposable), IViewImageFullContract.IViewImageFullPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Stays null until getHasEditPermission succeeds. A null response body is stored as true, and
     * a failed call leaves the previous value unchanged.
     */
    var hasPermissionPendingApproval: Boolean? = null

    /**
     * There is no onFinish override here, so onSuccess and onFail each hide the loading dialog
     * themselves before notifying the view.
     */
    override fun deleteAttachment(bodyAttachmentDelete: ArrayList<SaveFileObject>?) {
        getModel()?.run {
            asyncDeleteFile<Any?>(this@ViewImageFullActivityPresenter, getApiService().deleteFile(bodyAttachmentDelete), object : ICallbackResponse<Any?> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    view.onSuccessDeleteFile()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    // Only errors whose text contains "NoPermission" get a permission message. Any
                    // other error, or a null error, falls through to the generic service-error
                    // toast.
                    if (error != null && error.contains("NoPermission")) {
                        // Kiểm tra trường hợp người dùng không có quyền xoá file do ở trạng thái chờ duyệt của TH
                        if (bodyAttachmentDelete?.firstOrNull()?.masterType != null && bodyAttachmentDelete?.firstOrNull()?.masterType == 4) {
                            view.showToastError(TMSApplication.mInstance.getString(R.string.no_permission_delete_file_approval))
                        } else {
                            view.showToastError(TMSApplication.mInstance.getString(R.string.no_permission))
                        }
                    } else {
                        view.showToastError(TMSApplication.mInstance.getString(R.string.ServiceError))
                    }
                }

            })
        }
    }

    /**
     * Builds a one-item list from fileResponse and saves it through saveListFileCommon. projectID
     * is used as both masterID and entityId. If fileResponse is null, every field copied from it
     * is sent as null.
     */
    fun deleteCommonFile(projectID: Int, fileResponse: FileModel?) {
        try {
            getModel()?.run {
                // The call is registered with this presenter, so its subscription is owned by the
                // presenter's CompositeDisposable.
                async(this@ViewImageFullActivityPresenter, getApiService().saveListFileCommon(SaveListFileParamCommonDoc(
                    arrayListOf<SaveFileObject?>(
                        SaveFileObject(attachmentID = fileResponse?.attachmentID,
                            fileName = fileResponse?.fileName,
                            fileType = fileResponse?.fileType_2,
                            fileSize = fileResponse?.fileSize,
                            masterID = projectID,
                            masterType = 4,
                            objectName = fileResponse?.fullName,
                            entityType = 3,
                            entityId = projectID,
                            createdById = fileResponse?.userID,
                            permission = 2,
                            folderId = "00000000-0000-0000-0000-000000000000",
                            createdDate = fileResponse?.createdDate,
                            fileId = fileResponse?.fileId
                        )
                    ), 3
                )), object : ICallbackResponse<ArrayList<SaveFileObject>> {
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    // Only notifies the view, because onFinish already hides the dialog.
                    override fun onSuccess(response: ArrayList<SaveFileObject>?) {
                        view.onSuccessDeleteFile()
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        view.onFail()
                    }

                })
            }
        } catch (e: Exception) {
            // Catches only exceptions thrown while building or starting the request. Failures of
            // the request itself arrive through onFail.
            MISACommon.handleException(e)
        }
    }

    /**
     * DataUploadFileEntity.deleteFilesToSaveFiles turns the entries into save objects for taskID,
     * and they are sent with saveListFile. The subscription is held in a local CompositeDisposable
     * rather than in the presenter's disposable.
     */
    fun deleteListFile(taskID: Int, response: ArrayList<DataUploadFileEntity>) {
        try {
            val compositeDisposable = CompositeDisposable()
            BaseModel().async(compositeDisposable, ServiceRetrofit.newInstance().saveListFile(SaveListFileParam(DataUploadFileEntity.deleteFilesToSaveFiles(taskID, response), taskID)), object : ICallbackResponse<Boolean> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    // Releases the local container once the request ends. The loading dialog is
                    // hidden in onSuccess and onFail, not here.
                    compositeDisposable.dispose()
                }

                override fun onSuccess(response: Boolean?) {
                    view.hideDialogLoading()
                    view.onSuccessDeleteFile()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onFail()
                }

            })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The result is never passed to the view. Callers must read hasPermissionPendingApproval after
     * this request completes. The empty onFail keeps whatever value was there before.
     */
    override fun getHasEditPermission(taskID: Int?) {
        try {
            getModel()?.apply {
                async(this@ViewImageFullActivityPresenter, getApiService().getHasEditPermission(taskID), object : ICallbackResponse<Boolean> {
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: Boolean?) {
                        // A response of false stores false, true stores true, and null stores
                        // true.
                        hasPermissionPendingApproval = response ?: true
                    }

                    override fun onFail(error: String?) {

                    }

                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The loading dialog is shown before the model is checked. The view receives taskData only
     * when both the response and its taskData are non-null.
     */
    override fun getTaskDetail(id: Int?) {
        view.showDialogLoading()
        getModel()?.apply {
            async(this@ViewImageFullActivityPresenter, GetTaskDetailUseCase.getTaskDetail(id), object : ICallbackResponse<TaskDetailResponse> {
                override fun onSuccess(response: TaskDetailResponse?) {
                    response?.taskChilds?.let {
                        // Lists with zero or one child are left as they are. Larger lists are
                        // sorted in place, ascending by createdDate.
                        if (it.size > 1)
                            it.sortBy { it.createdDate }
                    }
                    response?.taskData?.apply {
                        isApprovalFinish = response.isApprovalFinish
                        taskApprovalStatus = response.taskApprovalStatus
                        // Serialising happens after the sort, so the JSON string on taskData keeps
                        // the children in createdDate order.
                        taskChilds = MISACommon.convertObjectToJson(response.taskChilds)
                        // Clears assigner on the object handed to the view.
                        assigner = null
                        // Inside apply, this refers to taskData, so the presenter's view is named
                        // explicitly.
                        this@ViewImageFullActivityPresenter.view.getDetailSuccess(this)
                    }
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }

                // Runs the base error handling first, then hides the dialog so it does not stay on
                // screen.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    // mContext comes from the model that apply is running on, not from
                    // TMSApplication as in deleteAttachment.
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

            })
        }
    }

    /**
     * Wraps the single param in a list and forwards only the first token. The consumer receives
     * null when the list is empty, when the response is null, or when the call fails. No loading
     * dialog is shown.
     */
    override fun getToken(param: TokenDownloadPublicMultipleParam, consumer: (TokenDownloadPublicMultipleResponse?) -> Unit) {
        getModel()?.async(this, getApiService().getToken(arrayListOf(param)), object : ICallbackResponse<ArrayList<TokenDownloadPublicMultipleResponse>> {
            override fun onSuccess(response: ArrayList<TokenDownloadPublicMultipleResponse>?) {
                consumer(response?.firstOrNull())
            }

            override fun onFail(error: String?) {
                consumer(null)
            }

        })
    }

}
