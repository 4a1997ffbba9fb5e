package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.ProjectTempParam
import vn.com.cyretro.tms.entity.project.Project

interface IProjectTemplateContact {
    /**
     * onFinishProjectTemp is called whether the request succeeded or failed, so the view clears
     * its refresh and loading indicators there rather than in onSuccessProjectTemp.
     */
    interface IProjectTemplateView: IBaseView {
        /**
         * gọi khi api trả về Exception => thành công or thất bại
         */
        fun onFinishProjectTemp()

        /**
         * func trả về dữ liệu list project khi get api thành công
         * @param listProject list data project template
         */
        fun onSuccessProjectTemp(listProject: ArrayList<Project>)
    }

    interface IProjectTemplatePresenter: IBasePresenter {
        /**
         * func get list data project template
         * @param isRefresh check khi thao tác pull to refresh
         * @param body object param
         */
        fun getMyProjectTemplate(isRefresh: Boolean,body: ProjectTempParam?)
    }
}
