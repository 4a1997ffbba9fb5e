/*
 * Defines the contract between the department tab's screen and its presenter. The presenter side
 * takes a time filter, a department ID, an optional custom range and a project status. The view
 * side receives the results through its success, error, chart and no-data callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.department.tabdepartment

import java.util.Calendar

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.TaskCountByProject
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment

interface ITabDepartmentContact {
    interface ITabDepartmentView : IBaseView{
        /**
         * Receives the loaded department list along with the same callback object the caller gave
         * to getAllDepartmentAndProjectOfThose, passed through unchanged.
         */
        fun onLoadDataDepartmentSuccess(listProject: ArrayList<DataDepartmentEntity>?,callback: DepartmentFragment.ILoadProjectInDepartmentCallback)
        fun getDepartmentReportCombieChartSuccess(list: ArrayList<DataDepartmentEntity>)
        fun onErrorGetReport(error: String?)
        fun displayDepartmentProgress(list: ArrayList<DataDepartmentEntity>)
        fun displayTaskCountByProject(list: ArrayList<TaskCountByProject>)
        fun hideColumnChart()
        fun onNoData()
    }
    interface ITabDepartmentPresenter : IBasePresenter{
        /**
         * from and to may be null; the presenter reads them only when enumTimeFilter is CUSTOM,
         * and other filters compute the range from the current date.
         */
        fun getDepartmentReportCombieChart(enumTimeFilter: EnumTimeFilter, departmentID: Int, from: Calendar?, to: Calendar?, projectStatus: Int?)
        fun getAllDepartmentAndProjectOfThose(departmentID: Int?,callback: DepartmentFragment.ILoadProjectInDepartmentCallback)
        fun getReportChildDepartment(enumTimeFilter: EnumTimeFilter,departmentID: Int, from: Calendar?, to: Calendar?, projectStatus: Int?)

    }
}
