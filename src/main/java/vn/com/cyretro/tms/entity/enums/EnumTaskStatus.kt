/*
 * Task status codes 1 to 12; BEFORE to OUT_OF_DATE use other numbers than
 * EnumTaskStatusReportDepartment.
 */
package vn.com.cyretro.tms.entity.enums

enum class EnumTaskStatus(val value: Int) {
    TODO(1),
    IN_PROGRESS(2),
    READY_TO_COMPLETE(3),
    COMPLETED(4),
    REQUESTED(5),
    WAITING_FOR_APPROVE(6),
    CANCEL(7),
    BEFORE(8),
    ON_TIME(9),
    OVER_TIME(10),
    NOT_DONE(11),
    OUT_OF_DATE(12)
}
