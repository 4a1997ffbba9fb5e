/*
 * Defines the contract between the report overview screen and its presenter. The screen calls the
 * presenter's request methods, and the presenter answers through the matching view callback or
 * through onFailed.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportParam

interface IReportOverview {

    /**
     * Every failed request in this presenter reports through the single onFailed callback, with no
     * error detail, so the view cannot tell which request failed.
     */
    interface IReportOverviewView : IBaseView {
        fun getListReportDataSuccess(listData: ArrayList<ReportEntity>?)
        fun getAllProjectSuccess(listData: ArrayList<DataDepartmentEntity>)
        fun getUserInformationSuccess()
        /**
         * Receives the same report list as getListReportDataSuccess when the presenter is asked
         * for a report that is not the default one.
         */
        fun getReportWithProjectID(listData: ArrayList<ReportEntity>?)
        fun getReportStatusTaskGroupByCompanySuccess(listData: ArrayList<ListProjectEntity>?)
        fun getReportStatusTaskGroupByDepartmentSuccess(listData: ArrayList<ListProjectEntity>?)
        fun onFailed()
    }

    interface IReportOverviewPresenter : IBasePresenter {
        fun getAllProject(projectStatus: Int)
        /**
         * isDefault only chooses which view callback gets the result: true goes to
         * getListReportDataSuccess and false goes to getReportWithProjectID.
         */
        fun getListReportData(param: ReportParam?, isDefault: Boolean)
        fun getUserInformation()
        fun getReportStatusTaskGroupByCompany(param: ReportParam?)
        fun getReportStatusTaskGroupByDepartment(param: ReportParam?)
    }
}
