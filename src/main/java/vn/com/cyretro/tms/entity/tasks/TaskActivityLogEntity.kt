/*
 * Holds one task activity-log entry as Gson reads it from JSON, along with the raw JSON strings
 * for attachments, reactions and a structured description. Transient properties decode those
 * strings when first read: attachFiles decodes again on every read, while commentsLike and
 * descriptionEntity keep their first result. getDescriptionFormat picks a localized template by
 * action code and fills it from the decoded description into HTML-styled text. Several of its
 * branches write oldValue or newValue back onto the entity, so those fields can differ before and
 * after a call. The remaining members translate repeat codes and field keys into localized titles,
 * and report whether the action belongs to the task-repeat group.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.joda.time.DateTime

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.enums.TaskLogActionEnum
import vn.com.cyretro.tms.entity.files.AttachmentInformationObj
import vn.com.cyretro.tms.entity.files.FileEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.utils.DateTimeUtil

class TaskActivityLogEntity(
    var avatar: String? = null,
    @SerializedName("CommentContent")
    var commentContent: String? = null,
    @SerializedName("LogTime")
    var logTime: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("Action")
    var action: Int? = null,
    @SerializedName("IsTaskComment")
    var isTaskComment: Any? = null,
    @SerializedName("TaskCommentID")
    var taskCommentID: Int? = null,
    @SerializedName("ReactionType")
    var reactionType: Int? = null,
    @SerializedName("OldValue")
    var oldValue: String? = null,
    @SerializedName("NewValue")
    var newValue: String? = null,
    @SerializedName("ParentCommentID")
    var parentCommentID: Int? = null,
    @SerializedName("Attachments")
    var attachments: String? = null,
    @SerializedName("HasHistoryLog")
    var hasHistoryLog: Int? = null,
    var CommentsLikeCount: Int? = null,
    var ReactionComment: String? = null,
    @SerializedName("CustomFieldName")
    var customFieldName: String? = null,
    // Sort position of a comment added on the device.
    @Transient var sortOrder: Double? = null,
    // Other names callers give to fields above; init copies them over.
    dateTime: String? = null,
    userCreate: String? = null,
    userName: String? = null,
    actionType: Int? = null,
) : Model() {
    /**
     * Copies an alias only when the main field is still null, so an explicit value wins. For
     * example, TaskActivityLogEntity(dateTime = "d") ends with logTime "d", but passing both
     * logTime and dateTime keeps logTime. This runs inside the constructor, so values Gson assigns
     * later are never passed through these fallbacks.
     */
    init {
        if (logTime == null) logTime = dateTime
        if (userID == null) userID = userCreate
        if (fullName == null) fullName = userName
        if (action == null) action = actionType
    }

    @Transient
    var isHighlight: Boolean? = null
    /**
     * Like isHighlight, this flag is skipped by Gson and starts as false on every new instance.
     */
    @Transient
    var isShowDetail: Boolean = false
    /**
     * This field is not transient, so Gson reads and writes it under the key listParentComment. It
     * starts as an empty list rather than null when the constructor runs.
     */
    var listParentComment = ArrayList<TaskActivityLogEntity>()

    // Rebuilt from the attachment JSON on every read; malformed JSON gives an empty list
    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        get() {
            // The list stays null when attachments is null or parsing throws, and the fallback
            // below turns both cases into an empty list.
            var list: ArrayList<FileModel>? = null
            try {
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds FileEntity objects instead of untyped maps.
                val type = object : TypeToken<ArrayList<FileEntity?>>() {}.type
                // Gson returns null for a null input string, which skips the let block. Malformed
                // JSON throws and lands in the empty catch.
                val fileEntityList = Gson().fromJson<ArrayList<FileEntity?>>(attachments, type)
                fileEntityList?.let {
                    val result = ArrayList<FileModel>(fileEntityList.size)
                    for (item in fileEntityList) {
                        // A stored fileName wins. Otherwise the name comes from the
                        // attachment-info JSON. If that JSON cannot be converted, the name stays
                        // null.
                        val fileName = item?.fileName ?: item?.attachmentInfor?.let {
                            MISACommon.convertJsonToObject(it, AttachmentInformationObj::class.java)?.name
                        }
                        result.add(
                            FileModel(
                                fileName = fileName,
                                attachmentId = item?.attachmentID,
                                folderOwner = item?.userID,
                                masterType = item?.masterType,
                                attachmentInformationObj = item?.attachmentInfor?.let {
                                    // The same attachment-info string is converted a second time
                                    // here to keep the whole object. An exception from either
                                    // conversion drops the entire list, not just this item.
                                    MISACommon.convertJsonToObject(
                                        it,
                                        AttachmentInformationObj::class.java
                                    )
                                }
                            )
                        )
                    }
                    list = result
                }
            } catch (ex: Exception) {
            }
            // Callers always get a non-null list. Because the setter is private, only this getter
            // writes the field.
            list = list ?: arrayListOf()
            field = list
            return list
        }
        private set

    @Transient
    var commentsLike: ArrayList<PostLikeEntity>? = null
        get() {
            // Parses only once, while the field is still null. Later changes to ReactionComment
            // are not picked up unless someone assigns null through the public setter to force a
            // fresh parse.
            if (field == null) {
                var list: ArrayList<PostLikeEntity>? = null
                try {
                    // A null ReactionComment leaves list null, so the cached result is an empty
                    // list.
                    ReactionComment?.let {
                        val type: Type = object : TypeToken<ArrayList<PostLikeEntity>>() {}.type
                        list = MISACommon.convertJsonToList<PostLikeEntity>(it, type)
                    }
                } catch (e: Exception) {
                    // A conversion failure is treated like missing data, so the field below caches
                    // an empty list.
                    list = null
                }
                // After the first read the field is never null again, so later reads return the
                // same list object.
                field = list ?: arrayListOf()
            }
            return field
        }


    @Transient
    var descriptionEntity: DescriptionLogEntity? = null
        get() {
            // Cached on first read and kept: the setter is private, so a later change to
            // description has no effect. Because the getter never returns null,
            // descriptionEntity?. in getDescriptionFormat only guards the fields inside the
            // entity.
            if (field == null) {
                var entity: DescriptionLogEntity? = null
                try {
                    // A null description makes Gson return null, and malformed JSON throws. Either
                    // way the entity becomes an empty DescriptionLogEntity.
                    entity = Gson().fromJson<DescriptionLogEntity>(description, DescriptionLogEntity::class.java)
                } catch (e: Exception) {
                }
                field = entity ?: DescriptionLogEntity()
            }
            return field
        }
        private set


    /**
     * Any action code that enumOf cannot match, including null, is treated as insert. As a result
     * it takes whichever branch insert falls into in getDescriptionFormat.
     */
    val actionEnum: TaskLogActionEnum
        get() {
            return TaskLogActionEnum.enumOf(action) ?: TaskLogActionEnum.insert
        }

    /**
     * Parsed again on every read from the current logTime string, so changing logTime changes this
     * value.
     */
    val logTimeDate: DateTime
        get() {
            return DateTimeUtil.getDateFromString(logTime)
        }

    /**
     * Builds the display text by starting from a bold actor name and letting the action's branch
     * append its template. Some branches return early, and those results often leave out the
     * prefix. Outputs contain <b> and <strike> tags, so the caller must render them as HTML. Some
     * branches assign oldValue or newValue on this entity as a side effect. Any exception inside
     * the when is logged, and whatever has been built so far is returned.
     */
    fun getDescriptionFormat(context: Context): String {
        val action = actionEnum
        // temp is never reassigned, so every "?: temp" below falls back to an empty string.
        var temp = ""

        // The actor name comes from the decoded description first, then the entity's own fullName,
        // then an empty string. For example, with neither set, the prefix is "<b></b> ".
        val sb = StringBuilder(
            "<b>${descriptionEntity?.fullName ?: fullName ?: ""}</b> "
        )
        // Everything below, including Gson parses that may throw, runs under this try. A failure
        // therefore ends with the text built so far, usually just the prefix.
        try {
            when (action) {

                TaskLogActionEnum.UpdateTaskProcess -> {
                    sb.append(context.getString(action.textId))
                    // With oldValueProcess 20 and newValueProcess 50 this appends " <b>20%</b> ->
                    // <b>50%</b>". A missing value prints as 0%.
                    sb.append(" <b>${descriptionEntity?.oldValueProcess ?: 0}%</b> -> <b>${descriptionEntity?.newValueProcess ?: 0}%</b>")
                }

                TaskLogActionEnum.InsertTaskTags,
                TaskLogActionEnum.RemoveTaskTags -> {
                    sb.append(context.getString(action.textId))
                    // Missing tags still append an empty bold pair after the template.
                    sb.append(" <b>${descriptionEntity?.tags ?: temp}</b>")
                }

                TaskLogActionEnum.InsertTaskAttachments -> {
                    // The count is the number of comma-separated names. For example, "a.pdf,b.png"
                    // gives 2, and a null textFiles gives 0.
                    val listFile = descriptionEntity?.textFiles?.split(",")
                    sb.append(context.getString(action.textId, listFile?.size ?: 0))
                }

                TaskLogActionEnum.RemoveTaskAttachments -> {
                    // getString substitutes the removed file's name and the description's fullName
                    // into the template. A null argument is formatted as "null".
                    sb.append(
                        context.getString(
                            action.textId,
                            descriptionEntity?.fileName,
                            descriptionEntity?.fullName
                        )
                    )
                }

                TaskLogActionEnum.InsertTaskApproval -> {
                    sb.append(context.getString(action.textId))
                    // The approver text is appended in bold exactly as stored. It is not split or
                    // joined here.
                    sb.append(" <b>${descriptionEntity?.approvers ?: temp}</b>")
                }

                TaskLogActionEnum.DeleteTaskChild -> {
                    sb.append(context.getString(action.textId))
                    sb.append(" <b>${descriptionEntity?.taskChildName ?: temp}</b>")
                }

                TaskLogActionEnum.AddCheckList,
                TaskLogActionEnum.UpdateCheckList -> {
                    // Stores the checklist text on the entity for whatever reads newValue later.
                    // This branch does not append it, so the returned text is only the prefix plus
                    // the template.
                    newValue = descriptionEntity?.contentChecklist
                    sb.append(context.getString(action.textId))
                }

                TaskLogActionEnum.DeleteCheckList -> {
                    // Same as the add/update case, but the checklist text goes into oldValue
                    // instead.
                    oldValue = descriptionEntity?.contentChecklist
                    sb.append(context.getString(action.textId))
                }

                TaskLogActionEnum.UpdateApprover,
                TaskLogActionEnum.UpdateAttachmentToApproval,
                TaskLogActionEnum.UpdateDeadlineApproval,
                TaskLogActionEnum.UpdateAssigner,
                TaskLogActionEnum.UpdateTaskAssignee -> {
                    // These actions get only the prefix and the template with no arguments.
                    sb.append(context.getString(action.textId))
                }

                TaskLogActionEnum.InsertCustomFieldValue -> {
                    // Location values are detected by the substring Longitude in the raw JSON.
                    // They are parsed as CustomField instead of a description entity.
                    if (description?.contains("Longitude") == true) {
                        val descriptionEntity =
                            Gson().fromJson(
                                description,
                                CustomField::class.java
                            )
                        val customFieldName = descriptionEntity.customFieldName
                            ?: context.getString(R.string.work_location)
                        // Returns the location template filled with the entity's fullName and the
                        // field name. The field name falls back to the localized work-location
                        // text, and the bold prefix is dropped.
                        return String.format(
                            context.getString(R.string.log_location),
                            fullName,
                            customFieldName
                        )
                    }

                    // A fresh parse that shadows the cached property inside this branch. A null
                    // description skips the let block, and malformed JSON throws to the outer
                    // catch.
                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    descriptionEntity?.let {


                        try {
                            // When newTaskValue is empty, nothing is appended after the prefix.
                            if (!it.newTaskValue.isNullOrEmpty()) {
                                // The substring UserID is what routes the value to the
                                // employee-list path. Anything else is read as a list of
                                // organization units.
                                if (it.newTaskValue?.contains("UserID") == true) {
                                    val value: String = it.newTaskValue ?: ""
                                    val type: Type = object : TypeToken<ArrayList<Member>>() {}.type
                                    val newList =
                                        MISACommon.convertJsonToList<Member>(
                                            value,
                                            type
                                        )
                                    // If the value does not decode into any members, the template
                                    // shows the field name and the raw newTaskValue.
                                    if (newList.isNullOrEmpty()) {
                                        sb.append(
                                            String.format(
                                                context.getString(action.textId),
                                                it.customFieldName,
                                                it.newTaskValue
                                            )
                                        )
                                    } else {
                                        // Member names are joined with ", ", so two members give
                                        // "A, B".
                                        val tempFromUserName = StringBuilder()
                                        newList.forEachIndexed { index, member ->
                                            tempFromUserName.append(member.fullName)
                                            if (index < newList.size - 1) {
                                                tempFromUserName.append(", ")
                                            }
                                        }
                                        // The joined names are stored in newValue only. The
                                        // employee template is formatted with an empty string, so
                                        // the names are not part of the appended text.
                                        newValue = tempFromUserName.toString()
                                        sb.append(
                                            context.getString(R.string.task_action_insert_custom_value_employee).format(
                                                ""
                                            )
                                        )
                                    }
                                } else {
                                    // Non-employee values go through the same decode, fallback and
                                    // join steps, using OrganizationEntity instead of Member.
                                    val value: String = it.newTaskValue ?: temp
                                    val type: Type = object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
                                    val newList =
                                        MISACommon.convertJsonToList<OrganizationEntity>(
                                            value,
                                            type
                                        )
                                    if (newList.isNullOrEmpty()) {
                                        sb.append(
                                            String.format(
                                                context.getString(action.textId),
                                                it.customFieldName,
                                                it.newTaskValue
                                            )
                                        )
                                    } else {
                                        val tempFromUserName = StringBuilder()
                                        // Each unit contributes organizationUnitName, or name if
                                        // that is empty. A unit with neither still gets a
                                        // separator, so units named "Sales", (none), "HQ" join to
                                        // "Sales, , HQ".
                                        newList.forEachIndexed { index, member ->
                                            when {
                                                !member.organizationUnitName.isNullOrEmpty() -> {
                                                    tempFromUserName.append(member.organizationUnitName.toString())
                                                }

                                                !member.name.isNullOrEmpty() -> {
                                                    tempFromUserName.append(member.name.toString())
                                                }
                                            }
                                            if (index < newList.size - 1) {
                                                tempFromUserName.append(", ")
                                            }
                                        }

                                        sb.append(
                                            String.format(
                                                context.getString(action.textId),
                                                it.customFieldName,
                                                tempFromUserName
                                            )
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // A failed decode is reported through handleException. The raw
                            // newTaskValue is then shown, as in the empty-list case.
                            MISACommon.handleException(e)
                            sb.append(
                                String.format(
                                    context.getString(action.textId),
                                    it.customFieldName,
                                    it.newTaskValue
                                )
                            )
                        }

                        Unit
                    }
                }

                // Describes a change to a custom field. Location values return early. Employee and
                // organization lists are joined into names. Anything not handled there falls
                // through to the raw-value return at the end of the branch.
                TaskLogActionEnum.UpdateCustomFieldValue -> {
                    if (description?.contains("Longitude") == true) {
                        val descriptionEntity =
                            Gson().fromJson(
                                description,
                                CustomField::class.java
                            )
                        val customFieldName = descriptionEntity.customFieldName
                            ?: context.getString(R.string.work_location)
                        // Like the insert case, this drops the bold prefix; the actor comes in
                        // through FullName as a format argument.
                        return sb.clear().append(
                            String.format(
                                context.getString(R.string.log_location),
                                fullName,
                                customFieldName
                            )
                        ).toString()
                    }
                    // Parsed fresh, like in the insert branch. The final return below also reads
                    // this local value, not the cached property.
                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    descriptionEntity?.let {
                        // When both values are empty, no list decoding happens and control goes
                        // straight to the raw-value return.
                        if (!it.newTaskValue.isNullOrEmpty() || !it.oldTaskValue.isNullOrEmpty()) {


                            try {
                                // Unlike the insert branch, this tests the whole description for
                                // UserID, not just newTaskValue.
                                if (description?.contains("UserID") == true) {
                                    val value: String = it.newTaskValue ?: ""
                                    val type: Type = object : TypeToken<ArrayList<Member>>() {}.type
                                    val newList =
                                        MISACommon.convertJsonToList<Member>(value, type)
                                    val oldList =
                                        MISACommon.convertJsonToList<Member>(
                                            it.oldTaskValue ?: temp,
                                            object : TypeToken<ArrayList<Member>>() {}.type
                                        )
                                    // An empty new list with a non-empty old list means employees
                                    // were removed. If both lists are empty, the code falls
                                    // through to the raw return.
                                    var isNewList = newList.isNullOrEmpty()
                                    if (isNewList) {
                                        if (!oldList.isNullOrEmpty()) {
                                            val tempFromUserName = StringBuilder()
                                            oldList.forEachIndexed { index, member ->
                                                tempFromUserName.append(member.fullName)
                                                if (index < oldList.size - 1) {
                                                    tempFromUserName.append(", ")
                                                }
                                            }
                                            oldValue = tempFromUserName.toString()
                                            // The removed names go into oldValue, and the delete
                                            // template gets only the entity's fullName.
                                            return context.getString(R.string.task_action_delete_custom_value_employee).format(
                                                fullName
                                            )
                                        }

                                    }else{
                                        val tempFromUserName = StringBuilder()
                                        // The new names always go into newValue. oldValue is set
                                        // only when the old list is non-empty, and otherwise keeps
                                        // its previous value.
                                        newList!!.forEachIndexed { index, member ->
                                            tempFromUserName.append(member.fullName)
                                            if (index < newList.size - 1) {
                                                tempFromUserName.append(", ")
                                            }
                                        }
                                        newValue = tempFromUserName.toString()
                                        if (oldList.isNullOrEmpty()) {

                                            // With no earlier employees, the update template is
                                            // still used, formatted with the entity's fullName.
                                            return context.getString(R.string.task_action_update_custom_value_employee).format(fullName)
                                        } else {
                                            val tempOldFromUserName = StringBuilder()
                                            oldList.forEachIndexed { index, member ->
                                                tempOldFromUserName.append(member.fullName)
                                                if (index < oldList.size - 1) {
                                                    tempOldFromUserName.append(", ")
                                                }
                                            }
                                            oldValue = tempOldFromUserName.toString()


                                            // Both name lists now sit in oldValue and newValue,
                                            // and the template gets only fullName.
                                            return context.getString(R.string.task_action_update_custom_value_employee).format(
                                                fullName
                                            )
                                        }
                                    }
                                } else {
                                    val value: String = it.newTaskValue ?: ""
                                    val type: Type = object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
                                    val newList =
                                        MISACommon.convertJsonToList<OrganizationEntity>(
                                            value,
                                            type
                                        )
                                    val oldList =
                                        MISACommon.convertJsonToList<OrganizationEntity>(
                                            it.oldTaskValue ?: temp,
                                            object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
                                        )

                                    // For organization units, both lists are joined with the same
                                    // name-or-unit-name rule used in the insert branch.
                                    var isNewList = newList.isNullOrEmpty()
                                    if (!isNewList) {
                                        val tempFromUserName = StringBuilder()
                                        newList!!.forEachIndexed { index, member ->
                                            when {
                                                !member.organizationUnitName.isNullOrEmpty() -> {
                                                    tempFromUserName.append(member.organizationUnitName.toString())
                                                }

                                                !member.name.isNullOrEmpty() -> {
                                                    tempFromUserName.append(member.name.toString())
                                                }
                                            }
                                            if (index < newList.size - 1) {
                                                tempFromUserName.append(", ")
                                            }
                                        }
                                        var isOldList = oldList.isNullOrEmpty()
                                        if (!isOldList) {
                                            val tempOldFromUserName = StringBuilder()
                                            oldList!!.forEachIndexed { index, member ->
                                                when {
                                                    !member.organizationUnitName.isNullOrEmpty() -> {
                                                        tempOldFromUserName.append(member.organizationUnitName.toString())
                                                    }

                                                    !member.name.isNullOrEmpty() -> {
                                                        tempOldFromUserName.append(member.name.toString())
                                                    }
                                                }
                                                if (index < oldList.size - 1) {
                                                    tempOldFromUserName.append(", ")
                                                }
                                            }
                                            // With old "Sales" and new "HQ", the arguments are
                                            // fullName, the field name, "<strike>Sales</strike>"
                                            // and "HQ".
                                            return String.format(
                                                context.getString(action.textId),
                                                this.fullName,
                                                it.customFieldName,
                                                "<strike>$tempOldFromUserName</strike>",
                                                tempFromUserName.toString()
                                            )
                                        } else {
                                            // When there was no earlier value, the old slot gets
                                            // an empty strike pair, so the template keeps the same
                                            // four arguments.
                                            return String.format(
                                                context.getString(action.textId),
                                                this.fullName,
                                                it.customFieldName,
                                                "<strike></strike>",
                                                tempFromUserName.toString()
                                            )
                                        }
                                    } else {
                                        // Only old units remain, so the delete template shows them
                                        // struck through. If both lists are empty, control reaches
                                        // the raw return.
                                        if (!oldList.isNullOrEmpty()) {
                                            val tempOldFromUserName = StringBuilder()
                                            oldList.forEachIndexed { index, member ->
                                                when {
                                                    !member.organizationUnitName.isNullOrEmpty() -> {
                                                        tempOldFromUserName.append(member.organizationUnitName.toString())
                                                    }

                                                    !member.name.isNullOrEmpty() -> {
                                                        tempOldFromUserName.append(member.name.toString())
                                                    }
                                                }
                                                if (index < oldList.size - 1) {
                                                    tempOldFromUserName.append(", ")
                                                }
                                            }
                                            return String.format(
                                                context.getString(R.string.delete_value_custom_feild),
                                                this.fullName,
                                                it.customFieldName,
                                                "<strike>$tempOldFromUserName</strike>"
                                            )
                                        }

                                    }

                                }
                            } catch (e: Exception) {
                                // After the exception is reported, control falls through to the
                                // raw-value return.
                                MISACommon.handleException(e)
                            }


                        }
                    }
                    // Values that were not turned into a list of names above are shown as they are
                    return if (descriptionEntity.newTaskValue.isNullOrEmpty()) {
                        // For example, with oldTaskValue "5" and newTaskValue "7", the else arm
                        // passes "<strike>5</strike>" and "7". If newTaskValue is empty, this arm
                        // shows only the struck old value.
                        String.format(
                            context.getString(R.string.delete_value_custom_feild),
                            fullName,
                            descriptionEntity.customFieldName,
                            "<strike>${descriptionEntity.oldTaskValue}</strike>"
                        )
                    } else {
                        String.format(
                            context.getString(action.textId),
                            fullName,
                            descriptionEntity.customFieldName,
                            "<strike>${descriptionEntity.oldTaskValue}</strike>",
                            descriptionEntity.newTaskValue
                        )
                    }
                }

                // The result has no bold prefix; the actor name goes in as a template argument. A
                // null or malformed description throws here, and the outer catch then returns only
                // the prefix.
                TaskLogActionEnum.TaskArchive -> {
                    return context.getString(action.textId).format(
                        Gson().fromJson(
                            description,
                            DescriptionLogEntity::class.java
                        ).fullName
                    )
                }

                // Built the same way as the archive case, from the fullName in a fresh parse.
                TaskLogActionEnum.TaskRestore -> {
                    return context.getString(action.textId).format(
                        Gson().fromJson(
                            description,
                            DescriptionLogEntity::class.java
                        ).fullName
                    )
                }

                // Adds a space and the template filled with userAuthorized from a fresh parse,
                // after the actor prefix.
                TaskLogActionEnum.ForwardApproval -> {
                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    sb.append(" ")
                        .append(context.getString(action.textId).format(descriptionEntity.userAuthorized))
                }

                TaskLogActionEnum.UpdateTaskDeadline -> {
                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    // The fullName from the parsed description fills the template, and the actor
                    // prefix stays in front.
                    sb.append(context.getString(action.textId).format(descriptionEntity.fullName))
                }

                TaskLogActionEnum.CancelForwardApproval -> {
                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    sb.append(" ")
                        .append(context.getString(action.textId).format(descriptionEntity.userAuthorized))
                }

                // The child task name from a fresh parse fills the template.
                TaskLogActionEnum.TaskChildName -> {
                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    sb.append(" ")
                        .append(context.getString(action.textId).format(descriptionEntity.taskChildName))
                }

                TaskLogActionEnum.RestoreTaskFromBin -> {
                    // format() with no arguments still passes the text through the formatter, so a
                    // %% escape in the resource comes out as a single %.
                    sb.append(" ")
                        .append(context.getString(action.textId).format())
                }

                TaskLogActionEnum.MultipleApproval -> {
                    sb.append(" ")
                        .append(context.getString(action.textId).format())
                }

                TaskLogActionEnum.AssigneeSeen -> {
                    // format("") fills the template's first placeholder with an empty string.
                    sb.append(" ")
                        .append(context.getString(action.textId).format(""))
                }

                TaskLogActionEnum.UpdateAssigneeAutomation -> {
                    // This case and the other automation cases that follow clear the actor prefix
                    // and return the template on its own.
                    sb.clear()
                    return sb.append(context.getString(action.textId).format())
                        .toString()
                }

                TaskLogActionEnum.UpdateTaskProcessAutomation -> {
                    sb.clear()
                    return sb.append(context.getString(action.textId).format())
                        .toString()
                }

                TaskLogActionEnum.FinishTaskInApproval -> {
                    sb.clear()
                    return sb.append(context.getString(action.textId).format())
                        .toString()
                }

                // The template gets the old and new percentages from a fresh parse. The arrow
                // suffix then reads the cached property through this, where a missing value prints
                // as 0.
                TaskLogActionEnum.UpdateProcessAutomation -> {
                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    sb.clear()
                    sb.append(
                        context.getString(
                            action.textId,
                            "${descriptionEntity.oldValueProcess}",
                            "${descriptionEntity.newValueProcess}"
                        ).format()
                    )
                    // With 20 and 50 this appends " <b>20%</b> -> <b>50%</b>" after the template
                    // text.
                    sb.append(" <b>${this.descriptionEntity?.oldValueProcess ?: 0}%</b> -> <b>${this.descriptionEntity?.newValueProcess ?: 0}%</b>")
                }

                TaskLogActionEnum.InsertApprovalAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.InsertTagsAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.InsertChildAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.UpdateDeadlineAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.AddChecklistAutomation -> {
                    sb.clear()
                    // getString already substitutes contentChecklist, so its output is used as it
                    // is.
                    return sb.append(
                        context.getString(action.textId, descriptionEntity?.contentChecklist)
                    ).toString()
                }

                TaskLogActionEnum.FinishTaskAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.AddPeopleInvoledAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.AddTaskChildAutomation -> {
                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    sb.clear()
                    // The child task name from a fresh parse is substituted by getString, with no
                    // bold prefix.
                    return sb.append(
                        context.getString(action.textId, descriptionEntity.taskChildName)
                    ).toString()
                }

                TaskLogActionEnum.CreateTaskAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.UpdateTaskProjectAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.UpdateTaskKanbanAutomation -> {
                    sb.clear()
                    return sb.append(
                        context.getString(action.textId).format()
                    ).toString()
                }

                TaskLogActionEnum.UpdatePeopleInvole -> {
                    // getString fills the old and new people-involved lists from the cached
                    // description entity. These lists are appended as stored, with no further
                    // formatting.
                    sb.append(
                        context.getString(
                            action.textId,
                            descriptionEntity?.listPeopleInvoledOld,
                            descriptionEntity?.listPeopleInvoledNew
                        )
                    )
                }
                TaskLogActionEnum.DeletePeopleInvole -> {
                    sb.append(
                        context.getString(action.textId, descriptionEntity?.listPeopleInvoled)
                    )
                }

                TaskLogActionEnum.DuplicateTaskV2 -> {
                    sb.append(context.getString(action.textId).format())
                }
                TaskLogActionEnum.InsertPeopleInvole -> {
                    sb.append(
                        context.getString(action.textId, descriptionEntity?.listPeopleInvoled)
                    )
                }
                TaskLogActionEnum.AutomationMultipleApproval -> {
                    // Clears the prefix but does not return here. The final return then gives the
                    // template alone, the same result as the returning automation cases.
                    sb.clear()
                    sb.append(context.getString(action.textId).format())
                }

                TaskLogActionEnum.InsertTaskRepeat -> {
                    // These repeat-setting actions, from insert through delete, are also the codes
                    // that isTaskRepeat accepts. Each appends its template after the prefix.
                    sb.append(context.getString(action.textId).format())
                }

                TaskLogActionEnum.UpdateStartDateTaskReapeat -> {
                    sb.append(context.getString(action.textId).format())
                }
                TaskLogActionEnum.UpdateEnddateTaskRepeat -> {
                    sb.append(context.getString(action.textId).format())
                }
                TaskLogActionEnum.UpdateTypeTaskRepeat -> {
                    sb.append(context.getString(action.textId).format())
                }
                TaskLogActionEnum.UpdateTimeTaskRepeat -> {
                    sb.append(context.getString(action.textId).format())
                }
                TaskLogActionEnum.UpdateDataTaskRepaeat -> {
                    sb.append(context.getString(action.textId).format())
                }
                TaskLogActionEnum.UpdateConfigTaskRepeat -> {
                    sb.append(context.getString(action.textId).format())
                }
                TaskLogActionEnum.UpdateOptionTaskRepeat -> {
                    sb.append(context.getString(action.textId).format())
                }
                TaskLogActionEnum.DeleteTaskRepeat -> {
                    sb.append(context.getString(action.textId).format())
                }

                TaskLogActionEnum.DuplicateTaskChild -> {
                    // String.format fills the template with the child task name, or an empty
                    // string when it is missing.
                    sb.append(
                        String.format(
                            context.getString(action.textId),
                            descriptionEntity?.taskChildName ?: temp
                        )
                    )
                }

                TaskLogActionEnum.RepeatTask -> {
                    sb.append(
                        String.format(
                            context.getString(action.textId),
                            (descriptionEntity?.originalTask ?: temp).toString()
                        )
                    )
                }
                TaskLogActionEnum.RestoreTaskChild -> {
                    sb.append(
                        String.format(
                            context.getString(action.textId),
                            descriptionEntity?.taskChildName ?: temp
                        )
                    )
                }

                TaskLogActionEnum.UpdateChildCustomFieldValue -> {
                    sb.append(
                        String.format(
                            context.getString(action.textId),
                            descriptionEntity?.customFieldName ?: temp
                        )
                    )

                    val descriptionEntity = Gson().fromJson(
                        description,
                        DescriptionLogEntity::class.java
                    )
                    // Returns the template filled with customFieldNameNew from a fresh parse,
                    // without the actor prefix.
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity.customFieldNameNew
                    )
                }
                TaskLogActionEnum.AutomationSetting -> {
                    // Returns the template with no prefix and no arguments.
                    return context.getString(action.textId)
                }
                TaskLogActionEnum.CustomFieldTable -> {
                    // The cached entity's customFieldName fills the template, after the prefix.
                    sb.append(
                        String.format(
                            context.getString(action.textId),
                            descriptionEntity?.customFieldName ?: temp
                        )
                    )

                }

                TaskLogActionEnum.AutomationChangeKanban -> {
                    return context.getString(action.textId)
                }


                TaskLogActionEnum.MoveTask -> {
                    // From here on, most branches return the template filled from the cached
                    // entity and do not use the bold prefix. The actor name is passed in as an
                    // argument instead.
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName,
                        descriptionEntity?.taskName
                    )
                }

                TaskLogActionEnum.InsertChildFromChangeTaskParent -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName,
                        descriptionEntity?.childName
                    )
                }

                TaskLogActionEnum.DeleteTaskChildFromCreateIndependent -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName,
                        descriptionEntity?.taskChildName
                    )
                }

                TaskLogActionEnum.CreateTaskFromOtherApp -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName
                    )
                }

                TaskLogActionEnum.DeleteTaskChildFromChangeParent -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName,
                        descriptionEntity?.taskChildName
                    )
                }

                TaskLogActionEnum.InsertChangeDueDateApproval -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName,
                        descriptionEntity?.approverName
                    )
                }

                // Here the approver comes first and the requester second, the reverse of the
                // argument order used for InsertChangeDueDateApproval.
                TaskLogActionEnum.ApproveChangeDueDate -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.approverName,
                        descriptionEntity?.fullName
                    )
                }

                TaskLogActionEnum.RejectChangeDueDate -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.approverName,
                        descriptionEntity?.fullName
                    )
                }

                TaskLogActionEnum.InsertTaskFromCRM -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName
                    )
                }

                TaskLogActionEnum.PeopleInvolveSeen -> {
                    // The "seen" cases take only the entity's fullName as their argument.
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName
                    )
                }
                TaskLogActionEnum.ApprovalSeen -> {
                    return String.format(
                        context.getString(action.textId),
                        descriptionEntity?.fullName
                    )
                }
                TaskLogActionEnum.DeleteTaskComment -> {
                    sb.append(context.getString(action.textId))
                    // Returns at once so the oldValue and newValue suffixes of the default branch
                    // are not added.
                    return sb.toString()
                }
                else -> {
                    // Default rendering: the prefix, the template, then an optional struck-through
                    // old value and a bold new value. With old "Low" and new "High", the text ends
                    // with " <strike>Low</strike> <b>High</b>".
                    sb.append(context.getString(action.textId))
                    if (oldValue != null) {
                        sb.append(" <strike>${oldValue}</strike>")
                    }
                    if (newValue != null) {
                        sb.append(" <b>${newValue}</b>")
                    }
                }
            }
        } catch (ex: Exception) {
            // The exception is only logged, and the method goes on to return the partly built
            // text.
            Log.d("TAG", "getDescriptionFormat: $ex")
        }
        return sb.toString()
    }

    /**
     * Maps a repeat-type code string to a localized period name. A null context gives an empty
     * string.
     */
    fun getStringRepeat(context: Context?, text: String?): String {
        when (text) {
            "1" -> {
                return context?.getString(R.string.date) ?: ""
            }

            "2" -> {
                return context?.getString(R.string.week) ?: ""
            }

            "3" -> {
                return context?.getString(R.string.month) ?: ""
            }

            else -> {
                // Any other text, including null, maps to the year label.
                return context?.getString(R.string.year) ?: ""
            }
        }
    }

    fun hasHistoryLog(): Boolean {
        // True only when the value is exactly 1. Null and any other number give false.
        return hasHistoryLog != null && hasHistoryLog == 1
    }

    val isTaskRepeat: Boolean
        get() {
            // Compares the raw action code, not actionEnum, so an unknown or null code gives false
            // instead of being mapped to insert.
            if (action == TaskLogActionEnum.DeleteTaskRepeat.codeInt) return true
            if (action == TaskLogActionEnum.UpdateOptionTaskRepeat.codeInt) return true
            if (action == TaskLogActionEnum.UpdateDataTaskRepaeat.codeInt) return true
            if (action == TaskLogActionEnum.UpdateConfigTaskRepeat.codeInt) return true
            if (action == TaskLogActionEnum.UpdateTimeTaskRepeat.codeInt) return true
            if (action == TaskLogActionEnum.UpdateTypeTaskRepeat.codeInt) return true
            if (action == TaskLogActionEnum.UpdateEnddateTaskRepeat.codeInt) return true
            if (action == TaskLogActionEnum.UpdateStartDateTaskReapeat.codeInt) return true
            if (action == TaskLogActionEnum.InsertTaskRepeat.codeInt) return true
            return false
        }


    fun replaceStringRepeat(content: String?, context: Context?): String? {
        // Swaps field keys for localized titles and drops the keys that have no title, in this
        // exact order. Each replace works on the output of the one before, so a title containing a
        // later key would be replaced again. For example, "TagIDs;" is removed and "AssigneeName;"
        // becomes empty. A null content returns null, and a null context turns every key into an
        // empty string.
        return content?.replace("TaskName", context?.getString(R.string.title_task_name) ?: "")
            ?.replace("Description", context?.getString(R.string.title_task_description) ?: "")
            ?.replace("TaskChilds", context?.getString(R.string.title_task_sub_task) ?: "")
            ?.replace("Attachments", context?.getString(R.string.title_task_attachment) ?: "")
            ?.replace("Tags", context?.getString(R.string.title_task_tag) ?: "")
            ?.replace("TagIDs;", "")
            ?.replace("MarkImportance", context?.getString(R.string.title_task_importance) ?: "")
            ?.replace("AssigneeID", context?.getString(R.string.title_task_implementer) ?: "")
            ?.replace("AssigneeName;", "")
            ?.replace("AssigneeEmaill", "")
            ?.replace("AssigneeJobPositionName;", "")
            ?.replace("PeopleInvolved", context?.getString(R.string.title_task_relater) ?: "")
    }

}
