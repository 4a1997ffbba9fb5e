/*
 * Declares the contract for the report settings screen. The presenter loads projects by status and
 * saves a setting, and the view gets one success callback per request plus a shared onFailed for
 * errors.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.overview.tabreport.SaveSettingReportParam

interface ISettingReport {
    interface ISettingReportView : IBaseView {
        fun onFailed()
        /**
         * Takes department entities, not projects, so the list can mix a personal entry with
         * departments.
         */
        fun getAllProjectSuccess(listData: java.util.ArrayList<DataDepartmentEntity>)
        fun saveReportSettingSuccess()
    }

    interface ISettingReportPresenter : IBasePresenter {
        fun getAllProject(projectStatus: Int)

        fun saveReportSetting(param: SaveSettingReportParam?)
    }
}
