/*
 * Groups a view contract and a presenter contract that add no members to the base interfaces they
 * extend.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.taskdealine

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface IShowAllTask {
    interface IShowAllTaskView : IBaseView

    interface IShowAllTaskPresenter : IBasePresenter
}
