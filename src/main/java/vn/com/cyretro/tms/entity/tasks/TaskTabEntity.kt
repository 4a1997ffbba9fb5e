/*
 * Plain mutable holder for a tab's code, title and count.
 */
package vn.com.cyretro.tms.entity.tasks

data class TaskTabEntity(
    var code: String = "",
    var title: String = "",
    var count: Int = 0
)
