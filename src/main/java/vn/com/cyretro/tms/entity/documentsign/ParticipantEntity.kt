/*
 * Holds one participant of a signing document: identity, contact details, ordering values such as
 * level and priority, and three warning flags kept out of serialization.
 */
package vn.com.cyretro.tms.entity.documentsign

data class ParticipantEntity(
        var action: Int,
        var documentID: String,
        var documentParticipantID: String,
        var emailOTP: Any,
        var jobPosition: Any,
        var level: Int,
        var participantEmail: String,
        var participantId: String,
        var participantMobile: String,
        var participantName: String,
        var password: Any,
        var priority: Int,
        var reasonReject: Any,
        var role: Int,
        var subLevel: Any,
        var subPriority: Any,
        var typePassword: Any,
        var userID: String,
        @Transient
        var isShowWarningName: Boolean? = false,
        @Transient
        var isShowWarningEmail: Boolean? = false,
        @Transient
        var isShowWarningMobile: Boolean? = false
)
