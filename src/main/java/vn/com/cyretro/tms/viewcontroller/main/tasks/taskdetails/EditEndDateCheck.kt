/*
 * Invoking this check tests the finish-task setting for the entity; if it passes, the fragment
 * checks EditEndDate permission with an AddTaskToListAction built from the list and entity,
 * otherwise the shared flag is set.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import kotlin.jvm.internal.Ref
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * The Ref object is shared with whoever created this check, so setting its element here is visible
 * to them after invoke returns.
 */
class EditEndDateCheck(private val entity: TaskDetailEntity, private val fragment: TaskDetailFragment, private val ref: Ref.BooleanRef, private val list: ArrayList<TaskDetailEntity>): ()->Unit {
    private fun checkEditEndDate() {
        if (MISACommon.checkFinishTaskSetting(
                entity,
                fragment.context,
                false
            )
        ) {
            fragment.checkPermissionTask(
                TaskPermissionEnum.EditEndDate,
                entity,
                false,
                AddTaskToListAction(list, entity)
            )
        } else {
            ref.element = true
        }
    }

    override fun invoke() {
        checkEditEndDate()
    }
}
