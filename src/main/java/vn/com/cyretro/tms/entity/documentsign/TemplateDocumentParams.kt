/*
 * Carries the paging values PageIndex and PageSize, both defaulting to -1 unless set.
 */
package vn.com.cyretro.tms.entity.documentsign

data class TemplateDocumentParams(
    var PageIndex: Int = -1,
    var PageSize: Int = -1
)
