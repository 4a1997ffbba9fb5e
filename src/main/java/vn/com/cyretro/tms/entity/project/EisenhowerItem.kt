package vn.com.cyretro.tms.entity.project

/**
 * Both fields default to null, which is not the same as a count of zero.
 */
data class EisenhowerItem (
    val MarkImportance: Int?=null,
    val TaskCount: Int?=null
)
