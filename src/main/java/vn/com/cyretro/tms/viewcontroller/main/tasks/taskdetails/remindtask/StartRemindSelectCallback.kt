/*
 * Receives the reminders chosen in the reminder bottom sheet for the start time and copies them
 * into the fragment's state and request parameter. The chosen list replaces
 * mListRemindBeforeStartSelected. Entries with a minute offset are joined into
 * listReminderStartTimeOption, and OPTION entries become a JSON array in reminderBeforeStartTime.
 * The adapter is then notified and the view rebuilt.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.SelectReminderBottomSheet

internal class StartRemindSelectCallback(
    private val fragment: TaskRemindFragment
) : SelectReminderBottomSheet.ISelectReminderBottomSheet {
    override fun selectRemindCallback(listSelect: java.util.ArrayList<NotificationRecipientsObj>) {
        fragment.mListRemindBeforeStartSelected = listSelect
        fragment.selectRemindBeforeStartAdapter?.setListSelect(fragment.mListRemindBeforeStartSelected)

        // Entries without minuteParam are dropped, so offsets 15 and 60 give "15;60" and no
        // offsets give an empty string.
        val startMinutes = fragment.mListRemindBeforeStartSelected.filter { it.minuteParam != null }
        fragment.mTaskRemindParam.listReminderStartTimeOption = startMinutes.joinToString(";", transform = StartTimeMinuteFormatter)

        val optionCount = fragment.mListRemindBeforeStartSelected.count { it.id == EnumSelectReminderBottomSheet.OPTION.code }
        // With no OPTION entries, reminderBeforeStartTime is cleared.
        if (optionCount > 0) {
            val optionDates = fragment.mListRemindBeforeStartSelected
                .filter { it.id == EnumSelectReminderBottomSheet.OPTION.code }
                .map { it.content.toString() }
            fragment.mTaskRemindParam.reminderBeforeStartTime = MISACommon.convertObjectToJson(optionDates)
        } else {
            fragment.mTaskRemindParam.reminderBeforeStartTime = null
        }

        fragment.selectRemindBeforeStartAdapter?.notifyDataSetChanged()
        fragment.setupViewSelectRemindBeforeStart()
    }
}
