/*
 * Loads the units shown on the report settings screen and saves the chosen settings. Both methods
 * pass an API call to the model's async helper with a callback that reports back to the view.
 * Server failures go to view.onFailed. Exceptions thrown while the call is being built are passed
 * to MISACommon.handleException, so the view gets no callback in that case.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.overview.tabreport.DepartmentSettingResponse
import vn.com.cyretro.tms.entity.overview.tabreport.SaveSettingReportParam
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences

class SettingReportPresenter(
    view: ISettingReport.ISettingReportView,
    compositeDisposable: CompositeDisposable
) : BasePresenter<ISettingReport.ISettingReportView, BaseModel>(view, compositeDisposable),
    ISettingReport.ISettingReportPresenter {
    /**
     * The plain BaseModel created here becomes the model used by both requests below.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getAllProject(projectStatus: Int) {
        try {
            var searchProjectParam = SearchProjectParam("", projectStatus)
            model?.async(this, apiService.getAllProjectHaveViewReportPermission(0), object :
                ICallbackResponse<DepartmentSettingResponse> {
                override fun onFail(error: String?) {
                    view.onFailed()
                }

                // Builds the list in a fixed order. The personal entry comes first, only when
                // personal is enabled, and the departments follow in server order. A null response
                // still delivers an empty list to the view.
                override fun onSuccess(response: DepartmentSettingResponse?) {
                    var listData = ArrayList<DataDepartmentEntity>()
                    val userOption = AppPreferences.cacheUser.userOptions
                    // Comparing with true treats missing cached user options as disabled.
                    if (userOption?.isEnabledPersonal == true) {
                        response?.departmentPersonal?.let {
                            listData.add(it)
                        }
                    }
                    response?.departments?.let {
                        listData.addAll(it)
                    }
                    view.getAllProjectSuccess(listData)
                }

            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun saveReportSetting(param: SaveSettingReportParam?) {
        try {
            model?.async(this, apiService.saveReportSetting(param), object :
                ICallbackResponse<Boolean> {
                override fun onFail(error: String?) {
                    view.onFailed()
                }

                // The Boolean body is not checked, so any successful response counts as saved.
                override fun onSuccess(response: Boolean?) {
                    view.saveReportSettingSuccess()
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

}
