/*
 * Choices of the add-file dialog: take a photo, pick from the gallery, or pick a document.
 */
package vn.com.cyretro.tms.entity.enums

enum class AddFileDialogActionEnum {
    CAMERA,
    GALLERY,
    DOCUMENT
}
