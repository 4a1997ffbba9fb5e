/*
 * Turns a reminder into the text of its minuteParam for joinToString, and a null minuteParam gives
 * "null".
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj

internal object ExpiresTimeMinuteFormatter : (NotificationRecipientsObj) -> CharSequence {
    override fun invoke(it: NotificationRecipientsObj): CharSequence {
        return it.minuteParam.toString()
    }
}
