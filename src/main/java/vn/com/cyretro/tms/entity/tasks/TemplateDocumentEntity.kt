/*
 * Unannotated document template option with a title, ID and selection flag.
 */
package vn.com.cyretro.tms.entity.tasks

data class TemplateDocumentEntity(
    var title: String?= null,
    var isSelected: Boolean = false,
    var templateID: String?= null
) {
}
