/*
 * Contract for choosing which parts of a template to copy. The presenter builds the option lists
 * locally from string resources, so it needs a Context. It fetches role areas for a project from
 * the service and delivers them through onSuccessGetRoleArea.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.chooseinfoprojecttemplate

import android.content.Context
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.project.SelectProjectTempEntity

interface ISelectInfoProjectTemplateContact {
    interface ISelectInfoProjectTemplateView : IBaseView {
        fun onSuccessGetRoleArea(listData: ArrayList<RoleAreaEntity>?)
    }

    interface ISelectInfoProjectTemplatePresenter : IBasePresenter {
        fun getDataProject(context: Context) : ArrayList<SelectProjectTempEntity>

        fun getDataTask(context: Context) : ArrayList<SelectProjectTempEntity>

        fun callServiceGetRoleArea(projectID: Int?)
    }
}
