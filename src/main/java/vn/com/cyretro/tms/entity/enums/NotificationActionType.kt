package vn.com.cyretro.tms.entity.enums

/**
 * Action-type keys for notifications. Each value spells its constant name exactly. Kotlin string
 * equality is case-sensitive, so keys that differ only in case or underscores are different
 * values. A new key must not reuse an existing text unless the two are meant to be treated as one.
 */
object NotificationActionType {
    // chung

    const val TMS_NOTIFICATION_LIST_TASK_ASSIGNEE_TASK = "TMS_NOTIFICATION_LIST_TASK_ASSIGNEE_TASK"
    /**
     * There is one key per recipient role (assignee, creator, assigner, people involved) for the
     * same approval event. The DeniedTask group below repeats the same four roles.
     */
    const val TMS_TASK_ApprovedTask_Assignee = "TMS_TASK_ApprovedTask_Assignee"
    const val TMS_TASK_ApprovedTask_CREATED = "TMS_TASK_ApprovedTask_CREATED"
    const val TMS_TASK_ApprovedTask_ASSIGNER = "TMS_TASK_ApprovedTask_ASSIGNER"
    const val TMS_TASK_ApprovedTask_PeopleInvolved = "TMS_TASK_ApprovedTask_PeopleInvolved"
    const val TMS_TASK_DeniedTask_PeopleInvolved = "TMS_TASK_DeniedTask_PeopleInvolved"
    const val TMS_TASK_DeniedTask_ASSIGNER = "TMS_TASK_DeniedTask_ASSIGNER"
    const val TMS_TASK_DeniedTask_Assignee = "TMS_TASK_DeniedTask_Assignee"
    const val TMS_TASK_DeniedTask_CREATED = "TMS_TASK_DeniedTask_CREATED"
    /**
     * TMS_TASK_APPROVEDTASK and TMS_TASK_APPROVED_TASK differ only by an underscore and are two
     * separate values. The DENIED pair below works the same way. Matching one of them never
     * matches the other.
     */
    const val TMS_TASK_APPROVEDTASK = "TMS_TASK_APPROVEDTASK"
    const val TMS_TASK_APPROVED_TASK = "TMS_TASK_APPROVED_TASK"
    const val TMS_TASK_DENIEDTASK = "TMS_TASK_DENIEDTASK"
    const val TMS_TASK_DENIED_TASK = "TMS_TASK_DENIED_TASK"
    const val TMS_TASK_Reaction_Like = "TMS_TASK_Reaction_Like"
    const val TMS_TASK_Reaction_Not_Like = "TMS_TASK_Reaction_Not_Like"

    /**
     * These mixed-case keys are distinct from upper-case ones with similar words. For example,
     * TMS_Task_DeleteMyAssigner is not TMS_TASK_DELETEMYASSIGNEE.
     */
    const val TMS_Task_Update_Assigner_Task = "TMS_Task_Update_Assigner_Task"
    const val TMS_Task_DeletePeopleInvolved = "TMS_Task_DeletePeopleInvolved"
    const val TMS_DELETE_MY_TASK = "TMS_DELETE_MY_TASK" // xoá công việc
    const val TMS_Task_DeleteMyAssigner = "TMS_Task_DeleteMyAssigner"

    const val TMS_TASK_DELETE_INVOLVE = "TMS_TASK_DELETE_INVOLVE"

