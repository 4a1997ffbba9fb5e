package vn.com.cyretro.tms.entity.project

/**
 * Parts of the template tasks that can be copied.
 */
enum class ETaskTemp(val code: Int) {
    TaskBaseDetail(1),
    TaskAssignee(2),
    TaskRemind(3),
    TaskRepeat(4),
    TaskFinishDate(5),
    TaskRelevant(6),
    TaskChecklist(7),
    TaskDescription(8),
    TaskChild(9),
    TaskTag(10),
    TaskAttachment(11)
}
