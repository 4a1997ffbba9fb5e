/*
 * Declares the view and presenter contracts for the sort-settings screen; neither adds members
 * beyond its base interface.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView

interface ISettingSort {
    interface ISettingSortView : IBaseView {

    }

     interface ISettingSortPresenter : IBasePresenter {

    }
    }
