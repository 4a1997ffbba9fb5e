/*
 * Contract between the department-setting screen and its presenter: getAllProject starts the load,
 * and the view receives either the list or a bare failure signal.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.department

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity

interface ISelectDepartmentSettingContact {
    interface ISelectDepartmentSettingView : IBaseView {
        fun getAllProjectSuccess(listData:ArrayList<DataDepartmentEntity>)
        fun onFailed()
    }

    interface ISelectDepartmentSettingPresenter : IBasePresenter {
        fun getAllProject()
    }
}
