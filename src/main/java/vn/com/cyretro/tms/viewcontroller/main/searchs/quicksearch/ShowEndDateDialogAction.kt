/*
 * Opens the end-date picker for a task when the EditEndDate permission check passes, and otherwise
 * shows a no-permission toast. The picker starts from the task's current range. A chosen range
 * flows through EndDateConsumer and processHasDelayTime into DueDateAction, which stores and sends
 * it.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog

class ShowEndDateDialogAction(private val taskDetail: TaskDetailEntity, private val fragment: QuickSearchFragment): () -> Unit {
    override fun invoke() {
        showEndDateDialog()
    }

    private fun showEndDateDialog() {
        if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditEndDate, fragment.context)) {
            val formDateDialog: BaseDialogFragment = FormDateDialog()
                .setCurrentTimeSelected(taskDetail.timeRange)
                .setConsumer(
                    EndDateConsumer(fragment,taskDetail)
                )
            formDateDialog.show(fragment.parentFragmentManager)
        } else {
            fragment.showToastError(fragment.getString(R.string.no_permission))
        }
    }
}
