package vn.com.cyretro.tms.viewcontroller.main.tasks.filters

/**
 * Completion filter of the my-tasks lists. status goes to the server as Status and uses the same
 * codes as the kanban filter (entity.kanban.EStatus): unfinished 1, all 2, completed 3.
 */
enum class EStatusTask(val status: Int) {
    ALL(2),
    COMPLETED(3),
    INCOMPLETE(1)
}
