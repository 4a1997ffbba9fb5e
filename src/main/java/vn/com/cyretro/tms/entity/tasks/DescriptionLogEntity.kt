/*
 * Holds the details of one task log entry as Gson reads them from JSON: names of people, files,
 * tags, checklists, custom fields and parent tasks, plus old and new values of the changed field.
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * property null.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * Annotated properties bind to capitalized JSON keys. NumberAttachmentChange, textFiles,
 * OldParentName and NewParentName have no annotation, so under Gson's default naming they match
 * keys spelled exactly like the property. originalTask is typed Any?, so Gson fills it with
 * generic maps, lists or primitives.
 */
data class DescriptionLogEntity(
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("FileName")
    var fileName: String? = null,
    @SerializedName("OldValueProcess")
    var oldValueProcess: Int? = null,
    @SerializedName("NewValueProcess")
    var newValueProcess: Int? = null,
    var NumberAttachmentChange: Int? = null,
    @SerializedName("Approvers")
    var approvers: String? = null,

    @SerializedName("TaskChildName")
    var taskChildName: String? = null,

    @SerializedName("Tags")
    var tags: String? = null,

    @SerializedName("OldTaskValue")
    var oldTaskValue: String? = null,
    @SerializedName("NewTaskValue")
    var newTaskValue: String? = null,

    @SerializedName("CustomFieldName")
    var customFieldName: String? = null,

    @SerializedName("CustomFieldNameNew")
    var customFieldNameNew: String? = null,

    @SerializedName("UserAuthorized")
    var userAuthorized: String? = null,

    @SerializedName("NewValue")
    var newValue: String? = null,

    var textFiles : String? = null,

    @SerializedName("ContentChecklist")
    var contentChecklist: String? = null,


    @SerializedName("ListPeopleInvoledNew")
    var listPeopleInvoledNew : String? =null,
    @SerializedName("ListPeopleInvoledOld")
    var listPeopleInvoledOld : String? =null,
    @SerializedName("ListPeopleInvoled")
    var listPeopleInvoled : String? =null,


    @SerializedName("OriginalTask")
    var originalTask : Any? = null,
    @SerializedName("ChildName")
    var childName: String? = null,


    var OldParentName: String? = null,
    var NewParentName: String? = null,

    @SerializedName("ApproverName")
    var approverName  : String? = null,
    @SerializedName("TaskName")
    var taskName  : String? = null,
)
