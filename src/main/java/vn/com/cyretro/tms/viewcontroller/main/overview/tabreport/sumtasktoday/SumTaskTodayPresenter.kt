package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The pager screen only hosts the tabs; each tab's own presenter loads its tasks.
 */
class SumTaskTodayPresenter(
    view: ISumTaskTodayContact.ISumTaskTodayView,
    disposable: CompositeDisposable
) : BasePresenter<ISumTaskTodayContact.ISumTaskTodayView, BaseModel>(view, disposable),
    ISumTaskTodayContact.ISumTaskTodayPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
