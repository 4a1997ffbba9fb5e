/*
 * Document participant record for Gson; properties without SerializedName use their own
 * capitalized names as JSON keys.
 */
package vn.com.cyretro.tms.entity.documentsign

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * With no defaults there is no no-argument constructor, so Gson creates it without running
 * Kotlin's null checks and missing keys leave these non-null properties null.
 */
@Keep
data class DocumentParticipantEntity(
    val Action: Int,
    val DocumentID: String,
    val DocumentParticipantID: String,
    val JobPosition: String,
    val ParticipantEmail: String,
    val ParticipantId: String,
    val ParticipantMobile: Any,
    @SerializedName("ParticipantName")
    val participantName: String,
    val ReasonReject: Any,
    @SerializedName("Role")
    val role: Int,
    val UserID: String
)
