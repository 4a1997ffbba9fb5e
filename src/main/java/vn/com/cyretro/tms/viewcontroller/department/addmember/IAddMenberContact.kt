/*
 * Groups the add-member screen's presenter and view contracts, both empty extensions of the base
 * interfaces.
 */
package vn.com.cyretro.tms.viewcontroller.department.addmember

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IAddMenberContact {
    interface IAddMemberPresnter : IBasePresenter{}
    interface IAddMemberView : IBaseView{}
}
