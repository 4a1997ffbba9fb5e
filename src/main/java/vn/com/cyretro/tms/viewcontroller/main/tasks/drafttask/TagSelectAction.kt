package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

/**
 * Stateless shared instance for callers that need a tag-selection callback.
 */
object TagSelectAction : (TaskTagEntity?) -> Unit {
    override fun invoke(tag: TaskTagEntity?) {
        // Nothing to do when a tag is selected
    }
}
