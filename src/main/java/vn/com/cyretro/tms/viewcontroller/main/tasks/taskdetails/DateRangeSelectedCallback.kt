/*
 * Adapts a date-picker callback that also reports a selection type into one that passes on only
 * the chosen range.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType

class DateRangeSelectedCallback(
    private val function: ((RangeDateTimeEntity?) -> Unit)?
) : (RangeDateTimeEntity?, ESelectDateType) -> Unit {
    fun notifyRangeSelected(entity: RangeDateTimeEntity?, type: ESelectDateType) {
        // The type is dropped, and nothing happens when no target function was given.
        function?.invoke(entity)
    }

    override fun invoke(entity: RangeDateTimeEntity?, type: ESelectDateType) {
        notifyRangeSelected(entity, type)
    }
}
