/*
 * Gson model of one weighted checklist row: its user, weight, checked state, sort position and
 * text.
 */
package vn.com.cyretro.tms.entity.checklist

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so keys missing from the JSON stay null; UpdateDate is kept as an
 * unparsed string.
 */
data class CheckListProportionEntity(
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("Weight")
    var weight: Int? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("IsChecked")
    var isChecked: Boolean? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int? = null,
    @SerializedName("UpdateDate")
    var updateDate: String? = null,
    @SerializedName("ContentChecklist")
    var contentChecklist: String? = null
)
