/*
 * Describes the sections of a task screen. Each entry holds a code, a string resource for its
 * title and the field name that identifies it, and enumOf turns a field name back into its entry.
 */
package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

enum class TaskComponentEnum(val code: String, val textId: Int, val fieldValue: String) {
    TASK_NAME("TASK_NAME", R.string.title_task_name, "TaskName"),
    DESCRIPTION("DESCRIPTION", R.string.title_task_description, "Description"),
    SUB_TASK("SUB_TASK", R.string.title_task_sub_task, "TaskChilds"),
    ATTACHMENTS("ATTACHMENTS", R.string.title_task_attachment, "Attachments"),
    TAG("TAG", R.string.title_task_tag, "Tags"),
    IMPORTANCE("IMPORTANCE", R.string.title_task_importance, "MarkImportance"),
    IMPLEMENTER("IMPLEMENTER", R.string.title_task_implementer, "AssigneeID"),
    CHECKLIST("CHECKLIST", R.string.add_checklist, "Checklist"),
    RELATER("RELATER", R.string.title_task_relater, "PeopleInvolved");

    companion object {
        /**
         * The match is exact and case-sensitive, so an unknown name such as "taskname" returns
         * TASK_NAME instead of failing.
         */
        fun enumOf(fieldValue: String): TaskComponentEnum {
            for (tce in values()) {
                if (tce.fieldValue == fieldValue) {
                    return tce
                }
            }
            return TASK_NAME
        }
    }
}
