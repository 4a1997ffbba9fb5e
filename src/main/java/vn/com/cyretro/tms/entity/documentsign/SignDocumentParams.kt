package vn.com.cyretro.tms.entity.documentsign

import java.util.ArrayList

/**
 * Property names double as JSON keys. Gson omits null ones by default.
 */
data class SignDocumentParams(
        var AppCode : String? = null,
        var Document : DocumentParam? = null,
        var ListDocumentParticipant : ArrayList<ParticipantEntity>? = null,
        var ListFile : ArrayList<FileEntity>? = null
)
