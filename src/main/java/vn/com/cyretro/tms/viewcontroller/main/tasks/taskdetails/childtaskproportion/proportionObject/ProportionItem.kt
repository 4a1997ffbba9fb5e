/*
 * A nullable sub-task with a mutable selection flag, default false, and an item type.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

data class ProportionItem(

    var isSelected: Boolean = false,

    val subTask: TaskDetailEntity?,

    val itemType: ProportionEnum
)
