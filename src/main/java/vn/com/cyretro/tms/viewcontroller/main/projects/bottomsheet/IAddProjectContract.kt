/*
 * Pairs the add-project view and presenter: the presenter starts the save and department requests,
 * and the view receives their results, with onErrorService raised only from department-list
 * callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project

interface IAddProjectContract {
    interface IAddProjectView : IBaseView {
        fun addProjectSuccess(response: Project?)
        fun getListDepartmentSuccess(listDepartment: ArrayList<DataDepartmentEntity>?)
        fun onErrorService()
    }

    interface IAddProjectPresenter : IBasePresenter {
        fun callServiceAddProject(project: Project)
        fun callServiceGetListDepartment()
    }
}
