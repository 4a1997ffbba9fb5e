package vn.com.cyretro.tms.entity.tasks

import java.util.ArrayList

/**
 * ListTask is non-null, so callers must supply a list, even empty.
 */
data class SaveTaskWeightParam constructor(
    val ListTask: ArrayList<TaskWeight>,
)
