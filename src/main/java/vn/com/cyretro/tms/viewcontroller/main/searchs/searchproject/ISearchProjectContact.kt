/*
 * Declares the contract for searching departments with their projects: the presenter loads results
 * for a search text and project status and toggles favorites, and the view receives the loaded
 * list or a failure.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.searchproject

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project

interface ISearchProjectContact {
    interface ISearchProjectView : IBaseView {
        fun getDataSuccess(listDepartmentAndProjects : ArrayList<DataDepartmentEntity>)
        fun getDataFailed()
    }

    interface ISearchProjectPresenter : IBasePresenter {
        fun getAllDepartmentAndProjectOfThose(search : String?, projectStatus: Int)
        fun addFavorite(project: Project?)
        fun deleteFavorite(project: Project?)
    }
}
