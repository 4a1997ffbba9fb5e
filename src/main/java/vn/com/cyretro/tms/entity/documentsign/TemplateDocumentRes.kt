/*
 * Bundles a template document and its participant list with loosely typed extra fields and a
 * nullable selection flag.
 */
package vn.com.cyretro.tms.entity.documentsign

/**
 * Equals and copy compare and carry every field, isSelected included.
 */
data class TemplateDocumentRes(
        var document: TemplateDocumentEntity,
        var listDocumentParticipant: ArrayList<ParticipantEntity>,
        var listFile: Any,
        var listDocumentHistory: Any,
        var validateResults: Any,
        var device: Any,
        var success: Any,
        var appCode: Any,
        var appName: Any,
        var documentBatchName: Any,
        var templateId: Any,
        var typeCallBack: Any,
        var isSelected: Boolean? = false

)
