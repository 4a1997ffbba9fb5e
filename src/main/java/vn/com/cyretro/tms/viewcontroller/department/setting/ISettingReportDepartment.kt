/*
 * Declares the empty view and presenter contracts for the department report settings screen.
 */
package vn.com.cyretro.tms.viewcontroller.department.setting

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface ISettingReportDepartment {
    interface ISettingReportDepartmentView : IBaseView {

    }

    interface ISettingReportDepartmentPresenter : IBasePresenter {

    }
}
