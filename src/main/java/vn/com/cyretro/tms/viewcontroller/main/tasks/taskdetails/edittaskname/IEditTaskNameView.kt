/*
 * View contract for the task-name edit screen; it adds nothing to IBaseView.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.edittaskname

import vn.com.cyretro.tms.base.IBaseView

interface IEditTaskNameView : IBaseView {
}
