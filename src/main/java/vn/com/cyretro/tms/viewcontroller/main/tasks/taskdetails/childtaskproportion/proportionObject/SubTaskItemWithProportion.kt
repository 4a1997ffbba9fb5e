/*
 * Wraps a nullable sub-task with a selection flag that starts false and can change in place.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

data class SubTaskItemWithProportion(
    var isSelected: Boolean = false,

    val subTask: TaskDetailEntity?
)
