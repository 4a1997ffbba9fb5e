/*
 * Loads the entries the user may pick for report settings and hands them to the view.
 * getAllProject sends the request through the model's async helper. Its callback builds the list
 * with the personal entry first, when the cached user has personal mode on, followed by the
 * departments. A failed request only calls onFailed.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.department

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.overview.tabreport.DepartmentSettingResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences

class SelectDepartmentSettingPresenter(
    view: ISelectDepartmentSettingContact.ISelectDepartmentSettingView,
    disposable: CompositeDisposable
) :
    BasePresenter<ISelectDepartmentSettingContact.ISelectDepartmentSettingView, BaseModel>(
        view,
        disposable
    ), ISelectDepartmentSettingContact.ISelectDepartmentSettingPresenter {
    /**
     * Supplies the BaseModel whose async helper getAllProject uses.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getAllProject() {
        try {
            model?.async(
                this,
                apiService.getAllProjectHaveViewReportPermission(
                    0
                ),
                object : ICallbackResponse<DepartmentSettingResponse?> {
                    override fun onFail(error: String?) {
                        view.onFailed()
                    }

                    override fun onSuccess(response: DepartmentSettingResponse?) {
                        val listData = ArrayList<DataDepartmentEntity>()
                        // Null user options count as disabled, so the personal entry is added only
                        // for an explicit true.
                        if (AppPreferences.cacheUser.userOptions?.isEnabledPersonal == true) {
                            if (response != null) {
                                response.departmentPersonal?.let { listData.add(it) }
                            }
                        }
                        if (response != null) {
                            response.departments?.let { listData.addAll(it) }
                        }
                        // A null response still reports success, with an empty list.
                        view.getAllProjectSuccess(listData)
                    }
                })

        } catch (e: Exception) {
            // Exceptions thrown while building or sending the request end here, and in that case
            // the view gets no onFailed call.
            MISACommon.handleException(e)
        }
    }
}
