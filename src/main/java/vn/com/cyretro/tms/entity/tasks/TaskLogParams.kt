/*
 * Carries a nullable task id, a time kept as text and a log type, all defaulting to null.
 */
package vn.com.cyretro.tms.entity.tasks

data class TaskLogParams(
    var TaskID : Int? = null,
    var MaxTime : String? = null,
    var TypeLog : Int? = null
)
