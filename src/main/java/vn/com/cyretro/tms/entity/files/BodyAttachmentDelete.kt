/*
 * Holds a single nullable BodyEncodingKey string, which stays null unless set.
 */
package vn.com.cyretro.tms.entity.files

class BodyAttachmentDelete(
    var BodyEncodingKey: String? = null
) {
}
