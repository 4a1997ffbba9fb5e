/*
 * Holds one delay-history record for a task, which Gson reads and writes under the @SerializedName
 * keys or, where there is no annotation, under the property names themselves. Callers building it
 * directly may pass values through the transient alias parameters instead, and init moves each one
 * into its serialized field only while that field is still null.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class TaskDelayHistoryParam(
    @SerializedName("AssigneeID")
    var assigneeID: String? = null,
    @SerializedName("AssigneeName")
    var assigneeName: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    var NewDateTime: String? = null,
    var NewValue: String? = null,
    var OldDateTime: String? = null,
    var OldValue: String? = null,
    @SerializedName("Reason")
    var reason: String? = null,
    var State: Int? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var definitionName: String? = null,
    @Transient var definitionCode: String? = null,
    @Transient var addedTime: String? = null,
    @Transient var addedRole: String? = null,
    @Transient var addedTimeActual: String? = null,
    @Transient var description: String? = null,
    @Transient var oldDescription: String? = null,
    @Transient var oldAttachment: String? = null,
    @Transient var sourceID: Int? = null,
    @Transient var updatedRole: String? = null,
    ) {
    /**
     * A value passed straight to a serialized field always wins: with assigneeID = "a" and
     * definitionName = "b", assigneeID stays "a". Reason and taskID have no alias. Gson skips
     * transient fields, so the aliases never go to or come from JSON.
     */
    init {
        if (assigneeID == null) assigneeID = definitionName
        if (assigneeName == null) assigneeName = definitionCode
        if (createdDate == null) createdDate = addedTime
        if (fullName == null) fullName = addedRole
        if (NewDateTime == null) NewDateTime = addedTimeActual
        if (NewValue == null) NewValue = description
        if (OldDateTime == null) OldDateTime = oldDescription
        if (OldValue == null) OldValue = oldAttachment
        if (State == null) State = sourceID
        if (userID == null) userID = updatedRole
    }
}
