/*
 * Declares empty view and presenter interfaces that add nothing beyond IBaseView and
 * IBasePresenter.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IOrganizationContract {
    interface IOrganizationView : IBaseView {

    }

    interface IOrganizationPresenter : IBasePresenter {

    }
}
