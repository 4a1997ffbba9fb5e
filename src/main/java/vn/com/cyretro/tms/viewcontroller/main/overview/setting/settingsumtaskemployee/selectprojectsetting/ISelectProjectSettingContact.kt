/*
 * Defines the contract for loading projects to select. After getAllProject, the presenter answers
 * the view with either getAllProjectSuccess, carrying the list, or onFailed.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity

interface ISelectProjectSettingContact {

    interface ISelectProjectSettingView : IBaseView {
        fun getAllProjectSuccess(listData: ArrayList<DataDepartmentEntity>)
        fun onFailed()
    }

    interface ISelectProjectSettingPresenter : IBasePresenter {
        fun getAllProject()
    }

}
