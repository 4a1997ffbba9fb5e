/*
 * Chooses the screen to open after launch. initView reads any deep link from the launching intent
 * and branches on whether a COOKIE preference is stored. Without a cookie, an SSO deep link opens
 * LoginActivity at once, and otherwise IntroActivity opens after 1.5 s. With a cookie,
 * checkCurrentUser checks the session first, re-logging in through LoginModel if needed, and its
 * callback opens MainActivity after 0.5 s.
 */
package vn.com.cyretro.tms

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.NavigateLink
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity

class SplashActivity : BaseActivity<SplashPresenter>() {
    /**
     * Clears the cached URL_ENVIRONMENT entry and nulls the API service before opening
     * LoginActivity as a new task; exceptions go to handleException instead of propagating.
     */
    private fun directToLoginScreen() {
        try {
            CacheEnvironment.clearByKey("URL_ENVIRONMENT")
            ServiceRetrofit.setApiService(null)
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Posts the reset to the main looper 2000 ms later, so needReLogin stays true for that window.
     */
    private fun resetReLoginState() {
        try {
            Handler(Looper.getMainLooper()).postDelayed({
                TMSApplication.mInstance.needReLogin = false
            }, 2000)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * With no TENANT_ID it sends the user to login and never calls consumer. With a token that
     * checkTokenExpired reports as valid, it calls consumer at once. Otherwise reLogin's callback
     * runs consumer. If needReLogin is already true when the token has expired, this call starts
     * nothing and does not run consumer.
     */
    fun checkCurrentUser(consumer: () -> Unit) {
        try {
            if (AppPreferences.getString("TENANT_ID").isNullOrEmpty()) {
                CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                ServiceRetrofit.setApiService(null)
                resetReLoginState()
                directToLoginScreen()
            } else if (!MISACommon.checkTokenExpired()) {
                consumer.invoke()
            } else {
                if (!TMSApplication.mInstance.needReLogin) {
                    // Set before reLogin starts, so an expired-token check made meanwhile does not
                    // start a second re-login.
                    TMSApplication.mInstance.needReLogin = true
                    //Thực hiện login lấy lại token
                    LoginModel().reLogin(TMSApplication.mInstance) {
                        consumer.invoke()
                    }
                }
            }
        } catch (e: Exception) {
            // Consumer still runs before the error is reported, so the caller's next step is not
            // lost.
            consumer.invoke()
            MISACommon.handleException(e)
        }
    }


    override fun initView() {
        try {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.white)
            // May be null; the branches below then send an empty DEEP_LINK extra.
            val deepLink = NavigateLink.getDeepLink(intent)
            if (AppPreferences.getString("COOKIE", "") == "") {
                // Elvis binds tighter than >, so this is (length ?: 0) > 0; a null deep link or
                // SSOCode gives 0 and takes the intro path.
                if (deepLink?.SSOCode?.length ?: 0 > 0) {
                    startActivity(
                        Intent(this, LoginActivity::class.java).putExtra(
                            "DEEP_LINK",
                            Gson().toJson(deepLink)
                        )
                    )
                } else {
                    subscribeWithDelay(1500, TimeUnit.MILLISECONDS) {
                        startActivity(
                            Intent(this, IntroActivity::class.java).putExtra(
                                "DEEP_LINK",
                                if (deepLink == null) "" else Gson().toJson(deepLink)
                            )
                        )
                        finish()
                    }
                }
            } else {
                // MainActivity opens only when checkCurrentUser calls back.
                checkCurrentUser {
                    subscribeWithDelay(500, TimeUnit.MILLISECONDS) {
                        // Forwards the launch extras, defaulting to TaskID 0, ADD_TASK_WIDGET
                        // false and ITEM_TASK_WIDGET 0 when absent.
                        startActivity(
                            Intent(this, MainActivity::class.java)
                                .putExtra("TaskID", this.intent.getIntExtra("TaskID", 0))
                                .putExtra(
                                    "ADD_TASK_WIDGET",
                                    this.intent.getBooleanExtra("ADD_TASK_WIDGET", false)
                                )
                                .putExtra(
                                    "ITEM_TASK_WIDGET",
                                    this.intent.getIntExtra("ITEM_TASK_WIDGET", 0)
                                )
                                .putExtra(
                                    "DEEP_LINK",
                                    if (deepLink == null) "" else Gson().toJson(deepLink)
                                )
                        )
                        finish()
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDataScreen(false)
    }

    /**
     * Builds a new presenter whose model gets this activity as its context.
     */
    override fun getPresenter(): SplashPresenter {
        return SplashPresenter().apply { setContext(this@SplashActivity) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }
}
