/*
 * Opens the gallery with true and the IMAGE_COMMENT type, the comment counterpart of
 * OpenGalleryAction.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage

class OpenGalleryCommentAction(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.openGallery(true, EnumEnableCropImage.IMAGE_COMMENT.type)
    }
}
