/*
 * Declares empty presenter and view contracts for the custom-field filter, with nothing added
 * beyond the base interfaces.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface ICustomFieldContact {
    interface ICustomFieldPresenter: IBasePresenter {

    }
    
    interface ICustomFieldView: IBaseView {
        
    }
}