    const val TMS_TASK_RESULT_APPROVAL = "TMS_TASK_RESULT_APPROVAL"
    const val TMS_APPROVAL_USER_NOT_APPROVE_WHEN_DENINE = "TMS_APPROVAL_USER_NOT_APPROVE_WHEN_DENINE"
    const val TMS_APPROVAL_USER_NOT_APPROVE_WHEN_DONE = "TMS_APPROVAL_USER_NOT_APPROVE_WHEN_DONE"
    const val TMS_DELETE_MY_ASSIGN_TASK = "TMS_DELETE_MY_ASSIGN_TASK"
    const val TMS_Task_Update = "TMS_Task_Update"
    const val TMS_TASK_INSERTTASKAPPROVALUSER = "TMS_TASK_INSERTTASKAPPROVALUSER"
    /**
     * The upper-case TMS_REMIND_* keys are separate values from the mixed-case TMS_Remind_Task*
     * keys further down.
     */
    const val TMS_REMIND_DAILY = "TMS_REMIND_DAILY"
    const val TMS_TASK_UPDATETASKAPPROVALUSER = "TMS_TASK_UPDATETASKAPPROVALUSER"
    const val TMS_REMIND_START_TIME = "TMS_REMIND_START_TIME"
    const val TMS_UPDATE_TASK = "TMS_UPDATE_TASK"
    const val TMS_TASK_REVOKETASKAPPROVALUSER = "TMS_TASK_REVOKETASKAPPROVALUSER"// thu hồi
    const val TMS_REMIND_FINISH_TIME = "TMS_REMIND_FINISH_TIME"
    const val TMS_REMIND_OUT_OF_TIME = "TMS_REMIND_OUT_OF_TIME"
    const val TMS_TASK_TAGSINCOMMENT = "TMS_TASK_TAGSINCOMMENT" // duoc tag trong comment
    const val TMS_TASK_FINISHTASK = "TMS_TASK_FINISHTASK" // hoan thanh cong viec
    /**
     * These are the upper-case comment keys for owner and assignee. TMS_Task_CommentInMyTaskOwner
     * below holds a different string that differs only in case, so both have to be handled to
     * cover either.
     */
    const val TMS_TASK_COMMENTINMYTASKOWNER = "TMS_TASK_COMMENTINMYTASKOWNER" // nguoi khac comment trong cong viec ma U tao
    const val TMS_TASK_COMMENTINMYTASKASSIGNEE = "TMS_TASK_COMMENTINMYTASKASSIGNEE" // nguoi khác coment trong cong vieac duoc gia bao
    const val TMS_TASK_DELETEMYASSIGNEE = "TMS_TASK_DELETEMYASSIGNEE" // xoas cong viec ma minh giao
    const val TMS_TASK_DELETEMYOWNER = "TMS_TASK_DELETEMYOWNER" // xoas cong viec ma minh nhan

    const val TMS_TASK_OWNER_REMIND_START = "TMS_TASK_OWNER_REMIND_START"
    const val TMS_TASK_OWNER_REMIND_DEADLINE = "TMS_TASK_OWNER_REMIND_DEADLINE"
    const val TMS_TASK_PEOPLEINVOLVED = "TMS_TASK_PEOPLEINVOLVED"
    const val TMS_TASK_ASSIGNEE = "TMS_TASK_ASSIGNEE"


    const val TMS_CHANGE_TO_ARCHIVE_PROJECT = "TMS_CHANGE_TO_ARCHIVE_PROJECT"
    const val TMS_Delete_Project = "TMS_Delete_Project"

    /**
     * The Group_ keys mirror the per-role TMS_Task_UpdateInMyTask* keys below. The prefix makes
     * them distinct values, so handling one form does not handle the other.
     */
    const val Group_Task_UpdateInMyTaskAssigner = "Group_Task_UpdateInMyTaskAssigner"
    const val Group_Task_UpdateInMyTaskAssignee = "Group_Task_UpdateInMyTaskAssignee"
    const val Group_Task_UpdateInMyTaskInvolved = "Group_Task_UpdateInMyTaskInvolved"
    const val Group_Task_UpdateInMyTaskOwner = "Group_Task_UpdateInMyTaskOwner"

    /**
     * These are the Group_ counterparts of the per-role comment keys. As with the update group,
     * they are separate from the TMS_Task_* forms.
     */
    const val Group_Task_CommentInMyTaskAssigner = "Group_Task_CommentInMyTaskAssigner"
    const val Group_Task_CommentInMyTaskAssignee = "Group_Task_CommentInMyTaskAssignee"
    const val Group_Task_CommentInMyTaskInvolved = "Group_Task_CommentInMyTaskInvolved"
    const val Group_Task_CommentInMyTaskOwner = "Group_Task_CommentInMyTaskOwner"

    const val TMS_Task_PeopleCommentInInvolvedTask = "TMS_Task_PeopleCommentInInvolvedTask" // Người khác bình luận ở công việc tham gia của bạn
    const val TMS_Task_ReplyYourComment = "TMS_Task_ReplyYourComment"// Trả lời bình luận của bạn
    /**
     * There are four separate remind keys. TMS_Remind_Task is its own value and does not stand in
     * for the Both, Expired_Day or Expired_Hour variants.
     */
    const val  TMS_Remind_Task ="TMS_Remind_Task"//nhắc nhở công việc
    const val TMS_Remind_Task_Both = "TMS_Remind_Task_Both"
    const val TMS_Remind_Task_Expired_Day = "TMS_Remind_Task_Expired_Day"
    const val TMS_Remind_Task_Expired_Hour = "TMS_Remind_Task_Expired_Hour"

    /**
     * These three keys have no TMS_ prefix, so a check on that prefix would miss them.
     */
    const val TASK_ADD_OR_UPDATE_PROCESS ="TASK_ADD_OR_UPDATE_PROCESS" // cập nhật % tiến độ
    const val TASK_ADD_OR_UPDATE_TIME ="TASK_ADD_OR_UPDATE_TIME"
    const val TASK_ADD_OR_UPDATE_DESCRIPTION ="TASK_ADD_OR_UPDATE_DESCRIPTION" // thay đổi mô tả công việc

