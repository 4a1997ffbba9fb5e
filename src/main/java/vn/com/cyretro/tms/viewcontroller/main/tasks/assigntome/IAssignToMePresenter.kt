/*
 * Presenter contract for the personal task lists: a first-page load and a paged load chosen by
 * list type, plus assignee, completion and involved-people updates.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskGetParam

interface IAssignToMePresenter : IBasePresenter {
    fun getTaskUser(type: ListTaskFragmentTypeEnum, filterEntity: TaskGetParam?, showError: Boolean, isShowShimmer: Boolean)
    /**
     * The offset is used as the paging offset with a fixed page size of 10, and group supplies the
     * project ID for the page.
     */
    fun getMoreTaskUser(type: ListTaskFragmentTypeEnum, filterEntity: TaskGetParam?, group: Project?, offset: Int)
    fun updateAssignee(taskDetail: TaskDetailEntity?)
    fun updateProcess(taskDetail: TaskDetailEntity?)
    fun updateRelatePeople(body: TaskDetailEntity?)
}
