/*
 * Builds the request body for changing a task's end date, and accepts several other names for each
 * value. The init block merges constructor arguments: a wire field left null takes the first
 * non-null alias, so a value passed under the wire name wins. Gson skips the @Transient aliases,
 * so only the annotated wire fields and InsertLogTime reach the JSON.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class UpdateMultipleDueDateParam (
    @SerializedName("EndDate")
    var endDate: String? = null,
    @SerializedName("DelayReason")
    var delayReason: String? = null,
    var InsertLogTime: Boolean? = null,
    @SerializedName("IsSelectEndTime")
    var isSelectEndTime: Boolean? = null,
    @SerializedName("IsSelectStartTime")
    var isSelectStartTime: Any? = null,
    @SerializedName("StartDate")
    var startDate: Any? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("IsHasDelayTime")
    var isHasDelayTime: Any? = null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var dueDate: String? = null,
    @Transient @get:JvmName("dueDateAlias") @set:JvmName("dueDateAlias") var DueDate: String? = null,
    @Transient var endTime: String? = null,
    @Transient @get:JvmName("startDateAlias") @set:JvmName("startDateAlias") var StartDate: String? = null,
    @Transient @get:JvmName("taskIDAlias") @set:JvmName("taskIDAlias") var TaskID: Int? = null,
    @Transient var reasonDelay: String? = null,
    @Transient var IsHasDelayTime: Any? = null,
    @Transient var isSelectedHour: Boolean? = null,
    @Transient var isHasStartHour: Boolean? = null,
    @Transient var IsSetStartHour: Boolean? = null,
    @Transient var isSelectedEndHour: Boolean? = null,
    @Transient var isHasEndHour: Boolean? = null,
    @Transient var IsSetDueHour: Boolean? = null,
) {
    init {
        if (endDate == null) endDate = dueDate ?: DueDate
        // startDate prefers StartDate over endTime, so endTime is used only when both startDate
        // and StartDate are null.
        if (startDate == null) startDate = StartDate ?: endTime
        if (taskID == null) taskID = TaskID
        if (delayReason == null) delayReason = reasonDelay
        if (isHasDelayTime == null) isHasDelayTime = IsHasDelayTime
        // The first non-null flag wins: with isSelectedHour null and isHasStartHour false, the
        // result is false, and IsSetStartHour is never read.
        if (isSelectStartTime == null) isSelectStartTime = isSelectedHour ?: isHasStartHour ?: IsSetStartHour
        if (isSelectEndTime == null) isSelectEndTime = isSelectedEndHour ?: isHasEndHour ?: IsSetDueHour
    }
}
