/*
 * Holds an optional relogin callback, which stays null unless set.
 */
package vn.com.cyretro.tms.entity

import vn.com.cyretro.tms.base.ICallBackRelogin

data class BackupServiceEntity(
    var callBackService: ICallBackRelogin? = null
)
