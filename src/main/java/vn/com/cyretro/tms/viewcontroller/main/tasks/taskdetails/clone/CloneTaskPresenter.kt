/*
 * Sends three clone-related requests through the model's async helper and reports each result to
 * the clone view: duplicating a task, loading a project's kanban columns, and collecting the IDs
 * of a task's child tasks at every level. Each request gives async this presenter, an apiService
 * call and a callback object. The duplicate and kanban requests show a loading dialog on start and
 * hide it on finish. If getModel() returns null, the safe call skips the whole request and the
 * view gets no callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.tasks.DuplicateTaskEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class CloneTaskPresenter(view: ICloneTaskContact.ICloneTaskView, disposable: CompositeDisposable) :
    BasePresenter<ICloneTaskContact.ICloneTaskView, BaseModel>(
        view,
        disposable
    ), ICloneTaskContact.ICloneTaskPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * A successful response carries the new task's ID, which is passed to onSuccessClone. The
     * success text is shown through showToastError even when that ID is null.
     */
    override fun duplicateTask(task: DuplicateTaskEntity?) {
        try {
            getModel()?.async(
                this,
                apiService.duplicateTask(task),
                object : ICallbackResponse<Int> {
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: Int?) {
                        if (response != null) {
                            view.onSuccessClone(response.toInt())
                        }
                        view.showToastError(TMSApplication.mInstance.getString(R.string.clone_task_success))
                    }

                    override fun onFail(error: String?) {
                        view.onFailClone()
                    }
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun getKanbanByProjectID(projectId: Int?) {
        try {
            // A null projectId is sent as 0.
            getModel()?.async(
                this,
                apiService.getKanbanByProjectID(
                    projectId ?: 0
                ),
                object : ICallbackResponse<ArrayList<KanbansItem>> {

                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: ArrayList<KanbansItem>?) {
                        view.onSuccessResponseListKanban(response)
                    }

                    // A failed kanban load only hides the loading dialog, and
                    // onSuccessResponseListKanban is not called.
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }

                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Every outcome handled here ends in getChildTaskAllLevelSuccess. A null or empty response,
     * onFail and onError each give it an empty list. No loading dialog is shown for this request.
     */
    override fun getChildTaskAllLevel(taskID: Int?) {
        try {
            getModel()?.async(this, apiService.getChildTaskAllLevel(taskID), object :
                ICallbackResponse<java.util.ArrayList<ChildTaskCloneEntity>> {
                // The view gets the empty list before the base onError runs.
                override fun onError(e: Throwable) {
                    view.getChildTaskAllLevelSuccess(arrayListOf())
                    super.onError(e)
                }

                override fun onSuccess(response: java.util.ArrayList<ChildTaskCloneEntity>?) {
                    if (response.isNullOrEmpty()) {
                        view.getChildTaskAllLevelSuccess(arrayListOf())
                    } else {
                        // Flattens the entities to their taskID values in response order, so
                        // entities with IDs 12 and 15 give [12, 15].
                        val listChild: ArrayList<Int> = ArrayList()
                        for (dataNodes in response) {
                            listChild.add(dataNodes.taskID!!)
                        }
                        view.getChildTaskAllLevelSuccess(listChild)
                    }
                }

                override fun onFail(error: String?) {
                    view.getChildTaskAllLevelSuccess(arrayListOf())
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }
}
