/*
 * Holds task id, tag and add flag, defaulting to null, null, false.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

class AddTagEvent(val taskId: Int? = null,var tag: TaskTagEntity? = null,var isAdd : Boolean = false)
