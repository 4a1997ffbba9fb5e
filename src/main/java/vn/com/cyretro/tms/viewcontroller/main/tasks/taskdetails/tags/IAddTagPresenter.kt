/*
 * Calls the tag screen makes on its presenter, covering loading, filtering, choosing and saving
 * tags.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

interface IAddTagPresenter : IBasePresenter {
    fun getAllTag()
    fun selectTag(item: TaskTagEntity?)
    fun UnSelectTag(item: TaskTagEntity?)
    fun onSearch(data: String)
    fun saveTag(newTag: TaskTagEntity)
}
