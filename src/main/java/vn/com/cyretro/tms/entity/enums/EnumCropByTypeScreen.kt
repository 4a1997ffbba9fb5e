package vn.com.cyretro.tms.entity.enums

/**
 * Where the image being cropped came from.
 */
enum class EnumCropByTypeScreen(val type: Int) {
    FROM_GALLERY(1),
    FROM_CAMERA(2),
    FROM_IMAGE_DETAIL(3)
}
