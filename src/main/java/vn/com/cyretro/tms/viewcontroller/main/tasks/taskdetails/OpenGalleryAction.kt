/*
 * Opens the fragment's gallery picker with false and the IMAGE_NO_COMMENT crop type value.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage

class OpenGalleryAction(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.openGallery(false, EnumEnableCropImage.IMAGE_NO_COMMENT.type)
    }
}
