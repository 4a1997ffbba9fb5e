package vn.com.cyretro.tms.viewcontroller.main.tasks.filters

/**
 * Archive state filter of the my-tasks lists. value goes to the server as TaskStatus and uses the
 * same codes as the kanban filter (entity.kanban.ETaskStatus): ALL 1, archived 2, active -1.
 */
enum class ETaskStatus(val value: Int) {
    ALL(1),
    ARCHIVE(2),
    ACTIVE(-1)
}
