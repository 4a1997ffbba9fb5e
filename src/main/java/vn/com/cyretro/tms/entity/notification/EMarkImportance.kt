package vn.com.cyretro.tms.entity.notification

/**
 * Importance filter of notifications; values follow the task markImportance codes.
 */
enum class EMarkImportance(val value: Int) {
    Importance(1),
    URGENT(2),
    ALL(3)
}
