package vn.com.cyretro.tms.entity.enums

/**
 * The screen that gets the cropped image back.
 */
enum class EnumImageCropScreen(val navigateScreen: Int) {
    SCREEN_TASK_DETAIL(1),
    SCREEN_ADD_TASK(2),
    SCREEN_IMAGE_PREVIEW(3),
    SCREEN_APPROVAL_REQUEST(4)
}
