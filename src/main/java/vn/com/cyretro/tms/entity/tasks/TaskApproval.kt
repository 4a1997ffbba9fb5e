/*
 * Maps one task approval record to and from JSON via Gson, and gives the screen parsed views of
 * its raw fields. The attachment list is stored as a JSON string in attachments: attachFiles
 * parses it once, and addFileAttachment rebuilds and overwrites it. Approvers live in
 * detailTaskApprovalUsers with a state code (1 new, 2 kept, 3 removed) that setMemberApproval
 * maintains. detailTaskApprovalUsersDisplay and logAction are filtered views of that same list.
 * The due date is kept both as a string and as a cached Calendar, and assigning the Calendar
 * rewrites the string. attachFiles, logAction and dueDateCalendar are each built on first read, so
 * later changes to their source fields do not refresh them.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.files.FileEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.utils.DateTimeUtil
import java.util.Calendar

//<editor-fold desc="TaskApproval">
data class TaskApproval(
    @SerializedName("TaskApprovalID")
    var taskApprovalID: Int? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("DueDate")
    var dueDate: String? = null,
    var ApprovalDate: String? = null,
    @SerializedName("IsSelectEndTime")
    var isSelectEndTime: Boolean? = null,
    var Description: String? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("Status")
    var status: Int? = null,
    @SerializedName("TaskApprovalStatus")
    var taskApprovalStatus: Int? = null,
    @SerializedName("State")
    var state: Int? = null,
    @SerializedName("Attachments")
    var attachments: String? = null,
    @SerializedName("DetailTaskApprovalUsers")
    var detailTaskApprovalUsers: ArrayList<TaskApprovalUser>? = null,
    var NewAttachments: String? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate")
    var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion")
    var editVersion: String? = null,
    @SerializedName("Level")
    var level: Int? = null,
    @SerializedName("GroupApprovalID")
    var groupApprovalID: String? = null,
    var RevokedDate: String? = null,
    var ApprovedDate: String? = null
) : Model() {
    // Gson skips transient fields, so this parsed cache is never written back into the JSON sent
    // out.
    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        get() {
            if (field == null) {
                // A parse failure or a null parse result both give an empty list, so once read
                // this field is never null.
                field = try {
                    Gson().fromJson<ArrayList<FileEntity?>>(
                        attachments,
                        object : TypeToken<ArrayList<FileEntity?>>() {}.type
                    )?.map {
                        // Only the file name and the attachment id are carried over; attachmentID
                        // becomes fileId.
                        FileModel(
                            fileName = it?.fileName,
                            fileId = it?.attachmentID
                        )
                    } as? ArrayList<FileModel>
                } catch (e: Exception) {
                    null
                } ?: arrayListOf()

            }
            return field
        }
        private set

    // Keeps an entry of taskDetailAttachments only if its attachmentID matches a file in
    // attachFiles, and keeps it once. It then appends the new uploads and writes the whole list
    // back into attachments. For example, attachFiles ids [5, 7] and entries [5, 9, 7] keep 5 and
    // 7 and drop 9.
    fun addFileAttachment(
        list: ArrayList<DataUploadFileEntity>?,
        taskDetailAttachments: String?,
        type: Int,
        groupId: String?
    ): ArrayList<SaveFileObject?> {
        val saveFiles = arrayListOf<SaveFileObject?>()
        try {
            Gson().fromJson<ArrayList<SaveFileObject?>>(
                taskDetailAttachments,
                object : TypeToken<ArrayList<SaveFileObject?>>() {}.type
            )
        } catch (e: Exception) {
            null
        }?.let { listSave ->
            attachFiles?.forEach { fileModel ->
                listSave.find { fileModel?.fileId == it?.attachmentID }?.let {
                    // This guards against the same id being added twice when listSave holds
                    // duplicates.
                    if (saveFiles.none { itemSave -> fileModel?.fileId == itemSave?.attachmentID }) {
                        saveFiles.add(it)
                    }
                }
            }
        }

        // Attachments already on the task keep state 2
        saveFiles.forEach {
            it?.state = 2
        }

        // When list is null, only the kept existing files are saved.
        list?.let {
            // A type of 4 uses this approval's own id as the source, and any other type uses
            // groupId.
            saveFiles.addAll(
                DataUploadFileEntity.uploadFilesToSaveFiles(
                    taskID = taskID,
                    uploadFiles = it,
                    sourceId = if (type == 4) taskApprovalID else groupId,
                    masterType = type
                )
            )
        }

        // attachFiles was cached before this call and still shows the old files after this
        // assignment.
        attachments = Gson().toJson(saveFiles)

        return saveFiles
    }

    // A missing or unparseable dueDate falls back to the current time, and that fallback is
    // cached.
    var dueDateCalendar: Calendar? = null
        get() {
            if (field == null) {
                field = DateTimeUtil.convertStringToCalendar(dueDate) ?: Calendar.getInstance()
            }
            return field
        }
        set(value) {
            field = value
            // Keeps the serialized dueDate string in step with the Calendar assigned here.
            dueDate = DateTimeUtil.convertDateToString(
                value?.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
        }
    val dueDateText: String?
        get() {
            // An empty dueDate shows as blank instead of today's date, which the Calendar getter
            // would otherwise supply.
            return if (dueDate.isNullOrEmpty()) {
                ""
            } else {
                DateTimeUtil.convertDateToString(
                    dueDateCalendar?.time,
                    if (isSelectEndTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
                )
            }

        }

    // Example: the current list holds A (saved) and B (unsaved), and members is [B, C]. A keeps
    // state 3 and so stays as a removal of a saved approver. B becomes 1, and C is added with
    // status 3 and state 1.
    fun setMemberApproval(members: ArrayList<Member>?) {
        if (this.detailTaskApprovalUsers == null)
            this.detailTaskApprovalUsers = arrayListOf()

        // Mark every current approver as removed (state 3) until matched again
        this.detailTaskApprovalUsers?.forEach { user ->
            user?.state = 3
        }
        // With no member chosen every current approver stays marked removed.
        if (!members.isNullOrEmpty()) {
            members.forEach { member ->
                detailTaskApprovalUsers?.find {
                    // Matching is by userID only, so a member listed twice updates the same entry.
                    it?.userID == member?.userID
                }.let { user ->
                    if (user != null) {
                        // An approver not yet saved stays new (1) when chosen again.
                        user.state = if (user.taskApprovalUserID == null) 1 else 2
                    } else {
                        this.detailTaskApprovalUsers?.add(
                            TaskApprovalUser(
                                userID = member?.userID,
                                fullName = member?.fullName,
                                status = 3,
                                state = 1
                            )
                        )
                    }
                }
            }
        }
        // Removed approvers that were never saved are dropped
        detailTaskApprovalUsers?.removeAll {
            it?.state == 3 && it?.taskApprovalUserID == null
        }
    }

    val detailTaskApprovalUsersDisplay: ArrayList<TaskApprovalUser>?
        get() {
            // Builds a new list on each read that leaves out approvers marked removed (state 3).
            return detailTaskApprovalUsers?.filter {
                it?.state != 3
            } as? ArrayList<TaskApprovalUser>
        }

    // Collects approvers with status 1 or 2, sorted by the modifiedDate string, with nulls first.
    // The creator row goes at the end when isAddCreate is true. This happens only on the first
    // read, so isAddCreate must be set before then.
    @Transient
    var logAction: ArrayList<TaskApprovalUser>? = null
        get() {
            if (field == null) {
                field = detailTaskApprovalUsers?.filter {
                    it?.status == 1 || it?.status == 2
                } as? ArrayList
                if (field?.size ?: 0 > 1) {
                    field?.sortWith(compareBy { log ->
                        log?.modifiedDate
                    })
                }
                if (isAddCreate == true) {
                    field?.add(
                        TaskApprovalUser(
                            userID = this.userID,
                            fullName = this.fullName,
                            createdDate = this.createdDate
                        ).apply {
                            isCreate = true
                        }
                    )
                }
            }
            return field
        }
        private set
    @Transient
    var listApproval: ArrayList<TaskApproval>? = null

    @Transient
    var isAddCreate: Boolean? = false
    @Transient
    var countGroupApprovalID: Int? = null

    // The creator-row flag, as some callers name it.
    var addCreate: Boolean?
        @JvmName("addCreateValue")
        get() = isAddCreate
        // Without this name the setter would clash on the JVM with isAddCreate's generated
        // setAddCreate.
        @JvmName("changeAddCreate")
        set(value) {
            isAddCreate = value
        }
}
//</editor-fold>
