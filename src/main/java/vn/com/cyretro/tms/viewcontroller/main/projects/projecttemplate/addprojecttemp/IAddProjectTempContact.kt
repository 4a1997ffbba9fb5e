/*
 * Contract between the add-from-template view and its presenter. callServiceAddProject reports
 * back through onSuccessAddProject or onFailAddProject, and callServiceGetListDepartment reports
 * back through getListDepartmentSuccess. saveUserOption has no matching view callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.addprojecttemp

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.SaveUserOptionParam
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project

interface IAddProjectTempContact {
    interface IAddProjectTempView : IBaseView {
        fun onSuccessAddProject(project: Project?)

        fun onFailAddProject(error: String?)

        fun getListDepartmentSuccess(listDepartment: ArrayList<DataDepartmentEntity>?)
    }

    interface IAddProjectTempPresenter : IBasePresenter {
        fun callServiceAddProject(project: Project?)

        fun callServiceGetListDepartment()

        fun saveUserOption(body: SaveUserOptionParam?)
    }
}
