/*
 * Defines how the search result screen and its presenter talk: the presenter loads tasks by
 * assignment ID or tag ID and updates a task's involved people, while the view receives the task
 * list and toggles its shimmer.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.searchresult

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface ISearchResultContract {
    interface ISearchResultView : IBaseView {
        fun getTaskSuccess(taskList: List<TaskDetailEntity>)
        fun setShimmerLoading(isVisible: Boolean)
    }

    interface ISearchResultPresenter : IBasePresenter {
        fun getTaskByAssignID(assignID: String)
        fun getTaskByTagID(tagID: String)
        fun updateRelatePeople(body: TaskDetailEntity?)
    }
}
