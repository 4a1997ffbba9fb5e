/*
 * Declares the contract for the project log screen: the presenter loads one page of a project's
 * log entries, filtered by type and an optional keyword that defaults to empty, and the view gets
 * the list or an error.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity

import java.util.ArrayList
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem

interface ILogContact {
    interface ILogView : IBaseView {
        fun onSuccessProjectLog(items: ArrayList<PageLogDataItem>)
        fun onFailProjectLog(error: String?)
    }

    interface ILogPresenter : IBasePresenter {
        fun getAllProjectLog(
            projectId: String,
            type: Int,
            pageIndex: Int,
            keyword: String? = ""
        )
    }
}
