/*
 * Bundles app code, document, participants and files into one Gson-mapped signing request.
 */
package vn.com.cyretro.tms.entity.documentsign

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every field defaults to null, so a no-argument instance exists. By default Gson leaves null
 * fields out of the JSON.
 */
data class SignDocumentParams(
        @SerializedName("AppCode")
        var appCode : String? = null,
        @SerializedName("Document")
        var document : DocumentParam? = null,
        @SerializedName("ListDocumentParticipant")
        var listDocumentParticipant : ArrayList<ParticipantEntity>? = null,
        @SerializedName("ListFile")
        var listFile : ArrayList<FileEntity>? = null
)
