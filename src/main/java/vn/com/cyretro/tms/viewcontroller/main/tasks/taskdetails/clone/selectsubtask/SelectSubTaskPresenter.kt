/*
 * Loads every descendant task of a given task from the API and hands the result either to the view
 * or to a caller's lambda. Both methods send the same request through the model's async helper
 * with this presenter as owner. They show the loading dialog on start and hide it on success, fail
 * or error. On fail or error they pass empty lists instead of leaving the receiver without an
 * answer.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class SelectSubTaskPresenter(view: ISelectSubTaskFragment.ISelectSubTaskFragmentView, disposable: CompositeDisposable) :
    BasePresenter<ISelectSubTaskFragment.ISelectSubTaskFragmentView, BaseModel>(view, disposable),
    ISelectSubTaskFragment.ISelectSubTaskFragmentPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Gives the view the level-1 tasks, each carrying its number of direct children, together with
     * the IDs of every returned task.
     */
    override fun getChildTaskAllLevel(taskID: Int?) {
        try {
            model?.async(
                this,
                apiService.getChildTaskAllLevel(taskID),
                object : ICallbackResponse<ArrayList<ChildTaskCloneEntity>> {
                    override fun onStart() {
                        view.showDialogLoading()
                        super.onStart()
                    }

                    override fun onSuccess(response: ArrayList<ChildTaskCloneEntity>?) {
                        view.hideDialogLoading()
                        // A null or empty response still reports back, with two empty lists.
                        if (response.isNullOrEmpty()) {
                            view.getChildTaskAllLevelSuccess(arrayListOf(), arrayListOf())
                            return
                        }
                        // The view only lists level-1 entries; deeper levels appear only in the
                        // child count and the ID list.
                        var listDataLevel = response.filter {
                            it.level == 1
                        }
                        var listDataChildTaskID = arrayListOf<Int>()

                        if (listDataLevel.isNotEmpty()) {
                            listDataLevel.forEach { itemTaskLevelOne ->
                                /// đếm số lượng task con mỗi task cha
                                var listDataLevelChid = arrayListOf<ChildTaskCloneEntity>()
                                // This counts direct children only: if level-1 task 5 has children
                                // 8 and 9 and grandchild 12 under 8, then quantityChildTask for
                                // task 5 is 2.
                                response.forEach { task ->
                                    if (itemTaskLevelOne.taskID == task.parentID) {
                                        listDataLevelChid.add(task)
                                    }
                                }
                                // This writes onto the response object itself, which is the same
                                // instance handed to the view.
                                itemTaskLevelOne.quantityChildTask = listDataLevelChid.size
                            }
                        }

                        // The ID list covers every level, level-1 tasks included.
                        response.forEach {
                            listDataChildTaskID.add(it.taskID)
                        }
                        // filter returns a List, so it is copied into an ArrayList to match the
                        // view signature.
                        view.getChildTaskAllLevelSuccess(ArrayList(listDataLevel), listDataChildTaskID)
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        view.getChildTaskAllLevelSuccess(arrayListOf(), arrayListOf())
                    }

                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                        view.getChildTaskAllLevelSuccess(arrayListOf(), arrayListOf())
                        // The view is updated before the base error handling runs.
                        super.onError(e)
                    }
                })
        } catch (e: Exception) {
            // An exception thrown while building the request is only logged here, so the view gets
            // no callback.
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends the same request, but only collects task IDs and passes them to consumer instead of
     * the view.
     */
    override fun getChildTaskAllLevelByTaskID(taskID: Int?, consumer: (arrayListChildTaskID: ArrayList<Int>)->Unit) {
        try {
            model?.async(
                this,
                apiService.getChildTaskAllLevel(taskID),
                object : ICallbackResponse<ArrayList<ChildTaskCloneEntity>> {
                    override fun onStart() {
                        view.showDialogLoading()
                        super.onStart()
                    }

                    override fun onSuccess(response: ArrayList<ChildTaskCloneEntity>?) {
                        view.hideDialogLoading()
                        var listDataChildTaskID = arrayListOf<Int>()
                        // The consumer is still called on empty input, with an empty list, so
                        // callers can proceed.
                        if (response.isNullOrEmpty()) {
                            consumer.invoke(listDataChildTaskID)
                            return
                        }
                        response.forEach {
                            listDataChildTaskID.add(it.taskID)
                        }
                        consumer.invoke(listDataChildTaskID)
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        consumer.invoke(arrayListOf())
                    }

                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                        consumer.invoke(arrayListOf())
                        super.onError(e)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
