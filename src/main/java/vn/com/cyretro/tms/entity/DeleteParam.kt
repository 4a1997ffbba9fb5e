package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null until the caller sets them.
 */
data class DeleteParam(
    var ID: Int? = null,
    @SerializedName("DeleteType")
    var deleteType: Int? = null,
    // The id, as some callers name it; init copies it over.
    @Transient var deleteID: Int? = null
) {
    init {
        if (ID == null) ID = deleteID
    }
}
