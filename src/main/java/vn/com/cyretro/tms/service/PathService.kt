/*
 * Collects the relative request paths that the mobile client sends to its task, notification,
 * authentication and platform services, each as a compile-time String constant in one singleton
 * object. Most task paths join the private prefix APIS_TMS to a suffix, and the notification paths
 * use APIS_NOTIFY the same way. The remaining paths are spelled out in full. Braced segments and
 * the %s slots in PATH_Avatar stay in the strings as written, because nothing here fills them, so
 * each caller must replace them before sending a request. The object has no methods and no mutable
 * state, so no call order applies.
 */
package vn.com.cyretro.tms.service

object PathService {

    //    private
    private const val AuthAPI: String = "/APIS/AuthenAPI/api/"
    /**
     * Shared prefix for the task service. It begins and ends with a slash, so a suffix is appended
     * without a leading slash: APIS_TMS + "api/Dashboard/getcounttasktoday" gives
     * "/task/APIS/TaskMobileAPI/api/Dashboard/getcounttasktoday". As a private const it is folded
     * into each public constant at compile time, so one edit here changes every path built from
     * it. The casing of each suffix ("API/" or "api/") is kept exactly as written.
     */
    private const val APIS_TMS: String = "/task/APIS/TaskMobileAPI/"
    /**
     * Prefix for the notification service, joined only to the notification constants further down.
     * It follows the same slash rule as APIS_TMS, so "API/notification/getbydate" becomes
     * "/APIS/NotificationAPI/API/notification/getbydate".
     */
    private const val APIS_NOTIFY: String = "/APIS/NotificationAPI/"


    //    APIS/MiscAPI/api/monitor/personal/{appCode}
    const val PATH_GET_Monitor_Personal_Information: String = "APIS/MiscAPI/api/monitor/personal/{appCode}"

    //    APIS/MiscAPI/api/survey/phonenumber
    const val GET_PHONE_NUMBER: String = "APIS/MiscAPI/api/survey/phonenumber"

    //    /task/APIS/TaskMobileAPI/api/report/cancelSurvey
    const val PATH_CANCEL_NPS: String = "/task/APIS/TaskMobileAPI/api/report/cancelSurvey"

    //    ​/APIS​/MiscAPI​/api​/survey
    const val PATH_GET_SURVEY_ID: String = "APIS/MiscAPI/api/survey"

    //    /task/APIS/TaskMobileAPI/api/report/isShowNPS
    const val PATH_CHECK_SHOW_NPS: String = "/task/APIS/TaskMobileAPI/api/report/isShowNPS"

    //    /task/APIS/TaskMobileAPI/api/report/submitSurvey
    const val PATH_SUBMIT_NPS: String = "/task/APIS/TaskMobileAPI/api/report/submitSurvey"

//  TAPI performance
//  /task/APIS/TaskMobileAPI/api/projectreport/EmployeeReportByTaskStatus
    const val PATH_GetEmployeeReportByTaskStatus:String = "/task/APIS/TaskMobileAPI/api/projectreport/EmployeeReportByTaskStatus"

//  /task/APIS/TaskMobileAPI/api/projectreport/GetTaskReportNotDoneEmployee
    const val PATH_GetTaskReportNotDoneEmployee:String = "/task/APIS/TaskMobileAPI/api/projectreport/GetTaskReportNotDoneEmployee"

//  /task/APIS/TaskMobileAPI/api/projectreport/GetTasksByMarkImportanceInProject
    const val PATH_GetTasksByMarkImportanceInProject:String = "/task/APIS/TaskMobileAPI/api/projectreport/GetTasksByMarkImportanceInProject"

    /*
    * Mobile
    * */

    //api/Favorite/save
    const val PATH_SaveFavorite: String = "/task/APIS/TaskMobileAPI/api/Favorite/save"

    //api/Favorite/{projectid}
    const val PATH_DeleteFavorite: String = "/task/APIS/TaskMobileAPI/api/Favorite/{projectid}"

//    /api/UserOption/saveUserOption
    const val PATH_UPDATE_USER_OPTION: String = "/task/APIS/TaskMobileAPI/API/UserOption/saveUserOption"

    //    /api​/UserOption​/saveUserOption
    const val PATH_SaveUserOption: String = "/task/APIS/TaskMobileAPI/api/UserOption/saveUserOption"

    //    /api/TaskApproval/AuthorizedApproval
    const val PATH_Forward_approval: String = "/task/APIS/TaskMobileAPI/api/TaskApproval/AuthorizedApproval"

    //    /api/UserOption/setVisibleWidget
    const val PATH_SetVisibleWidget: String = "/task/APIS/TaskMobileAPI/API/UserOption/setVisibleWidget"
    //    /api/UserOption/saveWidgetOption
    const val PATH_SortWidget: String = "/task/APIS/TaskMobileAPI/API/UserOption/saveWidgetOption"

    //    /file/{tenantCode}/{storageType}/{fileName}
    const val PATH_DownLoadFile: String = "/task/APIS/TaskMobileAPI/API/Download/file/{tenantCode}/{storageType}/{fileName}"

    //   /file/{tenantCode}/50/{attachmentID}?temp=
    const val PATH_DownLoadAttach: String = "/task/APIS/TaskMobileAPI/API/download/file/{tenantCode}/50/{attachmentID}?temp="

    /**
     * Unlike the three private prefixes, this base is public and ends in a slash, so code outside
     * the object can read it and append its own suffix.
     */
    const val APIS_TMS_Download: String = "/APIS/TaskAPI/"

    //    /task/APIS/TaskMobileAPI/api/DownloadTMS/genTokenDownloadPublicMultiple
    const val PATH_GetToken: String = "/task/APIS/TaskMobileAPI/api/DownloadTMS/genTokenDownloadPublicMultiple"

    //    /APIS/NotificationAPI/API/notification/updateold
    const val PATH_NotificationUpdate: String = "/APIS/NotificationAPI/API/notification/updateold"

    //    /api/appupload/{uploadType}
    const val PATH_UploadFile: String = "/task/APIS/TaskMobileAPI/API/appupload/{uploadType}"

    //    /api/Task/setTaskReminderV2
    const val PATH_TaskReminder: String = "/task/APIS/TaskMobileAPI/API/Task/setTaskReminderV2"

