/*
 * Loads the projects the user may view reports for and gives them to the view as one list.
 * getAllProject passes the API call, this presenter and a callback to the model's async helper. On
 * success the callback builds the list, and on failure it calls onFailed. An exception thrown
 * while starting the call goes to MISACommon.handleException instead.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.overview.tabreport.DepartmentSettingResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences

class SettingSumTaskEmployeePresenter(view: ISettingSumTaskEmployeeContact.ISettingSumTaskEmployeeView, disposable: CompositeDisposable) :
    BasePresenter<ISettingSumTaskEmployeeContact.ISettingSumTaskEmployeeView, BaseModel>(view, disposable),
    ISettingSumTaskEmployeeContact.ISettingSumTaskEmployeePresenter {

    override fun createModel(): BaseModel {
     return BaseModel()
    }

    override fun getAllProject() {
        try {
            model?.async(
                this,
                apiService.getAllProjectHaveViewReportPermission(0),
                object : ICallbackResponse<DepartmentSettingResponse?> {
                    override fun onSuccess(responseData: DepartmentSettingResponse?) {
                        val listData = ArrayList<DataDepartmentEntity>()
                        // The personal entry is added only when the cached user option is exactly
                        // true, so a null option skips it. When added, it comes before all
                        // departments.
                        if (AppPreferences.cacheUser.userOptions?.isEnabledPersonal == true) {
                            responseData?.departmentPersonal?.let { listData.add(it) }
                        }
                        // A null response or a null department list still reaches the view as a
                        // success, possibly with an empty list.
                        responseData?.departments?.let { listData.addAll(it) }
                        view.getAllProjectSuccess(listData)
                    }

                    override fun onFail(error: String?) {
                        view.onFailed()
                    }
                }
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
