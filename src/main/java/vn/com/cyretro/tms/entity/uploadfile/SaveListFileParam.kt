package vn.com.cyretro.tms.entity.uploadfile

import com.google.gson.annotations.SerializedName

/**
 * Body of saveListFile: the files to save and what they belong to. Callers also pass the list
 * as ListSaveFileObject and the task as taskId.
 */
class SaveListFileParam(
    @SerializedName("ListSaveFiles")
    var listSaveFiles: ArrayList<SaveFileObject>? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("TaskCommentID")
    var taskCommentId: Int? = null,
    @SerializedName("ScreenID")
    var screenID: Int? = null,
    @SerializedName("GroupApprovalID")
    var groupApprovalID: Int? = null,
    @SerializedName("TaskApprovalID")
    var taskApprovalId: Int? = null,
    ListSaveFileObject: ArrayList<SaveFileObject>? = null,
    taskId: Int? = null
) {
    init {
        if (listSaveFiles == null) listSaveFiles = ListSaveFileObject
        if (taskID == null) taskID = taskId
    }
}
