package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.base.fragment.BaseFragment

/**
 * Generic argument fixes which presenter contract this fragment's base class works with.
 */
class TaskRemindFragment : BaseFragment<ITaskRemind.ITaskRemindPresenter>(), ITaskRemind.ITaskRemindView {
}
