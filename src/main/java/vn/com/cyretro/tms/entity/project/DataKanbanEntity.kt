/*
 * Wraps an optional list of task details under the field Data.
 */
package vn.com.cyretro.tms.entity.project

import java.util.ArrayList

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

data class DataKanbanEntity (
    var Data: ArrayList<TaskDetailEntity>? = null
)
