package vn.com.cyretro.tms.entity.documentsign

import androidx.annotation.Keep

/**
 * No defaults and no nullable types: every field must be supplied at construction.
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
    val ParticipantName: String,
    val ReasonReject: Any,
    val Role: Int,
    val UserID: String
)
