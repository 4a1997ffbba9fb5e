/*
 * Declares the contract between the add-draft-task presenter and its view. The presenter exposes
 * calls that create the task and load kanban columns, projects with custom fields, and the draft's
 * detail. The view exposes success, failure and permission callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity

interface IAddDraftTaskContract {
    interface IAddTaskPresenter : IBasePresenter {
        /**
         * Only task and subTasks are required; files and related people default to null, and
         * isMultiAssignee defaults to false.
         */
        fun createTask(task: TaskDetailEntity, subTasks: ArrayList<TaskDetailEntity>?, files : ArrayList<FileModel>? = null, listRelatePeople : ArrayList<Member>? = null, isMultiAssignee : Boolean = false)
        fun getKanbanByProjectId(projectId: Int?)
        /**
         * Unlike getKanbanByProjectId, this takes a consumer that is handed the list of kanban
         * items.
         */
        fun getKanbanByProjectIdCallBack(projectId: Int?, consumer: (ArrayList<KanbansItem>) -> Unit)
        fun getProjectAndCustomFieldForAddTask()
        /**
         * isShowNotTask defaults to true, so callers pass only id and showLoading unless they need
         * to change it.
         */
        fun getDraftTaskDetail(id: Int?, showLoading : Boolean, isShowNotTask: Boolean = true)
    }

    interface IAddTaskView : IBaseView {
        fun checkUpdateListChoose()
        fun onSuccessCustomField(listDepartmentAndProjects: ArrayList<DataDepartmentEntity>?)
        fun onSuccessKanbanProject(dataKanbanItems: ArrayList<KanbansItem>)
        fun onSuccessAll()
        fun updateCustomFieldDraft(listCustomField: MutableList<CustomField>, customFieldValue: String?)
        fun onFailCustomField()
        fun onSuccessGetAutomationLockSetting(isAutomationLock: Boolean?)
        fun onGetTaskFail()
        fun onNoPermission()
        fun errorPersonal()
        fun getRepeatSuccess(entity: TaskRepeatEntity?)
        fun allowChangeAssigner(isAllowChangeAssigner: Boolean)

        /**
         * These two have empty default bodies, so an implementing view may leave them out.
         */
        fun getDetailSuccess(isFirstLoad: Boolean = true) {

        }

        fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {

        }
    }
}