    const val Group_Project_Add_Tasks ="Group_Project_Add_Tasks"// Thêm công việc vào project của bạn
    const val Group_Project_Add_Users ="Group_Project_Add_Users"
    const val Group_Project_Remove_Users ="Group_Project_Remove_Users"
    const val Group_Department_Add_Users ="Group_Department_Add_Users"
    const val Group_Department_Remove_Users ="Group_Department_Remove_Users"

    const val  TMS_Add_Task_In_My_Project ="TMS_Add_Task_In_My_Project"// Thêm công việc vào project của bạn
    const val  TMS_Change_Project_Task_From_My_Project ="TMS_Change_Project_Task_From_My_Project"
    const val  TMS_Change_Task_Name_From_My_Project ="TMS_Change_Task_Name_From_My_Project"// Sửa tên công việc trong công việc của bạn
    const val  TMS_Delete_Task_From_My_Project ="TMS_Delete_Task_From_My_Project"// Xóa công việc trong project của bạn
    const val  TMS_Add_User_In_My_Project ="TMS_Add_User_In_My_Project"// Thêm  người tham gia trong  project của bạn
    const val  TMS_KICK_USER_FROM_MY_PROJECT ="TMS_KICK_USER_FROM_MY_PROJECT"// Xóa  người   project của bạn
    const val  TMS_Project_Invite_AuthorizedPerson ="TMS_Project_Invite_AuthorizedPerson"// Mời làm người ủy quyền
    const val  TMS_Delete_Me_From_Authorized_List ="TMS_Delete_Me_From_Authorized_List" // Xóa mình khỏi danh sách ủy quyền
    const val  TMS_Choose_Me_Authorized_In_Project_Period ="TMS_Choose_Me_Authorized_In_Project_Period"// Chọn là người nhận ủy quyền
    /**
     * Period, FromDate, ToDate and the plain TMS_Choose_Me_Authorized_In_Project are four distinct
     * values, even though two of them carry the same note.
     */
    const val  TMS_Choose_Me_Authorized_In_Project_FromDate ="TMS_Choose_Me_Authorized_In_Project_FromDate"  // Được ủy quyền từ ......
    const val  TMS_Choose_Me_Authorized_In_Project ="TMS_Choose_Me_Authorized_In_Project"// Chọn là người nhận ủy quyền
    const val  TMS_Choose_Me_Authorized_In_Project_ToDate ="TMS_Choose_Me_Authorized_In_Project_ToDate"// Kết thúc ủy quyền
    const val  TMS_Change_Project_From_My_Department ="TMS_Change_Project_From_My_Department"//Cập nhật Dự án
    const val  TMS_Change_Project_Name_From_My_Department ="TMS_Change_Project_Name_From_My_Department"//Cập nhật tên dự án
    const val TMS_Department_Add = "TMS_Department_Add"// Thêm bộ phận
    const val TMS_Department_Rename = "TMS_Department_Rename" //Đổi tên bộ phận
    const val TMS_Department_RemoveOutOfDepartment ="TMS_Department_RemoveOutOfDepartment"//Xóa bộ phận
    const val TMS_Department_AddUser = "TMS_Department_AddUser"// Thêm người vào bộ phận
    const val TMS_Department_DeleteUser ="TMS_Department_DeleteUser"//Xóa người khỏi bộ phận
    const val TMS_Department_EditRole ="TMS_Department_EditRole"//Sửa quyền người thuộc bộ phận
    const val TMS_Add_User_To_My_Department ="TMS_Add_User_To_My_Department"
    const val TMS_Kick_One_User_From_My_Department ="TMS_Kick_One_User_From_My_Department"
    const val TMS_Project_Add ="TMS_Project_Add"//Tạo  dự án
    const val TMS_ProjectSetting_Rename ="TMS_ProjectSetting_Rename"//Đổi tên dự án
    const val TMS_ProjectSetting_Optional ="TMS_ProjectSetting_Optional"//Chuyển dự án thành lựa chọn
    const val TMS_ProjectSetting_ChangeDepartment ="TMS_ProjectSetting_ChangeDepartment"//Chuyển dự án sang bộ phận khác
    const val TMS_Project_AddUser ="TMS_Project_AddUser"//Thêm người vào dự án
    /**
     * TMS_Project_DeleteUser and TMS_Project_RemoveUser are separate keys with different texts.
     */
    const val TMS_Project_DeleteUser ="TMS_Project_DeleteUser"// Xóa người ra khỏi dự án
    const val TMS_Project_EditUserRole ="TMS_Project_EditUserRole"// Sửa quyền dự án
    const val TMS_User_InviteIntoApp ="TMS_User_InviteIntoApp"// Thêm người vào công ty
    const val TMS_Project_RemoveUser ="TMS_Project_RemoveUser"
    const val TMS_User_EditRole ="TMS_User_EditRole"// Đổi quyền người thuộc công ty
    const val TMS_User_RemoveOutOfApp ="TMS_User_RemoveOutOfApp"// xóa người khỏi công ty
    const val TMS_Task_Assignee_Taskchild_Automation ="TMS_Task_Assignee_Taskchild_Automation"//Tự động hoàn thành công việc con
    /**
     * The value is exactly "unknow". Any comparison has to use this text, not "unknown".
     */
    const val unknow ="unknow"
    const val TMS_Delete_Project_From_My_Department ="TMS_Delete_Project_From_My_Department"// Xóa dự án
    const val TMS_Task_RemindTaskApproval ="TMS_Task_RemindTaskApproval"// Nhắc duyệt công việc
    const val TMS_Task_Assignee_Remind_Start_And_Deadline ="TMS_Task_Assignee_Remind_Start_And_Deadline"// Nhắc nhở công việc deadline và ngày bắt đầu
    const val TMS_Task_Assignee_Remind_Start ="TMS_Task_Assignee_Remind_Start"// Nhắc nhở bắt đầu công việc
    const val TMS_Task_Assignee_Remind_Deadline ="TMS_Task_Assignee_Remind_Deadline"// Nhắc nhở deadline công việc
    const val TMS_Task_Auto_Remind_Deadline_Assignee ="TMS_Task_Auto_Remind_Deadline_Assignee"// Tự động nhắc  người thực hiện khi quá hạn
    const val TMS_Share_Filter ="TMS_Share_Filter"//chia sẻ filter
    const val TMS_Share_Report ="TMS_Share_Report"//chia sẻ report

