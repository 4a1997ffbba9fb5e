package vn.com.cyretro.tms.entity.checklist

import com.google.gson.annotations.SerializedName

/**
 * Checklist is sent as a single string, not as a list.
 */
data class SaveProportionCheckListParam(
        @SerializedName("TaskID")
        var taskID: Int? = null,
        @SerializedName("Checklist")
        var checklist: String? = null,
        // The weighted checklist JSON, as some callers name it; init copies it over.
        @Transient var rateRange: String? = null
) {
    init {
        if (checklist == null) checklist = rateRange
    }
}
