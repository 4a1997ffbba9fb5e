package vn.com.cyretro.tms.viewcontroller.department.addmember

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon

class AddMemberPresenter(
    view: IAddMenberContact.IAddMemberView,
    disposable: CompositeDisposable
) : BasePresenter<IAddMenberContact.IAddMemberView, BaseModel>(view, disposable),
    IAddMenberContact.IAddMemberPresnter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Rows of the member list: a header with the role, then the members holding it. Only the
     * signed-in user is known locally, so the list holds that user under their role.
     */
    fun DataDummyEntity(): ArrayList<AddMemberEntity> {
        val list = ArrayList<AddMemberEntity>()
        try {
            val user = MISACommon.getCacheUser()
            list.add(AddMemberEntity("", "", 1, user.roleName ?: "", false))
            list.add(AddMemberEntity(user.fullName ?: "", user.email ?: "", 2, user.roleName ?: "", false))
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return list
    }
}
