/*
 * Contract for loading a project's active tags: the presenter fetches them by project id, and the
 * view receives the list, which may be null.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.tag

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

interface ITagContact {
    interface ITagView : IBaseView {
        fun onSuccessListTag(response: ArrayList<TaskTagEntity>?)
    }
    interface ITagPresenter : IBasePresenter{
        fun getListTag(projectId: Int)
    }
}
