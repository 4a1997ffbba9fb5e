/*
 * Defines task repeat choices: seven weekdays, then four ordinal positions and a last position,
 * each carrying a value string identical to its constant name. getTitle turns a constant into
 * display text by reading a string resource through the caller's Context.
 */
package vn.com.cyretro.tms.entity.tasks

import android.content.Context
import vn.com.cyretro.tms.R

enum class ETypeRepeatValue(val value: String) {
    TASK_REPEAT_MONDAY("TASK_REPEAT_MONDAY"),
    TASK_REPEAT_TUESDAY("TASK_REPEAT_TUESDAY"),
    TASK_REPEAT_WEDNESDAY("TASK_REPEAT_WEDNESDAY"),
    TASK_REPEAT_THURSDAY("TASK_REPEAT_THURSDAY"),
    TASK_REPEAT_FRIDAY("TASK_REPEAT_FRIDAY"),
    TASK_REPEAT_SATURDAY("TASK_REPEAT_SATURDAY"),
    TASK_REPEAT_SUNDAY("TASK_REPEAT_SUNDAY"),
    /**
     * Ordinal entries switch to the TMS_REPEAT_ prefix, unlike the TASK_REPEAT_ weekdays above, so
     * the two groups differ by prefix in both name and value.
     */
    TMS_REPEAT_FIRST("TMS_REPEAT_FIRST"),
    TMS_REPEAT_SECOND("TMS_REPEAT_SECOND"),
    TMS_REPEAT_THIRD("TMS_REPEAT_THIRD"),
    TMS_REPEAT_FOURTH("TMS_REPEAT_FOURTH"),
    TMS_REPEAT_LAST("TMS_REPEAT_LAST");

    /**
     * Looks up the resource on each call through context.resources, so the text follows that
     * Context's current configuration, such as its language.
     */
    fun getTitle(context: Context): String {
        return when (this) {
            // Weekday entries use the logrepeat strings, while the ordinal entries below use the
            // log_repeat strings (the fourth week uses week_fourth).
            TASK_REPEAT_MONDAY -> context.resources.getString(R.string.logrepeat_t2)
            TASK_REPEAT_TUESDAY -> context.resources.getString(R.string.logrepeat_t3)
            TASK_REPEAT_WEDNESDAY -> context.resources.getString(R.string.logrepeat_t4)
            TASK_REPEAT_THURSDAY -> context.resources.getString(R.string.logrepeat_t5)
            TASK_REPEAT_FRIDAY -> context.resources.getString(R.string.logrepeat_t6)
            TASK_REPEAT_SATURDAY -> context.resources.getString(R.string.logrepeat_t7)
            TASK_REPEAT_SUNDAY -> context.resources.getString(R.string.logrepeat_cn)
            TMS_REPEAT_FIRST -> context.resources.getString(R.string.log_repeat_w1)
            TMS_REPEAT_SECOND -> context.resources.getString(R.string.log_repeat_w2)
            TMS_REPEAT_THIRD -> context.resources.getString(R.string.log_repeat_w3)
            TMS_REPEAT_FOURTH -> context.resources.getString(R.string.week_fourth)
            TMS_REPEAT_LAST -> context.resources.getString(R.string.log_repeat_w4)
            else -> {
                context.resources.getString(R.string.logrepeat_t2)
            }
        }
    }
}
