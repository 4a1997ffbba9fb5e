/*
 * Loads the projects the user may view reports for, for the selection screen. getAllProject passes
 * the API call, this presenter and a callback to the model's async helper. On success the callback
 * merges the personal entry and the departments into one list, and on failure it calls onFailed.
 * An exception thrown while starting the call goes to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.setting.settingsumtaskemployee.selectprojectsetting

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.overview.tabreport.DepartmentSettingResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences

class SelectProjectSettingPresenter(view: ISelectProjectSettingContact.ISelectProjectSettingView, disposable: CompositeDisposable) :
    BasePresenter<ISelectProjectSettingContact.ISelectProjectSettingView, BaseModel>(view, disposable),
    ISelectProjectSettingContact.ISelectProjectSettingPresenter {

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
                        // The personal entry is included only when the cached option is exactly
                        // true, since null counts as disabled. When included, it sits at index
                        // zero, ahead of all departments.
                        if (AppPreferences.cacheUser.userOptions?.isEnabledPersonal == true) {
                            responseData?.departmentPersonal?.let { listData.add(it) }
                        }
                        // Null departments or a null response give an empty list, which is still
                        // reported through getAllProjectSuccess.
                        responseData?.departments?.let { listData.addAll(it) }
                        view.getAllProjectSuccess(listData)
                    }

                    // The error text is dropped, and the view receives only the failure signal.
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
