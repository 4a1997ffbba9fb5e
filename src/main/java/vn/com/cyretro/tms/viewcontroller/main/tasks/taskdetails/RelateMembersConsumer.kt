/*
 * Stores the picked related members on a shared task reference, passes them to the presenter and
 * then refreshes the related people view.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.os.Handler
import kotlin.jvm.internal.Ref
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

internal class RelateMembersConsumer(
    private val taskSelect: Ref.ObjectRef<TaskDetailEntity>,
    private val fragment: TaskDetailFragment,
) : Function1<ArrayList<Member>, Unit> {

    override fun invoke(list: ArrayList<Member>) {
        // An empty pick is stored as null, not as an empty list.
        taskSelect.element?.peopleRelate = list.ifEmpty { null }
        // With no assignee, only the related people are sent, 500 ms later through a Handler. With
        // an assignee, the assignee is updated before them.
        if (taskSelect.element?.assignee == null) {
            Handler().postDelayed({
                relateTaskPeople(fragment, taskSelect)
            }, 500)
        } else {
            fragment.mPresenter.apply {
                updateAssignee(taskSelect.element)
                setTaskPeopleRelate(taskSelect.element)
            }
        }
        fragment.setViewRelate()
    }

    companion object {
        fun relateTaskPeople(
            fragment: TaskDetailFragment,
            taskSelect: Ref.ObjectRef<TaskDetailEntity>,
        ) {
            fragment.mPresenter.apply {
                setTaskPeopleRelate(taskSelect.element)
            }
        }
    }

}
