package vn.com.cyretro.tms.entity.tasks

/**
 * Body of the bulk assignee removal: the tasks.
 */
data class AssignerDeleteParam(
    var listTask: ArrayList<Int>? = null,
)
