package vn.com.cyretro.tms.entity

/**
 * Parts of a task that a copy takes over.
 */
enum class ECloneTask(val value: Int) {
    NAME_TASK(1),
    DESCRIPTION(2),
    CHECKLIST(3),
    ATTACHMENT(4),
    TAG(5),
    IMPORTANCE(6),
    IMPLEMENTER(7),
    PERSON_INVOLVED(8),
    REPEAT(9),
    DEADLINE(10),
    REMIND(11),
    CUSTOM_FIELD_DATA(12),
    TASK_CHILD(13)
}
