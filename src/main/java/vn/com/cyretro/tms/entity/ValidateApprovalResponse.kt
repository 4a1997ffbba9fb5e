/*
 * Reply of an approval check: a success flag and its validation entries.
 */
package vn.com.cyretro.tms.entity

data class ValidateApprovalResponse(
    var success: Boolean = false,
    var validateInfo: ArrayList<ValidateInfo>? = null,
)
