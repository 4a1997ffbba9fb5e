/*
 * Holds the key-value fields of a notification payload as nullable strings plus one integer count,
 * and is filled from JSON by Gson. Each property takes its value from the JSON key named in its
 * SerializedName annotation, or else from the key matching its own name, so PascalCase properties
 * such as FullName read the key FullName as written. The rawData property has this same type, so a
 * payload can nest a further payload inside itself.
 */
package vn.com.cyretro.tms.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin emits a no-argument constructor that Gson can call,
 * and any key missing from the JSON leaves its property null.
 */
data class NotificationRawDataEntity(
        var FullName: String? = null,
        @SerializedName("TaskName")
        var taskName: String? = null,
        var TaskResult: String? = null,
        @SerializedName("TaskID")
        var taskID: String? = null,
        @SerializedName("SenderID")
        var senderID: String? = null,
        var OwnerName: String? = null,
        var AssigneeName: String? = null,
        @SerializedName("ProjectID")
        var projectID: String? = null,
        @SerializedName("ProjectName")
        var projectName: String? = null,
        var OldProjectName: String? = null,
        var AppName: String? = null,
        var RoleName: String? = null,
        @SerializedName("DepartmentName")
        var departmentName: String? = null,
        @SerializedName("DepartmentID")
        var departmentID: String? = null,
        var OldDepartmentName: String? = null,
        var RemainTime: String? = null,
        var DeadLineTime: String? = null,
        @SerializedName("SenderName")
        var senderName: String? = null,
        var FullNameAction: String? = null,
        var FullNameAdded: String? = null,
        var NewProjectName: String? = null,
        var NewTaskName: String? = null,
        var OldTaskName: String? = null,
        var FullNameDeleted: String? = null,
        var NewDepartmentName: String? = null,
        var NameOldProject: String? = null,
        @SerializedName("RawData")
        var rawData: NotificationRawDataEntity? = null,
        @SerializedName("MarkImportance")
        var markImportance: String? = null,
        @SerializedName("NumOfTaskUndone")
        var numOfTaskUndone: Int? = null,
        @SerializedName("ListTask")
        var listTask: String? = null,
        var StartDate: String? = null,
        var EndDate: String? = null,
        @SerializedName("ActionType")
        var actionType: String? = null,
        var CountUserAccessApprove: String? = null,
        var HourExpired: String? = null,
        var DayExpired: String? = null
)
