package vn.com.cyretro.tms.entity

/**
 * Both fields default to null until the caller sets them.
 */
data class DeleteParam(
    var ID: Int? = null,
    var DeleteType: Int? = null
)
