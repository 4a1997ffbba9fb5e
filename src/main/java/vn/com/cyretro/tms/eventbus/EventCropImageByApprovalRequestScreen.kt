/*
 * Carries an optional FileModel list and screen type, both null by default; as a data class, two
 * instances with equal values compare equal.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.files.FileModel

data class EventCropImageByApprovalRequestScreen(
    var arrFileFolder: ArrayList<FileModel>? = null,
    var typeScreen: Int? = null,
)
