/*
 * View contract the presenter calls back with first-page project groups, later task pages for one
 * group, shimmer visibility and the NPS check.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IAssignToMe : IBaseView {
    fun getListSuccess(response: ArrayList<Project>?)
    fun getMoreListSuccess(response: ArrayList<TaskDetailEntity>?, group: Project?)
    fun visibleShimmer(isVisible: Boolean)
    fun checkShowNPS()
}
