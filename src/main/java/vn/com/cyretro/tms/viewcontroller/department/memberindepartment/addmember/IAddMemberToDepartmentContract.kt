/*
 * Declares the add-member screen's contract: the presenter searches active users page by page and
 * loads organizations, and the view receives the found members, a no-data signal and the
 * organization list.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.project.member.Member

interface IAddMemberToDepartmentContract {
    interface IAddMemberToDepartmentView : IBaseView {
        fun setListDepartmentUser(listDepartmentUser: ArrayList<Member>?)
        /**
         * Called with null when loading organizations fails.
         */
        fun getOrganizationSuccess(listData: ArrayList<OrganizationEntity>?)
        fun displayAllMember(list: ArrayList<Member>)
        fun displayViewNodata()

        /**
         * Empty default bodies let views without a search spinner skip both loading methods.
         */
        fun showLoadingSearch() {

        }
        fun hideLoadingSearch() {

        }
    }

    interface IAddMemberToDepartmentPresenter : IBasePresenter {

        fun getActiveUser(name:String, currentID: Int, isAddUserNotInSystem:Boolean, organization: OrganizationEntity?, pageIndex:Int)
        fun getDepartmentActiveUser(name:String, departmentID: Int, isAddUserNotInSystem:Boolean, organization: OrganizationEntity?, pageIndex:Int)
        fun getOrganization()
    }
}
