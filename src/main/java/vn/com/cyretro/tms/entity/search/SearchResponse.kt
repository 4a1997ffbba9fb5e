package vn.com.cyretro.tms.entity.search

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

class SearchResponse (
    var ListTask: ArrayList<TaskDetailEntity>? = null,
    var ListTag: ArrayList<TaskTagEntity>? = null,
    var ListUser: ArrayList<Member>? = null,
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
         * Number of items per list shown before the rest count as view-more.
         */
        val PREVIEW_ITEM_COUNT = 5
    }

    /**
     * Splits each non-null source list into preview and view-more parts; a null source leaves its
     * outputs untouched. Re-running rebuilds the lists instead of appending twice.
     */
    fun setUpItem(){
        // task
        if(ListTask != null) {
            listTaskPreView = ArrayList()
            listTaskViewMore = ArrayList()
            // Strictly greater: a list of exactly five goes to the else branch with an empty
            // view-more list.
            if (ListTask!!.size > PREVIEW_ITEM_COUNT) {
                ListTask?.forEachIndexed { index, taskDetailEntity ->
                    if (index < PREVIEW_ITEM_COUNT) {
                        listTaskPreView?.add(taskDetailEntity)
                    } else {
                        listTaskViewMore?.add(taskDetailEntity)
                    }
                }
                // E.g. 8 tasks give 5 preview, 3 view-more, taskCanViewMore = 3.
                taskCanViewMore = ListTask!!.size - PREVIEW_ITEM_COUNT
            }else{
                // Shares the ListTask object itself, so edits to either list show in both;
                // taskCanViewMore is not reset here.
                listTaskPreView = ListTask
            }
        }

        // tag
        if(ListTag != null) {
            listTagPreView = ArrayList()
            listTagViewMore = ArrayList()
            if (ListTag!!.size > PREVIEW_ITEM_COUNT) {
                ListTag?.forEachIndexed { index, taskTagEntity ->
                    if (index < PREVIEW_ITEM_COUNT) {
                        listTagPreView?.add(taskTagEntity)
                    } else {
                        listTagViewMore?.add(taskTagEntity)
                    }
                }
                // Same split and count rule as the tasks above.
                tagCanViewMore = ListTag!!.size - PREVIEW_ITEM_COUNT
            }else{
                listTagPreView = ListTag
            }
        }

        // user (implementer)
        if(ListUser != null) {
            listImplementerPreView = ArrayList()
            listImplementerViewMore = ArrayList()
            if (ListUser!!.size > PREVIEW_ITEM_COUNT) {
                ListUser?.forEachIndexed { index, member ->
                    if (index < PREVIEW_ITEM_COUNT) {
                        listImplementerPreView?.add(member)
                    } else {
                        listImplementerViewMore?.add(member)
                    }
                }
                // Same split and count rule as the tasks above.
                implementerCanViewMore = ListUser!!.size - PREVIEW_ITEM_COUNT
            }else{
                listImplementerPreView = ListUser
            }
        }
    }
}
