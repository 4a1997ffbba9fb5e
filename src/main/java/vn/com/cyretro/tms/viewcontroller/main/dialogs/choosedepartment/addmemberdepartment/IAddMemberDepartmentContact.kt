/*
 * Defines the contract between the add-member-to-department screen and its presenter. The
 * presenter loads organizations, a role list and one page of active users filtered by a search
 * query and organization. The view receives each result as a nullable list, and displayViewNoData
 * lets it show an empty state.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.addmemberdepartment

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.project.member.Member

interface IAddMemberDepartmentContact {
    interface IAddMemberDepartmentView : IBaseView {
        /**
         * Receives the organizations loaded by getOrganization; the list may be null.
         */
        fun getOrganizationSuccess(listData: ArrayList<OrganizationEntity>?)

        fun onSuccessListRole(listRole: ArrayList<RoleAreaEntity>?)
        fun setListDepartmentUser(listDepartmentUser: ArrayList<Member>?)
        /**
         * Receives the members returned for a getDepartmentActiveUser request.
         */
        fun displayAllMember(listDataReturn: ArrayList<Member>?)
        fun displayViewNoData()
    }

    interface IAddMemberDepartmentPresenter : IBasePresenter {

        fun getOrganization()
        fun getListDepartmentPermissionAdd()
        /**
         * Filters by query and an optional organization; pageIndex chooses which page of users is
         * requested.
         */
        fun getDepartmentActiveUser(query: String, organizationEntity: OrganizationEntity?,pageIndex: Int)
    }
}
