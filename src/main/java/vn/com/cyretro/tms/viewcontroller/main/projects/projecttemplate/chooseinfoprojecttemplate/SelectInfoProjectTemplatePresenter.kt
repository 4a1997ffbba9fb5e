/*
 * Presenter for choosing which parts of a project template to copy. Two builders return fresh
 * option lists from string resources. getDataProject gives the top-level sections and places
 * getDataTask's task-level options under its Task entry. callServiceGetRoleArea fetches the
 * project's role areas through the base model, with a loading dialog shown meanwhile, and passes
 * the result, null included, to the view. If starting the request throws, the exception goes to
 * the common handler.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.chooseinfoprojecttemplate

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.project.EProjectTemp
import vn.com.cyretro.tms.entity.project.ETaskTemp
import vn.com.cyretro.tms.entity.project.SelectProjectTempEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.chooseinfoprojecttemplate.ISelectInfoProjectTemplateContact.ISelectInfoProjectTemplatePresenter
import vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.chooseinfoprojecttemplate.ISelectInfoProjectTemplateContact.ISelectInfoProjectTemplateView

class SelectInfoProjectTemplatePresenter(
        view: ISelectInfoProjectTemplateView,
        disposable: CompositeDisposable
) : BasePresenter<ISelectInfoProjectTemplateView, BaseModel>(
        view,
        disposable
), ISelectInfoProjectTemplatePresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * projectID is passed to the service unchanged, null included; nothing is checked here.
     */
    override fun callServiceGetRoleArea(projectID: Int?) {
        try {
            model?.async(this, apiService.getRoleProjectTemplate(projectID), object : ICallbackResponse<ArrayList<RoleAreaEntity>?> {
                override fun onStart() {
                    super.onStart()
                    view?.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    // On failure the dialog is only cleared; the view gets no error callback, so
                    // its role list stays as it was.
                    view?.hideDialogLoading()
                }

                override fun onSuccess(response: ArrayList<RoleAreaEntity>?) {
                    view?.hideDialogLoading()
                    // The response goes to the view even when null or empty, so
                    // onSuccessGetRoleArea must handle both cases.
                    view?.onSuccessGetRoleArea(response)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds seven top-level sections, all with isDefault = true. The first six have isShow =
     * true. Task leaves isShow at the entity's default and holds the task options in listSub. A
     * new list is made on every call, so choices made on an earlier list are not carried over.
     */
    override fun getDataProject(context: Context): ArrayList<SelectProjectTempEntity> {
        // Each entry sets only eProjectTemp and leaves eTaskTemp at its default, which tells these
        // apart from the task options.
        return arrayListOf(
                SelectProjectTempEntity(context.getString(R.string.setting_project_template), eProjectTemp = EProjectTemp.Setting, isDefault = true, isShow = true),
                SelectProjectTempEntity(context.getString(R.string.columns_project_template), eProjectTemp = EProjectTemp.Kanbans, isDefault = true, isShow = true),
                SelectProjectTempEntity(context.getString(R.string.roles_project_template), eProjectTemp = EProjectTemp.Roles, isDefault = true, isShow = true),
                SelectProjectTempEntity(context.getString(R.string.members_project_template), eProjectTemp = EProjectTemp.Members, isDefault = true, isShow = true),
                SelectProjectTempEntity(context.getString(R.string.crm_connect), eProjectTemp = EProjectTemp.Connect, isDefault = true, isShow = true),
                SelectProjectTempEntity(context.getString(R.string.setting_auto_column_project_template), eProjectTemp = EProjectTemp.KanbanSettingAutomatic, isDefault = true, isShow = true),
                SelectProjectTempEntity(context.getString(R.string.task_project_template), eProjectTemp = EProjectTemp.Task, listSub = getDataTask(context), isDefault = true)
        )
    }

    /**
     * Builds nine task-level options, all with isDefault = false. Only the title-and-description
     * entry starts with isShow = true; the other eight have isShow = false. Each sets eTaskTemp
     * and leaves eProjectTemp at its default. getDataProject calls this on every build, so each
     * project list gets its own copy of these entries.
     */
    override fun getDataTask(context: Context): ArrayList<SelectProjectTempEntity> {
        return arrayListOf(
                SelectProjectTempEntity(
                        context.getString(R.string.title_and_description_task_project_template),
                        eTaskTemp = ETaskTemp.TaskBaseDetail,
                        isDefault = false,
                        isShow = true
                ),
                SelectProjectTempEntity(context.getString(R.string.implementer), eTaskTemp = ETaskTemp.TaskAssignee, isDefault = false, isShow = false),
                SelectProjectTempEntity(context.getString(R.string.sub_task), eTaskTemp = ETaskTemp.TaskChild, isDefault = false, isShow = false),
                SelectProjectTempEntity(context.getString(R.string.tag), eTaskTemp = ETaskTemp.TaskTag, isDefault = false, isShow = false),
                SelectProjectTempEntity(context.getString(R.string.due_date), eTaskTemp = ETaskTemp.TaskFinishDate, isDefault = false, isShow = false),
                SelectProjectTempEntity(context.getString(R.string.task_repeat_project_template), eTaskTemp = ETaskTemp.TaskRepeat, isDefault = false, isShow = false),
                SelectProjectTempEntity(context.getString(R.string.remind_task), eTaskTemp = ETaskTemp.TaskRemind, isDefault = false, isShow = false),
                SelectProjectTempEntity(context.getString(R.string.document), eTaskTemp = ETaskTemp.TaskAttachment, isDefault = false, isShow = false),
                SelectProjectTempEntity(context.getString(R.string.title_task_relater), eTaskTemp = ETaskTemp.TaskRelevant, isDefault = false, isShow = false)
        )
    }
}
