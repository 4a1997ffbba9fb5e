/*
 * Data class of a nullable file list and screen type; equality compares both.
 */
package vn.com.cyretro.tms.eventbus

import java.util.ArrayList

import vn.com.cyretro.tms.entity.files.FileModel

data class EventCropImageByAddTaskScreen(
    var arrFileFolder: ArrayList<FileModel>? = null,
    var typeScreen: Int? = null
)
