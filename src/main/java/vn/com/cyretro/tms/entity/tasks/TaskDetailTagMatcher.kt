/*
 * Matches tags by equal tagID; a null tag counts as a null ID.
 */
package vn.com.cyretro.tms.entity.tasks

class TaskDetailTagMatcher(private val tag: TaskTagEntity?) :
    (TaskTagEntity?) -> Boolean {
    override fun invoke(item: TaskTagEntity?): Boolean =
        tag?.tagID == item?.tagID
}
