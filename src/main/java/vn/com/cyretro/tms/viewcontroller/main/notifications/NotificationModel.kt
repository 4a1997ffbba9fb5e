package vn.com.cyretro.tms.viewcontroller.main.notifications

import vn.com.cyretro.tms.base.BaseModel

/**
 * The notification requests all go through BaseModel.async.
 */
class NotificationModel : BaseModel()
