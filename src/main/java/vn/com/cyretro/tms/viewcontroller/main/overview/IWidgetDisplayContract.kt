package vn.com.cyretro.tms.viewcontroller.main.overview

import com.google.gson.JsonObject
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.login.MobileWidgetItem

/**
 * Contract of the widget display settings screen.
 */
interface IWidgetDisplayContract {

    interface IWidgetDisplayView : IBaseView {
        /**
         * The user was fetched again and cached; the view rebuilds from the cached user.
         */
        fun onSuccessUserInfo()
    }

    interface IWidgetDisplayPresenter : IBasePresenter {
        fun getUserInfo()
        fun setVisibleItem(item: MobileWidgetItem)
        fun updateUserOption(param: JsonObject)
    }
}
