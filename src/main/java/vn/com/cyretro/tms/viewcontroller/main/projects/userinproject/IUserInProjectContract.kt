/*
 * Defines the view and presenter contract for a project's member and settings screen. The
 * presenter's methods start work on members, role areas, project details, renaming, archiving,
 * deleting, leaving and departments, and the view receives the outcomes through its success and
 * failure callbacks. Three presenter methods (validateBeforeLeave, leaveProject and
 * getDepartmentByID) instead take a lambda that receives their result.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.userinproject

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.ProjectArchiveParam
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project

interface IUserInProjectContract {

    interface IUserInProjectView : IBaseView {
        fun onSuccessChangeNameProject()

        fun onDeleteProjectSuccess()
        fun onSuccessAddMemberProject(listUser: List<User>?)
        fun onSuccessProjectDetail(any: Project?)
        fun onFailProjectDetail(message: String?)
        fun onSuccessEditProject(projectInfo: Project?)
        fun onFailEditProject(message: String?)
        fun onSuccessProjectArchive(response: Boolean?)
        fun onSuccessGetRoleArea(listData: List<RoleAreaEntity>?)

        /**
         * This is the only view callback with a default body, which is empty, so an implementing
         * view need not override it.
         */
        fun onSuccessAddMemberLicense(licenseEntity: LicenseEntity) {
        }
    }

    interface IUserInProjectPresenter : IBasePresenter {
        fun callServiceUpdateMember(entity: User)
        fun callServiceAddListMemberToProject(listUser: ArrayList<User>)
        fun callServiceDeleteMember(listUser: ArrayList<User>)
        fun callServiceGetRoleArea(projectId: String)

        fun callServiceAddProject(projectInfo: Project?)
        fun callApiProjectArchive(projectArchiveParam: ProjectArchiveParam)
        /**
         * The check's result arrives through consumer rather than as a return value, so callers
         * must continue their leave flow inside that lambda.
         */
        fun validateBeforeLeave(projectId: Int,consumer: (Boolean) -> Unit)
        fun leaveProject(projectId: Int, success: () -> Unit)
        fun changeNameProject(project: Project)
        fun deleteProject(projectID: Int)

        fun getDetailProject(projectID: Int)
        fun getDepartmentByID(departmentID: Int, callBack: (DataDepartmentEntity?) -> Unit)
        fun changeDepartmentParent(department: DataDepartmentEntity)

    }
}
