/*
 * Maps each participant sign role to its numeric type code, 0 to 3, and to its display string
 * resource.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument

import vn.com.cyretro.tms.R

enum class EnumRoleSign (val type : Int, val content : Int) {
    SIGNER (0, R.string.signer),
    RECIPIENT (1, R.string.recipient),
    COORDINATOR (2, R.string.coordinator),
    APPROVAL (3, R.string.approval_2)
}
