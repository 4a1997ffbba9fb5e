/*
 * Runs in a parent level when a child level closes. It replaces the parent's selected-id list with
 * the decoded JSON. When the child reports any selected rows, it marks the opened row as selected
 * and adds that row's id once. It always shows the search bar that opening the child hid.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.selectchildsubtask

import android.view.View
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_child_task_clone.*
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity

class SelectResultCallback(private val fragment: SelectChildSubTaskFragment, private val entity: ChildTaskCloneEntity) :
    (Int?, String?) -> Unit {
    override fun invoke(totalSelected: Int?, listId: String?) {
        fragment.mListChildTaskClone.clear()
        fragment.mListChildTaskClone.addAll(
            listId?.let {
                MISACommon.convertJsonToList<Int?>(
                    it,
                    object : TypeToken<ArrayList<Int?>>() {}.type
                )
            } ?: arrayListOf()
        )
        // A null or zero count leaves the row's flag as it was.
        if (totalSelected != null && totalSelected > 0) {
            entity.isSelect = true
            fragment.mAdapter.notifyDataSetChanged()
            if (fragment.mListChildTaskClone.all { it != entity.taskID }) {
                fragment.mListChildTaskClone.add(entity.taskID)
            }
        }
        fragment.lnSearch.visibility = View.VISIBLE
    }
}
