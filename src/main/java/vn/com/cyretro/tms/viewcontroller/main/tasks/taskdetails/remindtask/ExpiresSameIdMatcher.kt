/*
 * Predicate that holds for each reminder whose id equals the id of the reminder captured at
 * construction.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj

internal class ExpiresSameIdMatcher(
    private val selected: NotificationRecipientsObj
) : (NotificationRecipientsObj) -> Boolean {
    override fun invoke(it: NotificationRecipientsObj): Boolean {
        return it.id == selected.id
    }
}
