/*
 * Holds a start and end date, each with a flag for whether a time was chosen, under Gson keys. The
 * transient alternate date values fill in a date left null when the object is built.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class ValueDateReasonEntity(
    @SerializedName("EndDate")
    var endDate: String? = null,
    @SerializedName("StartDate")
    var startDate: String? = null,
    @SerializedName("IsSelectEndTime")
    var isSelectEndTime: Boolean? = null,
    @SerializedName("IsSelectStartTime")
    var isSelectStartTime: Boolean? = null,
    // Other names callers give to the dates; init copies them over.
    @Transient var valueStrEnd: String? = null,
    @Transient var valueStrStart: String? = null
) {
    init {
        // A non-null serialized date wins. For example, endDate null and valueStrEnd set gives
        // endDate equal to valueStrEnd.
        if (endDate == null) endDate = valueStrEnd
        if (startDate == null) startDate = valueStrStart
    }
}
