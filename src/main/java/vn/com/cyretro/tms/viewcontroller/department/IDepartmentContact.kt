/*
 * Declares the department screen contract: the view receives a title, a no-data signal, an error
 * message and a toolbar refresh request, while the presenter loads departments and one
 * department's members.
 */
package vn.com.cyretro.tms.viewcontroller.department

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IDepartmentContact {
    interface IDepartmentView : IBaseView {
        fun setTitleDepartment(department: String)


        fun validateButtonToolbarRight()

        fun onNoData()

        fun onErrorGetReport(error: String?)
    }

    interface IDepartmentPresenter : IBasePresenter {
        //Lấy tất cả bộ phận
        fun getAllDepartmentAndProjectOfThose(
            departmentID: Int?,
            callback: DepartmentFragment.ILoadProjectInDepartmentCallback
        )

        fun getDepartmentByID(id: Int)

    }
}
