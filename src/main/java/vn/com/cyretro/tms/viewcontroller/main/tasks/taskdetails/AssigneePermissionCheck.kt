/*
 * Gates assignee selection in two steps. If the finish-task setting check passes, it asks the
 * fragment for EditAssignee permission. Once that is granted, it reports true to the consumer and
 * sets isConfirm. If the setting check fails, it only sets isSkip. The two BooleanRefs carry the
 * outcome back to whoever shares them.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import kotlin.jvm.internal.Ref
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Checks finish-task setting and assignee edit permission before allowing assignee selection.
 */
class AssigneePermissionCheck(
    private val taskDetailEntity: TaskDetailEntity,
    private val f: TaskDetailFragment,
    private val isSkip: Ref.BooleanRef,
    private val onConsumer: (Boolean) -> Unit,
    private val isConfirm: Ref.BooleanRef
) : () -> Unit {

    override fun invoke() {
        if (MISACommon.checkFinishTaskSetting(taskDetailEntity, f.context, false)) {
            f.checkPermissionTask(TaskPermissionEnum.EditAssignee, taskDetailEntity, false) {
                onConsumer.invoke(true)
                // This is set after the consumer runs, so the consumer still sees isConfirm's
                // earlier value.
                isConfirm.element = true
            }
        } else {
            // The permission check is never reached on this path, and the consumer is not called.
            isSkip.element = true
        }
    }
}
