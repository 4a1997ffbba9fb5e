/*
 * Runs the two-step verification screen. It loads the login credentials into the presenter, either
 * from the BUNDLE_LOGIN JSON extra or from decrypted cached values, and loads the cached login
 * response too. It then asks the presenter how the OTP is delivered, and enables login only when
 * exactly six characters are typed. The code goes out through the presenter with a token, and
 * presenter callbacks either mark the field as an error, set the title from the delivery method,
 * or route the user onward. The IS_RELOGIN extra decides whether back actions open LoginActivity
 * or IntroActivity or simply finish this screen.
 */
package vn.com.cyretro.tms.viewcontroller.login.twoverification

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.widget.Toast

import butterknife.OnClick

import de.greenrobot.event.EventBus

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_two_factor_auth.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.base.entity.ResendOTPEntity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.LoginWithOTPAnotherWay
import vn.com.cyretro.tms.entity.OTPEntity
import vn.com.cyretro.tms.entity.TokenEntity
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.eventbus.HideTwoFactorAuthEvent
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity
import vn.com.cyretro.tms.viewcontroller.login.TenantActivity
import vn.com.cyretro.tms.viewcontroller.login.dialog.DialogTwoStepVerification

/**
 * MÀN XÁC MINH 2 BƯỚC
 */
class TwoFactorAuthActivity : BaseActivity<TwoFactorAuthPresenter>(), ITwoFactorAuthContact.ITwoFactorAuthView {

    override fun getPresenter(): TwoFactorAuthPresenter {
        // The presenter gets this view and the base class's compositeDisposable.
        return TwoFactorAuthPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_two_factor_auth
    }

