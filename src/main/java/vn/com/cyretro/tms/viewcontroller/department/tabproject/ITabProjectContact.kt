/*
 * Declares the contract between the department screen's project tab and its presenter. The view
 * side receives a title, project lists, chart data, and error or empty states. The presenter side
 * starts the three requests that produce them, and TabProjectPresenter calls these view methods
 * from its response callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.department.tabproject

import java.util.ArrayList
import java.util.Calendar

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.TaskCountByProject
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment

interface ITabProjectContact {
    interface ITabProjectView : IBaseView {
        fun setTitleDepartment(departmentName: String)
        fun onErrorGetReport(error: String?)
        fun displayTaskCountByProject(data: ArrayList<TaskCountByProject>)
        fun hideColumnChart()
        fun getDepartmentReportCombieChartSuccess(data: ArrayList<Project>)
        fun displayProjectTaskProgress(projectTaskProgress: ArrayList<Project>)
        /**
         * Receives the matched department's project list, which can be null, together with the
         * callback that was passed to getAllDepartmentAndProjectOfThose.
         */
        fun onLoadDataDepartmentSuccess(
            dataProject: ArrayList<Project>?,
            callback: DepartmentFragment.ILoadProjectInDepartmentCallback
        )

        fun onNoData()
    }

    interface ITabProjectPresenter :
        IBasePresenter {
        fun getAllDepartmentAndProjectOfThose(
            departmentID: Int?,
            callback: DepartmentFragment.ILoadProjectInDepartmentCallback
        )

        /**
         * from and to matter only for the CUSTOM filter; in TabProjectPresenter the result arrives
         * through displayProjectTaskProgress, displayTaskCountByProject or hideColumnChart.
         */
        fun getDepartmentReport(
            filter: EnumTimeFilter,
            departmentID: Int,
            from: Calendar?,
            to: Calendar?, projectStatus: Int?
        )
        fun getDepartmentReportCombieChart(
            filter: EnumTimeFilter,
            departmentID: Int,
            from: Calendar?,
            to: Calendar?, projectStatus: Int?
        )

    }
}
