/*
 * Presenter of the task-name editing screen; it adds no behaviour of its own and gives
 * BasePresenter a plain BaseModel as its model.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.edittaskname

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

class EditTaskNamePresenter(view: IEditTaskNameView, disposable: CompositeDisposable) :
    BasePresenter<IEditTaskNameView, BaseModel>(view, disposable), IEditTaskNamePresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
