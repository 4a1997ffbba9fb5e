/*
 * Presenter for the time-choosing screen, which adds no behaviour beyond BasePresenter. It
 * supplies only a plain BaseModel as its model.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

class ChooseTimePresenter(view: IChooseTime.IChooseTimeView, disposable: CompositeDisposable) : BasePresenter<IChooseTime.IChooseTimeView,BaseModel>(view, disposable), IChooseTime.IChooseTimePresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
