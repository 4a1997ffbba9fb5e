/*
 * Hosts the point library's MainFragment in frmPoint and starts it with the cached access token,
 * or an empty string if none is cached. Fragment errors are ignored through IgnoreErrorCallback.
 * When the fragment signals an expired token, RefreshTokenAction calls the refresh API with the
 * stored COOKIE session and the cached refresh token. On success, the new token is cached and its
 * access token is passed to the fragment's refreshData. Back presses close the activity once the
 * fragment's entry is on top.
 */
package vn.com.cyretro.tms.viewcontroller.main.more.misapoint

import vn.com.cyretro.misapoint.screens.main.MainFragment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.MisaIdToken
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

class PointActivity : BaseActivity<BaseEmptyPresenter>() {
    override fun getPresenter(): BaseEmptyPresenter {
        // compositeDisposable is shared with refreshToken, so refresh requests are tied to this
        // activity's disposables.
        return BaseEmptyPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_point
    }


    /**
     * Null until initView runs; RefreshTokenAction reads it with ?. so a refresh that lands
     * earlier only updates the cache.
     */
    var misaPointFragment: MainFragment? = null
    override fun initView() {
        try {
            //Lấy misaId token
            val token = MISACommon.getCacheMisaIdToken()
            //Lấy accessToken nếu token !=null
            val accessToken = token?.accessToken?:""

            //khởi tạo misa point fragment
            misaPointFragment = MainFragment.newInstance(
                cookie = "Platform-Task",
                accessToken = accessToken,
                onErrorCallback = IgnoreErrorCallback,
                onNeedRefreshToken = RefreshTokenAction(),
                clientKey = "PRODUCT",
                clientCode = "YOUR_CLIENT_ID"
            )
            //Add screen
            mNavigator.addFragment(R.id.frmPoint, misaPointFragment!!)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    //refresh token
    private fun refreshToken(consumer: (MisaIdToken) -> Unit) {
        // The consumer runs only when the API returns a non-null token; a null response or a
        // failure leaves the cache unchanged and the consumer uncalled.
        try{
            val model = BaseModel()
            // also hands the request to BaseModel.async, which runs it under compositeDisposable
            // and reports the result through the callback.
            ServiceRetrofit.newInstance().refreshMisaIdToken(
                sessionId = AppPreferences.getStringDecrypt("COOKIE"),
                refreshToken = MISACommon.getCacheMisaIdToken()?.refreshToken
            ).also {
                model.async(compositeDisposable, it, object : ICallbackResponse<MisaIdToken> {
                    override fun onSuccess(response: MisaIdToken?) {
                        response?.let {
                            // Cached first: the consumer reads the new token from the cache.
                            AppPreferences.setCacheMisaIdToken(it)
                            consumer(it)
                        }
                    }
                    override fun onFail(error: String?) {
                    }

                })
            }
        }catch (ex:java.lang.Exception){
            MISACommon.handleException(ex)
        }

    }

    /**
     * Thao tác refresh token tự động: khi có event hết token thì gọi api refresh token
     */
    inner class RefreshTokenAction : () -> Unit {

        /**
         * Declared inner so the action can reach this activity's misaPointFragment and
         * refreshToken.
         */
        fun retryRefreshToken() {
            refreshToken {
               MISACommon.getCacheMisaIdToken()?.accessToken?.let { token ->
                    //Gọi hàm refershData để cập nhập lại token
                   misaPointFragment?.refreshData(token)
                }
            }
        }

        /**
         * Implementing invoke lets the instance serve as the () -> Unit the fragment expects for
         * onNeedRefreshToken.
         */
        override fun invoke() {
            retryRefreshToken()
        }

    }
    override fun onBackPressed() {
        try {
            // When the top back-stack entry is named after MainFragment, the activity finishes
            // instead of popping that entry. With an empty back stack, index -1 throws, the catch
            // reports it, and super.onBackPressed is not reached.
            if(supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount-1).name==MainFragment::class.java.simpleName){
                finish()
            }else{
                super.onBackPressed()
            }
        }catch (e:java.lang.Exception){
            MISACommon.handleException(e)
        }

    }
}
