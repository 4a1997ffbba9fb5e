/*
 * Declares the contract for the kanban filter screen: the presenter loads every tag and builds the
 * default filter rows, and the view receives the loaded tags.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.KanBanFilterEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagResponse

interface IProjectKanBanFilterContact {
    interface IProjectKanBanFilterPresenter : IBasePresenter {
        fun getAllTag()
        fun getListFilter(): MutableList<KanBanFilterEntity>
    }

    interface IProjectKanBanFilterView : IBaseView {
        fun onSuccessListTag(data: TaskTagResponse?)
    }
}