    //    /api/Task/assignProjectUsers
    const val PATH_assignProjectUsers: String = "/task/APIS/TaskMobileAPI/API/Task/assignProjectUsers"

    //    /api/TaskComment/save
    const val PATH_SaveComment: String = "/task/APIS/TaskMobileAPI/API/TaskComment/save"

    //    /api/Attachment/getAttachmentByProjectID_Paging
    const val PATH_getAttachmentByProjectID: String = "/task/APIS/TaskMobileAPI/API/Attachment/getAttachmentByProjectID_Paging"

    //    /api/Attachment/getAttachmentByProjectID_Total
    const val PATH_getAttachmentByProjectID_Total: String = APIS_TMS + "API/Attachment/getAttachmentByProjectID_Total"

    //    /api/Attachment/getAttachmentCommonByProjectID_Paging
    const val PATH_getCommonAttachmentByProjectID: String = "/task/APIS/TaskMobileAPI/API/Attachment/getAttachmentCommonByProjectID_Paging"

    //    /api/Attachment/delete
    const val PATH_DeleteAttachment: String = APIS_TMS + "API/Attachment/delete"

    //    /api/project/getProjectForAddTaskV2
    const val PATH_GetProjectUser: String = "/task/APIS/TaskMobileAPI/API/project/getProjectForAddTaskV2"

    //    /api/Project/getProjectAndCustomFieldForAddTask
    const val PATH_GetProjectAndCustomFieldForAddTask: String = APIS_TMS + "API/Project/getProjectAndCustomFieldForAddTask"


    //    /api/Project/getCustomFieldByProjectID/{projectID}
    const val GetCustomFieldByTaskID: String = APIS_TMS + "api/Project/getCustomFieldByProjectID/{projectID}"
//    /api/CustomFieldTaskDetail/getCustomFieldDetail
    const val CUSTOM_FIELD_HEADER: String = APIS_TMS + "api/CustomFieldTaskDetail/getCustomFieldDetail"

//     /api/CustomFieldTaskDetail/paging
    const val CUSTOM_FIELD_TASK_DETAIL: String = APIS_TMS + "api/CustomFieldTaskDetail/paging"

//    /api/Dashboard/getTaskReportMyTask
    const val PATH_GetTaskReportMyTask: String = "$APIS_TMS" + "api/Dashboard/getTaskReportMyTask"
//    /api/Dashboard/getTaskPagingReportMyTask
    const val PATH_GetTaskPagingReportMyTask: String = "$APIS_TMS" + "api/Dashboard/getTaskPagingReportMyTask"

//    /api/Dashboard/getTaskPagingReportDepartmentPaging
    const val PATH_TaskPagingReportDepartment: String = "$APIS_TMS" + "api/Dashboard/getTaskPagingReportDepartmentPaging/{index}/{pageSize}/{typeTask}/{Id}/{isWeek}/{isDepartment}"

//    /api/Dashboard/getWidgetDepartments
    const val PATH_DashboardDepartment: String = APIS_TMS + "API/Dashboard/getWidgetDepartments"
//    /api/Dashboard/getWidgetProjects
    const val PATH_DashboardProject: String = APIS_TMS + "API/Dashboard/getWidgetProjects"
//    /api/Dashboard/getFullSearchData
    const val PATH_GetFullSearchData: String = APIS_TMS + "API/Dashboard/getFullSearchData"

    /*
    * API phần tasks detail
    * */

    //    /api/Project/getProjectDetail
    const val PATH_GetDetailProject: String = APIS_TMS + "API/Project/getprojectdetail/{projectId}"

    //    /api/project/GetTasksforKanban
    const val PATH_GetTasksforKanban: String = "$APIS_TMS" + "api/project/GetTasksforKanban/{projectId}/null/{kanbanID}"


    /**
     * This constant and the next two have no braced segment, so any parameters these requests need
     * must travel outside the path.
     */
    const val PATH_GetCountTaskToDay: String = APIS_TMS + "api/Dashboard/getcounttasktoday"
    /**
     * The suffix begins with "API/" while the line above uses "api/". Both are appended unchanged,
     * giving "/task/APIS/TaskMobileAPI/API/department/searchproject".
     */
    const val PATH_GetSearchProject: String = APIS_TMS + "API/department/searchproject"
    const val PATH_GetReportTaskByProject: String = APIS_TMS + "API/Project/reporttaskbyproject"

    //    /api/Task/saveTaskAsync
    const val PATH_SaveTask: String = APIS_TMS + "API/Task/saveTaskAsync"

    //    /api/Task/getTaskUser
    const val PATH_GetTaskUser: String = APIS_TMS + "API/Task/GetTaskUser"

    //    /api/Task/gettasklog
    const val PATH_getTaskLog: String = APIS_TMS + "API/Task/gettasklog"

    //    /api/Task/getTaskLogByTaskID
    const val PATH_GetTaskLogByTaskID: String = APIS_TMS + "API/Task/getTaskLogByTaskID"

    //    /api/Task/getTaskComment
    const val PATH_GetTaskComment: String = APIS_TMS + "API/Task/getTaskComment"

    //    /api/Task/getDetailByID/{taskID}
    const val PATH_GetTask: String = APIS_TMS + "API/Task/getDetailByID/{taskID}"
    /**
     * Appends a paging suffix to APIS_TMS. Unlike the task detail path just above, it has no
     * braced segment, so paging values do not appear in the path string.
     */
    const val PATH_GetMyProjectTemplate: String = APIS_TMS + "api/ProjectTemplateCategory/getPagingMyProjectTemplate"

//    /api/department/getDepartmentProjectDashboard
    const val PATH_GetDepartmentProjectDashboard : String = APIS_TMS + "api/department/getDepartmentProjectDashboard"

    //    /api/MyTask/getTaskNeedToApprove_Paging
    const val PATH_GetTaskNeedToApprovePaging: String = APIS_TMS + "/api/MyTask/getTaskNeedToApprove_Paging"

    //    /api/MyTask/getTaskNeedToApprove_Total
    const val PATH_getTaskNeedToApproveTotal: String = APIS_TMS + "/api/MyTask/getTaskNeedToApprove_Total"

