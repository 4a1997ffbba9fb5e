package vn.com.cyretro.tms.viewcontroller.main.notifications.notifysetting

import vn.com.cyretro.tms.base.IBasePresenter

/**
 * The container only hosts the two settings tabs.
 */
class NotifySettingContainerPresenter : IBasePresenter
