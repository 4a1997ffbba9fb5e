package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The organization picker works on the list it is given, so its presenter only holds the model.
 */
class OrganizationPresenter(
    view: IOrganizationContract.IOrganizationView,
    disposable: CompositeDisposable
) : BasePresenter<IOrganizationContract.IOrganizationView, BaseModel>(view, disposable),
    IOrganizationContract.IOrganizationPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
