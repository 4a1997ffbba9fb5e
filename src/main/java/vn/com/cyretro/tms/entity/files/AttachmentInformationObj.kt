/*
 * Pairs an attachment's name with its web view link; both start null.
 */
package vn.com.cyretro.tms.entity.files

data class AttachmentInformationObj(
    var name: String? = null,
    var webViewLink: String? = null
) {
}
