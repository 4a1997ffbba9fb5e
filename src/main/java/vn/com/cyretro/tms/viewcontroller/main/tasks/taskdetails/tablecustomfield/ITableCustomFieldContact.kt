/*
 * Defines the contract between the table custom-field screen and its presenter. Each of the
 * presenter's three requests has a matching success callback on the view, which receives a detail
 * list, a page of table rows or the Int returned by a save.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.CustomField

interface ITableCustomFieldContact {
    interface ITableCustomFieldPresenter : IBasePresenter {
        fun getCustomFieldDetail(body: CustomField)
        fun getPagingTable(param: BaseParams)
        /**
         * In the presenter, countRow picks which row's fields are sent, and state is copied onto
         * every field sent.
         */
        fun saveListCustomFieldToTable(param: ArrayList<CustomField>?, countRow: Int?, state: Int, taskID: Int?, customField: CustomField?)
    }

    interface ITableCustomFieldView : IBaseView {
        fun onSuccessCustomFieldDetail(responses: ArrayList<CustomField>?)
        fun onSuccessPagingTable(customFields: ArrayList<CustomField>?)
        fun onSuccessSaveListCustomFieldToTable(customFieldTaskDetailID: Int?)
    }
}
