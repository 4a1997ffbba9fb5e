package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.Gson
import com.google.gson.JsonObject
import de.greenrobot.event.EventBus
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.CheckListParam
import vn.com.cyretro.tms.entity.SortTaskParam
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.AutomationLockEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.ResponseUploadFile
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class TaskDetailPresenter : BasePresenter<ITaskDetailView, TaskDetailModel>(),
    ITaskDetailPresenter {

    var approval: ArrayList<TaskApproval>? = null

    var automationLockEntity: AutomationLockEntity? = null

    var listMember: ArrayList<Member>? = null

    var listMentions: ArrayList<Member>? = null

    var listProject: ArrayList<Project>? = null

    var loadMoreFailCount = 0

    var responseDataDetail: TaskDetailResponse? = null

    var taskDetail: TaskDetailEntity? = null

    var taskParent: TaskDetailEntity? = null

    /**
     * Read from the cache once, when the presenter is created.
     */
    val user: User = MISACommon.getCacheUser()

    var hasCallRequest = true

    override fun updateSortOrderTask(param: ArrayList<Int>?) {
        try {
            val sortTaskParam = SortTaskParam(param)
            getModel()?.async(this, apiService.updateSortOrderTask(sortTaskParam),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        view.onSuccessUpdateField()
                    }

                    override fun onFail(error: String?) {
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateTaskChecklist(task: TaskDetailEntity?, listData: ArrayList<TaskChecklistEntity>) {
        val checkList = JsonObject().apply {
            addProperty("CheckList", Gson().toJson(listData))
        }
        // The ID comes from taskDetail, not from the task argument. The checklist is sent
        // serialized as a JSON string.
        getModel()?.async(this, apiService.updateTaskCheckList(CheckListParam(taskDetail?.taskID, Gson().toJson(listData))),
            object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.updateCheckListSuccess()
                    // Reloads the task after a checklist change, without the loading indicator and
                    // without the not-found handling.
                    getTaskDetail(taskDetail?.taskID, false, false)
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }
            })
    }

    override fun updateTaskChild(task: TaskDetailEntity?) {
        try {
            // Passes the task's current status along with the task.
            TaskBusiness.doneTask(task, task?.status, object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    // Notifies EventBus subscribers that the task changed, then lets the view
                    // decide whether to show NPS.
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                    view.checkShowNPS()
                }

                override fun onFail(error: String?) {
                    error?.let { view.showToastError(it) }
                }

                // This overload receives a string resource ID, which is resolved through mContext.
                override fun onFail(error: Int) {
                    view.showToastError(mContext.getString(error))
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * showLoading and isShowNotTask are passed to the callback, which controls the loading
     * indicator and the not-found display.
     */
    override fun getTaskDetail(id: Int?, showLoading: Boolean,isShowNotTask: Boolean) {
        getModel()?.async(
            mPresenter = this,
            mRequest = GetTaskDetailUseCase.getTaskDetail(id),
            mCallback = GetTaskDetailCallback(viewLoading = showLoading, presenter = this,isShowNotTask=isShowNotTask)
        )
    }
    /**
     * Holds the most recent batch passed to uploadFile. It is cleared and refilled on every call,
     * even when the batch is null or empty.
     */
    val filesUploads = arrayListOf<FileModel?>()
    override fun uploadFile(task: TaskDetailEntity?, files: List<FileModel?>?, isComment: Boolean) {
        filesUploads.clear()
        files?.let { filesUploads.addAll(it) }
        // A null or empty batch returns here, after filesUploads is reset and before any loading
        // dialog is shown.
        if (files.isNullOrEmpty()) {
            return
        }
            try {
                val totalFile = files.size
                var fileUploadSuccess = 0
                val data = arrayListOf<DataUploadFileEntity>()
                // Each file goes out in its own request, with the part named by its position, e.g.
                // "file0", "file1".
                files.forEachIndexed { index, fileModel ->
                    if (!fileModel?.path.isNullOrEmpty()) {
                        // When a path is set, it takes precedence and the File is rebuilt from it.
                        fileModel?.file = fileModel?.path?.let { File(it) }
                    }
                    if (fileModel?.file != null) {
                        val requestFile =
                            RequestBody.create("multipart/form-data".toMediaTypeOrNull(), fileModel.file!!)
                        // Part filename falls back from fileName to bucketName to a random UUID,
                        // so it is never null.
                        val name =
                            fileModel.fileName ?: fileModel.bucketName ?: UUID.randomUUID().toString()
                        val body = MultipartBody.Part.createFormData(
                            "file${index}",
                            name,
                            requestFile
                        )
                        val intType = 50
                        val disposables = CompositeDisposable()
                        // The dialog is shown once per file request and hidden again in that
                        // request's onComplete.
                        view.showDialogLoading()
                        // The request runs on the io scheduler, and results arrive on the main
                        // thread because every callback touches the view.
                        apiService.uploadFile(intType, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(object : Observer<JsonObject> {
                                override fun onComplete() {
                                    view.hideDialogLoading()
                                    if (totalFile > 1) {
                                        // For batches of more than one, results are handed on only
                                        // when the counter reaches totalFile. With 3 files, the
                                        // third completion triggers it.
                                        if (++fileUploadSuccess == totalFile) {
                                            if(isComment) {
                                                view.onSuccessUploadFileComment(data)
                                            }else{
                                                saveListFile(taskDetail?.taskID,data)
                                            }
                                        }
                                    }
                                    disposables.dispose()
                                }

                                override fun onSubscribe(d: Disposable) {
                                }

                                override fun onError(e: Throwable) {
                                    // On error, the dialog is hidden here only when a single file
                                    // was sent.
                                    if (totalFile == 1) {
                                        view.hideDialogLoading()
                                    }
                                }

                                override fun onNext(jsonObject: JsonObject) {
                                    val success = jsonObject.get("Success").asBoolean
                                    val subCodeError = jsonObject.get("SubCode").asInt
                                    when {
                                        success -> {
                                            // 0: files uploaded, 2: license limit response
                                            when (subCodeError) {
                                                0 -> {
                                                    val resultString = jsonObject.toString()
                                                    val responseUploadFile =
                                                        MISACommon.convertJsonToObject(
                                                            resultString,
                                                            ResponseUploadFile::class.java
                                                        )
                                                    if (!responseUploadFile.data.isNullOrEmpty()) {
                                                        // Returned entries are matched to input files by
                                                        // position: entry i sets fileId on files[i]. Extra
                                                        // entries are ignored through getOrNull.
                                                        responseUploadFile.data?.forEachIndexed { index, item ->
                                                            files.getOrNull(index)?.fileId =
                                                                item?.fileID
                                                        }
                                                        responseUploadFile.data?.let { it1 -> data.addAll(it1) }
                                                        // A single-file batch finishes here in onNext,
                                                        // because onComplete only finishes batches larger
                                                        // than one.
                                                        if (totalFile == 1) {
                                                            if (isComment) {
                                                                view.onSuccessUploadFileComment(data)
                                                            } else {
                                                                saveListFile(taskDetail?.taskID,data)
                                                            }
                                                        }
                                                    }
                                                }

                                                2 -> {
                                                    val resultString = jsonObject.toString()
                                                    val responseUploadFile =
                                                        MISACommon.convertJsonToObject(
                                                            resultString,
                                                            ResponseLicenseEntity::class.java
                                                        )
                                                    view.onSuccessLicenseUpload(responseUploadFile)
                                                }
                                            }
                                        }

                                        else -> {
                                            // An unsuccessful response hides the dialog only for a
                                            // single-file batch.
                                            if (totalFile == 1) {
                                                view.hideDialogLoading()
                                            }
                                        }
                                    }
                                }
                            })
                    }else {
                        // A file with neither a path nor a File still counts toward totalFile, so
                        // the batch can still finish on the last counted item.
                        if (totalFile > 1) {
                            if (++fileUploadSuccess == totalFile) {
                                saveListFile(taskDetail?.taskID,data)
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                MISACommon.handleException(e)
                view.hideDialogLoading()
            }
    }

    override fun createModel(): TaskDetailModel {
        return TaskDetailModel()
    }
    }
