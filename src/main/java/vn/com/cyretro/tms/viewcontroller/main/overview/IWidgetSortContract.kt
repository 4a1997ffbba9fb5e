package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.login.MobileWidget
import vn.com.cyretro.tms.entity.overview.WidgetDisplaySortEntity
import vn.com.cyretro.tms.entity.overview.WidgetSortItem

/**
 * Contract of the widget sort screen.
 */
interface IWidgetSortContract {

    interface IWidgetSortView : IBaseView {
        fun onSortSuccess(mobileWidget: MobileWidget)
        fun onSortWithNoChange()
    }

    interface IWidgetSortPresenter : IBasePresenter {
        /**
         * Saves the order built by sortWidget; reports no change when nothing was sorted.
         */
        fun callServiceSortItem()
        fun sortWidget(
            listAll: ArrayList<WidgetSortItem>,
            listChildInBlockAfterSort: ArrayList<WidgetDisplaySortEntity>
        )
    }
}
