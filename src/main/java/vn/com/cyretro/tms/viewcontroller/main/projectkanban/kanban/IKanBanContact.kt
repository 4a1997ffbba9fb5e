/*
 * Contract between the kanban board screen and its presenter. The presenter takes request bodies
 * and ids to load the board, page tasks into a column, move tasks between columns, add, edit and
 * delete columns, update assignees, related people, due dates and sort orders, and read the
 * automation lock setting. The view receives outcomes as paired success and fail callbacks, some
 * of which carry the column and row indexes needed to place the result on the board.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.kanban.DataDetailKanBanProject
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam
import vn.com.cyretro.tms.entity.kanban.addcolumn.DataAddColumnEntity
import vn.com.cyretro.tms.entity.kanban.editcolumn.EditColumnParam
import vn.com.cyretro.tms.entity.kanban.kanbansortorder.OrderInColumnParam
import vn.com.cyretro.tms.entity.kanban.kanbansortorder.TaskSortOrderOutKanbanParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface IKanBanContact {
    interface IKanBanView : IBaseView {
        fun onSuccessGetProjectData(response: DataDetailKanBanProject?)
        fun onFailGetProjectData(error: String?)
        fun setShimmerLoading(isVisible: Boolean)
        fun onSuccessDeleteKanBan()
        fun onErrorDeleteKanBan(error: String?)
        /**
         * Both arguments are nullable. columnIndex names the column that the page of tasks belongs
         * to, matching the columnIndex given to getTasksforKanban.
         */
        fun onSuccessLoadMoreColumn(list: ArrayList<TaskDetailEntity>?, columnIndex: Int?)
        /**
         * newColumn and oldColumn are column indexes, and toRow is the task's target row. These
         * correspond to updateKanBanForTask's newColumn, oldColumn and taskPosition.
         */
        fun onSuccessUpdateKanBanForTask(
            entity: TaskDetailEntity?,
            newColumn: Int,
            toRow: Int,
            oldColumn: Int,
        )

        fun onSuccessAddColumnKanBan(response: DataAddColumnEntity?)
        fun onFailAddColumnKanBan(error: String?)
        fun onSuccessEditColumnKanBan(response: DataAddColumnEntity?)
        fun onFailEditColumnKanBan(error: String?)
        fun onSuccessTaskSortOrderOutKanban(response: Any?)
        fun onFailTaskSortOrderOutKanban(error: String?)
        fun onSuccessUpdateOrderInColumn(response: Any?)
        fun onFailUpdateOrderInColumn(error: String?)
        /**
         * The value is nullable, so the view must handle an unknown setting as well as true and
         * false.
         */
        fun onSuccessGetAutomationLockSetting(isAutomationLock: Boolean?)
    }

    interface IKanBanPresenter : IBasePresenter {
        /**
         * isShowShimmer defaults to false, so callers that omit it get no shimmer. An overriding
         * implementation inherits this default and cannot declare its own.
         */
        fun getProjectData(body: BaseParams, projectId: Int, isShowShimmer: Boolean = false)
        fun getTasksforKanban(
            body: BaseParams,
            columnIndex: Int?, projectId: Int?, kanbanId: Int?,
        )

        fun updateKanBanForTask(
            taskID: Int?,
            kanbanId: Int?,
            taskPosition: Int,
            newColumn: Int,
            oldColumn: Int,
        )

        fun addColumn(body: AddColumnParam)
        fun editColumn(body: EditColumnParam)
        fun deleteColumn(body: KanbansItem)
        /**
         * Assignee, related-people and due-date updates have no matching callback in IKanBanView.
         */
        fun taskAssignee(body: TaskDetailEntity?)
        fun updateRelatePeople(body: TaskDetailEntity?)
        fun updateDueDate(task: TaskDetailEntity?, time: RangeDateTimeEntity?)
        fun updateTaskSortOrderOutKanban(body: TaskSortOrderOutKanbanParam?)
        fun updateOrderInColumn(body: OrderInColumnParam?)
        fun getAutomationLockSetting(projectID: Int?)
    }
}
