package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.selectchildsubtask

import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity

class ChildTaskSelectionCallback(
    private val entity: ChildTaskCloneEntity,
    private val fragment: SelectChildSubTaskFragment
) :
    (ArrayList<Int>) -> Unit {
    /**
     * listTaskAllLevel holds the descendant ids of entity. remove drops one occurrence of entity's
     * id, while removeAll drops every occurrence of each descendant.
     */
    override fun invoke(listTaskAllLevel: ArrayList<Int>) {
        if (!entity.isSelect) {
            fragment.mListChildTaskClone.remove(entity.taskID)
            fragment.mListChildTaskClone.removeAll(listTaskAllLevel)
        } else {
            fragment.mListChildTaskClone.add(entity.taskID)
            fragment.mListChildTaskClone.addAll(listTaskAllLevel)
        }
        // The ancestors are the tasks of the levels open down to this one, outermost first; a level
        // left earlier is no longer among them.
        val levels = fragment.fragmentManager?.fragments.orEmpty().filterIsInstance<SelectChildSubTaskFragment>()
        // This applies only while the current task is unselected. Ancestor ids are added while any
        // item here is selected. Once none is, they are removed from this level outwards, up to the
        // first ancestor still needed: one selected itself or with a selected item at its level.
        // The cast relies on ChildTaskCloneEntity being the only registered item type.
        if (
            fragment.mTaskDetailEntity?.isSelect == false
            && fragment.mAdapter.items.any { (it as ChildTaskCloneEntity).isSelect }
        ) {
            for (parentId in levels.map { it.mTaskDetailEntity?.taskID }) {
                if (!fragment.mListChildTaskClone.contains(parentId)) {
                    fragment.mListChildTaskClone.add(parentId)
                }
            }
        }
        else if(fragment.mTaskDetailEntity?.isSelect == false
            && !fragment.mAdapter.items.any { (it as ChildTaskCloneEntity).isSelect }){
            for (level in levels.reversed()) {
                if (level.mTaskDetailEntity?.isSelect == true
                    || level.mAdapter.items.any { (it as ChildTaskCloneEntity).isSelect }) break
                fragment.mListChildTaskClone.remove(level.mTaskDetailEntity?.taskID)
            }
        }
    }
}
