/*
 * Describes a document template, with appCode set to "TMS" unless another value is given.
 */
package vn.com.cyretro.tms.entity.documentsign

data class TemplateDocumentEntity(
    var appCode: String? = "TMS",
    var appSubSystem: Any,
    var id: String,
    var name: String,
    var status: Any,
    var syncDocumentID: Any
)