    override fun initView() {
        try {
            // The button starts dimmed and disabled; only the text watcher or the resend callback
            // turns it back on.
            btnLogin.alpha = 0.6f
            btnLogin.isEnabled = false
            MISACommon.setFullStatusBarLight(this)
            // A null or empty BUNDLE_LOGIN extra falls back to the decrypted CACHE_MISA_ID and
            // CACHE_PASSWORD preferences; otherwise the extra's JSON is parsed, so the non-null
            // assertion only runs on a non-empty string.
            mPresenter.login = if (intent.getStringExtra("BUNDLE_LOGIN").isNullOrEmpty())
                LoginObject(AppPreferences.getStringDecrypt("CACHE_MISA_ID")
                    , AppPreferences.getStringDecrypt("CACHE_PASSWORD")
                )
            else MISACommon.convertJsonToObject(intent.getStringExtra("BUNDLE_LOGIN")!!, LoginObject::class.java)

            mPresenter.isHideTwoFactorAuth = intent.getBooleanExtra("HIDE_TWO_FACTOR_AUTH", false)
            // A missing RESPONSE_LOGIN preference is passed on as an empty string rather than
            // null.
            mPresenter.loginResponse = MISACommon.convertJsonToObject(AppPreferences.getString("RESPONSE_LOGIN")
                ?: "", LoginResponse::class.java)
            //gọi api load lại cách xác nhận mã otp
            val tokenEntity = TokenEntity()
            tokenEntity.token = AppPreferences.getString("CACHE_TOKEN")
            // The result comes back through onSuccessLoginWithOTPAnotherWay, which sets the title.
            // The presenter's loginWithOTPAnotherWay, read by the login and resend taps, is
            // expected to hold this response.
            mPresenter.loginWithOTPAnotherWay(tokenEntity)

            edtVerificationCode.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Enabling depends only on length: "12345" keeps the button disabled and
                    // "123456" enables it.
                    if (s!!.length > 0 && s.length == 6) {
                        btnLogin.alpha = 1f
                        btnLogin.isEnabled = true
                    } else {
                        btnLogin.alpha = 0.6f
                        btnLogin.isEnabled = false
                    }
                    // Every edit resets the border to blue, which clears the red error border set
                    // by onErrorTwoFactorAuth once the user types again.
                    lnVerificationCode.setBackgroundResource(R.drawable.style_edittext_border_blue)
                    if (s.isNotEmpty()) lnClearText.visibility = View.VISIBLE else lnClearText.visibility = View.GONE
                }
            })

            // If any earlier step throws, the catch below skips the rest, including this focus
            // setup.
            initFocusEdittext()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Ẩn bàn phím
     */
    private fun hideKeyboard() {
        // MISACommon.hideKeyboard runs two seconds later on the executor's own thread, not the
        // main thread. Calling shutdown right after scheduling still lets that one delayed task
        // run, then the thread ends.
        val executor = Executors.newSingleThreadScheduledExecutor()
        executor.schedule({ MISACommon.hideKeyboard(this) }, 2, TimeUnit.SECONDS)
        executor.shutdown()
    }

    /**
     * thay đổi background viền edittext khi focus
     */
    private fun initFocusEdittext() {
        try {
            // The border is blue while the field has focus and plain when it loses focus.
            edtVerificationCode.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    lnVerificationCode.setBackgroundResource(R.drawable.style_edittext_border_blue)
                } else {
                    lnVerificationCode.setBackgroundResource(R.drawable.style_edittext_border)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    @OnClick(
        R.id.tvAnotherWay,
        R.id.tvBackToLogin,
        R.id.btnLogin,
        R.id.lnClearText,
        R.id.ivBack
    )
    fun onClickView(view: View) {
        try {
            // Every tapped view goes through MISACommon.disableView before the click is
            // dispatched.
            MISACommon.disableView(view)
            when (view.id) {
                R.id.tvBackToLogin -> {
                    // In the relogin flow LoginActivity is started without finishing this screen;
                    // otherwise the screen just closes.
                    if (intent.getBooleanExtra("IS_RELOGIN", false)) {
                        startActivity(Intent(this, LoginActivity::class.java))
                    } else {
                        finish()
                    }
                }
                R.id.ivBack -> {
                    if (intent.getBooleanExtra("IS_RELOGIN", false)) {
                        // Same as back-to-login, but the relogin flow goes to IntroActivity,
                        // matching onBackPressed.
                        startActivity(Intent(this, IntroActivity::class.java))
                    } else {
                        finish()
                    }
                }
                R.id.btnLogin -> {
                    val code = edtVerificationCode.text.toString()
                    // When the delivery info has not loaded yet (null), useAppAuthenticator
                    // defaults to true.
                    val requireOnEveryLogin =
                        mPresenter.loginWithOTPAnotherWay?.useAppAuthenticator
                            ?: true
                    val rememberBrowser = cbCheck.isChecked
                    val otpEntity = OTPEntity(
                        OTP = code,
                        useAppAuthenticator = requireOnEveryLogin,
                        Remember = rememberBrowser,
                        token =
                        if (mPresenter.isResend) {
                            // After a resend the token comes from the loaded delivery info's
                            // access token, which may be null; otherwise the cached CACHE_TOKEN is
                            // used.
                            mPresenter.loginWithOTPAnotherWay?.accessToken?.token
                        } else
                            AppPreferences.getString("CACHE_TOKEN")
                    )
                    mPresenter.onLoginWithOTP(mPresenter.login, otpEntity)
                }
                R.id.lnClearText -> {
                    edtVerificationCode.setText(null)
                }

                R.id.tvAnotherWay -> {
                    val dialogTwoStepVerification =
                        DialogTwoStepVerification.newInstance(mPresenter.loginWithOTPAnotherWay,
                            object : DialogTwoStepVerification.ResendOTPListener {
                                @SuppressLint("SetTextI18n")
                                override fun resendOTPListener(type: Int) {
                                    // Clearing the text fires the watcher, which disables the
                                    // button. The lines below then re-enable it, so login is
                                    // possible with an empty field after a resend.
                                    edtVerificationCode.setText(null)
                                    val tokenEntity = ResendOTPEntity()
                                    tokenEntity.sendType = type
                                    tokenEntity.token =
                                        mPresenter.loginWithOTPAnotherWay?.accessToken?.token
                                    btnLogin.alpha = 1f
                                    btnLogin.isEnabled = true
                                    tvError.visibility = View.GONE
                                    // The new code goes out with the send type chosen in the
                                    // dialog and the same access token used by the login tap after
                                    // a resend.
                                    mPresenter.resendOTP(tokenEntity)
                                }
                            })
                    dialogTwoStepVerification.show(supportFragmentManager)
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
     * XỬ LÝ CÁC TRƯỜNG HỢP KHI CÓ LỖI
     */
    override fun onErrorTwoFactorAuth(subCode: String?, errorCode: Int?) {
        try {
            // Error codes 145 and 111 get fixed messages, and 145 also disables the login button
            // until the text watcher re-evaluates. Any other code shows subCode, so a null subCode
            // leaves the error text empty.
            hideDialogLoading()
            tvError.visibility = View.VISIBLE
            when (errorCode) {
                145 -> {
                    btnLogin.alpha = 0.6f
                    btnLogin.isEnabled = false
                    tvError.text = getString(R.string.error_145)
                }
                111 -> {
                    tvError.text = getString(R.string.error_111)
                }
                else -> {
                    tvError.text = subCode
                }
            }
            // The red border and shake apply to every error case.
            lnVerificationCode.setBackgroundResource(R.drawable.style_edittext_border_red)
            val anim: Animation = MISACommon.shakeError()
            lnVerificationCode.startAnimation(anim)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onFail(error: String?) {
        try {
            // The error text is ignored; the whole AppPreferences store is cleared.
            AppPreferences.clear()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * XỬ LÝ KHI NHẬP MÃ OTP ĐÚNG
     */
    override fun onSuccessLogin(hasTenant: Boolean, login: LoginResponse) {
        try {
            // The keyboard hides two seconds later through the scheduled executor, so navigation
            // below happens first.
            hideKeyboard()
            // The response is cached as JSON in MISACache before any navigation starts.
            MISACache.getInstance()
                .putString("RESPONSE_LOGIN", MISACommon.convertObjectToJsonString(login))
            // In hide mode the success is only reported through a HideTwoFactorAuthEvent on
            // EventBus, and no navigation happens.
            if (mPresenter.isHideTwoFactorAuth) {
                //nếu là màn ẩn xác minh 2 bước
                EventBus.getDefault().post(HideTwoFactorAuthEvent())
                finish()
            } else {
                if (intent.getBooleanExtra("IS_RELOGIN", false)) {
                    // A tenant account hands the login to MISACommon.loginWithTenant; otherwise
                    // access depends on the applications list.
                    if (hasTenant) {
                        MISACommon.loginWithTenant(this, login)
                        finish()
                    } else {
                        // A null data, user or applications value counts as no access. For
                        // example, applications ["Task"] opens MainActivity with IS_LOGIN set and
                        // the task stack cleared. A list without "Task" shows a toast, clears
                        // preferences and leaves this screen open.
                        if (login.data?.user?.applications?.contains("Task") == true) {
                            // This local intent shadows the Activity's intent property inside this
                            // block.
                            val intent = Intent(this, MainActivity::class.java)
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("IS_LOGIN", true)
                            startActivity(intent)
                        } else {
                            MISACommon.showToastError(
                                this, getString(R.string.company_no_permission_access), Toast.LENGTH_SHORT
                            )
                            AppPreferences.clear()
                        }
                    }
                } else {
                    if (hasTenant) {
                        // Outside relogin, the tenant choice is left to TenantActivity, which gets
                        // the response JSON as the RESPONSE_LOGIN extra.
                        val intent = Intent(this, TenantActivity::class.java)
                        intent.putExtra("RESPONSE_LOGIN", MISACommon.convertObjectToJsonString(login))
                        startActivity(intent)
                        finish()
                    } else {
                        if (login.data?.user?.applications?.contains("Task") == true) {
                            val intent = Intent(this, MainActivity::class.java)
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("IS_LOGIN", true)
                            startActivity(intent)
                        } else {
                            MISACommon.showToastError(
                                this,
                                getString(R.string.company_no_permission_access),
                                Toast.LENGTH_SHORT
                            )
                            AppPreferences.clear()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * CẬP NHẬT TYPE XÁC THỰC LÊN MÀN HÌNH
     */
    override fun onSuccessLoginWithOTPAnotherWay(response: LoginWithOTPAnotherWay?) {
        try {
            // Email takes precedence over phone. A null response, or one with neither flag true,
            // gets the authenticator-app description, which has no user name.
            hideDialogLoading()
            if (response?.useEmail == true) {
                tvTitle.text = Html.fromHtml(
                    getString(
                        R.string.two_layer_auth_desc_email, response.userName
                    ), Html.FROM_HTML_MODE_COMPACT
                )
            } else if (response?.usePhoneNumber == true) {
                tvTitle.text = Html.fromHtml(
                    getString(
                        R.string.two_layer_auth_desc_phone, response.userName
                    ), Html.FROM_HTML_MODE_COMPACT
                )
            } else
                tvTitle.text =
                    Html.fromHtml(getString(R.string.two_layer_auth_desc_app), Html.FROM_HTML_MODE_COMPACT)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onBackPressed() {
        // Same routing as ivBack: relogin opens IntroActivity without finishing, otherwise the
        // screen closes.
        if (intent.getBooleanExtra("IS_RELOGIN", false)) {
            startActivity(Intent(this, IntroActivity::class.java))
        } else {
            finish()
        }
    }
}
