package vn.com.cyretro.tms.base

import io.reactivex.disposables.CompositeDisposable

/**
 * Presenter for screens that call no service of their own.
 */
class BaseEmptyPresenter(view: IBaseView, disposable: CompositeDisposable) :
    BasePresenter<IBaseView, BaseModel>(view, disposable) {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
