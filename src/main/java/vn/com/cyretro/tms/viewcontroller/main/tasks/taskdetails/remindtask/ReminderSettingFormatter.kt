/*
 * Formats a reminder as the text of its notificationSetting for joinToString, and a null setting
 * gives "null".
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj

internal object ReminderSettingFormatter : (NotificationRecipientsObj) -> CharSequence {
    override fun invoke(it: NotificationRecipientsObj): CharSequence {
        return it.notificationSetting.toString()
    }
}
