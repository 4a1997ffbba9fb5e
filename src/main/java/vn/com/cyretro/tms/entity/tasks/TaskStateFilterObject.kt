package vn.com.cyretro.tms.entity.tasks

/**
 * Pairs a state name with its integer key, and both are optional.
 */
data class TaskStateFilterObject(
    var StateName: String? = null,
    var StateKey: Int? = null,
)
