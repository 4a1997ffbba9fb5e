/*
 * Splash-screen presenter that only hands a context to its BaseModel.
 */
package vn.com.cyretro.tms

import android.content.Context
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.IBasePresenter

class SplashPresenter: IBasePresenter {
    val model = BaseModel()

    fun setContext(context: Context) {
        model.setContext(context);
    }
}