    //    /api/MyTask/GetMyTask
    const val PATH_ListTask_ToDo_And_Pending: String = APIS_TMS + "api/MyTask/GetMyTask"

    //    /api/MyTask/getTaskUndoneQuantity
    const val PATH_GetTaskCount: String = APIS_TMS + "API/MyTask/getTaskUndoneQuantity"

    //    /api/TaskComment
    const val PATH_DeleteComment: String = APIS_TMS + "API/TaskComment"

    //    /api/TaskComment/ReactionComment
    const val PATH_ReactionComment: String = APIS_TMS + "API/TaskComment/ReactionComment"

    //    /api/TaskComment/getCommentDetailFromNoti
    const val PATH_getCommentDetailFromNoti: String = APIS_TMS + "api/TaskComment/getCommentDetailFromNoti"

    //    /api/User/getRoleByUserID
    const val PATH_GetRoleByUserID: String = APIS_TMS + "API/User/getRoleByUserID"

    //    /api/Task/deleteTask
    const val PATH_DeleteTask: String = APIS_TMS + "API/Task/deleteTask/{taskID}"

    //    /api/Task/UpdateKanbanForTask/taskID/kanbanID
    const val PATH_UpdateKanbanForTask: String =
        APIS_TMS + "API/Task/UpdateKanbanForTask/{taskID}/{kanbanID}/{taskPosition}/{optionSort}"

    //    /api/User/getSuggestUser
    const val PATH_GetMentionUsers: String = APIS_TMS + "API/User/getSuggestUser"

    //    /api/TaskCommentHistory/getTaskCommentHistoryPaging
    const val PATH_GetTaskCommentHistoryPaging: String = APIS_TMS + "API/TaskCommentHistory/getTaskCommentHistoryPaging"

    //    /api/Task/UpdateTaskDeadline
    const val PATH_UpdateDealine: String = APIS_TMS + "API/Task/UpdateTaskDeadline"

    //    /api/Task/updateTaskChecklist
    const val PATH_UpdateTaskChecklist: String = APIS_TMS + "api/Task/updateTaskChecklist"

    //    /api/task/updateRateChecklist
    const val PATH_UPDATE_RATE_CHECK_LIST: String = APIS_TMS + "api/task/updateRateChecklist"

    //    /api/Task/update-field
    const val PATH_updateField: String = APIS_TMS + "API/Task/update-field"

    //    /api/Project/IsAllowsSubTasksDiffer/{taskId}
    const val PATH_IsAllowSubTaskDiffer: String = APIS_TMS + "API/Project/IsAllowsSubTasksDiffer/{taskId}"

    //    Repeat
    const val PATH_GetRepeat: String = APIS_TMS + "API/Repeat/getAll"
    /**
     * Sits under the same "API/Repeat/" segment as PATH_GetRepeat above and carries no identifier
     * in the path.
     */
    const val PATH_SaveRepeat: String = APIS_TMS + "API/Repeat/save"

    //    Delay history
    const val PATH_SaveTaskDelayHistory: String = APIS_TMS + "api/taskdelayhistory/save"
    /**
     * The placeholder is spelled {taskid} in lower case, while nearby paths use {taskID} or
     * {TaskID}. Code that replaces placeholders by exact name must use this spelling for this
     * constant.
     */
    const val PATH_getTaskDelayHistory: String = APIS_TMS + "api/TaskDelayHistory/getDelayByTaskID/{taskid}"


    //    Path
    const val PATH_GetDepartmentsUser: String = APIS_TMS + "API/department/getdepartmentsuser"


    //  UpdateStatusTask
    const val PATH_UpdateStatusTask = APIS_TMS + "API/task/updateStatus"


    //  GetDepartmentById
    const val PATH_GetDepartmentById = APIS_TMS + "API/Department/getDepartmentByID/{id}"


    //  GetListCalender
    const val PATH_GetListCalender = APIS_TMS + "API/Project/schedulePaging/{projectId}/{timezoneOffset}/null"


    //  GetIcon
    const val PATH_GetIcon = APIS_TMS + "API/Project/getlisticon"


