/*
 * Employee report kinds with numeric types; declaration order differs from the order of the types.
 */
package vn.com.cyretro.tms.entity.enums

enum class EnumEmployeeReport(val type: Int) {
    REPORT_DONE_AND_NOT_DONE(3),
    REPORT_DONE(2),
    REPORT_NOT_DONE(1),
    REPORT_AMOUNT_OF_WORK_DELAYED(4);

    @JvmName("typeValue")
    fun getType(): Int = type
}
