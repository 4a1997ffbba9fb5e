/*
 * Carries a required task detail and multi-assignee flag, plus child-task and approval flags that
 * default to false.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class OnAddTaskSuccess(
    var entity: TaskDetailEntity,
    var isMultiAssignee: Boolean,
    var isTaskChild: Boolean = false,
    var isApproval: Boolean = false,
)
