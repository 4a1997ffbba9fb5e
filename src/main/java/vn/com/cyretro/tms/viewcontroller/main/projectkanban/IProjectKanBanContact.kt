/*
 * Defines the contract between the project kanban screen and its presenter: the presenter asks for
 * a project's detail and the permission data, and the view gets each result back through these
 * callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity
import vn.com.cyretro.tms.entity.project.Project

interface IProjectKanBanContact {
    interface IProjectKanbanView : IBaseView {
        fun onSuccessProjectDetail(project: Project?)
        fun onFailProjectDetail(error: String?)
        /**
         * The empty default body means a view that does not need the permission result can leave
         * this out.
         */
        fun onSuccessGetAllPermission(response: PermissionDataEntity?) {}
    }

    interface IProjectKanbanPresenter : IBasePresenter {
        fun getDetailProject(projectId: Int)
        fun getAllPermission()
    }
}
