/*
 * Adapts a one-argument range callback to the date picker's two-argument signature, dropping the
 * ESelectDateType and doing nothing when the callback is null.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType

class DateRangeCallback(private val callback: ((RangeDateTimeEntity?) -> Unit)?) : (RangeDateTimeEntity?, ESelectDateType) -> Unit {
    override fun invoke(entity: RangeDateTimeEntity?, type: ESelectDateType) {
        callback?.invoke(entity)
    }
}
