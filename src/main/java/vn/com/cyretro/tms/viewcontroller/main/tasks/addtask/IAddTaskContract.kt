/*
 * Defines the presenter and view contract for the add-task dialog. The presenter loads projects,
 * custom fields and kanban columns, and creates the task with its sub-tasks, files and related
 * people. The view receives each result through its onSuccess and onFail callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse

interface IAddTaskContract {
    interface IAddTaskPresenter : IBasePresenter {
        fun getProjectAndCustomFieldForAddTask()
        fun getCustomFieldByTaskID(projectId: Int?)
        fun getKanbanByProjectId(projectId: Int?)
        /**
         * Unlike getKanbanByProjectId, the result goes to the given consumer rather than to a view
         * callback.
         */
        fun getKanbanByProjectIdCallBack(projectId: Int?, consumer: (ArrayList<KanbansItem>) -> Unit)
        fun getProjectOfUsers()
        /**
         * The defaults let callers omit files and related people, and create a single-assignee
         * task unless isMultiAssignee is set.
         */
        fun createTask(
            task: TaskDetailEntity,
            subTasks: ArrayList<TaskDetailEntity>?,
            files: ArrayList<FileModel>? = null,
            listRelatePeople: ArrayList<Member>? = null,
            isMultiAssignee: Boolean = false
        )

        /**
         * The default body does nothing and never calls the consumer, so a presenter must override
         * it for a callback such as StartDownloadCallback to run.
         */
        fun getToken(param: TokenDownloadPublicMultipleParam,
                     consumer: (TokenDownloadPublicMultipleResponse?) -> Unit) {
        }
    }

    interface IAddTaskView : IBaseView {
        //lấy toàn bộ dữ liệu thành công
        fun onSuccessAll()

        fun onSuccessCustomField(listDepartmentAndProjects: ArrayList<DataDepartmentEntity>?)

        fun onSuccessCustomFieldDetail(response: ArrayList<CustomField>?)

        fun onFailCustomField()

        fun onSuccessProjectUsers(response: ArrayList<DataDepartmentEntity>?)

        fun onSuccessKanbanProject(dataKanbanItems: ArrayList<KanbansItem>)

        /**
         * The default body is empty, so views may ignore this result.
         */
        fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {}

        fun onFailKanbanProject()
    }

}
