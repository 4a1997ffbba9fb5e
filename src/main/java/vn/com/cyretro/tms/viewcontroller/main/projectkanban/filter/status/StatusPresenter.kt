package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.status

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.kanban.DueDateEntity
import vn.com.cyretro.tms.entity.kanban.EStatus
import vn.com.cyretro.tms.entity.kanban.ETaskStatus

/**
 * Supplies the rows of the status filter: each row holds the name of an EStatus or ETaskStatus
 * constant.
 */
class StatusPresenter : IBasePresenter {
    /**
     * Completion states: all, not done, done.
     */
    fun getStatus(): List<DueDateEntity> {
        return arrayListOf(
            DueDateEntity(EStatus.ALL.name, false),
            DueDateEntity(EStatus.UNFULFILLED.name, false),
            DueDateEntity(EStatus.COMPLETE.name, false)
        )
    }

    /**
     * Archive states: all, active, stored.
     */
    fun getTaskStatus(): List<DueDateEntity> {
        return arrayListOf(
            DueDateEntity(ETaskStatus.ALL.name, false),
            DueDateEntity(ETaskStatus.ACTIVE.name, false),
            DueDateEntity(ETaskStatus.STORE.name, false)
        )
    }
}
