/*
 * Passes a date-time string to DateTimeUtil.convertDateTime with the dd/MM/yyyy HH:mm pattern,
 * usable wherever a (String) -> CharSequence function fits.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.utils.DateTimeUtil

class DateTimeConverter: (String) -> CharSequence  {
    override fun invoke(it: String): CharSequence {
       return  DateTimeUtil.convertDateTime(it,"dd/MM/yyyy HH:mm")
    }

}
