/*
 * Loads and saves a task's repeat settings through the API service and reports each result to the
 * view. getRepeat filters on TaskID and passes the first returned record to the view. updateRepeat
 * marks the entity as new or existing before saving. It also shows a loading dialog while the save
 * runs.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates

import android.util.Base64
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class TaskRepeatePresenter(
    view: ITaskRepeateView,
    disposable: CompositeDisposable
) : BasePresenter<ITaskRepeateView, TaskRepeateModel>(view, disposable), ITaskRepeatePresenter {
    override fun getRepeat(id: Int?) {
        // The filter is an array of column, operator and value. For id 5 it encodes
        // ["TaskID","=",5], and a null id becomes the text null.
        val base64Params = Base64.encodeToString("[\"TaskID\",\"=\",$id]".toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val params = BaseParams(filter = base64Params, Columns = "")
        model?.async(this, apiService.getRepeat(params), object : ICallbackResponse<ArrayList<TaskRepeatEntity>> {
            override fun onSuccess(response: ArrayList<TaskRepeatEntity>?) {
                // An empty or null list gives null, which the view receives as no repeat.
                view.getRepeatSuccess(response?.getOrNull(0))
            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ApplicationError))
            }
        })
    }

    override fun updateRepeat(repeatEntity: TaskRepeatEntity?) {
        // 1 = new record, 2 = existing record
        if (repeatEntity?.taskRepeatID == null) {
            repeatEntity?.state = 1
        } else {
            repeatEntity.state = 2
        }
        model?.async(this, apiService.saveRepeat(repeatEntity), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                view.updateSuccess()
            }

            override fun onFinish() {
                view.hideDialogLoading()
            }

            override fun onStart() {
                view.showDialogLoading()
            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ApplicationError))
            }

        })
    }

    override fun createModel(): TaskRepeateModel {
        return TaskRepeateModel()
    }
}
