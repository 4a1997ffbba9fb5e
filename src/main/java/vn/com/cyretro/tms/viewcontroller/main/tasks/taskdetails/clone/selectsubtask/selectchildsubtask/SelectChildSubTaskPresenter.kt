/*
 * Loads a task's child tasks at all levels through the base model's async call and returns them in
 * one of two shapes. Both requests show the loading dialog on start and hide it on each outcome.
 * On error or failure they still deliver an empty list. getChildTaskAllLevel gives the view the
 * level-1 tasks, each tagged with its count of direct children. getChildTaskAllLevelByTaskID gives
 * a caller-supplied lambda the flat list of every returned taskID.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.selectchildsubtask

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.selectchildsubtask.ISelectChildSubTask.ISelectChildSubTaskPresenter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.selectchildsubtask.ISelectChildSubTask.ISelectChildSubTaskView

class SelectChildSubTaskPresenter(itemView: ISelectChildSubTaskView, disposable: CompositeDisposable) :
    BasePresenter<ISelectChildSubTaskView, BaseModel>(itemView, disposable),
    ISelectChildSubTaskPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Only level-1 tasks reach the view; deeper levels are used only to count children.
     */
    override fun getChildTaskAllLevel(taskID: Int?) {
        try {
            // If building or starting the request throws, the catch below handles it and
            // getChildTaskAllLevelSuccess is not called.
            model?.async(this, apiService.getChildTaskAllLevel(taskID), object : ICallbackResponse<ArrayList<ChildTaskCloneEntity>> {
                override fun onError(e: Throwable) {
                    view.hideDialogLoading()
                    // The view gets an empty list on error, the same as for an empty reply, so it
                    // can handle both cases alike.
                    view.getChildTaskAllLevelSuccess(arrayListOf())
                    super.onError(e)
                }

                override fun onStart() {
                    view.showDialogLoading()
                    super.onStart()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.getChildTaskAllLevelSuccess(arrayListOf())
                }

                override fun onSuccess(response: ArrayList<ChildTaskCloneEntity>?) {
                    view.hideDialogLoading()
                    if (response.isNullOrEmpty()) {
                        view.getChildTaskAllLevelSuccess(arrayListOf())
                        return
                    }

                    // Example: a reply of A(level 1, id 5), B(parent 5), C(parent 5) and D(level
                    // 1, id 8) yields [A with 2, D with 0]; grandchildren are not counted.
                    val childTasksLevel1 = response.filter { it.level == 1 } as ArrayList<ChildTaskCloneEntity>
                    if (childTasksLevel1.isNotEmpty()) {
                        for (chiledTaskLevel1 in childTasksLevel1) {
                            val listChildTaskCloneChildTask = response.filter { chiledTaskLevel1.taskID == it.parentID }
                            // Mutates the reply's entities in place, so the count travels with the
                            // objects handed to the view.
                            chiledTaskLevel1.quantityChildTask = listChildTaskCloneChildTask.size
                        }
                    }
                    view.getChildTaskAllLevelSuccess(childTasksLevel1)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The result goes to the consumer lambda, not the view, and covers every level.
     */
    override fun getChildTaskAllLevelByTaskID(taskID: Int?, consumer: (ArrayList<Int>) -> Unit) {
        try {
            model?.async(this, apiService.getChildTaskAllLevel(taskID), object : ICallbackResponse<ArrayList<ChildTaskCloneEntity>> {
                override fun onError(e: Throwable) {
                    view.hideDialogLoading()
                    consumer.invoke(arrayListOf())
                    super.onError(e)
                }

                override fun onStart() {
                    view.showDialogLoading()
                    super.onStart()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    consumer.invoke(arrayListOf())
                }

                @Suppress("UNCHECKED_CAST")
                override fun onSuccess(response: ArrayList<ChildTaskCloneEntity>?) {
                    view.hideDialogLoading()
                    val childTaskAllLevelID: ArrayList<Int?> = arrayListOf()
                    if (response.isNullOrEmpty()) {
                        consumer.invoke(childTaskAllLevelID as ArrayList<Int>)
                        return
                    }
                    // IDs are added in reply order, with no level filter and no deduplication.
                    for (childTask in response) {
                        childTaskAllLevelID.add(childTask.taskID)
                    }
                    consumer.invoke(childTaskAllLevelID as ArrayList<Int>)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
