/*
 * Copies a picked due date and its end-time flag onto both the fragment and its presenter's
 * approval, then redraws the date view.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import java.util.Calendar

class DueDateChangeListener(private val fragment: ApprovalAddAndEditFragment) {
    fun onDueDateSelected(calendar: Calendar?, selectEndTime: Boolean) {
        fragment.apply {
            this.selectEndTime = selectEndTime
            dueDateCalendar = calendar
            // These writes are skipped silently when the presenter holds no approval.
            mPresenter.taskApproval?.isSelectEndTime = selectEndTime
            mPresenter.taskApproval?.dueDateCalendar = calendar
            setViewDueDate()
        }
    }
}
