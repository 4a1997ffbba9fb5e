/*
 * Loads a parent task's checklist weights and child tasks from apiService, and saves task weights
 * and checklist rates. Every call goes through model.async with a callback that reports back to
 * the view. Checklist results are converted from the task's checkList with a Gson TypeToken and
 * given default weights before they reach the view. Each method catches exceptions thrown while
 * starting its call and sends them to MISACommon.handleException. The view is reached through the
 * nullable view property, so a callback does nothing while it is null.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.checklist.CheckListEntity
import vn.com.cyretro.tms.entity.checklist.CheckListProportionEntity
import vn.com.cyretro.tms.entity.checklist.SaveProportionCheckListParam
import vn.com.cyretro.tms.entity.tasks.SaveTaskWeightParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ChildTaskProportionPresenter(
    view: IChildTaskProportionContract.IChildTaskProportionView,
    disposable: CompositeDisposable
) : BasePresenter<IChildTaskProportionContract.IChildTaskProportionView, BaseModel>(
    view,
    disposable
), IChildTaskProportionContract.IChildTaskProportionPresenter {

    /**
     * On success the view always receives a list: an empty one for a null response or a missing or
     * empty checkList, otherwise the converted entries with weights filled in.
     */
    override fun getListCheckList(parentID: Int) {
        try {
            model?.async(this, apiService.getListCheckList(TaskID = parentID), object :
                ICallbackResponse<CheckListEntity> {
                override fun onSuccess(response: CheckListEntity?) {
                    response?.let { res ->
                        if ((res.task?.checkList == null) || (res.task?.checkList.isNullOrEmpty())) {
                            view?.getListCheckListSuccess(arrayListOf())
                        } else {
                            // The anonymous TypeToken subclass keeps the full
                            // ArrayList<CheckListProportionEntity> type at runtime, so the
                            // elements are built as entities and not as generic maps.
                            val listProportion = res.task?.checkList?.let { checkList ->
                                MISACommon.convertJsonToList<CheckListProportionEntity>(
                                    checkList,
                                    object : TypeToken<ArrayList<CheckListProportionEntity>>() {}.type
                                )
                            }
                            // Items without a weight default to 1
                            listProportion?.forEach { item ->
                                if (item.weight == null || item.weight == 0) {
                                    item.weight = 1
                                }
                            }
                            // A null result from the conversion still reaches the view as an empty
                            // list.
                            this@ChildTaskProportionPresenter.view?.getListCheckListSuccess(
                                listProportion ?: arrayListOf()
                            )
                        }
                    } ?: run {
                        this@ChildTaskProportionPresenter.view?.getListCheckListSuccess(arrayListOf())
                    }
                }

                // Only the loading dialog is hidden, and no list is sent, so the view keeps what
                // it already shows.
                override fun onFail(error: String?) {
                    this@ChildTaskProportionPresenter.view?.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown while building or starting the request land here, and the
            // view is not told about them.
            MISACommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Unlike getListCheckList, a null response sends nothing to the view, and success does not
     * hide the loading dialog here.
     */
    override fun getListChildTask(parentId: Int) {
        try {
            model?.async(this, apiService.getListTaskChild(parentId), object : ICallbackResponse<ArrayList<TaskDetailEntity>>{
                override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                    response?.let {
                        view?.onGetChildTaskSuccess(response)
                    }
                }

                override fun onFail(error: String?) {
                    view?.hideDialogLoading()
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The response body is ignored, and success only hides the loading dialog and signals the
     * view.
     */
    override fun saveTaskWeight(body: SaveTaskWeightParam) {
        try {
            model?.async(this, apiService.saveTaskWeight(body), object : ICallbackResponse<Any>{
                override fun onSuccess(response: Any?) {
                    view?.hideDialogLoading()
                    view?.onSaveTaskWeightSuccess()
                }

                override fun onFail(error: String?) {
                    view?.hideDialogLoading()
                    // A failed weight save uses the same view callback as a failed checklist rate
                    // update, so the view cannot tell the two apart from this signal.
                    view?.updateRateChecklistFailed()
                }
            })
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * This is the only call here that also overrides onError, so thrown errors and failed
     * responses both end in hideDialogLoading and updateRateChecklistFailed.
     */
    override fun updateRateChecklist(param : SaveProportionCheckListParam) {
        try{
            model?.async(this, apiService.updateRateChecklist(param), object : ICallbackResponse<Any>{
                override fun onError(e: Throwable) {
                    // The base handling runs first, and then the view is updated.
                    super.onError(e)
                    view?.hideDialogLoading()
                    view?.updateRateChecklistFailed()
                }

                override fun onSuccess(response: Any?) {
                    view?.hideDialogLoading()
                    view?.updateRateChecklistSuccess()
                }

                override fun onFail(error: String?) {
                    view?.hideDialogLoading()
                    view?.updateRateChecklistFailed()
                }
            })
        }catch (e : Exception){
            MISACommon.handleException(e)
        }
    }
}
