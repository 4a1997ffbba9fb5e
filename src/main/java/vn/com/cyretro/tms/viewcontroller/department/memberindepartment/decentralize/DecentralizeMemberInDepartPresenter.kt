package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.decentralize

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The role screen edits the members it is given and hands them back, so its presenter only holds
 * the model.
 */
class DecentralizeMemberInDepartPresenter(
    view: IDecentralizeMemberInDepartContract.IDecentralizeMemberInDepartView,
    disposable: CompositeDisposable
) : BasePresenter<IDecentralizeMemberInDepartContract.IDecentralizeMemberInDepartView, BaseModel>(view, disposable),
    IDecentralizeMemberInDepartContract.IDecentralizeMemberInDepartPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
