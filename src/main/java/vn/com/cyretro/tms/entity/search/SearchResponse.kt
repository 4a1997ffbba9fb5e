/*
 * Splits the search results for tasks, tags and users into a preview of the first few items and a
 * view-more remainder, with a count of hidden items for each. The three source lists carry the
 * Gson names ListTask, ListTag and ListUser. setUpItem must run after they are filled, because
 * until then the preview, view-more and count fields keep their defaults of null and zero. Each
 * list is handled on its own, and a null source list leaves its derived fields untouched. Getters
 * with distinct JVM names expose the same properties to callers.
 */
package vn.com.cyretro.tms.entity.search

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

class SearchResponse (
    @SerializedName("ListTask")
    var listTask: ArrayList<TaskDetailEntity>? = null,
    @SerializedName("ListTag")
    var listTag: ArrayList<TaskTagEntity>? = null,
    @SerializedName("ListUser")
    var listUser: ArrayList<Member>? = null,
    var taskCanViewMore: Int = 0,
    var listTaskPreView: java.util.ArrayList<TaskDetailEntity>? = null,
    var listTaskViewMore: java.util.ArrayList<TaskDetailEntity>? = null,
    var tagCanViewMore: Int = 0,
    var listTagPreView: java.util.ArrayList<TaskTagEntity>? = null,
    var listTagViewMore: java.util.ArrayList<TaskTagEntity>? = null,
    var implementerCanViewMore: Int = 0,
    var listImplementerPreView: java.util.ArrayList<Member>? = null,
    var listImplementerViewMore: java.util.ArrayList<Member>? = null
) {
    companion object{
        /**
         * Sets the preview size. Lists longer than this are split, and lists of this size or
         * shorter are shown whole.
         */
        val PREVIEW_ITEM_COUNT = 5
    }

    /**
     * Rebuilds the derived fields from the current source lists on each call. Derived fields for a
     * null source list keep whatever values they held before.
     */
    fun setUpItem(){
        // task
        if(listTask != null) {
            listTaskPreView = ArrayList()
            // Both lists are created before the size check, so the view-more list ends up empty
            // rather than null when nothing overflows.
            listTaskViewMore = ArrayList()
            // The test is strictly greater, so with exactly five tasks nothing is hidden and the
            // else branch runs.
            if (listTask!!.size > PREVIEW_ITEM_COUNT) {
                listTask?.forEachIndexed { index, taskDetailEntity ->
                    if (index < PREVIEW_ITEM_COUNT) {
                        listTaskPreView?.add(taskDetailEntity)
                    } else {
                        listTaskViewMore?.add(taskDetailEntity)
                    }
                }
                // Example: 12 tasks give 5 in the preview, 7 in view-more, and taskCanViewMore =
                // 7.
                taskCanViewMore = listTask!!.size - PREVIEW_ITEM_COUNT
            }else{
                // Shares the ListTask object itself, so edits to either list show in both;
                // taskCanViewMore is reset to zero here.
                listTaskPreView = listTask
                taskCanViewMore = 0
            }
        }

        // tag
        if(listTag != null) {
            listTagPreView = ArrayList()
            listTagViewMore = ArrayList()
            if (listTag!!.size > PREVIEW_ITEM_COUNT) {
                listTag?.forEachIndexed { index, taskTagEntity ->
                    if (index < PREVIEW_ITEM_COUNT) {
                        listTagPreView?.add(taskTagEntity)
                    } else {
                        listTagViewMore?.add(taskTagEntity)
                    }
                }
                tagCanViewMore = listTag!!.size - PREVIEW_ITEM_COUNT
            }else{
                // As with tasks, five or fewer tags make the source list the preview itself, so
                // both names refer to the same object.
                listTagPreView = listTag
                tagCanViewMore = 0
            }
        }

        // user (implementer)
        if(listUser != null) {
            listImplementerPreView = ArrayList()
            listImplementerViewMore = ArrayList()
            if (listUser!!.size > PREVIEW_ITEM_COUNT) {
                listUser?.forEachIndexed { index, member ->
                    if (index < PREVIEW_ITEM_COUNT) {
                        listImplementerPreView?.add(member)
                    } else {
                        listImplementerViewMore?.add(member)
                    }
                }
                implementerCanViewMore = listUser!!.size - PREVIEW_ITEM_COUNT
            }else{
                // Example: 3 members go straight into listImplementerPreView as the same object,
                // with implementerCanViewMore 0 and an empty view-more list.
                listImplementerPreView = listUser
                implementerCanViewMore = 0
            }
        }
    }

    // Accessor calls used by callers; their JVM names differ from the property accessors.
    @JvmName("implementerCanViewMoreValue")
    fun getImplementerCanViewMore(): Int = implementerCanViewMore

    @JvmName("listImplementerPreViewValue")
    fun getListImplementerPreView(): java.util.ArrayList<Member>? = listImplementerPreView

    /**
     * listTag and listTask return the full source lists, not the preview slices.
     */
    @JvmName("listTagValue")
    fun getListTag(): ArrayList<TaskTagEntity>? = listTag

    @JvmName("listTagPreViewValue")
    fun getListTagPreView(): java.util.ArrayList<TaskTagEntity>? = listTagPreView

    @JvmName("listTaskValue")
    fun getListTask(): ArrayList<TaskDetailEntity>? = listTask

    @JvmName("listTaskPreViewValue")
    fun getListTaskPreView(): java.util.ArrayList<TaskDetailEntity>? = listTaskPreView

    @JvmName("listUserValue")
    fun getListUser(): ArrayList<Member>? = listUser

    @JvmName("tagCanViewMoreValue")
    fun getTagCanViewMore(): Int = tagCanViewMore

    @JvmName("taskCanViewMoreValue")
    fun getTaskCanViewMore(): Int = taskCanViewMore

    // Accessor calls used by callers; their JVM names differ from the property accessors.
    @JvmName("listTaskViewMoreValue")
    fun getListTaskViewMore(): java.util.ArrayList<TaskDetailEntity>? = listTaskViewMore

    /**
     * The view-more getters return null until setUpItem has run with a non-null source list.
     */
    @JvmName("listTagViewMoreValue")
    fun getListTagViewMore(): java.util.ArrayList<TaskTagEntity>? = listTagViewMore

    @JvmName("listImplementerViewMoreValue")
    fun getListImplementerViewMore(): java.util.ArrayList<Member>? = listImplementerViewMore
}
