/*
 * Pairs an optional FileModel list with an optional screen type, both defaulting null.
 */
package vn.com.cyretro.tms.eventbus

import java.util.ArrayList

import vn.com.cyretro.tms.entity.files.FileModel

data class EvenCropImageSuccess(
    var arrFileFolder: ArrayList<FileModel>? = null,
    var typeScreen: Int? = null
)
