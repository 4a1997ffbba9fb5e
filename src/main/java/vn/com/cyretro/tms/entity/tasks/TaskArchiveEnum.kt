package vn.com.cyretro.tms.entity.tasks

/**
 * Task status: active or archived.
 */
enum class TaskArchiveEnum(val code: Int) {
    Active(1),
    Store(2)
}
