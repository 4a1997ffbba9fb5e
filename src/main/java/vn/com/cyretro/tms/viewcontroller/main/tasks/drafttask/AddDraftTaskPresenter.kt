/*
 * Drives the add-task screen for a draft task: it saves a new task through the API, then starts
 * follow-up calls that attach involved people, link uploaded files and save sub-tasks one after
 * another. It also applies single edits (field, repeat, tags, checklist) to the saved task, using
 * the taskID stored when the save succeeded. Until that save succeeds taskID stays 0, so those
 * update calls need createTask to finish first. The countApi counter goes up before each follow-up
 * request and down in its callbacks, and view.onSuccessAll is called as requests finish. Files are
 * uploaded one request per file through UploadSingleFileObserver, and results reach the rest of
 * the app through view callbacks and EventBus events.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import android.os.Handler
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import kotlin.text.Charsets
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.CheckListParam
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.UpdateTagParams
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.entity.tasks.AutomationLockEntity
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.EnumValue
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TagResponse
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParam
import vn.com.cyretro.tms.eventbus.EventCheckShowNPS
import vn.com.cyretro.tms.eventbus.OnAddTaskSuccess
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

/**
 * Presenter bound to an IAddTaskView; requests on the shared model run under the disposable passed
 * to the base class, while some follow-up requests create their own CompositeDisposable and
 * dispose it in onFinish.
 */
