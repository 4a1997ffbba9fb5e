package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The custom field filter works on the fields it is given, so its presenter sends no requests.
 */
class CustomFieldPresenter(view: ICustomFieldContact.ICustomFieldView, disposable: CompositeDisposable) :
    BasePresenter<ICustomFieldContact.ICustomFieldView, BaseModel>(view, disposable),
    ICustomFieldContact.ICustomFieldPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
