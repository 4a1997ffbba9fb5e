/*
 * Defines the two sides of the department member screen: the presenter takes actions such as
 * saving, adding, deleting or updating members, leaving or deleting a department, moving it to a
 * new parent and loading role areas, while the view receives the results. Most outcomes come back
 * through the view's callbacks. Three presenter calls instead take a lambda from the caller and
 * return their result through it.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment

import kotlin.Unit
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.LeaveDepartChild
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.department.BodyListDepartmentUser
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.ListDepartmentUserEntity
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.project.member.Member

interface IMemberInDepartContract {
    interface IMemberInDepartView : IBaseView {
        fun saveDepartmentSuccess(departmentName: String?)
        fun onFail(error: String?)
        fun onSuccessActionMember(list:ArrayList<Member>?)
        fun onSuccessGetRoleArea(listData:List<RoleAreaEntity>?)

        fun displayMemberInDepartment(list: MutableList<Member>)
        /**
         * The empty default body means views that never add a member license need not override it.
         */
        fun onSuccessAddMemberLicense(licenseEntity: LicenseEntity){}
    }

    interface IMemberInDepartPresenter : IBasePresenter {
        fun save(list: ArrayList<Member>, departmentName: String?)
        fun getDepartmentByID(id: Int)
        fun addMemberInDepartment(body: BodyListDepartmentUser)
        fun deleteMemberInDepartment(body: BodyListDepartmentUser)
        fun updateMemberInDepartment(body: ListDepartmentUserEntity)
        /**
         * The result goes to the consumer rather than the view; the list may be null.
         */
        fun validateBeforeLeave(department: Int, consumer: (ArrayList<LeaveDepartChild>?) -> Unit)
        fun leaveDepartment(department: Int, consumer: () -> Unit)
        fun callServiceGetRoleArea(projectID: String)
        fun changeDepartmentParent(param: DataDepartmentEntity)
        /**
         * The outcome reaches the caller only as a nullable Int code passed to subCode.
         */
        fun deleteDepartment(departmentId: Int, subCode: (code: Int?) -> Unit)
    }
}
