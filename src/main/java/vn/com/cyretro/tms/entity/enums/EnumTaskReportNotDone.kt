/*
 * Codes 1 and 2 for unfinished tasks: still in date, or out of date.
 */
package vn.com.cyretro.tms.entity.enums

enum class EnumTaskReportNotDone(val type: Int) {
    NotDoneDate(1),
    NotDoneOutDate(2)
}
