package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import de.greenrobot.event.EventBus

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.AssigneeUpdateParam
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.EnumValue
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskPeopleInvolvedAndAssigneeParam
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParam
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit

class TaskDetailPresenter : BasePresenter<ITaskDetailView, TaskDetailModel>(), ITaskDetailPresenter {

    /**
     * The task ids for the reloads after each update come from this field; while it is null, they
     * reload with a null id.
     */
    var taskDetail: TaskDetailEntity? = null
    var filesUploads = ArrayList<FileModel>()

    /**
     * set người thực hiện cho nhiều công việc
     */
    fun insertAsigneeMultipleTask(assigneeList: MutableList<AssigneeUpdateParam>) {
        try {
            // The loading dialog is shown before the request and hidden in onNext or onError.
            view.showDialogLoading()
            // subscribeOn puts the request on the IO scheduler and observeOn delivers the
            // callbacks on the main thread, whatever order the two calls are written in.
            ServiceRetrofit.newInstance().setAssigneeMultipleTask(assigneeList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<TaskDetailEntity>>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(response: BaseAppResponse<ArrayList<TaskDetailEntity>>) {
                        view.hideDialogLoading()
                        if (response.success) {
                            if (response.data?.isNotEmpty() == true) {
                                // This runs only for a successful response with at least one item.
                                response.data = ArrayList()
                            }
                        }
                        // This is called whether or not response.success is true, with the number
                        // of assignee entries sent.
                        view.onSuccessUpdateMultipleAssigner(
                            assigneeList.size,
                            response.data
                        )
                    }

                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                    }

                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * True only when the field value's type is type_date_time.
     */
    fun isTypeDateTime(customField: CustomField): Boolean {
        return EnumValue.getType(customField.value) == EnumValue.type_date_time
    }


    override fun reaction(reaction: PostLikeEntity) {
        try {
            // The reaction result is ignored on both success and failure.
            model?.async(
                presenter = this,
                function = apiService.saveReactionComment(reaction),
                callback = object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun saveListFile(taskID: Int?, response: ArrayList<DataUploadFileEntity>) {
        try {
            // Each call gets its own CompositeDisposable, and onFinish disposes it, so ending this
            // request never disposes another one.
            val compositeDisposable = CompositeDisposable()
            model?.async(
                compositeDisposable,
                apiService.saveListFile(
                    SaveListFileParam(
                        ListSaveFileObject = this@TaskDetailPresenter.taskDetail?.addFileAttachment(
                            response
                        ),
                        taskId = taskID
                    )
                ),
                object : ICallbackResponse<Boolean?> {
                    override fun onSuccess(response: Boolean?) {
                        view.onSuccessSaveListFile()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                        compositeDisposable.dispose()
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                }
            )
        } catch (e: Exception) {
            // If building the request throws, the loading dialog is still hidden.
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    override fun saveListFileComment(
        taskID: Int?,
        taskCommentID: Int?,
        listAttachEditSave: java.util.ArrayList<SaveFileObject>?,
        data: java.util.ArrayList<DataUploadFileEntity>
    ) {
        try {
            val compositeDisposable = CompositeDisposable()
            val listSaveFile = java.util.ArrayList<SaveFileObject>()
            val listDataClone = java.util.ArrayList<SaveFileObject>()

            // file có state = 3 cần lưu lên server, các file còn lại giữ lại để hiển thị
            if (!listAttachEditSave.isNullOrEmpty()) {
                listAttachEditSave.forEach {
                    if (it?.state == 3) {
                        listSaveFile.add(it)
                    } else {
                        listDataClone.add(it)
                    }
                }
            }

            // New uploads are converted with state 3, the same state the loop above picks for
            // saving, so they are always sent to the server.
            listSaveFile.addAll(
                DataUploadFileEntity.uploadFilesToSaveFiles(
                    taskID,
                    data,
                    taskCommentID,
                    3
                )
            )

            // The same uploads also go into the display list, so after a successful save the view
            // keeps showing them next to the unchanged attachments.
            listDataClone.addAll(
                DataUploadFileEntity.uploadFilesToSaveFiles(
                    taskID,
                    data,
                    taskCommentID,
                    3
                )
            )
            // When nothing needs saving, no request is made and the comment attachment list is
            // cleared right away.
            if (listSaveFile.isNullOrEmpty()) {
                view.clearListAttachComment(null, null)
            } else {
                model?.async(
                    compositeDisposable,
                    apiService.saveListFile(
                        SaveListFileParam(
                            ListSaveFileObject = listSaveFile,
                            taskId = taskID,
                            taskCommentId = taskCommentID,
                            screenID = 2
                        )
                    ),
                    object : ICallbackResponse<Boolean?> {
                        override fun onSuccess(response: Boolean?) {
                            view.clearListAttachComment(taskCommentID, listDataClone)
                        }


                        override fun onFinish() {
                            super.onFinish()
                            view.hideDialogLoading()
                            compositeDisposable.dispose()
                        }

                        // A failed save shows the service error and clears the attachment list
                        // with nulls, the same as the exception path.
                        override fun onFail(error: String?) {
                            view.showToastError(mContext.getString(R.string.ServiceError))
                            view.clearListAttachComment(null, null)
                        }
                    }
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.clearListAttachComment(null, null)
        }
    }

    override fun setTaskPeopleInvolvedAndAssignee(body: TaskPeopleInvolvedAndAssigneeParam?) {
        try {
            model?.async(
                presenter = this,
                function = apiService.setTaskPeopleInvolvedAndAssignee(body),
                callback = object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        // Other screens are notified first, then this screen reloads the task
                        // using the stored taskDetail id.
                        EventBus.getDefault().post(TaskDetailUpdateEvent())
                        this@TaskDetailPresenter.getTaskDetail(this@TaskDetailPresenter.taskDetail?.taskID, false, false)
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(error)
                    }
                }
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun setTaskPeopleRelate(taskEntity: TaskDetailEntity?) {
        // Nothing is sent unless the current taskDetail has the EditPeopleInvolved permission.
        if (MISACommon.hasTaskPermissionV2(
                this.taskDetail,
                TaskPermissionEnum.EditPeopleInvolved,
                mContext
            )
        ) {
            // An empty or null people list returns early, so no request is made.
            if (taskEntity?.peopleInvolvedParams.isNullOrEmpty()) return
            taskEntity?.peopleInvolvedParams?.forEach {
                // A null or empty email is sent as an empty string.
                if (it?.email.isNullOrEmpty()) {
                    it?.email = ""
                }
            }
            model?.async(
                presenter = this,
                function = apiService.setTaskPeopleInvolved(
                    PeopleInvolvedBody(
                        taskEntity?.peopleInvolvedParams
                    )
                ),
                callback = object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        // This reload passes true, and the other reloads pass false, false; then
                        // it notifies other screens.
                        this@TaskDetailPresenter.getTaskDetail(this@TaskDetailPresenter.taskDetail?.taskID, true)
                        EventBus.getDefault().post(TaskDetailUpdateEvent())
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        }
    }

    override fun setTaskReminder(body: RemindTask?) {
        try {
            model?.async(
                presenter = this,
                function = apiService.taskReminder(body),
                callback = object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        // After a reminder is saved, the task is reloaded and the view is told of
                        // the success.
                        this@TaskDetailPresenter.getTaskDetail(this@TaskDetailPresenter.taskDetail?.taskID, false, false)
                        view.onSuccessTaskReminder()
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onFail(error: String?) {
                        view.onFailTaskReminder()
                    }
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
