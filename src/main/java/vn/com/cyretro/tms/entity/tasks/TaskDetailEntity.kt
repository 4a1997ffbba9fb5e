/*
 * Holds one task as the server sends and receives it, plus typed views of it for the task screens.
 * Nested parts such as approvals, child tasks, attachments, tags, people involved and reminders
 * travel as JSON strings. The @Transient properties parse these strings with Gson on first read,
 * cache the result, and fall back to an empty list when the string is null or unparsable. Several
 * setters write the change back into the flat fields or the JSON string, so the serialized body
 * follows edits made through a view. A change made directly to a string after its view was read is
 * not seen by that view. The first init block merges the constructor aliases into the serialized
 * fields, and createDefaultTask fills a task with defaults for the cached user.
 */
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

/**
 * Only the constructor parameters take part in equals, hashCode, toString and copy. The cached
 * views and flags declared in the class body do not, so two tasks that differ only in isSelect
 * compare equal. copy() starts with empty caches, which re-parse from the copied strings.
 */
data class TaskDetailEntity(
    @SerializedName("TaskID")
    var taskID: Int? = null,
    var OldID: Int? = null,
    var IsFromDuplicateDraft: Boolean? = null,
    @SerializedName("TaskName")
    var taskName: String? = null,
    @SerializedName("Status")
    var status: Int? = null,
    @SerializedName("ParentID")
    var parentID: Int? = null,
    @SerializedName("EndDate")
    var endDate: String? = null,
    @SerializedName("OwnerID")
    var ownerID: String? = null,
    @SerializedName("ProjectIcon")
    var projectIcon: String? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int? = null,
    @SerializedName("ProjectIconColor")
    var projectIconColor: String? = null,
    @SerializedName("OwnerName")
    var ownerName: String? = null,
    @SerializedName("AssigneeID")
    var assigneeID: String? = null,
    @SerializedName("AssigneeName")
    var assigneeName: String? = null,
    @SerializedName("AssigneeEmail")
    var assigneeEmail: String? = null,
    @SerializedName("StartDate")
    var startDate: String? = null,
    @SerializedName("FinishDate")
    var finishDate: String? = null,
    @SerializedName("CheckList")
    var checkList: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,
    @SerializedName("ProjectName")
    var projectName: String? = null,
    @SerializedName("KanbanSortOrder")
    var kanbanSortOrder: Int? = null,
    var ListSortOrder: Int? = null,
    @SerializedName("MyTaskSortOrder")
    var myTaskSortOrder: Int? = null,
    @SerializedName("KanbanID")
    var kanbanID: Int? = null,
    @SerializedName("KanbanName")
    var kanbanName: String? = null,
    @SerializedName("ReminderTime")
    var reminderTime: Int? = null,
    @SerializedName("ReminderType")
    var reminderType: Int? = null,
    @SerializedName("IsRemind")
    var isRemind: Any? = null,
    @SerializedName("IsRepeat")
    var isRepeat: Boolean? = null,
    @SerializedName("TagNames")
    var tagNames: String? = null,
    @SerializedName("Tags")
    var tags: String? = null,
    @SerializedName("TaskType")
    var taskType: Int? = null,
    @SerializedName("MarkImportance")
    var markImportance: Int? = null,
    @SerializedName("PeopleInvolved")
    var peopleInvolved: String? = null,
    var Approvals: String? = null,
    @SerializedName("ApprovalsDetail")
    var approvalsDetail: String? = null,
    @SerializedName("TaskChilds")
    var taskChilds: String? = null,
    @SerializedName("Attachments")
    var attachments: String? = null,
    var TimeTrackings: String? = null,
    @SerializedName("IsSelectStartTime")
    var isSelectStartTime: Any? = null,
    @SerializedName("RemindTimeBeforeDeadline")
    var remindTimeBeforeDeadline: Int? = null,
    @SerializedName("IsSelectEndTime")
    var isSelectEndTime: Any? = null,
    @SerializedName("IsExpanded")
    var isExpanded: Boolean? = null,
    @SerializedName("Process")
    var process: Int? = null,
    @SerializedName("CommentQuantity")
    var commentQuantity: Int? = null,
    @SerializedName("TagIDs")
    var tagIDs: String? = null,
    var TaskCloneID: Int? = null,
    @SerializedName("Automation")
    var automation: Int? = null,
    @SerializedName("ImageAttachmentID")
    var imageAttachmentID: String? = null,
    @SerializedName("ParentName")
    var parentName: String? = null,
    var TimePeriod: String? = null,
    var CountDownMinute: Int? = null,
    @SerializedName("State")
    var state: Int? = null,
    var IsInsert: Boolean? = null,
    @SerializedName("Level1ChildTaskQuantity")
    var level1ChildTaskQuantity: Int? = null,
    @SerializedName("Level1ChildTaskCompleteQuantity") var level1ChildTaskCompleteQuantity: Int? = null,
    @SerializedName("DepartmentID") var departmentID: Int? = null,
    @SerializedName("AssignerID")
    var assignerID: String? = null,
    @SerializedName("AssignerName")
    var assignerName: String? = null,
    @SerializedName("AssignerEmail")
    var assignerEmail: String? = null,
    @SerializedName("TaskStatus")
    var taskStatus: Int? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("CreatedBy")
    var createdBy: String? = null,
    @SerializedName("ModifiedDate")
    var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion")
    var editVersion: String? = null,
    var ProjectStatus: Int? = null,
    @SerializedName("CustomFieldValue")
    var customFieldValue: String? = null,
    @SerializedName("Reminders")
    var reminders: String? = null,
    @SerializedName("TaskApprovalStatus")
    var taskApprovalStatus: Int? = null,
    @SerializedName("IsApprovalFinish")
    var isApprovalFinish: Int? = null,
    @SerializedName("IsAllowsSubTasksDiffer")
    var isAllowsSubTasksDiffer: Any? = null,
    @SerializedName("IsNotAllowEditTaskDone")
    var isNotAllowEditTaskDone: Any? = null,
    @SerializedName("IsSystem")
    var isSystem: Any? = null,
    var isHasDelayTime: Any? = null,
    var IsInsertLogTime: Boolean? = null,
    @SerializedName("IsAutoProcessTask")
    var isAutoProcessTask: Boolean? = null,
    @SerializedName("TypeWorkRate")
    var typeWorkRate: Int? = null,
    var ListParentDisplayInKanban: String? = null,
    @SerializedName("ListNotApproveUser")
    var listNotApproveUser: ArrayList<TaskApprovalUser>? = null,
    @SerializedName("ListCustomFieldRequire")
    var listCustomFieldRequire: String? = null,
    @SerializedName("GoogleCalendar")
    var googleCalendar: String? = null,
    @SerializedName("IsNotAllowEditTaskApproval")
    var isNotAllowEditTaskApproval: Any? = null,
    @SerializedName("ListDataRelatedCRM")
    var listDataRelatedCRM: ArrayList<ListDataRelatedCRM>? = null,
    @SerializedName("ProjectSettingConnect")
    var projectSettingConnect: ProjectSettingConnect? = null,
    var customFieldDisplayList: ArrayList<CustomField>? = null,
    // Request fields of the reminder and project-change calls.
    @SerializedName("ReminderStartTime")
    var ReminderStartTime: Int? = null,
    @SerializedName("ReminderDeadline")
    var ReminderDeadline: Int? = null,
    @SerializedName("ReminderDeadlineType")
    var ReminderDeadlineType: Int? = null,
    @SerializedName("IsChildTask")
    var isChildTask: Int? = null,
    // 1 when a deadline change of the task needs a reason (project setting).
    @SerializedName("HasDelayTime")
    var hasDelayTime: Int? = null,
    @SerializedName("Assigner")
    var assigner: Any? = null,
    // Body of UpdateTaskDeadline: the new end date, and whether the server checks the
    // delay-reason rule.
    @SerializedName("NewDeadline")
    var newDeadline: String? = null,
    @SerializedName("IsCheckDelayTime")
    var isCheckDelayTime: Boolean? = null,
    // Other names callers give to fields above; init copies them over.
    @Transient var ID: Int? = null,
    @Transient var createdUserID: String? = null,
    @Transient @get:JvmName("statusAlias") @set:JvmName("statusAlias") var Status: Int? = null,
    @Transient @get:JvmName("reminderTypeAlias") @set:JvmName("reminderTypeAlias") var ReminderType: Int? = null,
    @Transient var IsRemind: Boolean? = null,
    // Sent by UpdateTaskDeadline; passed to the constructor it also fills endDate.
    @SerializedName("Deadline")
    var deadline: String? = null,
    @Transient var deadlineDate: String? = null,
    @Transient var isStartHour: Boolean? = null,
    @Transient var isChangeStartHour: Boolean? = null,
    @Transient var isEndHour: Boolean? = null,
    @Transient var isChangeHourDeadline: Boolean? = null,
    @Transient var isUpdateDeadlineReason: Boolean? = null,
    @Transient var isUpdateDeadlineAndReason: Boolean? = null,
    @Transient var tagID: String? = null,
    @Transient var tagList: String? = null,
    @Transient var importance: Int? = null
) : Model() {

    // Each alias fills its serialized twin only while that twin is still null, so a value given
    // under the serialized name always wins. For example, TaskDetailEntity(ID = 5) yields taskID
    // 5, while TaskDetailEntity(taskID = 7, ID = 5) keeps 7. The aliases are @Transient, so Gson
    // neither reads nor writes them.
    init {
        if (taskID == null) taskID = ID
        if (createdBy == null) createdBy = createdUserID
        if (status == null) status = Status
        if (reminderType == null) reminderType = ReminderType
        if (isRemind == null) isRemind = IsRemind
        // deadline is preferred over deadlineDate; with neither set, endDate stays null.
        if (endDate == null) endDate = deadline ?: deadlineDate
        // The select flags are typed Any?, so they can take these Boolean aliases. The first alias
        // wins over the second, e.g. isStartHour over isChangeStartHour.
        if (isSelectStartTime == null) isSelectStartTime = isStartHour ?: isChangeStartHour
        if (isSelectEndTime == null) isSelectEndTime = isEndHour ?: isChangeHourDeadline
        if (isHasDelayTime == null) isHasDelayTime = isUpdateDeadlineReason ?: isUpdateDeadlineAndReason
        if (tagIDs == null) tagIDs = tagID
        if (tags == null) tags = tagList
        if (markImportance == null) markImportance = importance
    }

    companion object {
        /**
         * Values stored in automation; createDefaultTask uses NOT_AUTOMATION.
         */
        const val AUTOMATION = 1
        const val NOT_AUTOMATION = 0

        /**
         * Reuses and mutates the passed task when one is given, otherwise starts a fresh one. It
         * then overwrites automation, importance, status, state, the flags and the owner and
         * assigner fields, so earlier values in those fields are lost. Owner and assigner come
         * from the cached user, so with no cached user they are all set to null.
         */
        fun createDefaultTask(item: TaskDetailEntity? = null): TaskDetailEntity {
            val currentUser: User? = MISACommon.getCacheUser()
            val task = item ?: TaskDetailEntity()
            task.automation = NOT_AUTOMATION
            task.markImportance = TaskImportanceEnum.NORMAL.codeInt
            task.status = TaskStatusEnum.NEW.codeInt
            task.state = 1
            task.isExpanded = false
            task.IsInsert = true
            // Both time flags are false, so timeRange and textStartDate/textEndDate show this task
            // date-only until an hour is chosen.
            task.isSelectEndTime = false
            task.isSelectStartTime = false

            task.ownerID = currentUser?.userID
            task.assignerID = currentUser?.userID
            task.assignerName = currentUser?.fullName
            task.assignerEmail = currentUser?.email
            task.shouldBeFocus = true
            task.taskStatus = 1
            return task
        }
    }

    // Not transient and without @SerializedName, so Gson writes it under the name Weight. Being
    // declared outside the constructor, it is left out of equals and copy. Read it through weight,
    // which maps null and 0 to 1.
    private var Weight: Int? = null

    @Transient
    var approvals: ArrayList<TaskApproval>? = null
        get() {
            // Approvals is parsed only while the cache is null; later changes to the Approvals
            // string are not seen here. Assigning null clears the cache, so the next read parses
            // again. A null or malformed string yields an empty list rather than null.
            if (field == null) {
                var list: ArrayList<TaskApproval?>? = null
                try {
                    // Gson's fromJson returns null for a null string, and that ends up as the
                    // empty list below.
                    list = Gson().fromJson(Approvals, object : TypeToken<ArrayList<TaskApproval?>>() {}.type)
                } catch (e: Exception) {
                }
                // approvals with status 3 are left out
                field = (list?.filter { it?.status != 3 } as? ArrayList<TaskApproval>) ?: ArrayList()
            }
            return field
        }

    // Every approval in Approvals, including those with status 3, parsed once on first read.
    @Transient
    var approvals_2: ArrayList<TaskApproval?>? = null
        get() {
            if (field == null) {
                // The setter is private, so only this getter fills the cache. Unlike approvals, it
                // cannot be reset and keeps the list as first parsed.
                field = try {
                    Gson().fromJson<ArrayList<TaskApproval?>>(Approvals, object : TypeToken<ArrayList<TaskApproval?>>() {}.type)
                } catch (e: Exception) {
                    null
                } ?: ArrayList()
            }
            return field
        }
        private set

    @Transient
    var assignee: Member? = null
        get() {
            // The member is built from the three flat assignee fields only when assigneeID is set.
            // Otherwise the result is null and nothing is cached, so a read after assigneeID is
            // filled builds the member.
            if (field == null) {
                field =
                    assigneeID?.let {
                        Member(
                            userID = assigneeID,
                            fullName = assigneeName,
                            email = assigneeEmail
                        )
                    }

            }
            return field
        }
        set(value) {
            // Setting also writes the three flat fields that get serialized, so setting null
            // clears assigneeID, assigneeName and assigneeEmail.
            field = value
            assigneeID = value?.userID
            assigneeName = value?.fullName
            assigneeEmail = value?.email
        }

    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        private set
        get() {
            // Maps each FileEntity parsed from attachments to a FileModel. The name comes from
            // fileName, or from the name inside the attachmentInfor JSON when fileName is null. An
            // exception while parsing or mapping leaves the whole list empty. The setter is
            // private, so the cache is filled once and addFileAttachment does not refresh it.
            if (field == null) {
                var models: ArrayList<FileModel>? = null
                try {
                    val files: ArrayList<FileEntity?>? =
                        Gson().fromJson(attachments, object : TypeToken<ArrayList<FileEntity?>>() {}.type)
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
                                // The attachment id names the stored file (FileEntity reads its type from it).
                                fileId = it?.attachmentID,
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
            // Each child is a full TaskDetailEntity parsed from taskChilds, so every child has its
            // own lazy caches.
            if (field == null) {
                var detail: ArrayList<TaskDetailEntity>? = null
                try {
                    detail =
                        Gson().fromJson(taskChilds, object : TypeToken<ArrayList<TaskDetailEntity>>() {}.type)
                } catch (ex: Exception) {

                }
                field = detail ?: ArrayList()
            }
            return field
        }
        set(value) {
            // The list is re-serialized into taskChilds so the nested JSON matches it. Gson skips
            // the children's @Transient views, so only their serialized fields are kept. Setting
            // null writes the JSON text "null", which a later parse turns back into an empty list.
            field = value
            taskChilds = Gson().toJson(field)
        }

    // Transient, so Gson never tries to serialize the view.
    @Transient
    var editText: EditText? = null

    // The enum is not cached while none has been set: each read derives it from markImportance, so
    // it follows changes there. Once an enum is set, the stored enum wins.
    @Transient
    var importanceEnum: TaskImportanceEnum? = null
        get() = field ?: TaskImportanceEnum.enumOf(markImportance)
        set(value) {
            field = value
            // Setting null also clears markImportance, and the getter then derives from null.
            markImportance = value?.codeInt
        }

    @Transient
    var isSelect: Boolean = false

    @Transient
    var isShowSelect: Boolean = false//Cho phép hiện checkbox hay không

    @Transient
    var kanbanItem: KanbansItem? = null
        get() {
            // Unlike assignee, an item is always built here, even when kanbanID is null, so a read
            // never returns null.
            if (field == null) {
                field = KanbansItem(
                    kanbanID = kanbanID,
                    kanbanName = kanbanName
                )
            }
            return field
        }
        set(value) {
            field = value
            // Only kanbanID is copied back; kanbanName keeps its old value.
            kanbanID = value?.kanbanID
        }

    @Transient
    var listTags: ArrayList<TaskTagEntity?>? = null
        get() {
            // The list is parsed from tags. addTag and removeTag edit this cached list and then
            // re-serialize it, so tags stays the text that gets sent.
            if (field == null) {
                var tags: ArrayList<TaskTagEntity?>? = null
                try {
                    tags = Gson().fromJson(this.tags, object : TypeToken<ArrayList<TaskTagEntity?>>() {}.type)
                } catch (ex: Exception) {
                }
                field = tags ?: ArrayList()
            }
            return field
        }
        set(value) {
            field = value
            // Keeps tags in step with the assigned list; null becomes the JSON text "null".
            tags = Gson().toJson(field)
        }

    @Transient
    var peopleInvolvedParams: ArrayList<PeopleInvolvedParams>? = null
        get() {
            // Each parsed entry is stamped with this task's taskID, replacing whatever the JSON
            // held.
            if (field == null) {
                var listParams: ArrayList<PeopleInvolvedParams>? = null
                try {
                    val list: ArrayList<PeopleInvolvedParams>? =
                        Gson().fromJson(peopleInvolved, object : TypeToken<ArrayList<PeopleInvolvedParams>>() {}.type)
                    list?.forEach {
                        it?.taskID = taskID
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
            // Writes the list back into peopleInvolved, which peopleRelate also reads from.
            peopleInvolved = Gson().toJson(field)
        }

    @Transient
    var peopleRelate: ArrayList<Member>? = null
        get() {
            // Reads the same peopleInvolved JSON as peopleInvolvedParams, but as Member objects.
            // The two caches are separate, so writing through peopleInvolvedParams does not
            // refresh a peopleRelate list that was already read.
            if (field == null) {
                var list: ArrayList<Member>? = null
                try {
                    list = Gson().fromJson(peopleInvolved, object : TypeToken<ArrayList<Member>>() {}.type)
                } catch (e: Exception) {
                }
                field = list ?: ArrayList()
            }
            return field
        }
        set(value) {
            field = value
            // Each member is converted to a PeopleInvolvedParams and assigned through that setter,
            // which writes peopleInvolved. A state of 0 is changed to 1 on the passed member
            // itself. A null state becomes 1 in the new entry only. For example, states [0, null,
            // 2] give entries [1, 1, 2].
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
                    taskID = taskID
                )
            }?.toCollection(ArrayList())
        }

    @Transient
    var permissionLevelEnum: TaskPermissionLevelEnum? = null

    @Transient
    var project: Project? = null
        get() {
            // A project cached for the user with the same projectID is preferred. Otherwise a
            // minimal project is built from projectID, projectName and departmentID. When
            // projectID is null the result is null and nothing is cached, so the lookup runs again
            // on the next read.
            if (field == null) {
                if (projectID != null) {
                    var fieldProject: Project? = AppPreferences.cacheProjectsOfUser?.firstOrNull {
                        it?.projectID == projectID
                    }
                    var isFound = false
                    if (fieldProject != null) {
                        isFound = true
                    }
                    if (!isFound) {
                        fieldProject = Project(
                            projectID = projectID,
                            projectName = projectName,
                            departmentID = departmentID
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
            field = value
            // The ids are copied back, and the project's first kanban is picked through the
            // kanbanItem setter, which writes kanbanID. A null project, or one with no kanbans,
            // leaves kanbanID null.
            projectID = value?.projectID
            projectName = value?.projectName
            departmentID = value?.departmentID
            kanbanItem = value?.kanbans?.firstOrNull()
        }

    @Transient
    var statusEnum: TaskStatusEnum? = null
        get() {
            // Cached on first read, so a later change to status alone is not reflected here until
            // statusEnum is set.
            if (field == null) {
                field = TaskStatusEnum.enumOf(status)
            }
            return field
        }
        set(value) {
            field = value
            // Also keeps process in step: NEW forces 0 and DONE forces 100. Any other status
            // leaves process as it was.
            status = value?.codeInt
            if (value == TaskStatusEnum.NEW) {
                process = 0
            } else if (value == TaskStatusEnum.DONE) {
                process = 100
            }
        }

    @Transient
    var taskRepeatEntity: TaskRepeatEntity? = null

    @Transient
    var timeRange: RangeDateTimeEntity? = null
        get() {
            if (field == null) {
                // The startDate and endDate strings are parsed into calendars, and the range is
                // cached after the first read. Hours and minutes are copied into the range only
                // when the matching flag is exactly the Boolean true. A flag that holds a number,
                // even 1, leaves that side date-only.
                val startDate = DateTimeUtil.convertStringToCalendar(this.startDate)
                val endDate = DateTimeUtil.convertStringToCalendar(this.endDate)
                val range = RangeDateTimeEntity(
                    startDate = startDate,
                    endDate = endDate
                )
                if (isSelectStartTime == true) {
                    range.startHour = startDate?.get(Calendar.HOUR_OF_DAY)
                    range.startMinutes = startDate?.get(Calendar.MINUTE)
                }
                if (isSelectEndTime == true) {
                    range.endHour = endDate?.get(Calendar.HOUR_OF_DAY)
                    range.endMinutes = endDate?.get(Calendar.MINUTE)
                }
                field = range
            }
            return field
        }
        set(value) {
            // buildDateWithHour runs before the dates are read back, so the strings written to
            // startDate and endDate are taken after it has updated the range. A null range sets
            // both select flags to null.
            field = value
            value?.buildDateWithHour()

            isSelectStartTime = value?.isSelectStartHour
            isSelectEndTime = value?.isSelectEndHour
            endDate = DateTimeUtil.convertDateToString(value?.endDate?.time)
            startDate = DateTimeUtil.convertDateToString(value?.startDate?.time)

        }

    @Transient
    var selectDay: DateTime? = null

    @Transient
    var shouldBeFocus: Boolean = false
    // Renames the ul, ol and li tags to _UL, _OL and _LI, so "<ul><li>a</li></ul>" becomes
    // "<_UL><_LI>a</_LI></_UL>". Matching is case-sensitive, so uppercase tags are left alone. The
    // result is computed from description on every read.
    val descriptionHtml: String?
        get() = description
            ?.replace("<ul", "<_UL")
            ?.replace("</ul", "</_UL")
            ?.replace("<ol", "<_OL")
            ?.replace("</ol", "</_OL")
            ?.replace("<li", "<_LI")
            ?.replace("</li", "</_LI")
    // Null and 0 both read as 1, so a stored Weight of 0 gives weight 1. Other values pass through
    // unchanged.
    var weight: Int?
        get() = if (Weight == null || Weight == 0) 1 else Weight
        set(value) {
            Weight = value
        }
    // Formats the cached timeRange, not startDate directly. It adds hour and minute only when
    // isSelectStartTime is the Boolean true; otherwise it shows day/month/year alone.
    val textStartDate: String?
        get() = DateTimeUtil.convertDateToString(
            timeRange?.startDate?.time,
            if (isSelectStartTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
        )
    // Same as textStartDate for the end side, using isSelectEndTime.
    val textEndDate: String?
        get() = DateTimeUtil.convertDateToString(
            timeRange?.endDate?.time,
            if (isSelectEndTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
        )

    @Transient
    var hasPermissionPendingApproval: Boolean = true
    // Parsed on every read with no cache, so it always reflects the current approvalsDetail
    // string; it is null when that string is null.
    val approvalsDetailJson: ApprovalsDetailEntity?
        get() {
            val json: String? = approvalsDetail
            return json?.let {
                MISACommon.convertJsonToObject(it, ApprovalsDetailEntity::class.java)
            }
        }

    @Transient
    var remindTask: RemindTask? = null
        get() {
            // Assigning null makes the next read parse reminders again, picking up its current
            // value.
            if (field == null) {
                field = reminders?.let {
                    MISACommon.convertJsonToList<RemindTask>(it, object : TypeToken<ArrayList<RemindTask>>() {}.type)?.lastOrNull()
                }
            }
            return field
        }

    // The attachment list is rebuilt from the attachments string, and every existing entry is
    // marked state 2. The uploads are then converted by uploadFilesToSaveFiles with this task's
    // taskID and appended, and the result is written back to attachments and returned. A null or
    // malformed string starts from an empty list, so only the new files remain. Calling this twice
    // marks the first batch state 2 on the second call.
    fun addFileAttachment(list: ArrayList<DataUploadFileEntity>): ArrayList<SaveFileObject> {
        var files: ArrayList<SaveFileObject>? = null
        try {
            files =
                Gson().fromJson(attachments, object : TypeToken<ArrayList<SaveFileObject>>() {}.type)
        } catch (e: Exception) {

        }
        val attachFiles = files ?: ArrayList()
        attachFiles.forEach {
            it?.state = 2
        }
        attachFiles.addAll(
            DataUploadFileEntity.uploadFilesToSaveFiles(
                taskID,
                list,
                0,
                0
            )
        )
        attachments = Gson().toJson(attachFiles)
        return attachFiles
    }

    fun addTag(tag: TaskTagEntity?) {
        // Reading listTags parses tags first if needed, so the tag is appended to the existing
        // ones. No duplicate check is made.
        listTags?.add(tag)
        tags = Gson().toJson(listTags)
    }

    fun removeTag(tag: TaskTagEntity?) {
        // Removes every entry equal to tag, so duplicates go together. The list is re-serialized
        // even when nothing matched.
        listTags?.removeAll { it == tag }
        tags = Gson().toJson(listTags)
    }

    fun setAssigner(assigner: Assigner?) {
        // A given assigner replaces all three fields. With null, an existing assignerID is kept.
        // Only when there is none does it fall back to ownerID, with createdBy as the name and no
        // email.
        if (assigner != null) {
            assignerID = assigner.userID
            assignerName = assigner.fullName
            assignerEmail = assigner.email
        } else if (assignerID == null) {
            assignerID = ownerID
            assignerName = createdBy
            assignerEmail = null
        }
    }

    // The JvmName avoids a clash with the JVM getter of the isHasDelayTime property. That property
    // is Any?, and a JSON number read into Any arrives as a Double under Gson's default handling,
    // hence the 1.0 check. The 1 check covers an Int set from code, and hasDelayTime equal to 1
    // also counts.
    @JvmName("checkHasDelayTime")
    fun isHasDelayTime(): Boolean {
        return isHasDelayTime == true || isHasDelayTime == 1 || isHasDelayTime == 1.0 || hasDelayTime == 1
    }

    fun customFieldDisplayList():ArrayList<CustomField>? {
        return customFieldDisplayList
    }

    // Same true, 1 or 1.0 test applied to isAllowsSubTasksDiffer; any other value, null included,
    // gives false. The JvmName avoids the property getter clash.
    @JvmName("checkAllowsSubTasksDiffer")
    fun isAllowsSubTasksDiffer(): Boolean {
        return isAllowsSubTasksDiffer == true || isAllowsSubTasksDiffer == 1 || isAllowsSubTasksDiffer == 1.0

    }

    // Same true, 1 or 1.0 test, for isNotAllowEditTaskApproval.
    @JvmName("checkNotAllowEditTaskApproval")
    fun isNotAllowEditTaskApproval(): Boolean {
        return isNotAllowEditTaskApproval == true || isNotAllowEditTaskApproval == 1 || isNotAllowEditTaskApproval == 1.0
    }

    // A null ProjectStatus gives false.
    fun isProjectArchive(): Boolean {
        return ProjectStatus == EStatusArchive.ARCHIVE.value
    }

    // Same true, 1 or 1.0 test, for isNotAllowEditTaskDone; it has no JvmName because its name
    // matches no property getter.
    fun isSettingTaskDone(): Boolean {
        return isNotAllowEditTaskDone == true || isNotAllowEditTaskDone == 1.0 || isNotAllowEditTaskDone == 1
    }

    // Runs once at construction; if remindTask is still null, it is parsed from Reminders on first
    // read. Later writes to Reminders do not update it. Only the last parsed reminder is kept.
    init {
        remindTask = reminders?.let {
            MISACommon.convertJsonToList<RemindTask>(it, object : TypeToken<ArrayList<RemindTask>>() {}.type)?.lastOrNull()
        }
    }

    // Accessor calls used by callers; their JVM names differ from the property accessors.
    // A subtask has a parent task.
    fun isChildTaskTMS(): Boolean = parentID != null && parentID != 0

    // Named createdDateValue on the JVM because getCreatedDate would clash with the createdDate
    // property's own getter.
    @JvmName("createdDateValue")
    fun getCreatedDate(): String? = createdDate

    @JvmName("timeRangeValue")
    fun getTimeRange(): RangeDateTimeEntity? = timeRange

    // Goes through the timeRange setter, so the date strings and select flags are rewritten too.
    @JvmName("timeRangeAssign")
    fun setTimeRange(value: RangeDateTimeEntity?) {
        timeRange = value
    }
}
