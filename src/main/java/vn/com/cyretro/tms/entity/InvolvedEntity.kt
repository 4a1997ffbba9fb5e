/*
 * Gson model of one involved-person entry: each read-only field is bound to a capitalized JSON
 * key, and a key missing from the input leaves that field null.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class InvolvedEntity(
    @SerializedName("Email")
    val email: String? = null,
    @SerializedName("TaskPeopleInvolvedID")
    val taskPeopleInvolvedID: Int? = null,
    @SerializedName("UserID")
    val userID: String? = null,
    @SerializedName("FullName")
    val fullName: String? = null,
)
