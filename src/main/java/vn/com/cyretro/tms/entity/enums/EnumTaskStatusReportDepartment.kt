package vn.com.cyretro.tms.entity.enums

/**
 * Task states of the department report chart, in chart order.
 */
enum class EnumTaskStatusReportDepartment(val value: Int) {
    BEFORE(1),
    ON_TIME(2),
    OVER_TIME(3),
    WAITING_FOR_APPROVE(4),
    NOT_DONE(5),
    OUT_OF_DATE(6)
}
