package vn.com.cyretro.tms.entity.project

/**
 * Importance and urgency of tasks (markImportance codes).
 */
enum class EMarkImportance(val value: Int) {
    NONE(0),
    IMPORTANCE(1),
    URGENCY(2),
    BOTH(3)
}
