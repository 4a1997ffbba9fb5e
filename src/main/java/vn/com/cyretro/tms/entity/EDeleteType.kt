/*
 * The kind of item being deleted, a project or a task, each with its code.
 */
package vn.com.cyretro.tms.entity

enum class EDeleteType(val code: Int) {
    PROJECT(1),
    TASK(2)
}
