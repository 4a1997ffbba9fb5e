package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Presenter of the quick search screen: the search itself and the quick actions on a found task.
 */
interface IQuickSearchPresenter : IBasePresenter {
    fun getFullSearchData(query: String, isShowLoading: Boolean)

    fun taskAssignee(body: TaskDetailEntity?)

    fun updateRelatePeople(body: TaskDetailEntity?)
}
