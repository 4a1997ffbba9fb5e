/*
 * Pairs the project list screen with its presenter. Each presenter call that loads or changes data
 * is answered by a callback on IListView. For example, getProjectData answers through
 * onSuccessGetProjectData or onFailGetProjectData, and getTasksforKanban answers through
 * onSuccessLoadMoreColumn for the column it was given.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.kanban.DataDetailKanBanProject
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.addcolumn.DataAddColumnEntity
import vn.com.cyretro.tms.entity.kanban.editcolumn.EditColumnParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam

/**
 * Contract for the list form of a project: the tasks grouped by column, with bulk edits on the
 * selected tasks.
 */
interface IListContact {
    /**
     * The callbacks the presenter uses to report results back to the list screen.
     */
    interface IListView : IBaseView {
        fun setShimmerLoading(isVisible: Boolean)
        fun onSuccessGetProjectData(response: DataDetailKanBanProject?)
        fun onFailGetProjectData(error: String?)
        fun onSuccessDeleteKanBan()
        fun onSuccessEditColumnKanBan(response: DataAddColumnEntity?)
        fun onFailEditColumnKanBan(error: String?)
        /**
         * Asks the screen to close its loading dialog.
         */
        fun onHideDialog()

        /**
         * A further page of tasks for the column kanbanItem.
         */
        fun onSuccessLoadMoreColumn(list: ArrayList<TaskDetailEntity>?, kanbanItem: KanbansItem?)

        /**
         * A bulk update finished; listTaskNoPermission holds the tasks the server refused, empty
         * or null when all went through.
         */
        fun onSuccessUpdateMultiple(listTaskNoPermission: ArrayList<TaskDetailEntity>?)
        fun checkShowNPS()
    }

    interface IListPresenter : IBasePresenter {
        /**
         * isShowShimmer decides whether the screen shows its shimmer placeholder while loading.
         */
        fun getProjectData(body: BaseParams, projectId: Int, isShowShimmer: Boolean, sortOrder: Int)
        /**
         * Loads one more page of tasks for a single column. The result comes back through
         * onSuccessLoadMoreColumn with the same kanbanItem.
         */
        fun getTasksforKanban(body: BaseParams, kanbanItem: KanbansItem?, projectId: Int?, sortOrder: Int)
        fun deleteColumn(body: KanbansItem)
        fun editColumn(body: EditColumnParam)
        /**
         * The detail is returned through the lambda instead of a view callback.
         */
        fun getDetailSubtask(id: Int?, callback: ((TaskDetailEntity) -> Unit))
        /**
         * The bulk edits wrap their field payload in UpdateMultiTaskParam.
         */
        fun insertTagsMultipleTask(param: UpdateMultiTaskParam<UpdateFieldParams>)
        fun taskAssignee(body: TaskDetailEntity?)
        fun updateDueDate(task: TaskDetailEntity?, time: RangeDateTimeEntity?)
        fun updateMultipleDueDate(param: UpdateMultiTaskParam<UpdateMultipleDueDateParam>)
        fun updateRelatePeople(body: TaskDetailEntity?)
        fun updateTaskProgress(taskDetailEntity: TaskDetailEntity?)
    }
}
