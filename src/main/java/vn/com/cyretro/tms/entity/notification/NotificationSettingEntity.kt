/*
 * Pairs a setting name with an on/off flag that starts off.
 */
package vn.com.cyretro.tms.entity.notification

import vn.com.cyretro.tms.customview.recyclerviews.Model

class NotificationSettingEntity(
    var setting: String? = null,
    var active: Boolean = false
) : Model()
