/*
 * Shows the page named by the launching intent's LINK_URL extra in a WebView and turns navigation
 * inside it into a result for the caller. A WebViewClient checks each requested URL. App store
 * links and otpauth TOTP links are opened in an external app through ACTION_VIEW. A /login URL
 * carrying &type=2 finishes with RESULT_OK and a force-logout flag, and one carrying &type=1
 * finishes with RESULT_OK and a success flag. The Back key walks back through the WebView history
 * before it closes the screen.
 */
package vn.com.cyretro.tms.common.twofactorwebview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_force_two_factor.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon

class ForceTwoFactorActivity : BaseActivity<ForceTwoFactorPresenter>(),
    IForceTwoFactorContract.IForceTwoFactorView {
    /**
     * Empty until getExtrasData copies the LINK_URL extra into it, and still empty if the extra is
     * missing.
     */
    var linkUrl = ""

    /**
     * hàm init view
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // Any exception from the window or WebView setup is caught here and passed to
        // MISACommon.handleException, so it does not propagate out of initView.
        try {
            val window: Window = window
            // statusBarColor only takes effect when this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.black)
            // Must run before loadUrl so that linkUrl holds the extra's value instead of "".
            getExtrasData()
            webView.loadUrl(linkUrl)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = object : WebViewClient() {
                // Returning true stops the WebView from loading the URL itself, and false lets it
                // load normally. The checks run in order: external links, then type=2, then
                // type=1. So ".../login?a=1&type=2" forces logout, and a login URL holding both
                // &type=1 and &type=2 also forces logout.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Store links and OTP setup links are handed to an external app
                    if (request?.url != null && (request.url.toString().contains("https://apps.apple.com")
                        || request.url.toString().contains("https://play.google.com")
                        || request.url.toString().contains("otpauth://totp/"))
                    ) {
                        // If no installed app handles the URI, the exception is caught, and the
                        // link is still kept out of the WebView by the return below.
                        try {
                            view?.context?.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    request.url
                                )
                            )
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                        return true
                    }
                    if (request != null) {
                        if (request.url?.toString()?.contains("&type=2") == true
                            && request.url?.toString()?.contains("/login") == true
                        ) {
                            // The result data is the activity's own launching intent, so the
                            // caller also gets back LINK_URL and any other original extras. The
                            // key string equals KEY_FORCE_LOGOUT.
                            intent.putExtra("KEY_FORCE_LOGOUT", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                            return true
                        }
                    }

                    if (request != null) {
                        if (request.url?.toString()?.contains("&type=1") == true
                            && request.url?.toString()?.contains("/login") == true
                        ) {
                            try {
                                // The key string equals KEY_2FA_SUCCESS. The caller tells this
                                // outcome from force-logout only by which boolean extra is
                                // present, because both use RESULT_OK.
                                intent.putExtra("KEY_2FA_SUCCESS", true)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            } catch (e: Exception) {
                                MISACommon.handleException(e)
                            }
                            return true
                        }
                    }
                    return false
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    inner class MyJsInterface {
        @JavascriptInterface
        fun postMessage(value: String) {
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_force_two_factor;
    }

    override fun getPresenter(): ForceTwoFactorPresenter {
        return ForceTwoFactorPresenter(this, compositeDisposable)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Check if the key event was the Back button and if there's history

        if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Leaving the screen with Back sets no result, unlike the login redirects above.
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                this.finish()
            }
            return true
        }
        // If it wasn't the Back key, bubble up to the default system behavior
        return super.onKeyDown(keyCode, event)
    }

    private fun getExtrasData() {
        // A missing extra becomes "", so linkUrl is never null.
        linkUrl = intent.getStringExtra(LINK_URL) ?: ""

    }

    companion object {
        const val LINK_URL = "LINK_URL"
        const val KEY_FORCE_LOGOUT = "KEY_FORCE_LOGOUT"
        const val KEY_2FA_SUCCESS = "KEY_2FA_SUCCESS"
    }
}
