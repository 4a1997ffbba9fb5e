/*
 * Consumer that FinishTaskAction gives to checkImplementWhenDoneTask. It receives a task and shows
 * a confirmation with the task-without-implementer title and description. Accepting runs
 * DoneTaskAssigneeAction.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class NoImplementDialogAction(
private val sheet: LoadMoreTaskReportBottomSheet,
    private val entity: TaskDetailEntity
) : (TaskDetailEntity) -> Unit {
    override fun invoke(p1: TaskDetailEntity) {
        showNoImplementDialog(p1)
    }

    private fun showNoImplementDialog(selected: TaskDetailEntity) {
        val dialog = DialogConfimrMessage.newInstance(
            sheet.getString(R.string.title_task_no_implement),
            sheet.getString(R.string.description_task_no_implement),
            sheet.getString(R.string.accept),
            sheet.getString(R.string.cancel_button),
            DoneTaskAssigneeAction(entity, selected, sheet),
            null,
            R.drawable.bg_accept_blue_selector
        )
        dialog.show(sheet.childFragmentManager)
    }
}