    //    Path report
    const val PATH_GetReportStatusTask: String = APIS_TMS + "api/Report/getReportStatusTask"
    /**
     * Every report constant from here through PATH_ReportDetailDepartment builds on APIS_TMS. Only
     * four of them expect an identifier inside the path: getListTaskChild, getRoleProjectTemplate,
     * the Eisenhower report and getProjectTaskCount.
     */
    const val PATH_GetDepartmentReport: String = APIS_TMS + "API/department/projectReport"
    /**
     * The group-by-department and group-by-tenant reports share the "api/Report/" segment and
     * differ only in their last path element.
     */
    const val Path_Get_Report_Status_Task_Group_By_Department: String = APIS_TMS + "api/Report/getReportStatusTaskGroupByDepartment"
    const val Path_Get_Report_Status_Task_Group_By_Tenant: String = APIS_TMS + "api/Report/getReportStatusTaskGroupByTenant"
    /**
     * {parentID} is the only segment the caller fills. With 42, the path becomes
     * "/task/APIS/TaskMobileAPI/API/Task/getListTaskChild/42".
     */
    const val PATH_GetListTaskChild = APIS_TMS + "API/Task/getListTaskChild/{parentID}"
    /**
     * The placeholder starts with a capital letter, {ProjectTemplateID}, and it must be matched
     * exactly by whatever code fills it.
     */
    const val Path_GetRoleProjectTemplate = APIS_TMS + "api/Role/getRoleProjectTemplate/{ProjectTemplateID}"
    /**
     * This constant and the next two read the task data behind the status reports above. Each
     * suffix ends the path with no placeholder.
     */
    const val PATH_getDataTaskInReportStatusTaskGroupByDepartment: String = APIS_TMS + "api/Report/getDataTaskInReportstatusTaskGroupByDepartment"
    const val PATH_GetDataTaskInReportStatusTaskGroupByTenant: String = APIS_TMS + "api/Report/getDataTaskInReportstatusTaskGroupByTenant"
    const val PATH_GetDataTaskInReportStatusTask: String = APIS_TMS + "api/Report/getDataTaskInReportStatusTask"
    /**
     * This constant and the next four sit under "api/report/" in lower case. For example, prefix
     * plus suffix gives "/task/APIS/TaskMobileAPI/api/report/GetAllTaskByUser".
     */
    const val PATH_GetAllTaskByUser: String = APIS_TMS + "api/report/GetAllTaskByUser"
    const val PATH_GetTaskDoneByUser: String = APIS_TMS + "api/report/GetTaskDoneByUser"
    const val PATH_GetUndoneTaskByUser: String = APIS_TMS + "api/report/GetUndoneTaskByUser "
    const val PATH_GetTaskReportByUserID: String = APIS_TMS + "api/report/GetTaskReportByUserID"
    /**
     * The same path as the line above with "Paging" appended. Neither takes a placeholder.
     */
    const val PATH_GetTaskReportByUserIDPaging: String = APIS_TMS + "api/report/GetTaskReportByUserIDPaging"
    /**
     * The project report constants that follow spell their controller segment three ways:
     * "api/ProjectReport/", "api/projectreport/" and "API/ProjectReport/". Each string is sent
     * exactly as written.
     */
    const val PATH_GetTaskReportDoneEmployeeByProjectID: String = APIS_TMS + "api/ProjectReport/GetTaskReportDoneEmployeeByProjectID"
    const val PATH_GetTaskReportNotDoneEmploye: String = APIS_TMS + "api/ProjectReport/GetTaskReportByUserID"
    const val PATH_GetTaskReportProjectDelayTask: String = APIS_TMS + "api/ProjectReport/GetTaskReportProjectDelayTask"
    /**
     * {projectID} is filled by the caller. With 7, the path becomes
     * "/task/APIS/TaskMobileAPI/api/projectreport/GetEisenhowerReportByProjectID/7".
     */
    const val PATH_GetEisenhowerReportByProjectID: String = APIS_TMS + "api/projectreport/GetEisenhowerReportByProjectID/{projectID}"
    /**
     * Also takes {projectID}, but under "API/ProjectReport/". The two report paths above and below
     * it carry no placeholder.
     */
    const val PATH_GetProjectTaskCount: String = APIS_TMS + "API/ProjectReport/getProjectTaskCount/{projectID}"
    /**
     * Like the next constant, this one has no placeholder, so the user and date ranges these
     * reports need are not part of the path.
     */
    const val PATH_ReportSumTaskByUser: String = APIS_TMS + "API/ProjectReport/reportsumtaskbyuser"
    const val PATH_ReportTaskUserByDate: String = APIS_TMS + "API/ProjectReport/reporttaskuserbydate"
    const val PATH_ReportDetailDepartment: String = APIS_TMS + "api/Department/reportDetailDepartment"
    /**
     * Written as the template "$APIS_TMS" plus a suffix. A template holding only a const is itself
     * a constant expression, so the result matches APIS_TMS + suffix and can stay a const val.
     */
    const val PATH_UpdateSortOrderTask = "$APIS_TMS" + "api/Task/updatesortordertask"
    /**
     * Sits next to PATH_UpdateSortOrderTask and PATH_UpdateTaskSortOrderOutKanban. These three
     * ordering paths differ only in their final segment, so each needs its own constant.
     */
    const val PATH_UpdateOrderInColumn = "$APIS_TMS" + "API/Task/updateOrderInColumn"
    const val PATH_UpdateTaskSortOrderOutKanban = "$APIS_TMS" + "API/Task/updateTaskSortOrderOutKanban"
    /**
     * Uses the lower-case "API/task/" segment. With no placeholder, the task and project to change
     * cannot be named in the path.
     */
    const val PATH_UpdateProjectTaskDetail = "$APIS_TMS" + "API/task/updateProjectInTaskDetail"

    //    Check quyen
    const val PATH_HAS_SEND_APPROVAL_PERMISSION = "$APIS_TMS" + "api/Task/HasSendApprovalPermissionOnCustomField/{projectID}/{TaskID}"
    /**
     * {id} is the only segment to fill. With 15, the path becomes
     * "/task/APIS/TaskMobileAPI/api/Task/getByIDAsyncDetailV2/15".
     */
    const val PATH_Save_getByIDAsyncDetailV2 = "$APIS_TMS" + "api/Task/getByIDAsyncDetailV2/{id}"
    /**
     * Takes {TaskID} with a capital T, the same spelling as PATH_GET_TASK_CHILD_ALL_LEVEL below.
     */
    const val PATH_GET_LIST_CHECK_LIST = "$APIS_TMS" + "api/Task/getListTaskChildAndChecklist/{TaskID}"
    /**
     * A save path with no placeholder under "api/Remind/".
     */
    const val PATH_Save_Setting_Remind = "$APIS_TMS" + "api/Remind/save"
    /**
     * The lower-case "api/task/" segment is kept as written. {TaskID} is filled exactly as in the
     * checklist path above.
     */
    const val PATH_GET_TASK_CHILD_ALL_LEVEL = "$APIS_TMS" + "api/task/getTaskChildAllLv/{TaskID}"

    //    Tag
    const val PATH_SaveTag = "$APIS_TMS" + "API/Tag/save"
    /**
     * Updates tags on a task under "API/Task/", while the other tag paths here use "API/Tag/" or
     * "API/tag/".
     */
    const val PATH_UPDATE_TAG = "$APIS_TMS" + "API/Task/updateTag"
    /**
     * Its placeholder is {projectId} with a lower-case d, unlike the {projectID} spelling in
     * several other constants.
     */
    const val PATH_GetActiveTagInProject = "$APIS_TMS" + "API/tag/getactivetaginproject/{projectId}"
    const val PATH_GetAllTag = "$APIS_TMS" + "API/tag/gettagpaging" //check lại

    /**
     * {type} fills the last segment, so the caller picks the variant by value. With "1" the path
     * ends in "saveApprovalMultiple/1".
     */
    const val PATH_saveApprovalMultiple = "$APIS_TMS" + "api/TaskApproval/saveApprovalMultiple/{type}"
    /**
     * Two placeholders in a fixed order, {projectID} then {filterType}. Swapping the values
     * changes which segment each one occupies.
     */
    const val PATH_getAllProjectLog = "$APIS_TMS" + "API/ProjectLog/getAllProjectLog/{projectID}/{filterType}"
    const val PATH_UpdateProcessTask = "$APIS_TMS" + "API/task/updateProcess"
    /**
     * {groupApprovalID} comes before {taskID}. The order is positional, so the values must go in
     * as written.
     */
    const val PATH_revokeApprovalSwitch = "$APIS_TMS" + "api/TaskApproval/revokeApprovalSwitch/{groupApprovalID}/{taskID}"

