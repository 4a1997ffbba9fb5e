/*
 * Defines how the projects screen and its presenter talk: the presenter loads departments with
 * their projects and adds or removes favorites, and reports results back through the view's
 * callbacks.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.project.Project

interface IProjectContract {
    open interface IProjectView : IBaseView {
        fun getDataSuccess(listDepartmentAndProjects: ArrayList<DataDepartmentEntity>)
        fun getDataFailed()
        fun onSuccessListFavorite(listProject: ArrayList<Project>?)
        fun setShimmerLoading(isVisible: Boolean)
    }

    interface IProjectPresenter : IBasePresenter {
        /**
         * isShowShimmer decides whether the loading placeholder appears while the request runs.
         */
        fun getAllDepartmentAndProjectOfThose(isShowShimmer: Boolean, param: SearchProjectParam)
        fun addFavorite(project:Project?)
        fun deleteFavorite(project: Project?)
    }
}
