/*
 * Callback that stores a loaded task detail on the fragment's presenter, passes its assignee and
 * related people to the presenter, then refreshes the implementer view.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

internal class ApplyTaskDetailAction(
    private val fragment: TaskDetailFragment,
    private val entity: TaskDetailEntity,
) : Function0<Unit> {
    override fun invoke() {
        fragment.mPresenter.apply {
            // Assigned first because the next two calls read it back through taskDetail.
            taskDetail = entity
            updateAssignee(taskDetail)
            setTaskPeopleRelate(taskDetail)
            fragment.apply {
                setViewImplementer()
            }
        }
    }
}