    //    Calendar
    const val PATH_SaveTaskCalendar = "$APIS_TMS" + "api/TaskCalendar/save"

    /**
     * Asks for the permissions of the current user under "API/User/". No identifier travels in the
     * path.
     */
    const val PATH_GetAllPermission = "$APIS_TMS" + "API/User/getAllUserPermission"


    /**
     * {projectID} is the only segment to fill, for example
     * "/task/APIS/TaskMobileAPI/API/kanban/getKanbanByProjectID/5".
     */
    const val PATH_GetKanbanByProjectID = "$APIS_TMS" + "API/kanban/getKanbanByProjectID/{projectID}"


    // Path Project
    const val PATH_SaveProject = APIS_TMS + "API/project/save"
    /**
     * Fills {projectId} then {sortOrderType}. With 3 and 1, the path ends in
     * "GetDataForListViewFirstTime/3/1". The paging variant on the next line adds {kanbanID}
     * between them, so moving from first load to paging means filling three segments.
     */
    const val PATH_GetDataForListViewFirstTime = APIS_TMS + "api/Project/GetDataForListViewFirstTime/{projectId}/{sortOrderType}"
    const val PATH_GetDataForListViewPaging = APIS_TMS + "api/Project/GetDataForListViewPaging/{projectId}/{kanbanID}/{sortOrderType}"
    /**
     * This constant and the next two list users through three different suffixes, and none of them
     * carries a placeholder.
     */
    const val PATH_getUserByProjectID = APIS_TMS + "API/user/getUsersPagingByProjectID"
    const val PATH_GetActiveUsers = APIS_TMS + "api/User/getActiveUsers"
    const val PATH_getEmployee = APIS_TMS + "api/User/Employees"
    /**
     * Takes {projectID} then {isAddUserNotInSystem}. Because the flag is a path segment, whatever
     * value the caller inserts appears as literal text in the path.
     */
    const val PATH_GetProjectActiveUser = "$APIS_TMS" + "API/ProjectUser/GetUsersPagingNotInProject/{projectID}/{isAddUserNotInSystem}"
    /**
     * Removes a project member. No identifier is in the path, so the member and project travel
     * outside it.
     */
    const val PATH_DeleteMemberProject = "$APIS_TMS" + "API/ProjectUser/deleteUser"
    const val PATH_AddColumnKanBan = "$APIS_TMS" + "API/Kanban/save"
    /**
     * Has no placeholder under "API/Kanban/". The next constant is a different endpoint under
     * "api/SettingArchiveDelete/" that does carry {KanbanID}, so the shape of the path tells the
     * two apart.
     */
    const val PATH_DeleteKanBan = "$APIS_TMS" + "API/Kanban/DeleteKanban"
    const val PATH_Delete_KanBan = "$APIS_TMS" + "api/SettingArchiveDelete/deleteKanban/{KanbanID}"
    /**
     * Takes {projectId} with a lower-case d, under "API/Project/".
     */
    const val PATH_DeleteDataById = "$APIS_TMS" + "API/Project/deleteDataById/{projectId}"
    /**
     * Sits next to the kanban delete above under "api/SettingArchiveDelete/", but takes no
     * placeholder.
     */
    const val PATH_DeleteProjectTask = "$APIS_TMS" + "api/SettingArchiveDelete/deleteProjectTask"
    /**
     * The "API/ProjectArchive/" controller serves both project archiving and, on the next line,
     * task archiving.
     */
    const val PATH_ProjectArchive = "$APIS_TMS" + "API/ProjectArchive/projectArchive"//projectArchive
    const val PATH_TaskArchive = "$APIS_TMS" + "API/ProjectArchive/taskArchive"

    /**
     * This constant and the next one both manage project members under "API/ProjectUser/". The
     * department-member paths below mirror them under "API/DepartmentUser/".
     */
    const val PATH_AddMemberProject = "$APIS_TMS" + "API/ProjectUser/addListProjectUser"
    const val PATH_SaveMemberProject = "$APIS_TMS" + "API/ProjectUser/save"
    const val PATH_UpdateUserDepartment = "$APIS_TMS" + "API/DepartmentUser/save "
    const val PATH_DeleteUserDepartment = "$APIS_TMS" + "API/DepartmentUser/deleteUser"
    const val PATH_AddListDepartmentUserAPI = "$APIS_TMS" + "API/DepartmentUser/addListDepartmentUser"
    /**
     * Takes {departmentID} then {isAddUserNotInSystem}. This mirrors PATH_GetProjectActiveUser,
     * with the department in place of the project.
     */
    const val PATH_GetDepartmentActiveUser = "$APIS_TMS" + "API/DepartmentUser/getUsersPagingNotInDepartment/{departmentID}/{isAddUserNotInSystem}"

    //    Department
    const val DELETE_DEPARTMENT = "$APIS_TMS" + "api/Department/delete/{DepartmentID}"
    /**
     * Saves a department with no placeholder. DELETE_DEPARTMENT just above takes {DepartmentID}.
     */
    const val PATH_SaveDepartment = "$APIS_TMS" + "API/Department/save"
    /**
     * {ProjectID} is written with a capital P and D and must be matched exactly when filled.
     */
    const val PATH_AllGetUserByProject = "$APIS_TMS" + "API/Project/getAllUserByProjectID/{ProjectID}"
    /**
     * {projectId} fills the only segment, under "API/ProjectReport/".
     */
    const val PATH_getAvgProcessProject = "$APIS_TMS" + "API/ProjectReport/getAvgProcessProject/{projectId}"
    /**
     * {customFieldID} is the only segment the caller fills, under "api/CustomFieldTaskDetail/".
     */
    const val SaveListCustomFieldToTable = "$APIS_TMS" + "api/CustomFieldTaskDetail/SaveListCustomFieldToTable/{customFieldID}"

