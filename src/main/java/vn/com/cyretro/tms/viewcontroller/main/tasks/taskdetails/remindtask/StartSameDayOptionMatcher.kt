/*
 * Predicate that finds an OPTION reminder whose content falls on the same date as the captured
 * selected reminder. It compares both contents after converting them with one date pattern.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet

internal class StartSameDayOptionMatcher(
    private val selected: NotificationRecipientsObj
) : (NotificationRecipientsObj) -> Boolean {
    override fun invoke(it: NotificationRecipientsObj): Boolean {
        // Non-OPTION entries never match, whatever their content.
        if (it.id != EnumSelectReminderBottomSheet.OPTION.code) return false
        val left = it.content?.let { content -> DateTimeUtil.convertDateTime(content, "dd/MM/yyyy") }
        val right = selected.content?.let { content -> DateTimeUtil.convertDateTime(content, "dd/MM/yyyy") }
        // Two null contents compare equal, so such an OPTION entry matches.
        return left == right
    }
}
