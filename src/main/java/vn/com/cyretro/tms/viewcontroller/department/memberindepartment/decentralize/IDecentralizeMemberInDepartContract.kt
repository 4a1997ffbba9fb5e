/*
 * Declares empty presenter and view contracts for the member role screen, each only extending its
 * base interface.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.decentralize

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IDecentralizeMemberInDepartContract {
    interface IDecentralizeMemberInDepartPresenter : IBasePresenter{

    }
    interface IDecentralizeMemberInDepartView : IBaseView {

    }
}
