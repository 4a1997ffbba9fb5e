/*
 * Carries one optional taskDetail string, which defaults to null and is fixed after construction.
 */
package vn.com.cyretro.tms.eventbus

class TaskDetailGetSuccessEvent(
    val taskDetail: String? = null
)
