package vn.com.cyretro.tms.viewcontroller.main.tasks.filters

import vn.com.cyretro.tms.base.IBasePresenter

/**
 * TaskFilterFragment keeps its filter in memory and loads nothing, so its presenter has no calls.
 */
class TaskFilterPresenter : IBasePresenter
