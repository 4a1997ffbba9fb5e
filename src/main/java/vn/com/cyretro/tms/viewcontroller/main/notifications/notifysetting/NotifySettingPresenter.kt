package vn.com.cyretro.tms.viewcontroller.main.notifications.notifysetting

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The settings entries are built locally from string resources; there is no settings API to call.
 */
class NotifySettingPresenter(view: INotifySettingView, disposable: CompositeDisposable) :
    BasePresenter<INotifySettingView, BaseModel>(view, disposable) {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
