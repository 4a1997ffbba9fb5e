/*
 * Drives the add-task screen. It loads the data the form needs (kanban columns, projects, custom
 * fields), uploads attachments one at a time, then saves the task. Once the server returns the
 * saved task, it sends the related people, the file links and a chain of subtasks as follow-up
 * requests. Each follow-up raises countApi when it starts and lowers it when it ends, and
 * view.onSuccessAll is called after each one. uploadFile has to complete before createTask,
 * because createTask only links files whose saveFileObject already carries a server fileID.
 * taskEntity, isMultiAssigneeTask, isApproval and automationKanbanSetting are shared state that
 * the later callbacks read.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.os.Handler
import android.util.Log

import de.greenrobot.event.EventBus

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.UUID

import com.google.gson.JsonObject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.EnumValue
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.ResponseUploadFile
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParam
import vn.com.cyretro.tms.eventbus.EventCheckShowNPS
import vn.com.cyretro.tms.eventbus.OnAddTaskSuccess
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

/**
 * The model comes from createModel. The view and disposable are handed to BasePresenter, which the
 * model?.async(this, ...) calls below rely on.
 */
class AddTaskPresenter(view: IAddTaskContract.IAddTaskView, disposable: CompositeDisposable) : BasePresenter<IAddTaskContract.IAddTaskView, BaseModel>(view, disposable), IAddTaskContract.IAddTaskPresenter {
    /**
     * Counts the files uploaded in the current batch. uploadFile resets it, and uploadSingleFile
     * also uses it as the index of the next part to send.
     */
    private var uploadCount: Int = 0
    /**
     * Holds the task the server returned from createTask. saveSubTask reads it to build the
     * OnAddTaskSuccess event once the subtask chain ends.
     */
    var taskEntity: TaskDetailEntity? = null
    /**
     * Only reaches OnAddTaskSuccess when the task has no subtasks; the subtask path always passes
     * true in that slot.
     */
    var isApproval: Boolean = false
    var isMultiAssigneeTask: Boolean = false
    /**
     * Raised by setTaskPeopleInvolved, saveListFile and createSubTask, and lowered in their reply
     * callbacks.
     */
    var countApi: Int = 0
    var taskID = 0
    /**
     * Copied into the automation field of every subtask before the subtasks are saved.
     */
    var automationKanbanSetting: Int = 0

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getKanbanByProjectId(projectId: Int?) {
        try {
            model?.async(this, apiService.getKanbanByProjectID(projectId
                    ?: 0), object : ICallbackResponse<ArrayList<KanbansItem>> {
                override fun onSuccess(response: ArrayList<KanbansItem>?) {
                    // Sorts the columns by ascending sortOrder; the !! means every item must carry
                    // a sortOrder. For example, orders 3, 1, 2 end up as 1, 2, 3.
                    response?.sortWith(Comparator { item, item1 -> item.sortOrder!!.compareTo(item1.sortOrder!!) })
                    // If the response is null, the function returns without calling the view.
                    view.onSuccessKanbanProject(response ?: return)
                }

                override fun onFail(error: String?) {
                    view.onFailKanbanProject()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Uses the same request and sorting as getKanbanByProjectId, but hands the list to the
     * caller's lambda. On failure or a null list the lambda is never called.
     */
    override fun getKanbanByProjectIdCallBack(projectId: Int?, consumer: (ArrayList<KanbansItem>) -> Unit) {
        try {
            model?.async(this, apiService.getKanbanByProjectID(projectId
                    ?: 0), object : ICallbackResponse<ArrayList<KanbansItem>> {
                override fun onSuccess(response: ArrayList<KanbansItem>?) {
                    response?.sortWith(Comparator { item, item1 -> item.sortOrder!!.compareTo(item1.sortOrder!!) })
                    consumer(response ?: return)
                }

                override fun onFail(error: String?) {}
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getProjectAndCustomFieldForAddTask() {
        try {
            model?.async(this, apiService.getProjectAndCustomFieldForAddTask(), object : ICallbackResponse<ArrayList<DataDepartmentEntity>> {
                override fun onSuccess(response: ArrayList<DataDepartmentEntity>?) {
                    view.onSuccessCustomField(response)
                }

                override fun onFail(error: String?) {
                    view.onFailCustomField()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A failure here is ignored, so the view gets no callback.
     */
    override fun getProjectOfUsers() {
        try {
            model?.async(this, apiService.getProjectUser(), object : ICallbackResponse<ArrayList<DataDepartmentEntity>> {
                override fun onSuccess(response: ArrayList<DataDepartmentEntity>?) {
                    view.onSuccessProjectUsers(response)
                }

                override fun onFail(error: String?) {
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets the owner from the cached user before saving. The three follow-ups launched in
     * onSuccess are asynchronous, so their replies may come back in any order.
     */
    override fun createTask(task: TaskDetailEntity, subTasks: ArrayList<TaskDetailEntity>?, files: ArrayList<FileModel>?, listRelatePeople: ArrayList<Member>?, isMultiAssignee: Boolean) {
        try {
            task.ownerID = MISACommon.getCacheUser().userID
            task.ownerName = MISACommon.getCacheUser().fullName
            model?.async(this, apiService.saveTask(task), object : ICallbackResponse<TaskDetailEntity> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onSuccess(response: TaskDetailEntity?) {
                    if (response != null) {
                        setTaskPeopleInvolved(response.taskID, listRelatePeople)
                        // Only files that were already uploaded (their saveFileObject has a
                        // fileID) get linked. If none remain, saveListFile returns without
                        // starting a request.
                        saveListFile(response.taskID ?: 0, files?.filter { it != null && it.saveFileObject?.fileID != null }?.map { it!!.saveFileObject!! } as? ArrayList<DataUploadFileEntity>)
                        createSubTask(response, subTasks)
                        taskID = response.taskID ?: 0
                        // Remembers the new task's project under CACHE_PROJECT_ID_CREATE, or 0
                        // when the response has no project.
                        AppPreferences.setInt("CACHE_PROJECT_ID_CREATE", response.projectID ?: 0)
                        taskEntity = response
                        isMultiAssigneeTask = isMultiAssignee
                        view.onSuccessAll()
                        // When there are subtasks, the success event is left to saveSubTask, which
                        // posts it after the last subtask.
                        if (subTasks == null || subTasks.isEmpty()) {
                            EventBus.getDefault().post(OnAddTaskSuccess(response, isMultiAssignee, isApproval))
                        }
                        // Posts the NPS check one second later, through a Handler bound to the
                        // current thread's looper.
                        Handler().postDelayed({
                            EventBus.getDefault().post(EventCheckShowNPS())
                        }, 1000)
                    } else {
                        // A success reply with a null body is shown as an application error, the
                        // same as a failure.
                        view.showToastError(TMSApplication.mInstance.getString(R.string.ApplicationError))
                    }
                }

                override fun onFail(error: String?) {
                    view.showToastError(TMSApplication.mInstance.getString(R.string.ApplicationError))
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends the peopleInvolvedParams stored on a saved subtask. It does nothing when they are null
     * or empty, and it does not touch countApi, so view.onSuccessAll is not called for it.
     */
    fun setTaskPeopleRelate(taskEntity: TaskDetailEntity?) {
        if (!taskEntity?.peopleInvolvedParams.isNullOrEmpty()) {
            model?.async(this, apiService.setTaskPeopleInvolved(PeopleInvolvedBody(taskEntity?.peopleInvolvedParams)), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }
            })
        }
    }

    /**
     * Copies the parent's project, kanban, department and assigner onto each subtask and sets
     * parentID to the parent's new id. myTaskSortOrder follows list position, so three subtasks
     * get 0, 1, 2. The chain then starts at index 0.
     */
    private fun createSubTask(task: TaskDetailEntity, subTasks: ArrayList<TaskDetailEntity>?) {
        if (subTasks != null && subTasks.isNotEmpty()) {
            // The whole subtask chain counts as one pending request. It is decremented once the
            // chain ends: after the last subtask succeeds or when the server refuses one.
            countApi++
            val taskOrder = subTasks.filterNotNull() as ArrayList<TaskDetailEntity>
            taskOrder.forEachIndexed { index, taskDetail ->
                taskDetail.automation = automationKanbanSetting
                taskDetail.parentID = task.taskID
                taskDetail.parentName = task.taskName
                taskDetail.kanbanID = task.kanbanID
                taskDetail.myTaskSortOrder = index
                taskDetail.departmentID = task.departmentID
                taskDetail.kanbanName = task.kanbanName
                taskDetail.projectID = task.projectID
                taskDetail.projectName = task.projectName
                taskDetail.assignerID = task.assignerID
                taskDetail.assignerName = task.assignerName
                taskDetail.assignerEmail = task.assignerEmail
            }
            saveSubTask(taskOrder, taskOrder[0], 0)
        }
    }

    /**
     * Saves one subtask and starts the next only from the success callback, so the subtasks reach
     * the server strictly in list order. It uses its own CompositeDisposable and a new
     * ServiceRetrofit instance rather than the presenter's, so onDetach does not cancel the chain.
     */
    private fun saveSubTask(subTasks: ArrayList<TaskDetailEntity>, task: TaskDetailEntity, count: Int) {
        val com = CompositeDisposable()
        subTasks.forEach {
            it.ownerID = MISACommon.getCacheUser().userID
            it.ownerName = MISACommon.getCacheUser().fullName
        }
        BaseModel().async(com, ServiceRetrofit.newInstance().saveTask(task), object : ICallbackResponse<TaskDetailEntity> {
            override fun onSuccess(response: TaskDetailEntity?) {
                // With a null body, the chain stops without running the closing steps in the else
                // branch.
                if (response != null) {
                    view.showDialogLoading()
                    // Puts the server id on the local subtask before its related people are sent.
                    task.taskID = response.taskID
                    setTaskPeopleRelate(task)
                    // With three subtasks, count 0 starts index 1, count 1 starts index 2, and
                    // count 2 runs the closing branch.
                    if (count < subTasks.size - 1) {
                        saveSubTask(subTasks, subTasks[count + 1], count + 1)
                    } else {
                        countApi--
                        view.onSuccessAll()
                        // The event carries the parent task, not a subtask, with true in the
                        // approval slot.
                        EventBus.getDefault().post(taskEntity?.let { OnAddTaskSuccess(it, isMultiAssigneeTask, true) })
                    }
                }
            }

            // A failure ends the chain here. Later subtasks are not saved; the error is shown and
            // the chain is closed as after the last subtask.
            override fun onFail(error: String?) {
                countApi--
                view.showToastError(mContext.getString(R.string.ServiceError))
                view.onSuccessAll()
                EventBus.getDefault().post(taskEntity?.let { OnAddTaskSuccess(it, isMultiAssigneeTask, true) })
            }

            // Disposes the per-call disposable when the request finishes.
            override fun onFinish() {
                com.dispose()
            }
        })
    }

    fun saveListFile(taskID: Int, response: ArrayList<DataUploadFileEntity>?) {
        try {
            if (response.isNullOrEmpty()) {
                return
            }
            // countApi counts follow-up requests still outstanding. It goes down when the server
            // replies, whether it saves or refuses.
            countApi++
            val com = CompositeDisposable()
            // Converts the uploaded entries into save-file records for this taskID and sends them
            // in one request.
            BaseModel().async(com, ServiceRetrofit.newInstance().saveListFile(SaveListFileParam(DataUploadFileEntity.uploadFilesToSaveFiles(taskID, response, 0, 0), taskID)), object : ICallbackResponse<Boolean> {
                override fun onSuccess(response: Boolean?) {
                    countApi--
                    view.onSuccessAll()
                }

                override fun onFail(error: String?) {
                    countApi--
                    view.showToastError(mContext.getString(R.string.ServiceError))
                    view.onSuccessAll()
                }

                override fun onFinish() {
                    super.onFinish()
                    com.dispose()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    //region cập nhật cả people involved
    private fun setTaskPeopleInvolved(taskID: Int?, listRelatePeople: ArrayList<Member>?) {
        try {
            if (listRelatePeople.isNullOrEmpty()) {
                return
            }
            countApi++
            val peopleInvolvedParams = PeopleInvolvedBody.buildPeopleInvolvedParams(listRelatePeople, taskID ?: return)
            val com = CompositeDisposable()
            BaseModel().async(com, ServiceRetrofit.newInstance().setTaskPeopleInvolved(PeopleInvolvedBody(peopleInvolvedParams)), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    countApi--
                    view.onSuccessAll()
                }

                override fun onFinish() {
                    super.onFinish()
                    com.dispose()
                }

                override fun onFail(error: String?) {
                    countApi--
                    view.showToastError(mContext.getString(R.string.ServiceError))
                    view.onSuccessAll()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    //endregion

    fun isTypeDateTime(customField: CustomField): Boolean {
        // Returns true only when EnumValue.getType maps the field's value to type_date_time.
        return EnumValue.getType(customField.value) == EnumValue.type_date_time
    }

    /**
     * The argument is named projectId but is passed to the task-based custom-field request. A
     * failure is ignored.
     */
    override fun getCustomFieldByTaskID(projectId: Int?) {

        model?.async(this, apiService.getCustomFieldByTaskID(projectId), object : ICallbackResponse<ArrayList<CustomField>> {
            override fun onSuccess(response: ArrayList<CustomField>?) {
                view.onSuccessCustomFieldDetail(response)
            }

            override fun onFail(error: String?) {

            }

        })
    }

    /**
     * Only files without a fileId are uploaded. If there are none, the function returns without
     * calling uploadFileDone, so the caller must handle that case itself.
     */
    fun uploadFile(files: ArrayList<FileModel>?, uploadFileDone: (Boolean) -> Unit) {
        try {
            val totalFileNeedUpload = files?.filter { file -> file?.fileId.isNullOrEmpty() }?.size ?: 0
            Log.e("totalFileNeedUpload", "$totalFileNeedUpload")
            if (totalFileNeedUpload == 0) {
                return
            }
            view.showDialogLoading()
            val multiParts = ArrayList<MultipartBody.Part>()
            val fileNeedUpload = ArrayList<FileModel>()
            files?.forEachIndexed { index, fileModel ->
                if (!fileModel?.path.isNullOrEmpty()) {
                    // Rebuilds the File from path whenever a path is set. A null fileModel skips
                    // to the next element.
                    fileModel?.file = File(fileModel?.path ?: return@forEachIndexed)
                }
                if (fileModel?.fileId.isNullOrEmpty()) {
                    fileModel?.file?.let {
                        val file = it.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                        // The form name uses the file's position in the full list. For [already
                        // uploaded, new A, new B] the parts are file1 and file2. The part name
                        // falls back from fileName to bucketName to a random UUID.
                        multiParts.add(MultipartBody.Part.createFormData("file$index", fileModel?.fileName ?: fileModel?.bucketName
                        ?: UUID.randomUUID().toString(), file)).also { fileNeedUpload.add(fileModel) }
                    }
                }
            }
            Log.e("multiParts", (multiParts.isNotEmpty()).toString() + " - " + (multiParts.size == fileNeedUpload.size))
            // If no part could be built, the loading dialog is hidden and uploadFileDone is not
            // called.
            if (multiParts.isNotEmpty() && multiParts.size == fileNeedUpload.size) {
                // Resets the counter before each batch, because uploadSingleFile uses it as the
                // next index.
                uploadCount = 0
                uploadSingleFile(multiParts, fileNeedUpload, 0, uploadFileDone)
            } else {
                view.hideDialogLoading()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends one part at a time; the next upload starts only after the server confirms the current
     * one. With two parts: index 0 succeeds, uploadCount becomes 1, index 1 is sent, uploadCount
     * becomes 2, which equals the size, so uploadFileDone(true) is called.
     */
    private fun uploadSingleFile(multiParts: ArrayList<MultipartBody.Part>, fileNeedUpload: ArrayList<FileModel>, index: Int, uploadFileDone: (Boolean) -> Unit) {
        try {
            val fileModel = fileNeedUpload[index]
            val com = CompositeDisposable()
            // The reply is observed on the main thread, so the view and uploadFileDone are called
            // there.
            apiService.uploadFile(50, multiParts[index]).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : Observer<JsonObject> {
                override fun onComplete() {
                    com.dispose()
                }

                override fun onSubscribe(d: Disposable) {
                    view.showDialogLoading()
                }

                override fun onNext(t: JsonObject) {
                    // Reads Success and SubCode straight from the raw JSON. If Success is false,
                    // or SubCode is neither 0 nor 2, no callback runs and uploadFileDone never
                    // fires.
                    val success = t["Success"].asBoolean
                    val subCode = t["SubCode"].asInt
                    if (success) {
                        when (subCode) {
                            0 -> {
                                val responseUploadFile = MISACommon.convertJsonToObject(t.toString(), ResponseUploadFile::class.java)
                                if (!responseUploadFile.data.isNullOrEmpty()) {
                                    // Counted only when the reply has at least one data entry.
                                    // With empty data the chain stops and uploadFileDone is not
                                    // called.
                                    uploadCount++
                                    fileModel.saveFileObject = responseUploadFile.data[0]
                                    // Setting fileId makes a later uploadFile skip this file. The
                                    // saveFileObject set just above is what createTask later links
                                    // to the task.
                                    fileModel.fileId = fileModel.saveFileObject?.fileID
                                    // The server sends fileType as a string. If it does not parse
                                    // as an Int, the existing fileType is kept.
                                    fileModel.fileType = fileModel.saveFileObject?.fileType?.toIntOrNull() ?: fileModel.fileType
                                    if (uploadCount == multiParts.size) {
                                        uploadFileDone(true)
                                    } else {
                                        uploadSingleFile(multiParts, fileNeedUpload, uploadCount, uploadFileDone)
                                    }
                                }
                            }
                            2 -> {
                                // SubCode 2 reports failure to the caller, then passes the parsed
                                // license response to the view.
                                uploadFileDone(false)
                                val responseLicense = MISACommon.convertJsonToObject(t.toString(), ResponseLicenseEntity::class.java) as ResponseLicenseEntity
                                view.onSuccessLicenseUpload(responseLicense)
                            }
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    Log.e("error_upload", "${e}")
                    // A transport or parsing error ends the chain with false.
                    uploadFileDone(false)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Wraps the single param in a list and returns the first entry of the reply. On failure, or
     * when the list is empty, the consumer gets null.
     */
    override fun getToken(param: TokenDownloadPublicMultipleParam, consumer: (TokenDownloadPublicMultipleResponse?) -> Unit) {
        model?.async(this, apiService.getToken(arrayListOf(param)), object : ICallbackResponse<ArrayList<TokenDownloadPublicMultipleResponse>> {
            override fun onSuccess(response: ArrayList<TokenDownloadPublicMultipleResponse>?) {
                consumer(response?.firstOrNull())
            }

            override fun onFail(error: String?) {
                consumer(null)
            }
        })
    }

    /**
     * Called a moment after the screen's view is gone: requests still running are dropped, so
     * their results no longer reach the view.
     */
    fun onDetach() {
        compositeDisposable.clear()
    }

    fun updateAssignee(item: TaskDetailEntity?) {
        // Sends a TaskDetailEntity that carries only the task id and the assignee fields. A
        // success reply is ignored, and only a failure is shown.
        model?.async(this, apiService.taskAssignee(TaskDetailEntity(taskID = item?.taskID
                , assigneeID = item?.assigneeID
                , assigneeName = item?.assigneeName
        , assigneeEmail = item?.assigneeEmail)), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {

            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
            }

        })

    }
}