class AddDraftTaskPresenter(
    view: IAddDraftTaskContract.IAddTaskView,
    disposable: CompositeDisposable
) :
    BasePresenter<IAddDraftTaskContract.IAddTaskView, BaseModel>(view, disposable),
    IAddDraftTaskContract.IAddTaskPresenter {
    /**
     * entity task
     */
    var taskEntity: TaskDetailEntity? = null
    /**
     * Read by getAssigner to compare its ownerID with the user, and written by
     * getHasEditPermission for the pending-approval permission.
     */
    var taskCloneDetail: TaskDetailEntity? = null
    /**
     * Read only by getAllowsSubTasksDiffer, which copies its taskParent into taskParent.
     */
    var responseDataDetail: TaskDetailResponse? = null
    var taskParent: TaskDetailEntity? = null
    /**
     * Passed as the third OnAddTaskSuccess argument when createTask posts the event itself, that
     * is, when there are no sub-tasks.
     */
    var isApproval = false
    /**
     * Set by createTask and read by saveSubTask when it posts OnAddTaskSuccess after the last
     * sub-task.
     */
    var isMultiAssigneeTask = false
    /**
     * ID of the task saved by createTask (0 if the response has none); updateField, updateTag and
     * updateTaskChecklist send it as the record key.
     */
    var taskID = 0

    /**
     * setting lock công việc tự động
     */
    var automationKanbanSetting = 0

    /**
     * entity setting lock công việc tự động
     */
    var automationLockEntity: AutomationLockEntity? = null

    /**
     * biến đếm số lần api được gọi, giảm số lần đếm khi kết thúc api
     */
    var countApi = 0
    /**
     * Reset to 0 by uploadFile right before the first upload of a batch starts.
     */
    var uploadCount = 0;


    /**
     * Plain BaseModel whose async method runs every request that goes through `model`.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Stamps the cached user as owner, saves the task, and on success runs the follow-ups in
     * order: people involved, file links, sub-tasks, then screen updates and events.
     */
    override fun createTask(
        task: TaskDetailEntity,
        subTasks: ArrayList<TaskDetailEntity>?,
        files: ArrayList<FileModel>?,
        listRelatePeople: ArrayList<Member>?,
        isMultiAssignee: Boolean
    ) {
        try {

            //set thông tin hiện tại người chủ trì
            task.ownerID = MISACommon.getCacheUser().userID
            task.ownerName = MISACommon.getCacheUser().fullName
            // Only builds the save request; model.async below runs it and routes the result to the
            // callback.
            val saveTaskParams = apiService.saveTask(task)
            model?.async(
                this,
                saveTaskParams,
                object : ICallbackResponse<TaskDetailEntity> {
                    // The loading dialog opens before the save request starts.
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onSuccess(response: TaskDetailEntity?) {
                        if (response != null) {

                            // Keeps the new ID for the later update calls; a missing ID becomes 0.
                            this@AddDraftTaskPresenter.taskID = response.taskID ?: 0
                            // Does nothing when no related members were picked.
                            setTaskPeopleInvolved(response.taskID, listRelatePeople)
                            // Copies each file's transaction IDs into its saveFileObject, because
                            // saveListFile only sends the saveFileObject entries.
                            files?.forEach {
                                it?.saveFileObject?.attachmentTransactionID =
                                    it?.attachmentTransactionID
                                it?.saveFileObject?.transactionID = it?.transactionID
                            }
                            // Only files whose saveFileObject already has a fileID, meaning they
                            // were already uploaded, are linked to the new task ID.
                            saveListFile(response?.taskID ?: 0,
                                files?.filter { it?.saveFileObject?.fileID != null }
                                    ?.map { it?.saveFileObject } as? ArrayList<DataUploadFileEntity>)
                            // Sub-tasks inherit the parent fields from the saved response, so they
                            // can only be saved after the parent.
                            createSubTask(response, subTasks)
                            view.checkUpdateListChoose()
                            //cache id project lần tạo gần nhất
                            AppPreferences.setInt(
                                "CACHE_PROJECT_ID_CREATE",
                                response?.projectID ?: 0
                            )

                            // saveSubTask reads taskEntity and isMultiAssigneeTask later, when it
                            // posts its own success event.
                            this@AddDraftTaskPresenter.taskEntity = response
                            this@AddDraftTaskPresenter.isMultiAssigneeTask = isMultiAssignee
                            view.onSuccessAll()
                            // When sub-tasks exist, OnAddTaskSuccess is posted by saveSubTask
                            // after the chain ends instead, so the event fires once either way.
                            if (subTasks.isNullOrEmpty()) {
                                EventBus.getDefault().post(
                                    OnAddTaskSuccess(
                                        response,
                                        isMultiAssignee,
                                        isApproval
                                    )
                                )
                            }

                            // Handler() with no arguments binds to the current thread's looper;
                            // the NPS check event is posted one second (1000 ms) later.
                            Handler().postDelayed({
                                EventBus.getDefault().post(EventCheckShowNPS())
                            }, 1000)


                        } else {
                            // A successful call with a null body is shown as an application error,
                            // and no follow-up request starts.
                            view.showToastError(TMSApplication.mInstance.getString(R.string.ApplicationError))
                        }
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(TMSApplication.mInstance.getString(R.string.ApplicationError))
                    }

                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * On success, copies responseDataDetail's taskParent into taskParent when both the parent and
     * taskData are present; the returned flag is not read in this method.
     */
    fun getAllowsSubTasksDiffer(projectID: Int?) {
        try {
            model?.async(
                this,
                apiService.getAllowSubTaskDiffer(projectID),
                object : ICallbackResponse<Boolean> {
                    override fun onSuccess(response: Boolean?) {
                        if (responseDataDetail?.taskParent != null &&
                            responseDataDetail?.taskData != null
                        ) {
                            taskParent = responseDataDetail?.taskParent

                        }
                    }

                    override fun onFail(error: String?) {
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Copies the parent's placement onto each sub-task and starts the serial save chain.
     */
    private fun createSubTask(
        task: TaskDetailEntity,
        subTasks: ArrayList<TaskDetailEntity>?
    ) {
        // Null or empty lists start nothing, so countApi is left unchanged.
        if (subTasks != null && subTasks.size != 0) {
            // The whole chain counts as one pending call, and saveSubTask decrements it once, when
            // the chain ends or fails.
            countApi++
            // bỏ các task con null trước khi lưu
            val sub = subTasks.filterNotNull() as ArrayList<TaskDetailEntity>
            // Each sub-task takes the parent's ID, name, kanban, department, project and assigner;
            // myTaskSortOrder is its position, so three sub-tasks get 0, 1 and 2.
            sub.forEachIndexed { index, taskDetailEntity ->
                taskDetailEntity.automation = automationKanbanSetting
                taskDetailEntity.parentID = task.taskID
                taskDetailEntity.parentName = task.taskName
                taskDetailEntity.kanbanID = task.kanbanID
                taskDetailEntity.myTaskSortOrder = index
                taskDetailEntity.departmentID = task.departmentID
                taskDetailEntity.kanbanName = task.kanbanName
                taskDetailEntity.projectID = task.projectID
                taskDetailEntity.projectName = task.projectName

                taskDetailEntity.assignerID = task.assignerID
                taskDetailEntity.assignerName = task.assignerName
                taskDetailEntity.assignerEmail = task.assignerEmail


            }

            // The chain always starts with the first sub-task at index 0.
            saveSubTask(sub, sub[0], 0)
        }
    }

    /**
     * hàm save các task con cho 1 task
     * nếu task a có 3 task con thì hàm saveSubTask will be called 3 times
     */
    private fun saveSubTask(
        subTasks: ArrayList<TaskDetailEntity>,
        task: TaskDetailEntity,
        index: Int
    ) {
        // Each request gets its own disposable, which onFinish disposes.
        val com1 = CompositeDisposable()

        // Every sub-task is stamped with the cached user as owner, and this repeats on each step
        // of the chain.
        subTasks.forEach {
            val cacheUser = MISACommon.getCacheUser()
            it.ownerID = cacheUser.userID
            it.ownerName = cacheUser.fullName
        }
        // Uses a new ServiceRetrofit instance instead of the presenter's apiService.
        BaseModel().async(
            com1,
            ServiceRetrofit.newInstance().saveTask(task),
            object : ICallbackResponse<TaskDetailEntity> {
                override fun onSuccess(response: TaskDetailEntity?) {
                    if (response != null) {
                        view.showDialogLoading()
                        /**
                         * set luôn id cho task
                         */
                        task.taskID = response.taskID

                        // Sends this sub-task's own peopleInvolvedParams, if it has any.
                        setTaskPeopleRelate(task)
                        // The next sub-task is saved only after the previous one succeeds; with
                        // three sub-tasks, indexes 0, 1 and 2 run in turn, and the chain ends at 2
                        // because 2 equals size minus 1.
                        if (index < subTasks.size - 1) {
                            val newIndex = index + 1
                            saveSubTask(subTasks, subTasks[newIndex], newIndex)
                        } else {
                            // Balances the single increment made in createSubTask.
                            countApi--
                            view.onSuccessAll()
                            EventBus.getDefault()
                                .post(taskEntity?.let {
                                    OnAddTaskSuccess(
                                        it,
                                        isMultiAssigneeTask,
                                        true
                                    )
                                })
                        }
                    }
                }

                // A failure stops the chain, so the later sub-tasks are not saved; the counter is
                // still balanced and the success event is still posted.
                override fun onFail(error: String?) {
                    countApi--
                    view.showToastError(mContext.getString(R.string.ServiceError))
                    view.onSuccessAll()
                    EventBus.getDefault().post(taskEntity?.let { OnAddTaskSuccess(it, isMultiAssigneeTask, true) })
                }

                override fun onFinish() {
                    com1.dispose()
                }
            })
    }

    /**
     * Saves the related members picked on the screen for the new task.
     */
    private fun setTaskPeopleInvolved(taskID: Int?, listRelatePeople: ArrayList<Member>?) {
        try {
            // An empty or null list skips the call entirely.
            if (listRelatePeople != null && listRelatePeople.size != 0) {
                countApi++
                taskID?.let {
                    // Turns the member list and the task ID into the request's parameter list.
                    val getParams =
                        PeopleInvolvedBody.buildPeopleInvolvedParams(
                            listRelatePeople,
                            it
                        )
                    // Own disposable, released in onFinish after either result.
                    val com1 = CompositeDisposable()
                    BaseModel().async(
                        com1,
                        ServiceRetrofit.newInstance()
                            .setTaskPeopleInvolved(PeopleInvolvedBody(getParams)),
                        object : ICallbackResponse<Any> {
                            // One pending call is finished, and the view is told to re-check its
                            // completion.
                            override fun onSuccess(response: Any?) {
                                countApi--
                                view.onSuccessAll()
                            }

                            // Failure also decrements the counter and notifies the view, so
                            // completion tracking still moves forward.
                            override fun onFail(error: String?) {
                                countApi--
                                view.showToastError(mContext.getString(R.string.ServiceError))
                                view.onSuccessAll()
                            }

                            override fun onFinish() {
                                super.onFinish()
                                com1.dispose()
                            }

                        })
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * hàm lấy ra giá trị người xem xét trách nhiệm
     */
    fun getAssigner(projectID: Int?, userID: String? = null) {
        // Loads the project's assigners (project 0 when projectID is null) and decides whether the
        // assigner can be changed.
        model?.async(
            this,
            apiService.getAssigner(projectID ?: 0),
            object : ICallbackResponse<ArrayList<Assigner>> {
                override fun onSuccess(response: ArrayList<Assigner>?) {
                    if (response != null) {

                        // A null userID never matches, so changing is refused.
                        val fitleredList =
                            response.find { assigner -> userID != null && userID == assigner?.userID }
                        if (fitleredList != null) {
                            // Changing is allowed only when the user is in the list and also owns
                            // taskCloneDetail; a listed user who is not the owner gets false.
                            if (userID != null && userID == taskCloneDetail?.ownerID) {
                                view.allowChangeAssigner(true)
                            } else {
                                view.allowChangeAssigner(false)

                            }
                        } else {
                            view.allowChangeAssigner(false)

                        }
                    }
                }

                override fun onFail(error: String?) {
                }
            })
    }

    /**
     * Caches the project's automation lock setting and tells the view whether one exists.
     */
    fun getAutomationLockSetting(projectID: Int?) {
        try {
            model?.async(
                this,
                apiService.getAutomationLockSetting(projectID),
                object : ICallbackResponse<AutomationLockEntity> {

                    // A null response clears the cached entity and reports false.
                    override fun onSuccess(response: AutomationLockEntity?) {
                        automationLockEntity = response
                        view.onSuccessGetAutomationLockSetting(response != null)
                    }

                    override fun onFail(error: String?) {
                    }

                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Same kanban request as getKanbanByProjectId, but it hands the list to the caller's consumer
     * instead of the view.
     */
    override fun getKanbanByProjectIdCallBack(
        projectID: Int?,
        consumer: (ArrayList<KanbansItem>) -> Unit
    ) {
        try {
            model?.async(
                this,
                apiService.getKanbanByProjectID(projectID ?: 0),
                KanbanProjectCallback(consumer)
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Forwards only non-empty lists; null, empty and failed responses never reach the consumer.
     */
    private class KanbanProjectCallback(private val onSuccess: (ArrayList<KanbansItem>) -> Unit) :
        ICallbackResponse<ArrayList<KanbansItem>> {
        override fun onSuccess(response: ArrayList<KanbansItem>?) {
            if (!response.isNullOrEmpty()) {
                onSuccess(response)
            }
        }

        override fun onFail(error: String?) {
        }
    }

    /**
     * Loads the project's kanban columns and gives them to the view sorted by ascending sortOrder.
     */
    override fun getKanbanByProjectId(projectID: Int?) {
        try {
            model?.async(
                this,
                apiService.getKanbanByProjectID(projectID ?: 0),
                object : ICallbackResponse<ArrayList<KanbansItem>> {
                    override fun onSuccess(response: ArrayList<KanbansItem>?) {
                        // The non-null assertions require every item and its sortOrder to be
                        // present while sorting.
                        response?.sortWith { item, item1 ->
                            item?.sortOrder!!.compareTo(item1?.sortOrder!!)
                        }
                        response?.let {
                            view.onSuccessKanbanProject(it)
                        }
                    }

                    override fun onFail(error: String?) {
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * kiểm tra người thao tác có quyền thay đổi duyệt hay không
     * */
    fun getHasEditPermission(taskID: Int?) {
        try {
            // Asks whether the user may change approval and stores the answer on taskCloneDetail;
            // a null answer is treated as true.
            model?.async(
                this,
                apiService.getHasEditPermission(taskID),
                object : ICallbackResponse<Boolean> {
                    override fun onSuccess(response: Boolean?) {
                        taskCloneDetail?.hasPermissionPendingApproval = response ?: true
                    }

                    override fun onFail(error: String?) {
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Passes the department list to the view even when it is null; only a failure calls
     * onFailCustomField.
     */
    override fun getProjectAndCustomFieldForAddTask() {
        try {
            model?.async(
                this,
                apiService.getProjectAndCustomFieldForAddTask(),
                object : ICallbackResponse<ArrayList<DataDepartmentEntity>> {
                    override fun onSuccess(response: ArrayList<DataDepartmentEntity>?) {
                        view.onSuccessCustomField(response)
                    }

                    override fun onFail(error: String?) {
                        view.onFailCustomField()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Loads the task through GetTaskDetailUseCase, and GetDraftTaskDetailCallback handles the
     * result with both flags and this presenter.
     */
    override fun getDraftTaskDetail(taskID: Int?, isSkipSave: Boolean, isShowNotTask: Boolean) {
        model?.async(
            this,
            GetTaskDetailUseCase.getTaskDetail(
                taskID
            ),
            GetDraftTaskDetailCallback(
                isSkipSave,
                this
                , isShowNotTask
            )
        )

    }

    /**
     * Fetches the task's repeat setting using a Base64-encoded filter expression.
     */
    fun getRepeat(taskID: Int?) {
        // Builds a JSON-style filter array; taskID 12 gives ["TaskID","=",12], and a null ID is
        // written as null.
        val encodeString = "[\"TaskID\",\"=\"," + taskID + "]"
        val data: ByteArray = encodeString.toByteArray(Charsets.UTF_8)
        // Base64.DEFAULT output ends with a newline, which is sent as part of the filter.
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        // The encoded filter goes in the fourth BaseParams argument.
        val filter = BaseParams(null, null, null, base64, null, "")
        model?.async(
            this,
            apiService.getRepeat(filter),
            object : ICallbackResponse<ArrayList<TaskRepeatEntity>> {
                override fun onSuccess(response: ArrayList<TaskRepeatEntity>?) {
                    // Only the first repeat entry is used, or null when the list is missing or
                    // empty.
                    view.getRepeatSuccess(response?.getOrNull(0))
                }

                override fun onFail(error: String?) {
                }
            })
    }

    /**
     * True only when the field's value maps to the date-time type in EnumValue.
     */
    fun isTypeDateTime(customField: CustomField): Boolean {
        val type =
            EnumValue.getType(customField.value)
        return type == EnumValue.type_date_time
    }

    /**
     * Updates one field of the Task record whose TaskID is this presenter's taskID.
     */
    fun updateField(fieldAndValue: Any) {
        countApi++
        model?.async(
            this,
            apiService.updateField(
                UpdateFieldParams(
                    "Task",
                    "TaskID",
                    taskID,
                    fieldAndValue
                )
            ),
            object : ICallbackResponse<Any> {
                // On success the pending count drops and the view re-checks completion; a failure
                // only drops the count.
                override fun onSuccess(response: Any?) {
                    countApi--
                    view.onSuccessAll()
                }

                override fun onFail(error: String?) {
                    countApi--
                }
            }
        )
    }

    /**
     * Marks the repeat entity as new or existing and saves it while showing the loading dialog.
     */
    fun updateRepeat(repeatEntity: TaskRepeatEntity?) {

        // An entity with no taskRepeatID gets state 1, and one that has an ID gets state 2.
        if (repeatEntity?.taskRepeatID == null) repeatEntity?.state = 1
        else {
            repeatEntity.state = 2
        }
        countApi++
        model?.async(
            this,
            apiService.saveRepeat(repeatEntity),
            object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    countApi--
                    view.onSuccessAll()
                }

                override fun onFail(error: String?) {
                    countApi--
                }

                // The dialog opens in onStart and closes in onFinish, so it closes after both
                // success and failure.
                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            }
        )
    }

    /**
     * Saves the selected tags for the current task as a joined ID list plus their JSON.
     */
    fun updateTag(selectedTags: ArrayList<TaskTagEntity>) {
        // Tag IDs are joined with semicolons, so tags 3 and 7 give "3;7".
        val listTags = selectedTags.map { it?.tagID }.joinToString(";")
        // The same JSON of the full tag objects fills two parameters of UpdateTagParams.
        val tagData = Gson().toJson(selectedTags)
        countApi++
        model?.async(
            this,
            apiService.updateTag(
                UpdateTagParams(
                    listTags,
                    tagData,
                    tagData,
                    this.taskID
                )
            ),
            object : ICallbackResponse<TagResponse> {
                override fun onSuccess(response: TagResponse?) {
                    countApi--
                    view.onSuccessAll()
                    // A response asking for a reload makes the task detail refresh through
                    // TaskDetailUpdateEvent.
                    if (response?.isReload == true) {
                        EventBus.getDefault().post(TaskDetailUpdateEvent())
                    }
                }

                override fun onFail(error: String?) {
                    countApi--
                }
            }
        )
    }

    /**
     * Replaces the checklist of the current taskID with the given list.
     */
    fun updateTaskChecklist(listData: ArrayList<TaskChecklistEntity>) {
        countApi++
        val jsonObject = JsonObject()
        jsonObject.addProperty("CheckList", Gson().toJson(listData))
        // The request carries the list serialized to a JSON string together with taskID.
        model?.async(
            this,
            apiService.updateTaskCheckList(
                CheckListParam(
                    this.taskID,
                    Gson().toJson(listData)
                )
            ),
            object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    countApi--
                    view.onSuccessAll()
                }

                override fun onFail(error: String?) {
                    countApi--
                }
            }
        )
    }


    /**
     * Sends a task's peopleInvolvedParams; it does not touch countApi, and it only reports
     * failures.
     */
    fun setTaskPeopleRelate(taskEntity: TaskDetailEntity?) {
        // Null or empty params skip the request.
        if (!taskEntity?.peopleInvolvedParams.isNullOrEmpty()) {
            model?.async(this,
                apiService.setTaskPeopleInvolved(
                    PeopleInvolvedBody(
                        taskEntity?.peopleInvolvedParams
                    )
                ),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {

                    }

                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))

                    }
                }
            )
        }
    }

    /**
     * upload file dinh kem cho task
     */
    fun uploadFile(files: ArrayList<FileModel>?, uploadFileDone: (Boolean) -> Unit) {
        try {
            // Counts the files that have no fileId yet, meaning they are not uploaded.
            val size = files?.count { file ->
                file?.fileId.isNullOrEmpty()
            } ?: 0
            Log.e("totalFileNeedUpload", size.toString())


            // With nothing to upload it returns at once, without showing the dialog or calling
            // uploadFileDone.
            if (size == 0) return
            view.showDialogLoading()
            val multiParts = ArrayList<MultipartBody.Part>()
            val fileNeedUpload = ArrayList<FileModel>()

            // Part names use the index in the full list, so uploading items 0 and 2 gives "file0"
            // and "file2".
            files?.forEachIndexed { index, it ->
                if (it != null) {

                    // A non-empty path replaces the model's File with one built from that path.
                    if (it.path?.isNotEmpty() == true) {
                        val fileUri = File(it.path)
                        it.file = fileUri
                    }

                    if(it.fileId.isNullOrEmpty()) {
                        val file = it.file
                        if (file != null) {
                            val requestFile = file.asRequestBody(
                                "multipart/form-data".toMediaTypeOrNull()
                            )
                            val fileName = "file$index"
                            // The upload filename falls back from fileName to bucketName to a
                            // random UUID.
                            val bodyName = it.fileName ?: it.bucketName ?: UUID.randomUUID().toString()
                            val multiPart =
                                MultipartBody.Part.createFormData(
                                    fileName,
                                    bodyName,
                                    requestFile
                                )
                            // A file and its part are added together, so both lists line up by
                            // index.
                            fileNeedUpload.add(it)
                            multiParts.add(multiPart)
                        }

                    }
                }
            }
            Log.e("multiParts", "${multiParts.isNotEmpty()} - ${multiParts.size == fileNeedUpload.size}")

            // Uploads start at index 0 with uploadCount reset; otherwise the dialog is closed, for
            // example when no pending file had a File.
            if(multiParts.isNotEmpty() && multiParts.size == fileNeedUpload.size) {

                uploadCount = 0
                uploadSingleFile(multiParts, fileNeedUpload, 0, uploadFileDone)
            }
            else{
                view.hideDialogLoading()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    /**
     * Uploads the part at the given index; the work after that request is done by
     * UploadSingleFileObserver.
     */
    fun uploadSingleFile(
        multiParts: ArrayList<MultipartBody.Part>,
        fileNeedUpload: ArrayList<FileModel>,
        index: Int,
        uploadFileDone: (Boolean) -> Unit
    ) {

        try {
            // The model at the same index pairs with multiParts[index], since uploadFile fills
            // both lists together.
            val fileModel = fileNeedUpload[index]
            val com1 = CompositeDisposable()
            val ordinal = 50
            // The request runs on the io scheduler and its results come back on the Android main
            // thread.
            apiService.uploadFile(ordinal, multiParts[index])
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    UploadSingleFileObserver(
                        com1,
                        this,
                        fileModel,
                        multiParts,
                        uploadFileDone,
                        fileNeedUpload
                    )
                )

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Links already-uploaded files to a task with one saveListFile request.
     */
    fun saveListFile(taskID: Int, listFile: ArrayList<DataUploadFileEntity>?) {
        try {


            // Null or empty lists return before the counter is incremented, so no pending call is
            // recorded.
            if (listFile.isNullOrEmpty()) return
            countApi++

            val com1 = CompositeDisposable()
            // Converts the upload results into save entries for taskID, with both trailing
            // arguments set to 0.
            val listSaveFile =
                DataUploadFileEntity.uploadFilesToSaveFiles(taskID, listFile, 0, 0)
            val saveListFileParam = SaveListFileParam(
                listSaveFiles = listSaveFile,
                taskID = taskID
            )
            BaseModel().async(
                com1,
                ServiceRetrofit.newInstance().saveListFile(saveListFileParam),

                object : ICallbackResponse<Boolean> {
                    // Success and failure both decrement the counter and notify the view; failure
                    // also shows a service error.
                    override fun onSuccess(response: Boolean?) {
                        countApi--
                        view.onSuccessAll()
                    }

                    override fun onFail(error: String?) {
                        countApi--
                        view.showToastError(mContext.getString(R.string.ServiceError))
                        view.onSuccessAll()
                    }

                    // The request's own disposable is released after either result.
                    override fun onFinish() {
                        super.onFinish()
                        com1.dispose()
                    }
                })


        } catch (ex: Exception) {
            MISACommon.handleException(ex)

        }
    }
}
