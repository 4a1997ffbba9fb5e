/*
 * Defines the contract between the project report screen and its presenter. The presenter loads
 * report data either by project ID or from a parameter body. The view gets results through success
 * callbacks, or through onFail with an error message.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report

import java.util.ArrayList
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.project.EisenhowerItem
import vn.com.cyretro.tms.entity.project.ParamReportTaskUserByDate
import vn.com.cyretro.tms.entity.project.ReportProjectTaskCount
import vn.com.cyretro.tms.entity.reportproject.DataReportSumByTaskByUser
import vn.com.cyretro.tms.entity.reportproject.DataReportTaskUserByDate
import vn.com.cyretro.tms.entity.reportproject.EmployeeReportParam

interface IProjectReportContract {
    interface IProjectReportView : IBaseView {
        /**
         * Task counts arrive grouped as a list of lists rather than as a flat list.
         */
        fun onSuccessReportTaskCount(response: ArrayList<ArrayList<ReportProjectTaskCount>>)
        fun onFail(error: String?)
        fun onSuccessEisenhower(response: List<EisenhowerItem>?)
        fun onSuccessAvgProcessProject(response: Float?)
        fun onSuccessReportTaskUserByDate(response: List<DataReportTaskUserByDate>?)
        fun onSuccessReportSumTaskByUser(response: List<DataReportSumByTaskByUser>?)
        fun getEmployeeReportWorkDelayedSuccess(response: ArrayList<DataReportSumByTaskByUser>?)

    }

    interface IProjectReportPresenter : IBasePresenter {
        fun getProjectTaskCount(projectID: Int)
        fun getEisenhower(projectID: Int)
        fun getAvgProcessProject(projectID: Int)
        fun getReportTaskUserByDate(body: ParamReportTaskUserByDate)
        fun getReportSumTaskByUser(body: ParamReportTaskUserByDate)
        /**
         * This method and getEmployeeReportByTaskStatus take a nullable EmployeeReportParam,
         * unlike the other requests.
         */
        fun getEmployeeReportWorkDelayed(param: EmployeeReportParam?)

        fun getEmployeeReportByTaskStatus(body: EmployeeReportParam?)
    }
}
