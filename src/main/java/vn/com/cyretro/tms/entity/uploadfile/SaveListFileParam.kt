package vn.com.cyretro.tms.entity.uploadfile

/**
 * Body of saveListFile: the files to save and what they belong to. Callers also pass the list
 * as ListSaveFileObject and the task as taskId.
 */
class SaveListFileParam(
    var listSaveFiles: List<SaveFileObject?>? = null,
    var taskID: Int? = null,
    var taskCommentId: Int? = null,
    var screenID: Int? = null,
    var groupApprovalID: String? = null,
    var taskApprovalId: Int? = null,
    ListSaveFileObject: List<SaveFileObject?>? = null,
    taskId: Int? = null
) {
    init {
        if (listSaveFiles == null) listSaveFiles = ListSaveFileObject
        if (taskID == null) taskID = taskId
    }
}
