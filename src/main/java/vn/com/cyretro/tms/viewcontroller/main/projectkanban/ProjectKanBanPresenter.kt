/*
 * Fetches a project's detail and the permission data through the model's async call, and passes
 * each outcome to the view. Each request is wrapped in try/catch, so an exception thrown while
 * building or starting the call goes to MISACommon.handleException instead of propagating. The
 * permission request also stores the first task permission in TMSApplication, and hides the
 * loading dialog both on error and on finish.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban

import io.reactivex.disposables.CompositeDisposable
import kotlin.collections.getOrNull
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ProjectKanBanPresenter(view: IProjectKanBanContact.IProjectKanbanView, disposable: CompositeDisposable) :
    BasePresenter<IProjectKanBanContact.IProjectKanbanView, BaseModel>(view, disposable),
    IProjectKanBanContact.IProjectKanbanPresenter {


    override fun getDetailProject(projectId: Int) {
        try {
            // model is nullable, so when it is null no request is sent and no callback runs.
            model?.async(this, apiService.getDetailProject(projectId), object : ICallbackResponse<Project> {
                override fun onSuccess(response: Project?) {
                    view.onSuccessProjectDetail(response)
                }

                override fun onFail(error: String?) {
                    view.onFailProjectDetail(error)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getAllPermission() {
        try {
            model?.async(this, apiService.getAllPermission(),
                object : ICallbackResponse<PermissionDataEntity> {
                    override fun onSuccess(response: PermissionDataEntity?) {
                        // getOrNull(0) gives null when the response is null, taskPermission is
                        // null or the list is empty, so the shared field is set to null instead of
                        // throwing.
                        TMSApplication.permissionItemEntity = response?.taskPermission?.getOrNull(0)
                        view.onSuccessGetAllPermission(response)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {}
                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