    // Path Overview + Button Menu
    const val PATH_Overview_ListWidget = "$APIS_TMS" + "API/UserOption/getWidgetDashboard"
    /**
     * This constant and the ones that follow serve the overview screen. Most carry no placeholder,
     * so their filters travel outside the path.
     */
    const val PATH_Overview_Department_Project_Data = "$APIS_TMS" + "API/Dashboard/department-project"
    const val PATH_Overview_ListTaskToDay = "$APIS_TMS" + "API/Report/getlisttasktoday"
    const val PATH_GET_REPORT_AMOUNT_WORK_DELAYED = "$APIS_TMS" + "api/ProjectReport/GetReportProjectDelayTask"
    /**
     * Sits next to PATH_GetTaskSearchByProjectIDPermission and
     * PATH_GetTaskChildByProjectIDPermission further down. All three share the "api/Task/" segment
     * and end without placeholders.
     */
    const val PATH_GetTaskByProjectIDPermission = "$APIS_TMS" + "api/Task/GetTaskByProjectIDPermission"
    const val PATH_GetTaskByTagID = "$APIS_TMS" + "API/Dashboard/gettaskbytagid"
    const val PATH_GetTaskByAssignID = "$APIS_TMS" + "API/Dashboard/gettaskbyassignid"
    /**
     * Ends with a literal "/null" segment after {projectID}. That text is fixed, so only the
     * project id changes per call: 9 gives ".../getprojectdataKanban/9/null".
     */
    const val PATH_GetProjectData = "$APIS_TMS" + "API/project/getprojectdataKanban/{projectID}/null"
    /**
     * Built from APIS_NOTIFY. With id 12 it becomes
     * "/APIS/NotificationAPI/API/notification/updateisviewed/12".
     */
    const val PATH_UpdateNotificationIsViewed = "$APIS_NOTIFY" + "API/notification/updateisviewed/{id}"
    /**
     * The final segment "Task" is fixed text rather than a placeholder, so every call sends that
     * same value.
     */
    const val PATH_MarkAllAsRead = "$APIS_NOTIFY" + "api/notification/markallasread/Task"
    /**
     * Also takes {id} and uses the same prefix as the path two lines above, differing only in the
     * suffix "updateisviewedonmobile".
     */
    const val PATH_UpdateNotificationIsViewedByPush = "$APIS_NOTIFY" + "API/notification/updateisviewedonmobile/{id}"
    /**
     * Has no placeholder, so any date range must be sent outside the path.
     */
    const val PATH_ListNotification = "$APIS_NOTIFY" + "API/notification/getbydate"
    const val PATH_GetNotificationCount = "$APIS_NOTIFY" + "API/notification/getbydate"
//    /api/ProjectReport/reportstatustaskbyprojectid
    const val PATH_GetReportstatustaskbyprojectid = "$APIS_TMS" + "api/ProjectReport/reportstatustaskbyprojectid"

    //    /api/department/getListDepartmentPermissionAdd/ + DepartmentID + /isTakePersonal
    const val PATH_GetListDepartmentPermissionAdd = "$APIS_TMS" + "api/department/getListDepartmentPermissionAdd/{DepartmentID}/{isTakePersonal}"

    //    api/Task/SetReminder
    const val PATH_SetReminder = "$APIS_TMS" + "API/Task/SetReminder"

    //    /api/Task/SetAssignee
    const val PATH_SetAssignee = "$APIS_TMS" + "API/Task/SetAssignee"

    //    /api/TaskPeopleInvolved/setTaskPeopleInvolved
    const val PATH_SetTaskPeopleInvolved = "$APIS_TMS" + "API/TaskPeopleInvolved/setTaskPeopleInvolved"

    //    /api/Task/SetTaskPeopleInvolvedAndAssignee
    const val PATH_SetTaskPeopleInvolvedAndAssignee = APIS_TMS + "api/Task/SetTaskPeopleInvolvedAndAssignee"

    //    UpdateMultipleTask
    const val PATH_SetAssigneeMultipleTask = APIS_TMS + "API/UpdateMultipleTask/setAssigneeMultipleTask"
    /**
     * This constant and the four after it make up the UpdateMultipleTask group under APIS_TMS.
     * None has a placeholder, so the set of tasks to change cannot be given in the path.
     */
    const val PATH_DeleteAssigneeMultipleTask = APIS_TMS + "API/UpdateMultipleTask/deleteAssigneeMultipleTask"
    const val PATH_InsertAssigneeMultipleTask = APIS_TMS + "API/UpdateMultipleTask/insertTaskPeopleInvolves"
    const val PATH_DeleteInvolvesMultipleTask = APIS_TMS + "API/UpdateMultipleTask/deleteTaskPeopleInvolves"
    /**
     * Uses the lower-case "api/UpdateMultipleTask/" segment, like the end date path below. The
     * three above it use "API/".
     */
    const val PATH_InsertTagsMultipleTask = APIS_TMS + "api/UpdateMultipleTask/insertTagsMultipleTask"
    const val PATH_UpdateMultipleEnddate = APIS_TMS + "api/UpdateMultipleTask/updateMultipleEnddate"

    //  tai-len-file-dinh-kem-tu-may
    const val PATH_SaveListFile = "$APIS_TMS" + "API/attachment/SaveListFile"

    //    /api/UserDevcie/unregisterdevice
    const val PATH_Unregister_Device = "$APIS_TMS" + "API/UserDevcie/unregisterdevice"

    //    /api/UserDevcie/registerdevice
    const val PATH_Register_Device = "$APIS_TMS" + "API/UserDevcie/registerdevice"

    //    /api/User/currentuserdetail
    const val PATH_CHECK_CURRENT_USER = "/APIS/PlatformAPI/api/user/currentuserdetail"

    //    /api/Project/saveTemplateProject
    const val PATH_SaveTemplateProject = "$APIS_TMS" + "api/Project/saveTemplateProject"

    // /api/Department/changeDepartmentParent
    const val PATH_ChangeDepartmentParent = "$APIS_TMS" + "api/Department/changeDepartmentParent"

    //    /api/Department/getReportChildDepartment
    const val PATH_getReportChildDepartment = "$APIS_TMS" + "api/department/getReportChildDepartment"

