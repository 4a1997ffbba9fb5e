/*
 * Ignores its Boolean argument; stores the new time range on the presenter's task, refreshes the
 * due-date view, then asks the presenter to save it.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.RangeDateTimeEntity

class UpdateDueDateAction(
    private val fragment: TaskDetailFragment,
    private val entity: RangeDateTimeEntity,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {


        fragment.mPresenter.taskDetail?.timeRange = entity
        fragment.setViewDueDate()
        fragment.mPresenter.updateDueDate(
            fragment.mPresenter.taskDetail, entity
        )
    }
}
