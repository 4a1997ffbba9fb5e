/*
 * A stateless tag callback that ignores its argument, including null.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

/**
 * Tag consumer that does nothing.
 */
class NoOpTagConsumer : (TaskTagEntity?) -> Unit {
    override fun invoke(tag: TaskTagEntity?) {
        /* Intentionally empty */
    }

    companion object {
        /**
         * JvmField exposes this shared instance as a plain static field to Java callers.
         */
        @JvmField
        val NO_OP = NoOpTagConsumer()
    }
}
