package vn.com.cyretro.tms.entity.tasks

import android.widget.EditText

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.util.Calendar

import org.joda.time.DateTime

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.EStatusArchive
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionLevelEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.files.AttachmentInformationObj
import vn.com.cyretro.tms.entity.files.FileEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.ApprovalsDetailEntity
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil

data class TaskDetailEntity(
    var TaskID: Int? = null,
    var OldID: Int? = null,
    var IsFromDuplicateDraft: Boolean? = null,
    var TaskName: String? = null,
    var Status: Int? = null,
    var ParentID: Int? = null,
    var EndDate: String? = null,
    var OwnerID: String? = null,
    var ProjectIcon: String? = null,
    var SortOrder: Int? = null,
    var ProjectIconColor: String? = null,
    var OwnerName: String? = null,
    var AssigneeID: String? = null,
    var AssigneeName: String? = null,
    var AssigneeEmail: String? = null,
    var StartDate: String? = null,
    var FinishDate: String? = null,
    var CheckList: String? = null,
    var Description: String? = null,
    var ProjectID: Int? = null,
    var ProjectName: String? = null,
    var KanbanSortOrder: Int? = null,
    var ListSortOrder: Int? = null,
    var MyTaskSortOrder: Int? = null,
    var KanbanID: Int? = null,
    var KanbanName: String? = null,
    var ReminderTime: Int? = null,
    var ReminderType: Int? = null,
    var IsRemind: Any? = null,
    var IsRepeat: Boolean? = null,
    var TagNames: String? = null,
    var Tags: String? = null,
    var TaskType: Int? = null,
    var MarkImportance: Int? = null,
    var PeopleInvolved: String? = null,
    var Approvals: String? = null,
    var ApprovalsDetail: String? = null,
    var TaskChilds: String? = null,
    var Attachments: String? = null,
    var TimeTrackings: String? = null,
    var IsSelectStartTime: Any? = null,
    var RemindTimeBeforeDeadline: Int? = null,
    var IsSelectEndTime: Any? = null,
    var IsExpanded: Boolean? = null,
    var Process: Int? = null,
    var CommentQuantity: Int? = null,
    var TagIDs: String? = null,
    var TaskCloneID: Int? = null,
    var Automation: Int? = null,
    var ImageAttachmentID: String? = null,
    var ParentName: String? = null,
    var TimePeriod: String? = null,
    var CountDownMinute: Int? = null,
    var State: Int? = null,
    var IsInsert: Boolean? = null,
    var Level1ChildTaskQuantity: Int? = null,
    @SerializedName("Level1ChildTaskCompleteQuantity") var Level1ChildTaskCompleteQuantity: Int? = null,
    @SerializedName("DepartmentID") var DepartmentID: Int? = null,
    var AssignerID: String? = null,
    var AssignerName: String? = null,
    var AssignerEmail: String? = null,
    var TaskStatus: Int? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null,
    var ProjectStatus: Int? = null,
    var CustomFieldValue: String? = null,
    var Reminders: String? = null,
    var TaskApprovalStatus: Int? = null,
    var IsApprovalFinish: Int? = null,
    var IsAllowsSubTasksDiffer: Any? = null,
    var IsNotAllowEditTaskDone: Any? = null,
    var IsSystem: Any? = null,
    var isHasDelayTime: Int? = null,
    var IsInsertLogTime: Boolean? = null,
    var IsAutoProcessTask: Boolean? = null,
    var TypeWorkRate: Int? = null,
    var ListParentDisplayInKanban: String? = null,
    var ListNotApproveUser: ArrayList<TaskApprovalUser>? = null,
    var ListCustomFieldRequire: String? = null,
    var GoogleCalendar: String? = null,
    var IsNotAllowEditTaskApproval: Any? = null,
    var ListDataRelatedCRM: ArrayList<ListDataRelatedCRM>? = null,
    var ProjectSettingConnect: ProjectSettingConnect? = null,
    var customFieldDisplayList: ArrayList<CustomField>? = null
) : Model() {

    companion object {
        const val AUTOMATION = 1
        const val NOT_AUTOMATION = 0

        /**
         * Mutates and returns the passed item when one is given, otherwise a new task. Owner and
         * assigner come from the cached user and stay null if none is cached.
         */
        fun createDefaultTask(item: TaskDetailEntity? = null): TaskDetailEntity {
            val currentUser: User? = MISACommon.getCacheUser()
            val task = item ?: TaskDetailEntity()
            task.Automation = NOT_AUTOMATION
            task.MarkImportance = 0
            task.Status = 1
            task.State = 1
            task.IsExpanded = false
            task.IsInsert = true
            task.IsSelectEndTime = false
            task.IsSelectStartTime = false

            task.OwnerID = currentUser?.userID
            task.AssignerID = currentUser?.userID
            task.AssignerName = currentUser?.fullName
            task.AssignerEmail = currentUser?.email
            task.shouldBeFocus = true
            task.TaskStatus = 1
            return task
        }
    }

    // Raw stored value; read and written through weight.
    private var Weight: Int? = null

    // Gson skips transient fields by default, so these derived caches are never written to or read
    // from JSON; the flat string fields carry the data.
    @Transient
    var approvals: ArrayList<TaskApproval>? = null
        get() {
            // Parsed from Approvals only on first read and then cached; later changes to Approvals
            // are not seen. A parse failure yields an empty list rather than an exception.
            if (field == null) {
                var list: ArrayList<TaskApproval?>? = null
                try {
                    list = Gson().fromJson(Approvals, object : TypeToken<ArrayList<TaskApproval?>>() {}.type)
                } catch (e: Exception) {
                }
                // approvals with status 3 are left out
                field = (list?.filter { it?.status != 3 } as? ArrayList<TaskApproval>) ?: ArrayList()
            }
            return field
        }
        private set

    @Transient
    var assignee: Member? = null
        get() {
            // Built only when AssigneeID is set. The setter keeps the three flat Assignee fields
            // in step, and null clears all three.
            if (field == null) {
                field =
                    AssigneeID?.let {
                        Member(
                            userID = AssigneeID,
                            fullName = AssigneeName,
                            email = AssigneeEmail
                        )
                    }

            }
            return field
        }
        set(value) {
            field = value
            AssigneeID = value?.userID
            AssigneeName = value?.fullName
            AssigneeEmail = value?.email
        }

    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        private set
        get() {
            // Parsed once; addFileAttachment rewrites Attachments but does not reset this cache.
            // fileName falls back to the name inside the attachmentInfor JSON when the entity has
            // none.
            if (field == null) {
                var models: ArrayList<FileModel>? = null
                try {
                    val files: ArrayList<FileEntity?>? =
                        Gson().fromJson(Attachments, object : TypeToken<ArrayList<FileEntity?>>() {}.type)
                    models = files
                        ?.map {
                            FileModel(
                                fileName = it?.fileName ?: it?.attachmentInfor?.let { json ->
                                    MISACommon.convertJsonToObject(
                                        json,
                                        AttachmentInformationObj::class.java
                                    )
                                }?.name,
                                attachmentID = it?.attachmentID,
                                attachmentTransactionID = it?.attachmentTransactionID,
                                transactionID = it?.transactionID,
                                userID = it?.userID,
                                masterID = it?.masterID,
                                masterType = it?.masterType,
                                sourceID = it?.sourceID,
                                apiAttachmentInfor = it?.attachmentInfor?.let { json ->
                                    MISACommon.convertJsonToObject(
                                        json,
                                        AttachmentInformationObj::class.java
                                    )
                                },
                                taskApprovalStatus = it?.taskApprovalStatus
                            )
                        }
                        ?.toCollection(ArrayList())
                } catch (e: Exception) {

                }
                field = models ?: ArrayList()
            }
            return field
        }

    @Transient
    var canEditableTaskName: Boolean = false//Trường để quyết định có cho phép sửa tên hay không

    @Transient
    var childTasks: ArrayList<TaskDetailEntity>? = null
        get() {
            if (field == null) {
                var detail: ArrayList<TaskDetailEntity>? = null
                try {
                    detail =
                        Gson().fromJson(TaskChilds, object : TypeToken<ArrayList<TaskDetailEntity>>() {}.type)
                } catch (ex: Exception) {

                }
                field = detail ?: ArrayList()
            }
            return field
        }
        set(value) {
            field = value
            // Keeps TaskChilds in step, since serialisation skips this transient field and only
            // the JSON string carries the change.
            TaskChilds = Gson().toJson(field)
        }

    @Transient
    var editText: EditText? = null

    // Not cached: until set, each read maps MarkImportance again. The setter writes the code back
    // to MarkImportance.
    @Transient
    var importanceEnum: TaskImportanceEnum? = null
        get() = field ?: TaskImportanceEnum.enumOf(MarkImportance)
        set(value) {
            field = value
            MarkImportance = value?.codeInt
        }

    @Transient
    var isSelect: Boolean = false

    @Transient
    var isShowSelect: Boolean = false//Cho phép hiện checkbox hay không

    @Transient
    var kanbanItem: KanbansItem? = null
        get() {
            // Always yields an item once read, even when KanbanID is null.
            if (field == null) {
                field = KanbansItem(
                    kanbanID = KanbanID,
                    kanbanName = KanbanName
                )
            }
            return field
        }
        set(value) {
            // Writes only KanbanID back; KanbanName is left as it was.
            field = value
            KanbanID = value?.kanbanID
        }

    @Transient
    var listTags: ArrayList<TaskTagEntity?>? = null
        get() {
            if (field == null) {
                var tags: ArrayList<TaskTagEntity?>? = null
                try {
                    tags = Gson().fromJson(Tags, object : TypeToken<ArrayList<TaskTagEntity?>>() {}.type)
                } catch (ex: Exception) {
                }
                field = tags ?: ArrayList()
            }
            return field
        }
        set(value) {
            field = value
            // Keeps Tags in step with the cached list.
            Tags = Gson().toJson(field)
        }

    @Transient
    var peopleInvolvedParams: ArrayList<PeopleInvolvedParams>? = null
        get() {
            if (field == null) {
                var listParams: ArrayList<PeopleInvolvedParams>? = null
                try {
                    val list: ArrayList<PeopleInvolvedParams>? =
                        Gson().fromJson(PeopleInvolved, object : TypeToken<ArrayList<PeopleInvolvedParams>>() {}.type)
                    // Each entry is stamped with the current TaskID, replacing whatever taskID the
                    // JSON held.
                    list?.forEach {
                        it?.taskID = TaskID
                    }
                    listParams = list
                } catch (e: Exception) {
                }
                field = listParams ?: ArrayList()
            }
            return field
        }
        set(value) {
            field = value
            PeopleInvolved = Gson().toJson(field)
        }

    @Transient
    var peopleRelate: ArrayList<Member>? = null
        get() {
            if (field == null) {
                var list: ArrayList<Member>? = null
                try {
                    // Reads the same PeopleInvolved JSON as peopleInvolvedParams, but as Member
                    // objects.
                    list = Gson().fromJson(PeopleInvolved, object : TypeToken<ArrayList<Member>>() {}.type)
                } catch (e: Exception) {
                }
                field = list ?: ArrayList()
            }
            return field
        }
        set(value) {
            // Members with state 0 are changed to 1 in place, and a null state becomes 1 in the
            // params. Assigning peopleInvolvedParams also rewrites the PeopleInvolved JSON.
            field = value
            peopleInvolvedParams = value?.map {
                if (it?.state == 0) {
                    it?.state = 1
                }
                PeopleInvolvedParams(
                    taskPeopleInvolvedID = it?.taskPeopleInvolvedID,
                    userID = it?.userID,
                    fullName = it?.fullName,
                    email = it?.email,
                    state = it?.state ?: 1,
                    taskID = TaskID
                )
            }?.toCollection(ArrayList())
        }

    @Transient
    var permissionLevelEnum: TaskPermissionLevelEnum? = null

    @Transient
    var project: Project? = null
        get() {
            // Prefers the user's cached project with the same ID, falling back to a minimal one
            // built from the flat fields. Stays null while ProjectID is null, so it is
            // re-evaluated on each such read.
            if (field == null) {
                if (ProjectID != null) {
                    var fieldProject: Project? = AppPreferences.cacheProjectsOfUser?.firstOrNull {
                        it?.projectID == ProjectID
                    }
                    var isFound = false
                    if (fieldProject != null) {
                        isFound = true
                    }
                    if (!isFound) {
                        fieldProject = Project(
                            projectID = ProjectID,
                            projectName = ProjectName,
                            departmentID = DepartmentID
                        )

                    }
                    field = fieldProject
                } else {
                    field = null
                }
            }
            return field
        }
        set(value) {
            // Also replaces kanbanItem with the project's first kanban, or null when it has none,
            // which clears KanbanID.
            field = value
            ProjectID = value?.projectID
            ProjectName = value?.projectName
            DepartmentID = value?.departmentID
            kanbanItem = value?.kanbans?.firstOrNull()
        }

    @Transient
    var statusEnum: TaskStatusEnum? = null
        get() {
            if (field == null) {
                field = TaskStatusEnum.enumOf(Status)
            }
            return field
        }
        set(value) {
            // Only NEW and DONE force Process, to 0 and 100; other statuses keep the current
            // Process.
            field = value
            Status = value?.codeInt
            if (value == TaskStatusEnum.NEW) {
                Process = 0
            } else if (value == TaskStatusEnum.DONE) {
                Process = 100
            }
        }

    @Transient
    var taskRepeatEntity: TaskRepeatEntity? = null

    @Transient
    var timeRange: RangeDateTimeEntity? = null
        get() {
            // Hours and minutes are filled in only when the matching IsSelect flag is exactly
            // true, so a date-only task leaves them null.
            if (field == null) {
                val startDate = DateTimeUtil.convertStringToCalendar(StartDate)
                val endDate = DateTimeUtil.convertStringToCalendar(EndDate)
                val range = RangeDateTimeEntity(
                    startDate = startDate,
                    endDate = endDate
                )
                if (IsSelectStartTime == true) {
                    range.startHour = startDate?.get(Calendar.HOUR_OF_DAY)
                    range.startMinutes = startDate?.get(Calendar.MINUTE)
                }
                if (IsSelectEndTime == true) {
                    range.endHour = endDate?.get(Calendar.HOUR_OF_DAY)
                    range.endMinutes = endDate?.get(Calendar.MINUTE)
                }
                field = range
            }
            return field
        }
        set(value) {
            field = value
            // buildDateWithHour runs before the dates are copied so any change it makes to the
            // range reaches StartDate and EndDate. A null value sets both time flags to null.
            value?.buildDateWithHour()

            IsSelectStartTime = value?.isSelectStartHour
            IsSelectEndTime = value?.isSelectEndHour
            EndDate = DateTimeUtil.convertDateToString(value?.endDate?.time)
            StartDate = DateTimeUtil.convertDateToString(value?.startDate?.time)

        }

    @Transient
    var selectDay: DateTime? = null

    @Transient
    var shouldBeFocus: Boolean = false
    // Renames list tags by prefixing an underscore, so "<ul><li>a</li></ul>" becomes
    // "<_UL><_LI>a</_LI></_UL>". The match is case-sensitive and by prefix, so "<UL" is left alone
    // while "<link" also becomes "<_LInk".
    val descriptionHtml: String?
        get() = Description
            ?.replace("<ul", "<_UL")
            ?.replace("</ul", "</_UL")
            ?.replace("<ol", "<_OL")
            ?.replace("</ol", "</_OL")
            ?.replace("<li", "<_LI")
            ?.replace("</li", "</_LI")
    // A stored null or 0 reads as 1; Weight itself keeps the raw value, so 0 is still what gets
    // serialised.
    var weight: Int?
        get() = if (Weight == null || Weight == 0) 1 else Weight
        set(value) {
            Weight = value
        }
    // The time part appears only when a start time was selected; otherwise the text is date-only.
    val textStartDate: String?
        get() = DateTimeUtil.convertDateToString(
            timeRange?.startDate?.time,
            if (IsSelectStartTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
        )
    // The time part appears only when an end time was selected.
    val textEndDate: String?
        get() = DateTimeUtil.convertDateToString(
            timeRange?.endDate?.time,
            if (IsSelectEndTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
        )

    @Transient
    var hasPermissionPendingApproval: Boolean = true
    // Parsed on every read, not cached, so it always follows ApprovalsDetail.
    val approvalsDetailJson: ApprovalsDetailEntity?
        get() {
            val json: String? = ApprovalsDetail
            return json?.let {
                MISACommon.convertJsonToObject(it, ApprovalsDetailEntity::class.java)
            }
        }

    @Transient
    var remindTask: RemindTask? = null

    // Existing attachments are marked with state 2 and the uploaded ones appended, then the whole
    // list is written back to Attachments. If Attachments cannot be parsed, the result holds only
    // the new files.
    fun addFileAttachment(list: ArrayList<DataUploadFileEntity>): ArrayList<SaveFileObject> {
        var files: ArrayList<SaveFileObject>? = null
        try {
            files =
                Gson().fromJson(Attachments, object : TypeToken<ArrayList<SaveFileObject>>() {}.type)
        } catch (e: Exception) {

        }
        val attachFiles = files ?: ArrayList()
        attachFiles.forEach {
            it?.state = 2
        }
        attachFiles.addAll(
            DataUploadFileEntity.uploadFilesToSaveFiles(
                TaskID,
                list,
                0,
                0
            )
        )
        Attachments = Gson().toJson(attachFiles)
        return attachFiles
    }

    fun addTag(tag: TaskTagEntity?) {
        // Goes through the listTags getter, so Tags is parsed first if needed, then written back.
        listTags?.add(tag)
        Tags = Gson().toJson(listTags)
    }

    fun removeTag(tag: TaskTagEntity?) {
        // Removes every entry equal to tag, so duplicates go together.
        listTags?.removeAll { it == tag }
        Tags = Gson().toJson(listTags)
    }

    // A non-null assigner always overwrites; a null one only fills in when no assigner is set,
    // using OwnerID, CreatedBy as the name, and no email.
    fun setAssigner(assigner: Assigner?) {
        if (assigner != null) {
            AssignerID = assigner.userID
            AssignerName = assigner.fullName
            AssignerEmail = assigner.email
        } else if (AssignerID == null) {
            AssignerID = OwnerID
            AssignerName = CreatedBy
            AssignerEmail = null
        }
    }

    fun isHasDelayTime(): Boolean {
        return isHasDelayTime != null && isHasDelayTime == 1
    }

    fun customFieldDisplayList():ArrayList<CustomField>? {
        return customFieldDisplayList
    }

    // The flag is typed Any because it may arrive as a Boolean or a number; Gson reads an untyped
    // JSON number as a Double, hence the 1.0 check alongside 1 and true.
    fun isAllowsSubTasksDiffer(): Boolean {
        return IsAllowsSubTasksDiffer == true || IsAllowsSubTasksDiffer == 1 || IsAllowsSubTasksDiffer == 1.0

    }

    // Same true/1/1.0 handling as isAllowsSubTasksDiffer.
    fun isNotAllowEditTaskApproval(): Boolean {
        return IsNotAllowEditTaskApproval == true || IsNotAllowEditTaskApproval == 1 || IsNotAllowEditTaskApproval == 1.0
    }

    fun isProjectArchive(): Boolean {
        return ProjectStatus == EStatusArchive.ARCHIVE.value
    }

    // Same true/1/1.0 handling as isAllowsSubTasksDiffer.
    fun isSettingTaskDone(): Boolean {
        return IsNotAllowEditTaskDone == true || IsNotAllowEditTaskDone == 1.0 || IsNotAllowEditTaskDone == 1
    }

    // Runs once at construction, so remindTask reflects Reminders as it was then; later writes to
    // Reminders do not update it. Only the last parsed reminder is kept.
    init {
        remindTask = Reminders?.let {
            MISACommon.convertJsonToList(it, object : TypeToken<ArrayList<RemindTask>>() {}.type)?.lastOrNull()
        }
    }
}
