package vn.com.cyretro.tms.entity.tasks

import java.util.ArrayList

/**
 * ListTask is non-null; it is empty unless a list is passed.
 */
data class SaveTaskWeightParam constructor(
    var ListTask: ArrayList<TaskWeight> = arrayListOf(),
    // The list, as some callers name it; init copies it over.
    @Transient var taskWeights: ArrayList<TaskWeight>? = null,
) {
    init {
        taskWeights?.let { ListTask = it }
    }
}
