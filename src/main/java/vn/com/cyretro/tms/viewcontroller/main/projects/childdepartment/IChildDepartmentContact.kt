package vn.com.cyretro.tms.viewcontroller.main.projects.childdepartment

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.project.Project

interface IChildDepartmentContact {
    interface IChildDepartmentView : IBaseView {
    }

    /**
     * Both calls accept null items; on failure the local flag is restored and the list redrawn.
     */
    interface IChildDepartmentPresenter : IBasePresenter {
        fun addFavorite(item: Project?)
        fun deleteFavorite(item: Project?)

    }
}
