package vn.com.cyretro.tms.viewcontroller.department.setting

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter

/**
 * The report settings are kept on the device by the screen itself, so its presenter only holds the
 * model.
 */
class SettingReportDepartmentPresenter(
    view: ISettingReportDepartment.ISettingReportDepartmentView,
    disposable: CompositeDisposable
) : BasePresenter<ISettingReportDepartment.ISettingReportDepartmentView, BaseModel>(view, disposable),
    ISettingReportDepartment.ISettingReportDepartmentPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
