/*
 * Links a presenter that requests all organization units to a view that receives them; both
 * methods default to doing nothing.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.OrganizationEntity

interface IChooseMoreUnitContract {

    interface IChooseMoreUnitPresenter : IBasePresenter {

        fun getAllOU() {}
    }

    interface IChooseMoreUnitView : IBaseView {
        fun onSuccessAllOU(data: ArrayList<OrganizationEntity>?) {}
    }

}
