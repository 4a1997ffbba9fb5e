/*
 * Starts a due-date change for one task from the list: it checks the task's edit-end-date
 * permission and either opens the date dialog wired to ChangeDueDateDialogCallback or shows a
 * no-permission toast.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

internal class ChangeDueDateTaskCheck(
    private val taskDetail: TaskDetailEntity,
    private val fragment: ListFragment,
    private val callback: (rangeDateTime: RangeDateTimeEntity?) -> Unit
) : () -> Unit {
    override fun invoke() {
        checkPermissionAndShowDateDialog()
    }
    private fun checkPermissionAndShowDateDialog() {
        // The caller's callback is passed down unchanged and is invoked only by
        // ApplyDueDateCallback, so nothing reaches it when permission is missing or no date is
        // chosen.
        if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditEndDate, fragment.context)) {
            fragment.showDialogChooseDate(taskDetail, ChangeDueDateDialogCallback(fragment, taskDetail, callback))
        } else {
            fragment.showToastError(fragment.getString(R.string.no_permission))
        }
    }
}
