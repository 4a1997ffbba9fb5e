package vn.com.cyretro.tms.model

// The observers below also stand under these names at their call sites.
typealias GetHasEditPermissionCallback = GetHasEditPermissionObserver

typealias SaveTaskDelayHistoryCallback = SaveTaskDelayHistoryObserver

typealias CheckViewTaskDetailCallback = CheckViewTaskDetailObserver

typealias UpdateAssigneeCallback = UpdateAssigneeObserver

typealias UpdateDueDateCallback = UpdateDueDateObserver

typealias DoneTaskCallback = DoneTaskObserver

typealias AssignProjectUsersCallback = AssignProjectUsersObserver
