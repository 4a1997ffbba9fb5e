/*
 * Turns a chosen filter kind into the matching bottom sheet. The kind is first stored on
 * TaskFragment. TIME then opens the time filter, seeded with the fragment's filterEntity, and
 * TASK_STATUS opens the task-status sheet. Any other value opens the status sheet. Each sheet
 * reports back through a listener that writes into the same fragment.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.BottomSheetFilterStatus
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.BottomSheetFilterTaskv2
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.BottomSheetTaskStatus
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.EFilterTask

class FilterSelectListener(private val fragment: TaskFragment) : (EFilterTask) -> Unit {
    private fun onFilterSelected(it: EFilterTask) {
        // Stored before any sheet opens, so the next BottomSheetFilterTask built in TaskFragment
        // receives this kind.
        fragment.eFilterTask = it
        when (it) {
            EFilterTask.TIME -> {
                BottomSheetFilterTaskv2()
                    .setCurrentFilter(fragment.filterEntity)
                    .setConsumer(TimeFilterListener(fragment))
                    .show(fragment.parentFragmentManager, null)
            }
            EFilterTask.TASK_STATUS -> {
                BottomSheetTaskStatus(fragment.eTaskStatus, TaskStatusListener(fragment))
                    .show(fragment.parentFragmentManager, null)
            }
            else -> {
                BottomSheetFilterStatus(
                    fragment.eStatusTask,
                    StatusFilterListener(fragment)
                ).show(fragment.parentFragmentManager, null)
            }
        }
    }

    override fun invoke(filter: EFilterTask) {
        onFilterSelected(filter)
    }
}
