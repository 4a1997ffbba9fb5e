/*
 * Formats an end-date string through DateTimeUtil with the pattern dd/MM/yyyy HH:mm, shared as one
 * instance.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.utils.DateTimeUtil

class EndDateFormatter : (String) -> String {
    override fun invoke(value: String): String {
        return DateTimeUtil.convertDateTime(value, "dd/MM/yyyy HH:mm")
    }

    companion object {
        val instance = EndDateFormatter()
    }
}
