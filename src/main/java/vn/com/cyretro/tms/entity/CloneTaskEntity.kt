package vn.com.cyretro.tms.entity

/**
 * isSelect starts false for every new instance; Key and Text may be null.
 */
data class CloneTaskEntity(
    var Key : String? = null,
    var Text : String? = null,
    var isSelect : Boolean = false
)
