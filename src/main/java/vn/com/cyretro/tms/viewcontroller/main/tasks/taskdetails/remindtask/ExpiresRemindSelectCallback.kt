/*
 * Receives the reminders chosen in the reminder bottom sheet for the deadline and copies them into
 * the fragment's state and request parameter. The chosen list replaces
 * mListRemindBeforeExpiresSelected. Entries with a minute offset are joined into
 * listReminderDeadlineOption, and OPTION entries become a JSON array in reminderDeadlineTime. The
 * adapter is then notified and the view rebuilt.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.SelectReminderBottomSheet

internal class ExpiresRemindSelectCallback(
    private val fragment: TaskRemindFragment
) : SelectReminderBottomSheet.ISelectReminderBottomSheet {
    override fun selectRemindCallback(listSelect: java.util.ArrayList<NotificationRecipientsObj>) {
        fragment.mListRemindBeforeExpiresSelected = listSelect
        fragment.selectRemindBeforeExpiresAdapter?.setListSelect(fragment.mListRemindBeforeExpiresSelected)

        // Entries without minuteParam are dropped, so offsets 15 and 60 give "15;60" and no
        // offsets give an empty string.
        val startMinutes = fragment.mListRemindBeforeExpiresSelected.filter { it.minuteParam != null }
        fragment.mTaskRemindParam.listReminderDeadlineOption = startMinutes.joinToString(";", transform = ExpiresTimeMinuteFormatter)

        val optionCount = fragment.mListRemindBeforeExpiresSelected.count { it.id == EnumSelectReminderBottomSheet.OPTION.code }
        // With no OPTION entries, reminderDeadlineTime is cleared.
        if (optionCount > 0) {
            val optionDates = fragment.mListRemindBeforeExpiresSelected
                .filter { it.id == EnumSelectReminderBottomSheet.OPTION.code }
                .map { it.content.toString() }
            fragment.mTaskRemindParam.reminderDeadlineTime = MISACommon.convertObjectToJson(optionDates)
        } else {
            fragment.mTaskRemindParam.reminderDeadlineTime = null
        }

        fragment.selectRemindBeforeExpiresAdapter?.notifyDataSetChanged()
        fragment.setupViewSelectRemindBeforeExpires()
    }
}
