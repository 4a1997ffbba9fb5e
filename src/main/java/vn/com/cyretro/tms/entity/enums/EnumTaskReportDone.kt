/*
 * Codes 1 to 3 for done tasks: before, on, or after the finish date.
 */
package vn.com.cyretro.tms.entity.enums

enum class EnumTaskReportDone(val type: Int) {
    BEFORE_DONE_FINISH_DATE(1),
    DONE_FINISH_DATE(2),
    DONE_OUT_OF_DATE(3)
}
