package vn.com.cyretro.tms.viewcontroller.main.tasks.dialog

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The batch delivery screen picks from members it is given, so the presenter makes no requests.
 */
class BatchDeliveryPresenter(
    view: IBatchDeliveryContact.IBatchDeliveryView,
    disposable: CompositeDisposable
) : BasePresenter<IBatchDeliveryContact.IBatchDeliveryView, BaseModel>(view, disposable),
    IBatchDeliveryContact.IBatchDeliveryPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
