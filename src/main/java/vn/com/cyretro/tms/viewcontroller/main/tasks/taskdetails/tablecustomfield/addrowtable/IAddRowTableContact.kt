/*
 * Defines the link between the add-table-row screen and its presenter: the presenter saves a row's
 * custom fields and resets edit flags, and the view receives the server's integer result.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.addrowtable

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.CustomField

interface IAddRowTableContact {

    interface IAddRowTableView : IBaseView {

        fun onSuccessSaveListCustomFieldToTable(response: Int?)
    }

    interface IAddRowTablePresenter : IBasePresenter {

        /**
         * The state value selects which entries are sent.
         */
        fun saveListCustomFieldToTable(
            param: ArrayList<CustomField>?,
            countRow: Int?,
            state: Int,
            taskID: Int?,
            customField: CustomField?
        )

        fun setIsEditAllEditCustomFields()
    }
}
