/*
 * Pairs a task detail with an Int kind, whose named values live in the companion, and an optional
 * date range.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class ActionListFragmentEvent(var type: Int, var entity: TaskDetailEntity) {
    var dateTime: RangeDateTimeEntity? = null

    companion object {
        const val STATUS_TASK = 1
        const val ASSIGNEE = 2
        const val CALENDAR = 3
        const val RELATE = 4
    }

    /**
     * The two-argument form leaves dateTime null; this form sets it after the primary constructor
     * runs.
     */
    constructor(type: Int, entity: TaskDetailEntity, dateTime: RangeDateTimeEntity) : this(
        type,
        entity
    ) {
        this.dateTime = dateTime
    }
}
