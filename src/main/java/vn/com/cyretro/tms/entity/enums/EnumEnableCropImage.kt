/*
 * Cases in which image cropping is enabled, each with its numeric type.
 */
package vn.com.cyretro.tms.entity.enums

enum class EnumEnableCropImage(val type: Int) {
    IMAGE_NO_COMMENT(1),
    IMAGE_COMMENT(2),
    APPROVAL_TASK(3)
}
