/*
 * Presenter for a project's member and settings screen: each method builds a request through
 * apiService and hands it to the model's async helper (asyncAddMember for adding members) with an
 * anonymous ICallbackResponse whose callbacks forward the result to the view. Loading is shown
 * either in onStart or just before the call, and hidden in onSuccess, onFail or onFinish depending
 * on the method. getDepartmentByID, leaveProject and validateBeforeLeave report through a Kotlin
 * lambda passed by the caller instead of a view method. The one piece of shared state is the
 * department cached by getDepartmentByID. Because the model is reached with a safe call, a null
 * model means no request is sent and no callback fires.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.userinproject

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import de.greenrobot.event.EventBus

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.DeleteParam
import vn.com.cyretro.tms.entity.EDeleteType
import vn.com.cyretro.tms.entity.ProjectArchiveParam
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.ValidateInfo
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.department.DeleteProjectEntity

class UserInProjectPresenter(view: IUserInProjectContract.IUserInProjectView,
                             disposable: CompositeDisposable)
    : BasePresenter<IUserInProjectContract.IUserInProjectView, BaseModel>(view, disposable), IUserInProjectContract.IUserInProjectPresenter {

    /**
     * Written only by getDepartmentByID on success, so it stays null until then and becomes null
     * again if the server returns no department.
     */
    var dataDepartmentEntity: DataDepartmentEntity? = null

    /**
     * Supplies the BaseModel whose async helpers every request in this presenter goes through.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Uses the same saveProject endpoint as changeNameProject, but reports both outcomes through
     * the edit callbacks and shows no loading dialog.
     */
    override fun callServiceAddProject(project: Project?) {
        model?.async(this, apiService.saveProject(project),
            object : ICallbackResponse<Project> {
                override fun onFail(error: String?) {
                    view.onFailEditProject(error)
                }

                override fun onSuccess(response: Project?) {
                    view.onSuccessEditProject(response)
                }
            })
    }

    /**
     * Shows loading in onStart and reports failures through onFailProjectDetail, the same view
     * method the detail request uses; the catch covers only exceptions thrown while building or
     * starting the request.
     */
    override fun callApiProjectArchive(param: ProjectArchiveParam) {
        try {
            model?.async(this, apiService.projectArchive(param),
                object : ICallbackResponse<Boolean> {
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.onFailProjectDetail(error)
                    }

                    override fun onSuccess(response: Boolean?) {
                        view.onSuccessProjectArchive(response)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun callServiceDeleteMember(listMember: ArrayList<User>) {
        // Builds the body {"ListProjectUser": [...]}; with two users the array holds two
        // serialized User objects.
        val jsonObject = JsonObject()
        val json = Gson().toJsonTree(listMember)
        jsonObject.add("ListProjectUser", json)

        model?.async(this, apiService.deleteMemberProject(jsonObject),
            object : ICallbackResponse<Any> {
                // Both callbacks are empty, so the view learns nothing about the outcome of a
                // delete.
                override fun onSuccess(o: Any?) {
                }

                override fun onFail(error: String?) {
                }
            })
    }

    override fun callServiceUpdateMember(user: User) {
        // Saves one member; as with deletion, neither success nor failure reaches the view.
        model?.async(this, apiService.saveMemberProject(user),
            object : ICallbackResponse<Any> {
                override fun onSuccess(o: Any?) {
                }

                override fun onFail(error: String?) {
                }
            })
    }

    override fun callServiceAddListMemberToProject(listMember: ArrayList<User>) {
        try {
            // Same {"ListProjectUser": [...]} wrapper as deletion, but it is sent with
            // asyncAddMember rather than async.
            val jsonObject = JsonObject()
            val json = Gson().toJsonTree(listMember)
            jsonObject.add("ListProjectUser", json)

            model?.asyncAddMember(this, apiService.addMemberProject(jsonObject),
                object : ICallbackResponse<List<User>> {
                    override fun onSuccess(response: List<User>?) {
                        this@UserInProjectPresenter.view.onSuccessAddMemberProject(response)
                    }

                    override fun onFail(error: String?) {
                        // The failure text is parsed as a JSON array of ValidateInfo; a null error
                        // yields a null list, and the safe calls below then skip everything.
                        val listValidate = if (error != null) MISACommon.convertJsonToList<ValidateInfo>(error, object : TypeToken<ArrayList<ValidateInfo>>() {}.type)
                        else null
                        // Only the first entry's additionInfo is used; when present it goes to
                        // onSuccessAddMemberLicense even though this is the failure path. Any
                        // other failure is not reported to the view.
                        if (listValidate?.first()?.additionInfo != null) {
                            view.onSuccessAddMemberLicense(listValidate.first().additionInfo!!)
                        }
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun callServiceGetRoleArea(projectID: String) {
        // Only successful responses reach the view; onFail is empty.
        model?.async(this, apiService.getRoleArea(2, projectID),
            object : ICallbackResponse<List<RoleAreaEntity>> {
                override fun onSuccess(response: List<RoleAreaEntity>?) {
                    this@UserInProjectPresenter.view.onSuccessGetRoleArea(response)
                }

                override fun onFail(error: String?) {

                }
            })
    }

    /**
     * Loading is shown in onStart and hidden in onFinish. A failure is toasted with the server's
     * raw message, and a success does nothing visible.
     */
    override fun changeDepartmentParent(param: DataDepartmentEntity) {
        try {
            model?.async(this, apiService.changeDepartmentParent(param),
                object : ICallbackResponse<Any> {
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onSuccess(response: Any?) {
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(error)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends the whole project to saveProject. Unlike callServiceAddProject, a failure shows the
     * generic ServiceError string instead of the server's message.
     */
    override fun changeNameProject(project: Project) {
        try {
            model?.async(this, apiService.saveProject(project),
                object : ICallbackResponse<Project> {
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onSuccess(response: Project?) {
                        view.onSuccessChangeNameProject()
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun deleteProject(projectId: Int) {
        try {
            // Builds the delete request from the id and the PROJECT delete-type code.
            val param = DeleteParam(projectId, EDeleteType.PROJECT.code)
            // Loading is shown before the request, not in onStart, so every exit path below has to
            // hide it.
            view.showDialogLoading()
            model?.async(this, apiService.deleteProjectTask(param),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        view.hideDialogLoading()
                        view.onDeleteProjectSuccess()
                        // Broadcasts the deleted id on the default EventBus so that subscribers
                        // elsewhere can react to the deletion.
                        EventBus.getDefault().post(DeleteProjectEntity(projectId))
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            // Hides the dialog here because it was already shown before the exception was thrown.
            view.hideDialogLoading()
            MISACommon.handleException(e)
        }
    }

    override fun getDepartmentByID(id: Int, consumer: (DataDepartmentEntity?) -> Unit) {
        try {
            // Loading is shown before the request; both callbacks hide it.
            view.showDialogLoading()
            model?.async(this, apiService.getDepartmentById(id),
                object : ICallbackResponse<DataDepartmentEntity> {
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: DataDepartmentEntity?) {
                        view.hideDialogLoading()
                        // Caches the department before handing it to the consumer. On failure the
                        // consumer is never invoked, so callers must not wait on it.
                        dataDepartmentEntity = response
                        consumer.invoke(response)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getDetailProject(projectId: Int) {
        try {
            // No loading dialog; success and failure go to the detail callbacks.
            model?.async(this, apiService.getDetailProject(projectId),
                object : ICallbackResponse<Project> {
                    override fun onFail(error: String?) {
                        view.onFailProjectDetail(error)

                    }

                    override fun onSuccess(response: Project?) {
                        view.onSuccessProjectDetail(response)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun leaveProject(projectId: Int, consumer: () -> Unit) {
        try {
            val jsonObject = JsonObject()
            // The body is {"ProjectID": projectId}; for id 12 it sends {"ProjectID":12}.
            jsonObject.addProperty("ProjectID", projectId)
            view.showDialogLoading()
            model?.async(this, apiService.leaveProject(jsonObject),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        view.hideDialogLoading()
                        // The consumer runs only after a successful leave. Failures just hide the
                        // dialog.
                        consumer.invoke()
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    /**
     * Unlike the other lambda-based methods, the consumer is invoked on every path with a Boolean:
     * failure and exceptions give false.
     */
    override fun validateBeforeLeave(projectId: Int, consumer: (Boolean) -> Unit) {
        try {
            view.showDialogLoading()
            model?.async(this, apiService.validateBeforeLeaveProject(projectId),
                object : ICallbackResponse<Boolean> {
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        consumer.invoke(false)
                    }

                    override fun onSuccess(response: Boolean?) {
                        view.hideDialogLoading()
                        // Maps a null response to false, so only an explicit true lets the leave
                        // proceed: true gives true, while false or null gives false.
                        consumer.invoke(response == true)
                    }
                })
        } catch (e: Exception) {
            view.hideDialogLoading()
            // Reports false before logging, so the caller is not left waiting when building the
            // request throws.
            consumer.invoke(false)
            MISACommon.handleException(e)
        }
    }

}
