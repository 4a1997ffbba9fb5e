/*
 * Links the add-description view to a plain BaseModel and has no calls of its own.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adddescriptions

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

class AddDesciptionPresenter(view: IAddDescriptionView, disposable: CompositeDisposable) :
    BasePresenter<IAddDescriptionView, BaseModel>(view, disposable), IAddDesciptionPresenter {

    /**
     * Returns a fresh BaseModel on each call, holding nothing specific to this screen.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