    //    /api/Task/GetTaskSearchByProjectIDPermission
    const val PATH_GetTaskSearchByProjectIDPermission = "$APIS_TMS" + "api/Task/GetTaskSearchByProjectIDPermission"

    //    api/Task/GetTaskChildByProjectIDPermission
    const val PATH_GetTaskChildByProjectIDPermission = "$APIS_TMS" + "api/Task/GetTaskChildByProjectIDPermission"

    //    api/Task/duplicateTask
    const val PATH_DuplicateTask = "$APIS_TMS" + "API/task/duplicateTask"
    const val PATH_Create_Draft_Task = "$APIS_TMS" + "API/task/duplicateTask"

//    /api/department/GetAllProjectHaveViewReportPermission/" + DepartmentID
    const val PATH_GetAllProjectHaveViewReportPermission = "$APIS_TMS" + "api/Department/GetAllProjectHaveViewReportPermission/{departmentID}"

//    /api/MyTask/GetAllTaskNeedToApprove
    const val PATH_GetAllTaskNeedToApprove = "$APIS_TMS"+"api/MyTask/GetAllTaskNeedToApprove"

    //    CustomField
    const val PATH_cloneAttachment: String = APIS_TMS + "api/attachment/cloneAttachment"

    //    AutoSign
    const val PATH_getTemplateDocuments: String = APIS_TMS + "api/Wesign/getTemplateDocuments"

    //    /api/attachment/save-list-attachemnt-wesign/true
    const val PATH_saveListAttachmentWeSign: String = APIS_TMS + "api/attachment/save-list-attachemnt-wesign/true"

    //    /api/Account/tenantsv2
    const val PATH_GetTenant: String = "APIS/AuthenAPI/api/Account/tenantsv2"

    /**
     * Has no placeholder, like the path two lines down. Both sit under "api/Task/" and differ only
     * in their final segment.
     */
    const val PATH_GET_DATE_BY_DAY = APIS_TMS+"api/Task/CalculateEndDateByDay"

    const val PATH_GET_DAY_BY_DATE = APIS_TMS+"api/Task/CalculateDateDiff"

    //    /api/Project/GetAutomationLockSetting/
    const val PATH_GetAutomationLockSetting = APIS_TMS+"api/project/GetAutomationLockSetting/{ProjectID}"

    //    WeSign
    const val PATH_getHistorySignedWeSign: String = APIS_TMS + "api/WeSign/getHistorySignedWesign/{TaskID}"
    //    signMulti
    const val PATH_signDocument: String = APIS_TMS + "api/Wesign/sign-multi/{TaskID}/{SourceID}"
    //    denineSign
    const val PATH_denineSign: String = APIS_TMS + "api/Wesign/denine-sign/{DocumentID}"

    //    Print template
    const val PATH_GetAllByProject: String = APIS_TMS + "API/printTemplate/getAllByProject/{ProjectID}"
    /**
     * This constant and the next one have no placeholder under "API/printTemplate/", unlike
     * PATH_GetAllByProject above, which takes {ProjectID}.
     */
    const val PATH_DownLoadTemplateAfterMergeData: String = APIS_TMS + "API/printTemplate/downdLoadTemplateAfterMergeData"
    /**
     * Shares the "API/printTemplate/" segment with the download path above, so both change
     * together if that segment changes.
     */
    const val PATH_SignFileTemplate: String = APIS_TMS + "API/printTemplate/signFileTemplate"

    //    AutoTranfer
//    ​/api/Role/getRoleArea​/{roleType}​/{areaID}
    const val PATH_getRoleArea: String = "$APIS_TMS" + "api/Role/getRoleArea/{roleType}/{areaID}"

//    Get version
//    /APIS/AuthenAPI/API/Account/checkupdate
    const val PATH_CheckRequireUpdate: String = "APIS/AuthenAPI/API/Account/checkupdate"

//    APIS/AuthenAPI/API/Account/loginwithtenant
    const val PATH_LoginWithTenant: String = "APIS/AuthenAPI/API/Account/loginwithtenant"

//    /api/task/deleteAssignee/{taskID}
    const val PATH_DeleteAssignee: String = "$APIS_TMS"+"api/task/deleteAssignee/{taskID}"

//    /api/Task/saveTaskWeight
    const val PATH_SaveTaskWeight: String = "$APIS_TMS" + "API/Task/saveTaskWeight"

//    /task/APIS/TaskMobileAPI/API/User/user-info
    const val PATH_userInfo: String = "$APIS_TMS" + "API/User/user-info"

// API permission
// ​/task​/APIS​/TaskMobileAPI​/api​/Task​/HasEditPermission​/{TaskID}
    const val PATH_GetHasEditPermission: String = "$APIS_TMS" + "api/Task/HasEditPermission/{TaskID}"

//  Approval
// /task/APIS/TaskMobileAPI/api/TaskApproval/UnAuthorizedApproval
    const val PATH_Un_Authorized_Approval= APIS_TMS + "api/TaskApproval/UnAuthorizedApproval"
//    /task/APIS/TaskMobileAPI/API/TaskApprovalUser/updateApprovalUser
    const val PATH_UserApproval= APIS_TMS + "API/TaskApprovalUser/updateApprovalUser"
//    /task/APIS/TaskMobileAPI/API/TaskApprovalUser/paging
    const val PATH_UserApprovalLog= APIS_TMS + "API/TaskApprovalUser/paging"
//    /task/APIS/TaskMobileAPI/API/TaskApproval/form-data/{id}
    const val PATH_GetDetailApproval= APIS_TMS +"API/TaskApproval/form-data/{id}"
//    /task/APIS/TaskMobileAPI/API/TaskApproval/RevokedApproval/{taskApprovalID}/{taskID}
    const val PATH_RevokeApproval  = APIS_TMS + "API/TaskApproval/revokedApproval/{taskApprovalID}/{taskID}"
//    /task/APIS/TaskMobileAPI/API/TaskApproval/save
    const val PATH_SaveApproval= APIS_TMS + "API/TaskApproval/save"
//    GET
//    /task/APIS/TaskMobileAPI/API/TaskApproval/getTaskApprovalByTaskID/{taskID}
    const val PATH_GetListApproval = APIS_TMS + "API/TaskApproval/getTaskApprovalByTaskID/{taskID}"

