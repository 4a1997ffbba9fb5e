/*
 * Holds an optional file, optional target screen, and task id defaulting zero.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.files.FileModel

data class EvenTakePictureDontCrop(
    var fileModel: FileModel? = null, var navigateScreen: Int? = null,
    var taskID: Int = 0
)
