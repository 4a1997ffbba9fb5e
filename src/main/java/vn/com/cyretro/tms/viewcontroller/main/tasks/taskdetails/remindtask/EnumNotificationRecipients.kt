/*
 * Lists the groups a task reminder can notify, each pairing a numeric code with a string resource
 * id for its display label.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.R

enum class EnumNotificationRecipients(val code: Int, val content: Int) {
    ALL(0, R.string.all_filter),SETTING_USER(1, R.string.setting_user),
    IMPLEMENTER(2, R.string.implementer), RELATER(3, R.string.title_task_relater),
    PEOPLE_WAITING_APPROVAL(4, R.string.people_waiting_for_approval),
    APPROVED_PERSON(5, R.string.approved_person)
}
