/*
 * Holds a job position's ID and name.
 */
package vn.com.cyretro.tms.entity.tasks

/**
 * Gson reads these properties from JSON keys with exactly the same capitalized names.
 */
data class JobEntity(
    val JobPositionID: String?=null,
    val JobPositionName: String?=null
)