    const val TMS_KANBAN_AUTO_ADD_ACTION ="TMS_KANBAN_AUTO_ADD_ACTION"//Thêm tự động
    /**
     * This key differs only in case from TMS_TASK_COMMENTINMYTASKOWNER above, so the two never
     * compare equal.
     */
    const val TMS_Task_CommentInMyTaskOwner ="TMS_Task_CommentInMyTaskOwner" // Người khác bình luận trong công việc do bạn tạo
    const val TMS_Task_FinishTask_MyOwner ="TMS_Task_FinishTask_MyOwner" // Trong công việc  do bạn tạo, có một người khác đã hoàn thành công việc
    const val TMS_Task_FinishTask_MyAssigner ="TMS_Task_FinishTask_MyAssigner" // Trong công việc bạn tạo ra, có một người khác đã hoàn thành công việc

    /**
     * These are the per-role update keys, one for each of owner, assigner, assignee and involved.
     * Group_Task_UpdateInMyTask* above holds the grouped forms.
     */
    const val TMS_Task_UpdateInMyTaskOwner ="TMS_Task_UpdateInMyTaskOwner" // Trong công việc do bạn tạo ra có một người khác đã cập nhật thông tin công việc
    const val TMS_Task_UpdateInMyTaskAssigner ="TMS_Task_UpdateInMyTaskAssigner" // Trong công việc bạn giao ra có một người khác đã cập nhật thông tin công việc
    const val TMS_Task_UpdateInMyTaskAssignee ="TMS_Task_UpdateInMyTaskAssignee" // Trong công việc bạn tạo có một người khác đã cập nhật thông tin
    const val TMS_Task_UpdateInMyTaskInvolved ="TMS_Task_UpdateInMyTaskInvolved" // Trong công việc bạn tham gia có một người khác đã cập nhật thông tin
    const val TMS_INVITE_INO_PROJECT ="TMS_INVITE_INO_PROJECT" // Dự án của bạn có một người tham gia

    const val TMS_Task_FinishTaskMyInvolved ="TMS_Task_FinishTaskMyInvolved"
    const val TMS_Task_CommentInYourAssigner ="TMS_Task_CommentInYourAssigner"//Trong công việc của bạn lại bình luận

    const val TMS_Add_Project_To_My_Department = "TMS_Add_Project_To_My_Department"
    /**
     * The transfer-project keys are distinct from the plain delete and people-involved keys with
     * similar names.
     */
    const val TMS_Task_Transfer_Project_DeleteMyOwner ="TMS_Task_Transfer_Project_DeleteMyOwner"
    const val TMS_Task_Transfer_Project_DeleteMyAssigner ="TMS_Task_Transfer_Project_DeleteMyAssigner"
    const val  TMS_Task_Transfer_Project_PeopleInvolved ="TMS_Task_Transfer_Project_PeopleInvolved"
    const val TMS_Task_Transfer_Project_Update ="TMS_Task_Transfer_Project_Update"
    const val TMS_SUB_TASK_WARNING_END_DATE ="TMS_SUB_TASK_WARNING_END_DATE"
}
