/*
 * Twenty-five task permission names, matched by constant name, so renaming a constant changes
 * which listed permission it stands for.
 */
package vn.com.cyretro.tms.entity.enums

/**
 * Task permissions; the constant names are the permission names the server lists.
 */
enum class TaskPermissionEnum {
    EditAssignee,
    EditPeopleInvolved,
    EditEndDate,
    FinishTask,
    EditCheckList,
    CommentTask,
    EditMarkImportance,
    DeleteAttachment,
    EditTagTask,
    EditProjectTask,
    EditRemindTask,
    EditApprovalsTask,
    DeleteTask,
    /**
     * ProjectPermissionEnum has a constant of the same name, but the two are different types and
     * never equal.
     */
    DeleteAllTaskInProject,
    DeleteAllTaskAssignMeInProject,
    ProcessTask,
    EditTaskRepeat,
    EditTaskName,
    EditTaskChilds,
    EditTaskAssigneeToMe,
    EditKanbanColumn,
    EditDescriptionTask,
    EditDescription,
    DeleteOtherPeopleComment,
    ArchiveTask
}