    //      /task/APIS/TaskMobileAPI/api/project/ValidateProjectBeforeLeave/{ProjectID}
    const val PATH_VALIDATE_BEFORE_LEAVE_PROJECT  = APIS_TMS + "api/project/ValidateProjectBeforeLeave/{ProjectID}"

    //      /task/APIS/TaskMobileAPI/api/department/ValidateDepartmentBeforeLeave/{DepartmentID}
    const val PATH_VALIDATE_BEFORE_LEAVE_DEPARTMENT  = APIS_TMS + "api/department/ValidateDepartmentBeforeLeave/{DepartmentID}"
    /**
     * Carries no identifier, unlike the validation path above with {DepartmentID}. The leave
     * request therefore has to name the department outside the path.
     */
    const val PATH_LEAVE_DEPARTMENT   = APIS_TMS + "api/departmentuser/leaveDepartment"
    /**
     * The project counterpart of the line above. It has no {ProjectID} segment, unlike
     * PATH_VALIDATE_BEFORE_LEAVE_PROJECT.
     */
    const val PATH_LEAVE_PROJECT   = APIS_TMS + "api/projectuser/leaveProject"

    // /MyTask/getTaskRequireApprove_FirstLoad
    const val PATH_MyTaskRequireApprove = APIS_TMS + "API/MyTask/getTaskRequireApprove_FirstLoad"
    // api/MyTask/getTaskRequireApprove_Paging
    const val PATH_MyTaskRequireApprove_Paging = APIS_TMS + "API/MyTask/getTaskRequireApprove_Paging"

    // /MyTask/getTaskNeedApprove_FirstLoad
    const val PATH_MyTaskNeedApprove = APIS_TMS + "API/MyTask/getTaskNeedApprove_FirstLoad"
    // api/MyTask/getTaskNeedApprove_Paging
    const val PATH_MyTaskNeedApprove_Paging = APIS_TMS + "API/MyTask/getTaskNeedApprove_Paging"

    // /MyTask/getTaskOwner_FirstLoad
    const val PATH_MyTaskOwner = APIS_TMS + "API/MyTask/getTaskOwner_FirstLoad"
    // api/MyTask/getTaskOwner_Paging
    const val PATH_MyTaskOwner_Paging = APIS_TMS + "API/MyTask/getTaskOwner_Paging"

    // /MyTask/getTaskAssignMe_FirstLoad
    const val PATH_MyTaskAssignMe = APIS_TMS + "API/MyTask/getTaskAssignMe_FirstLoad"
    // api/MyTask/getTaskAssignMe_Paging
    const val PATH_MyTaskAssignMe_Paging = APIS_TMS + "API/MyTask/getTaskAssignMe_Paging"

    // /MyTask/GetTaskInvolvedMe_FirstLoad
    const val PATH_MyTaskInvolvedMe = APIS_TMS + "API/MyTask/GetTaskInvolvedMe_FirstLoad"
    // api/MyTask/GetTaskInvolvedMe_Paging
    const val PATH_MyTaskInvolvedMe_Paging = APIS_TMS + "API/MyTask/GetTaskInvolvedMe_Paging"

    // /MyTask/getTaskToday_FirstLoad
    const val PATH_MyTaskToday = APIS_TMS + "API/MyTask/getTaskToday_FirstLoad"
    // api/MyTask/getTaskToday_Paging
    const val PATH_MyTaskToday_Paging = APIS_TMS + "API/MyTask/getTaskToday_Paging"


    //    Login
    const val PATH_Login = "APIS/AuthenAPI/API/account/login"
    /**
     * The authentication paths from here are full literals starting with "APIS/AuthenAPI/" and no
     * leading slash, while the APIS_TMS paths start with "/". How each one joins a host depends on
     * the code that sends it.
     */
    const val PATH_Login_AuthenCode = "APIS/AuthenAPI/api/Account/sso-callback"
    /**
     * Like the next line, this is a token path under "api/Account/" in mixed case and is sent
     * exactly as written.
     */
    const val PATH_ReLoginByToken = "APIS/AuthenAPI/api/Account/reloginbytoken"
    const val PATH_RefreshToken = "APIS/AuthenAPI/api/Account/refreshamistoken"

    //    Check Otp
    const val PATH_ResendOTP = "APIS/AuthenAPI/API/Account/resendotp"
    /**
     * Sits beside PATH_ResendOTP above. Both are full literals under "API/Account/" with no
     * placeholder.
     */
    const val PATH_LoginWithOTP = "APIS/AuthenAPI/API/Account/loginwithotp"
    /**
     * Built on APIS_TMS, so it starts with "/task/APIS/TaskMobileAPI/" and goes to the task
     * service, even though it sits among the authentication literals.
     */
    const val PATH_CheckLicenseAccount = APIS_TMS + "API/License/checklicenseaccount"
    const val PATH_LoginWithOTPAnotherWay = "APIS/AuthenAPI/API/Account/loginwithotpanotherway"
    /**
     * Uses the lower-case "API/account/" segment, as PATH_Login does, while the other account
     * paths here use "Account".
     */
    const val REFRESH_MISA_ID_TOKEN = "APIS/AuthenAPI/API/account/refreshmisaidtoken"

    // Check capacity
    const val PATH_CheckLicenseCapacity = APIS_TMS + "API/License/checklicensesubscription"

    // Check subscription
    const val PATH_CheckLicenseSubScription = APIS_TMS + "API/License/checklicensesubscription"

    //    CheckViewTaskDetail
    const val PATH_CheckViewTaskDetail = APIS_TMS + "API/task/checkviewdetailtask/{taskID}"

    //    AuthorizedPerson
    const val PATH_getAssigner = APIS_TMS + "API/AuthorizedPerson/getAuthorizedPersonByProjectIDAndCurrentUser/{projectID}"

    //    /APIS/PlatformAPI/API/Avatar/{publicsource}/{id}.jpg?AvatarID={avatarID}&height=100&width=100&v={v}
    const val PATH_Avatar = "APIS/PlatformAPI/api/Avatar/%s/%s.jpg?avatarID=%s&height=100&width=100&v=%s"


    //    First Login
    const val PATH_GetOrganization = APIS_TMS + "API/OrganizationUnit/getAllOU"

}
