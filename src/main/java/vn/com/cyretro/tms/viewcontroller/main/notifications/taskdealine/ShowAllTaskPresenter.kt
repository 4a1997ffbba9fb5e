package vn.com.cyretro.tms.viewcontroller.main.notifications.taskdealine

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The deadline list arrives complete in the fragment's arguments; opening a task goes through
 * TaskBusiness, so this presenter requests nothing itself.
 */
class ShowAllTaskPresenter(view: IShowAllTask.IShowAllTaskView, disposable: CompositeDisposable) :
    BasePresenter<IShowAllTask.IShowAllTaskView, BaseModel>(view, disposable),
    IShowAllTask.IShowAllTaskPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
