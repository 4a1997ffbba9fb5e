/*
 * When MISACommon.checkFinishTaskSetting accepts the task, runs the fragment's assignee-edit
 * permission check with an action that adds the task to the shared list. Otherwise it sets the
 * shared boolean reference to true for the caller to read.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class EditAssigneeCheckAction(
    private val entity: TaskDetailEntity,
    private val fragment: TaskDetailFragment,
    private val ref: Ref.BooleanRef,
    private val list: ArrayList<TaskDetailEntity>
) : () -> Unit {
    fun checkFinishAndEditAssignee() {
        if (MISACommon.checkFinishTaskSetting(entity, fragment.context, false)) {
            fragment.checkPermissionTask(TaskPermissionEnum.EditAssignee, entity, false, AddTaskToListAction(list, entity))
        } else {
            ref.element = true
        }
    }

    override fun invoke() {
        checkFinishAndEditAssignee()
    }
}
