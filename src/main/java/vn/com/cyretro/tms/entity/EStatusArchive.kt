package vn.com.cyretro.tms.entity

/**
 * Whether a project or task is active or archived.
 */
enum class EStatusArchive(val value: Int) {
    ACTIVITY(1),
    ARCHIVE(2)
}
