/*
 * Callbacks through which the tag presenter reports a failed load, an added or removed tag, and
 * the shimmer state.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

interface IAddTagView : IBaseView {

    fun getTagFail()

    fun changeTagSuccess(isAdd: Boolean, entity: TaskTagEntity?)

    fun setVisibleShimmer(isVisible : Boolean)
}
