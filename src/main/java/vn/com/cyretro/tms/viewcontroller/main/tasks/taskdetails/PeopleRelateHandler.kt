/*
 * Stores the chosen related people on the shared task detail and refreshes the related-people view
 * at once. Without an assignee, it saves the related people after a 500 ms delay. With an
 * assignee, it saves both assignee and related people immediately.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.os.Handler
import kotlin.jvm.internal.Ref
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class PeopleRelateHandler(
    private val taskDetailEntity: Ref.ObjectRef<TaskDetailEntity>,
    private val f: TaskDetailFragment
) : (ArrayList<Member>) -> Unit {

    override fun invoke(it: ArrayList<Member>) {
        // An empty selection is stored as null, not as an empty list.
        taskDetailEntity.element?.peopleRelate =
            if (it.isEmpty()) null else it
        if (taskDetailEntity.element?.assignee == null) {
            // The ref is read when the delayed call fires, so it sends whatever task detail the
            // ref holds by then.
            Handler().postDelayed(Runnable {
                updatePeopleRelateTask(f, taskDetailEntity)
            }, 500)
        } else {
            f.mPresenter.updateAssignee(taskDetailEntity.element)
            f.mPresenter.setTaskPeopleRelate(taskDetailEntity.element)
        }
        f.setViewRelate()
    }

    companion object {
        private fun updatePeopleRelateTask(f: TaskDetailFragment, taskDetailEntity: Ref.ObjectRef<TaskDetailEntity>) {
            f.mPresenter.setTaskPeopleRelate(taskDetailEntity.element)
        }
    }
}
