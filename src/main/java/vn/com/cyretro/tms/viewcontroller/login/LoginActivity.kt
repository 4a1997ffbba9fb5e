package vn.com.cyretro.tms.viewcontroller.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import butterknife.OnClick
import com.cyretro.amis.screen.sso.EProvider
import kotlinx.android.synthetic.main.activity_login.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.twofactorwebview.ForceTwoFactorActivity
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.DeepLinkEntity
import vn.com.cyretro.tms.entity.enums.ELicense
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment
import vn.com.cyretro.tms.utils.CacheLanguage
import vn.com.cyretro.tms.utils.keyboard.KeyboardVisibilityEvent
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.login.popup.LanguagePopup
import vn.com.cyretro.tms.viewcontroller.login.twoverification.TwoFactorAuthActivity

/**
 * View side of the login contract; the presenter is built by getPresenter with the base class's
 * compositeDisposable, and the presenter answers through onSuccessLogin, onFail, onTwoFactorAuth,
 * forceTwoFactor and the permission callbacks.
 */
class LoginActivity : BaseActivity<LoginPresenter>(), ILoginContact.ILoginView {

    /**
     * True while the user logs into a custom environment. It is loaded from CACHE_IS_ENVIRONMENT
     * in initView, flipped by rlEnvironment, and saved again on successful login. When true, the
     * environment field must be non-empty and its host is written to URL_ENVIRONMENT before each
     * login attempt.
     */
    private var isLoginWithDomain = false
    /**
     * False means the password is masked. showPassword() reads it to pick the opposite state and
     * then flips it, so it always describes what the field shows now.
     */
    private var showPassword = false

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. It is launched only from forceTwoFactor. Results other
     * than RESULT_OK are ignored, so backing out of the forced two-factor screen leaves the user
     * on this form.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                // Both extras default to false, and data may be null, so the values are Boolean?
                // and are compared with == true below.
                val isTwoFactorAuthSuccess =
                    result?.data?.getBooleanExtra("KEY_2FA_SUCCESS", false)
                val isUnauthorized = result?.data?.getBooleanExtra("KEY_FORCE_LOGOUT", false)
                if (isTwoFactorAuthSuccess == true) {
                    // Repeats the preparation that onLogin does (reset the API service, then write
                    // the environment URL) so the follow-up request goes to the same environment
                    // as the first login.
                    ServiceRetrofit.setApiService(null)
                    if (isLoginWithDomain) CacheEnvironment.setString(
                        "URL_ENVIRONMENT",
                        "https://" + processDomain()
                    )
                    MISACommon.hideSoftKeyboard(this)
                    // Reads the fields again as they are now. If the user emptied one of them, the
                    // usual error toast and red border appear and no re-login is sent.
                    val loginObject = validateData()
                    if (loginObject != null) {
                        // The continue token comes from the presenter's stored login response. If
                        // that response or token is missing, nothing is sent and no loading dialog
                        // was opened, so the screen simply stays as it is.
                        val continueToken = mPresenter.responseLogin?.data?.continueToken
                        if (continueToken != null) {
                            mPresenter.reLoginByToken(continueToken, loginObject)
                        }
                    }
                } else if (isUnauthorized == true) {
                    // Forced-logout branch. The MISA ID is read and decrypted before
                    // AppPreferences.clear() so it survives the wipe; it is then encrypted again
                    // and stored back. NEED_REGISTER_DEVICE is set before the clear, so whether it
                    // survives depends on what clear() removes.
                    AppPreferences.setBoolean("NEED_REGISTER_DEVICE", true)
                    val misaID = AppPreferences.getStringDecrypt("CACHE_MISA_ID")
                    AppPreferences.clear()
                    AppPreferences.clearByKey("CACHE_FILTER_REPORT_EMPLOYEE_1")
                    TMSApplication.setPermissionItemEntity(null)
                    AppPreferences.setString(
                        "CACHE_MISA_ID",
                        AppPreferences.encrypt(misaID)
                    )
                    AppPreferences.setString(
                        "CACHE_FILTER_REPORT_EMPLOYEE_1",
                        null
                    )
                    // Starts a fresh login screen and finishes this one, so the new screen reads
                    // the preferences as they are after the reset.
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }
        }

    /**
     * Callback for MISACommon.checkLicenseSubScription after a login without tenants. With a body
     * and a title present, five listed license types wipe preferences and show the license dialog
     * instead of continuing. Every other type, or missing body or title, goes on to MainActivity.
     * The five branches do the same thing; they differ only in the type they match.
     */
    private fun checkLicenseApp(data: LicenseEntity?) {
        try {
            hideDialogLoading()
            if (data?.body != null && data.title != null) {
                val dialog = DialogMessageAlertLicense.newInstance(data)
                when (data.type) {
                    ELicense.TRIAL_DURATION_FOR_USER_IS_ADMIN.type -> {
                        AppPreferences.clear()
                        dialog.show(supportFragmentManager)
                    }
                    ELicense.TRIAL_DURATION_FOR_NON_ADMIN_USER.type -> {
                        AppPreferences.clear()
                        dialog.show(supportFragmentManager)
                    }
                    ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_8.type -> {
                        AppPreferences.clear()
                        dialog.show(supportFragmentManager)
                    }
                    ELicense.NO_RIGHT_TO_ACCESS_THE_APP.type -> {
                        AppPreferences.clear()
                        dialog.show(supportFragmentManager)
                    }
                    ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_7.type -> {
                        AppPreferences.clear()
                        dialog.show(supportFragmentManager)
                    }
                    else -> {
                        directToMainActivity()
                    }
                }
            } else {
                directToMainActivity()
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes this login screen from the back stack, so Back on
     * the main screen does not return here.
     */
    private fun directToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * ACTION_VIEW hands the URL to whatever app handles it. If no app can, startActivity throws
     * and the exception goes to handleException instead of crashing.
     */
    private fun directToWebView(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hàm lắng nghe sự kiện trên view
     */
    private fun eventListener() {
        // Called once, near the end of initView. Fields filled before that call (saved ID,
        // environment host) therefore do not trigger these watchers.
        try {

            /**
             * sự kiện forcus trên edt id
             */
            edtID.setOnFocusChangeListener { view, isForcus ->
                if (isForcus) {
                    // The clear-text button is shown only when the field has focus and also holds
                    // text; losing focus always hides it.
                    if (edtID.text.isNotEmpty()) {
                        lnClearText.visibility = View.VISIBLE
                    } else {
                        lnClearText.visibility = View.GONE
                    }
                } else {
                    lnClearText.visibility = View.GONE
                }
            }

            /**
             * sự kiện close environment
             */
            lnClearTextEnvironment.setOnClickListener {
                // Setting null empties the field, and the environment watcher below then hides
                // this clear button.
                edtEnvironment.setText(null)
            }

            /**
             * sự kiện click trên view bất kỳ thì ẩn bàn phím
             */
            rlMain.setOnClickListener {
                // A tap on the background or the content area hides the keyboard; both views need
                // their own listener.
                MISACommon.hideSoftKeyboard(this)
            }

            lnMainContent.setOnClickListener {
                MISACommon.hideSoftKeyboard(this)
            }

            /**
             * sự kiện forcus trên edt pass
             */
            edtPassword.setOnFocusChangeListener { view, isForcus ->
                if (isForcus) {
                    focusView()
                }
            }
            /**
             * sự kiện click trên btn next của bàn phím ở EDT id
             */
            edtID.setOnEditorActionListener { _, actionID, _ ->
                if (actionID == EditorInfo.IME_ACTION_NEXT) {
                    // Moves to the password field on IME "next". Returning true marks the action
                    // as handled; any other action returns false and gets the default handling.
                    edtPassword.requestFocus()
                    true
                } else {
                    false
                }
            }
            /**
             * sự kiện click trên btn done của bàn phím ở EDT password
             */
            edtPassword.setOnEditorActionListener { _, actionID, _ ->
                when (actionID) {
                    EditorInfo.IME_ACTION_DONE -> {
                        // IME "done" submits through onDone. Unlike the login button, this path
                        // does not call disableView on any view.
                        onDone()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            tvMisaJsc.setOnClickListener {
                // Fills the environment field with the preset host text, which initView set
                // without a scheme. processDomain can then use it as it is.
                edtEnvironment.setText(tvMisaJsc.text.toString())
            }

            tvAmisApp.setOnClickListener {
                edtEnvironment.setText(tvAmisApp.text.toString())
            }

            /**
             * sự kiện khi thay đổi giá trị trên edit text id
             */
            edtID.addTextChangedListener(object : TextWatcher {
                // Besides toggling the clear button, this resets the border to normal, undoing the
                // red border that validateData sets when the ID is missing.
                override fun afterTextChanged(p0: Editable) {
                    try {
                        if (edtID.text != null) {
                            if (edtID.text!!.isNotEmpty()) {
                                lnClearText.visibility = View.VISIBLE
                            } else {
                                lnClearText.visibility = View.GONE
                            }
                        } else {
                            lnClearText.visibility = View.GONE
                        }
                        lnId.setBackgroundResource(R.drawable.style_edittext_border)
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

                }
            })

            /**
             * sự kiện focus trên edt password
             */
            edtPassword.setOnFocusChangeListener { view, isForcus ->
                if (isForcus) {
                    // This listener replaces the one set earlier on edtPassword, because a view
                    // keeps only one focus listener. That is why focusView is called again here,
                    // together with the show/hide-password toggle.
                    focusView()
                    if (edtPassword.text.isNotEmpty()) {
                        lnHidePassword.visibility = View.VISIBLE
                    } else {
                        lnHidePassword.visibility = View.GONE
                    }
                } else {
                    lnHidePassword.visibility = View.GONE
                }
            }

            /**
             * sự kiện hiện popup chọn ngôn ngữ
             */
            lnSelectLanguage.setOnClickListener {
                showPopupLanguage()
            }

            /**
             * sự kiện khi thay đổi giá trị trên edit password
             */
            edtPassword.addTextChangedListener(object : TextWatcher {
                // Same pattern as the ID watcher: the eye button is shown only for non-empty text,
                // and the red validation border is cleared on any edit.
                override fun afterTextChanged(p0: Editable) {
                    try {
                        if (p0.toString().isNotEmpty()) {
                            lnHidePassword.visibility = View.VISIBLE
                        } else {
                            lnHidePassword.visibility = View.GONE
                        }
                        lnPassword.setBackgroundResource(R.drawable.style_edittext_border)
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                }
            })

            /**
             * sự kiện khi thay đổi giá trị trên edtEnvronment
             */
            edtEnvironment.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                               after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                           count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (s.toString().isNotEmpty()) {
                        lnClearTextEnvironment.visibility = View.VISIBLE
                    } else {
                        lnClearTextEnvironment.visibility = View.GONE
                    }
                    // Any edit resets the environment border, clearing the red border that
                    // validateData sets for an empty environment.
                    lnEnvironment.setBackgroundResource(R.drawable.style_edittext_border)
                }

            })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * cuộn nội dung lên sau một khoảng trễ để ô nhập không bị bàn phím che
     */
    private fun focusView() {
        // The no-argument Handler posts to this thread's looper. The 300 ms delay lets the
        // keyboard open before scrolling; the scroll distance is the measured height of
        // lnMainContent.
        Handler().postDelayed({
            try {
                scrollView.smoothScrollBy(0, lnMainContent.measuredHeight)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }, 300L)
    }

    /**
     * Builds three preset environment entries tagged APP_AMIS, APP_MISAJSC and APP_DEMO. Only the
     * first is passed true as its fourth argument, and each label comes from a string resource.
     */
    private fun getDataDummy(): ArrayList<ObjectPopup> {
        val list = arrayListOf<ObjectPopup>()
        list.add(
            ObjectPopup(
                "https://app.portal.example",
                null,
                APP_AMIS,
                true,
                null,
                getString(R.string.client)
            )
        )
        list.add(
            ObjectPopup(
                "https://jsc.portal.example",
                null,
                APP_MISAJSC,
                false,
                null,
                getString(R.string.misa)
            )
        )
        list.add(
            ObjectPopup(
                "https://demo.portal.example",
                null,
                APP_DEMO,
                false,
                null,
                getString(R.string.demo)
            )
        )
        return list
    }

    private fun onDone() {
        try {
            // Hides the keyboard and then runs the same path as the login button; onLogin hides it
            // again itself.
            MISACommon.hideKeyBoard(this)
            onLogin()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun onLogin() {
        try {
            AppPreferences.setBoolean("CACHE_IS_LOGIN_SSO", false)
            ServiceRetrofit.setApiService(null)
            if (isLoginWithDomain) CacheEnvironment.setString(
                "URL_ENVIRONMENT",
                "https://" + processDomain()
            )
            showDialogLoading()
            MISACommon.hideKeyBoard(this)
            val loginObject = validateData()
            if (loginObject != null) {
                mPresenter.login(loginObject)
            } else {
                hideDialogLoading()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processDomain(): String {
        return if (edtEnvironment.text.toString().contains("https://")) {
            edtEnvironment.text.toString().lowercase().replace("https://", "")
        } else {
            edtEnvironment.text.toString().lowercase()
        }
    }

    /**
     * Reads a JSON string from the DEEP_LINK extra, turns it into a DeepLinkEntity and sends its
     * SSO code to the presenter. A missing or empty extra, or a null code, does nothing; a parse
     * failure is caught.
     */
    private fun processIntentFromSSODeepLink(intent: Intent?) {
        try {
            val deepLinkString = intent?.getStringExtra("DEEP_LINK")
            if (!deepLinkString.isNullOrEmpty()) {
                val deepLinkEntity =
                    MISACommon.convertJsonToObject(deepLinkString, DeepLinkEntity::class.java)
                val authenCode = deepLinkEntity.getSSOCode()
                if (authenCode != null) {
                    mPresenter.loginWithAuthenCode(authenCode)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hàm set cờ quốc gia đang chọn
     */
    private fun setCurrentFlag(state: String) {
        try {
            when (state) {
                "vi" -> {
                    CacheLanguage.setString(
                        "CACHE_LANGUAGE",
                        "vi"
                    )
                    ivNationalFlag.setImageResource(R.drawable.ic_vn)
                }
                "en" -> {
                    CacheLanguage.setString(
                        "CACHE_LANGUAGE",
                        "en"
                    )
                    ivNationalFlag.setImageResource(R.drawable.ic_en)
                }

                "de" -> {
                    CacheLanguage.setString(
                        "CACHE_LANGUAGE",
                        "de"
                    )
                    ivNationalFlag.setImageResource(R.drawable.ic_ge)
                }

                else -> {
                    CacheLanguage.setString(
                        "CACHE_LANGUAGE",
                        "vi"
                    )
                    ivNationalFlag.setImageResource(R.drawable.ic_vn)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hiển thị mật khẩu
     */
    private fun showPassword() {
        try {
            if (showPassword) {
                edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                edtPassword.setSelection(edtPassword.text.length)
                ivHidePassword.setImageResource(R.drawable.ic_hide_password)
            } else {
                edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                edtPassword.setSelection(edtPassword.text.length)
                ivHidePassword.setImageResource(R.drawable.ic_show_password)
            }
            showPassword = !showPassword
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hiển thị popup chọn ngôn ngữ
     */
    private fun showPopupLanguage() {
        try {
            val data = MISACommon.getDataLanguage(this)
            val languagePopup = LanguagePopup(this)
            languagePopup.width = LinearLayout.LayoutParams.WRAP_CONTENT
            languagePopup.height = LinearLayout.LayoutParams.WRAP_CONTENT
            for (item in data) {
                item.isSelected = item.option == MISACommon.getCacheLanguage()
            }
            languagePopup.setData(data)
            languagePopup.setOnClickItem(object : LanguagePopup.OnClickItem {
                override fun onClickItem(objectPopup: ObjectPopup) {
                    if (objectPopup.option != CacheLanguage.getString("CACHE_LANGUAGE")) {
                        when (objectPopup.option) {
                            "vi" -> setCurrentFlag("vi")
                            "en" -> setCurrentFlag("en")
                            "de" -> setCurrentFlag("de")

                            else -> setCurrentFlag("en")
                        }
                        MISACommon.setLocale(objectPopup.option, resources)
                        MISACommon.refreshLayout(this@LoginActivity)
                    }
                    languagePopup.dismiss()
                }
            })
            languagePopup.showAsDropDown(
                lnSelectLanguage, -resources.getDimensionPixelOffset(R.dimen._90sdp),
                resources.getDimensionPixelOffset(R.dimen._5sdp), Gravity.BOTTOM
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * kiểm tra dữ liệu nhập, trả về null nếu không hợp lệ
     */
    private fun validateData(): LoginObject? {
        if (isLoginWithDomain && edtEnvironment.text.toString().isEmpty()) {
            MISACommon.showToastError(this, getString(R.string.validate_password), 0)
            MISACommon.showKeyboardWithEditText(edtEnvironment)
            lnEnvironment.setBackgroundResource(R.drawable.style_edittext_border_red)
            lnEnvironment.startAnimation(MISACommon.shakeError())
            return null
        }
        if (MISACommon.isNullOrEmpty(edtID.text.toString())) {
            MISACommon.showToastError(this, getString(R.string.validate_misa_id), 0)
            MISACommon.showKeyboardWithEditText(edtID)
            lnId.setBackgroundResource(R.drawable.style_edittext_border_red)
            lnId.startAnimation(MISACommon.shakeError())
            return null
        }
        if (MISACommon.isNullOrEmpty(edtPassword.text.toString())) {
            MISACommon.showToastError(this, getString(R.string.validate_password), 0)
            MISACommon.showKeyboardWithEditText(edtPassword)
            lnPassword.setBackgroundResource(R.drawable.style_edittext_border_red)
            lnPassword.startAnimation(MISACommon.shakeError())
            return null
        }
        return LoginObject(edtID.text.toString().trim(), edtPassword.text.toString())
    }

    /**
     * hàm click btn back
     */
    @OnClick(R.id.ivBack)
    fun onBack() {
        // Only finishes this screen; nothing is saved or cleared.
        try {
            finish()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hàm click btn onClickTitle
     */
    @OnClick(R.id.tvTitle)
    fun onClickTitle(view: View) {
        try {
            // The title opens the current base URL from ServiceRetrofit in an external viewer,
            // after calling disableView on the tapped view.
            MISACommon.disableView(view)
            directToWebView(ServiceRetrofit.getBaseUrl())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hàm click btn clear text
     */
    @OnClick(R.id.lnClearText)
    fun onClickClearText() {
        try {
            // The ID watcher hides the clear button once the field is empty.
            edtID.setText(null)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * sự kiện hidden password
     */
    @OnClick(R.id.lnHidePassword)
    fun onClickHidePassword() {
        try {
            // Toggles between masked and visible text; see showPassword.
            showPassword()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hàm click btn login
     */
    @OnClick(R.id.lnLogin)
    fun onClickLogin(view: View) {
        try {
            // Same path as the keyboard's done action, plus disableView on the button before
            // onLogin runs.
            MISACommon.disableView(view)
            onLogin()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * sự kiện click vào forgot password
     */
    @OnClick(R.id.tvForgotPassword)
    fun onClickForgotPassword(view: View) {
        try {
            MISACommon.disableView(view)
            // The recovery page needs the username, so an empty ID only shows the validation
            // toast. Otherwise the ID is percent-encoded, for example "a b@x" becomes "a%20b%40x".
            if (MISACommon.isNullOrEmpty(edtID.text.toString())) {
                MISACommon.showToastError(this, getString(R.string.validate_misa_id), 0)
            } else {
                directToWebView(
                    "https://id.portal.example/account/forgotpassword?returnUrl=%2Fconnect&username=" +
                            Uri.encode(edtID.text.toString())
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets up the screen. It processes any SSO deep link first, then restores the language
     * (defaulting to "en"), the saved ID and the environment mode. Only then does it attach the
     * field listeners, so the prefilled text does not fire them.
     */
    override fun initView() {
        try {
            val window: Window = getWindow()
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white))

            processIntentFromSSODeepLink(intent)
            CacheLanguage.getString("CACHE_LANGUAGE", "en")
                ?.let { setCurrentFlag(it) }

            tvTitle.text = HtmlCompat.fromHtml(
                (getString(R.string.continue_with_amis)),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )

            // The raw stored value is checked for null or empty before decrypting, so only a
            // stored ID is decrypted and shown.
            when (AppPreferences.getString("CACHE_MISA_ID")) {
                null -> {
                }
                "" -> {
                }
                else -> {
                    edtID.setText(AppPreferences.getStringDecrypt("CACHE_MISA_ID"))
                }
            }

            val isEnvironment =
                CacheEnvironment.getBoolean("CACHE_IS_ENVIRONMENT", false)
            if (isEnvironment) {
                lnPaddingEnvironment.visibility = View.VISIBLE
                isLoginWithDomain = true
                edtEnvironment.setText(
                    ServiceRetrofit.getBaseUrl().replace("https://", "").replace("http://", "")
                )
            } else {
                lnPaddingEnvironment.visibility = View.GONE
                isLoginWithDomain = false
                edtEnvironment.setText(null)
            }

            tvLoginWithDomain.visibility = if (isLoginWithDomain) View.GONE else View.VISIBLE
            lnReturn.visibility = if (isLoginWithDomain) View.VISIBLE else View.GONE


            // The preset labels show only the host, because the tap handlers copy these texts
            // straight into the environment field.
            tvAmisApp.text = "https://app.portal.example".replace("https://", "").replace("http://", "")
            tvMisaJsc.text = "https://jsc.portal.example".replace("https://", "").replace("http://", "")

            eventListener()
            rlEnvironment.visibility = View.VISIBLE
            // Each tap flips domain mode, swaps the link and return views, and slides the
            // environment section open or closed. Turning the mode off resets URL_ENVIRONMENT to
            // the default app URL right away. Turning it on writes no URL until the next login.
            // The flag itself is saved on every tap.
            rlEnvironment.setOnClickListener {
                isLoginWithDomain = !isLoginWithDomain
                tvLoginWithDomain.visibility = if (isLoginWithDomain) View.GONE else View.VISIBLE
                lnReturn.visibility = if (isLoginWithDomain) View.VISIBLE else View.GONE
                if (isLoginWithDomain) {
                    MISACommon.slideDown(lnPaddingEnvironment)
                } else {
                    MISACommon.slideUp(lnPaddingEnvironment)
                }
                if (!isLoginWithDomain) CacheEnvironment.setString(
                    "URL_ENVIRONMENT",
                    "https://app.portal.example"
                )
                CacheEnvironment.setBoolean("CACHE_IS_ENVIRONMENT", isLoginWithDomain)
            }

            // lnBottom is shown only while the environment field has focus; its clear button
            // follows the same focus-and-text rule as the ID field.
            edtEnvironment.setOnFocusChangeListener { _, hasfocus ->
                lnBottom.visibility = if (hasfocus) View.VISIBLE else View.GONE
                if (hasfocus) {
                    if (edtEnvironment.text.isNotEmpty()) {
                        lnClearTextEnvironment.visibility = View.VISIBLE
                    } else {
                        lnClearTextEnvironment.visibility = View.GONE
                    }
                } else {
                    lnClearTextEnvironment.visibility = View.GONE
                }
            }

            // While the keyboard is open, the scroll view's top margin becomes _minus20sdp so more
            // of the form fits; it goes back to 0 when the keyboard closes.
            KeyboardVisibilityEvent.setEventListener(this) { isOpen ->
                if (isOpen) {
                    val params = scrollView.layoutParams as? RelativeLayout.LayoutParams
                    params?.topMargin = resources.getDimensionPixelOffset(R.dimen._minus20sdp)
                    scrollView.layoutParams = params
                } else {
                    val params = scrollView.layoutParams as? RelativeLayout.LayoutParams
                    params?.topMargin = 0
                    scrollView.layoutParams = params
                }
            }

            /**
             * login with google
             */
            ivLoginWithGoogle.onClick {
                // Each social button sends its provider value, the current domain flag and the
                // cleaned host. The host is computed on every tap, even when domain mode is off.
                mPresenter.loginSocial(
                    EProvider.GOOGLE.value,
                    this,
                    isLoginWithDomain,
                    processDomain()
                )
            }

            /**
             * login with Apple
             */
            ivLoginWithApple.onClick {
                mPresenter.loginSocial(
                    EProvider.APPLE.value,
                    this,
                    isLoginWithDomain,
                    processDomain()
                )
            }

            /**
             * login with Microsoft
             */
            ivLoginWithMicrosort.onClick {
                mPresenter.loginSocial(
                    EProvider.MICROSOFT.value,
                    this,
                    isLoginWithDomain,
                    processDomain()
                )
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MISACommon.checkShowNotifyError(this)
        setDataScreen(false)
        // Calls setApiService(null) when the screen is created, so the service is prepared again
        // before this screen's first request.
        ServiceRetrofit.setApiService(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Closes any loading dialog so it does not outlive the activity.
            hideDialogLoading()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): LoginPresenter {
        // A new presenter is built with this view and the shared compositeDisposable.
        return LoginPresenter(this, compositeDisposable)
    }

    /**
     * hàm lấy layout id
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * hàm đăng nhập thất bại
     */
    override fun onFail(error: String) {
        // Closes the dialog opened by onLogin before showing the presenter's error message.
        try {
            hideDialogLoading()
            MISACommon.showToastError(this, error, 0)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handles a deep link that reaches an already running instance of this screen, since
        // initView runs only once.
        processIntentFromSSODeepLink(intent)
    }

    /**
     * hàm đăng nhập thành công
     */
    override fun onSuccessLogin(hasTenant: Boolean, login: LoginResponse) {
        // Saves the domain flag only once a login succeeds, so a failed attempt does not change
        // the saved mode. With tenants, the whole response goes as JSON to TenantActivity. Without
        // tenants, the user's applications must contain "Task"; a null anywhere in that chain
        // counts as no access, because of == true.
        try {
            CacheEnvironment.setBoolean("CACHE_IS_ENVIRONMENT", isLoginWithDomain)
            hideDialogLoading()
            if (hasTenant) {
                val intent = Intent(this, TenantActivity::class.java)
                val employeeJson = MISACommon.convertObjectToJsonString(login)
                intent.putExtra("RESPONSE_LOGIN", employeeJson)
                startActivity(intent)
            } else {
                val isCheckPermission = login.data?.user?.applications?.contains(
                    "Task"
                ) == true
                if (isCheckPermission) {
                    // The license check decides between the license dialog and MainActivity; see
                    // checkLicenseApp.
                    MISACommon.checkLicenseSubScription { data ->
                        checkLicenseApp(data)
                    }
                } else {
                    MISACommon.showToastError(
                        this,
                        getString(R.string.company_no_permission_access),
                        0
                    )
                    // Without "Task" access, preferences are wiped and the user stays on this
                    // screen after the toast.
                    AppPreferences.clear()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A non-null, non-empty task permission token opens MainActivity with IS_LOGIN set and clears
     * this task. Otherwise preferences are wiped and the login screen is started again at the
     * root.
     */
    override fun onSuccessPermission(response: PermissionDataEntity?) {
        try {
            if (response?.taskPermissionToken != null && response.taskPermissionToken != "") {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("IS_LOGIN", true)
                startActivity(intent)
            } else {
                hideDialogLoading()
                MISACommon.showToastError(
                    this,
                    getString(R.string.company_no_permission_access),
                    0
                )
                AppPreferences.clear()
                mNavigator.startActivityAtRoot(LoginActivity::class.java)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onFailPermission(error: String?) {
        // A null error shows nothing.
        error?.let {
            MISACommon.showToastError(this, it, 0)
        }
    }

    /**
     * The entered credentials go as JSON under BUNDLE_LOGIN. This uses a plain startActivity, so
     * no result comes back here, unlike forceTwoFactor.
     */
    override fun onTwoFactorAuth(data: LoginObject) {
        try {
            hideDialogLoading()
            startActivity(
                Intent(
                    this,
                    TwoFactorAuthActivity::class.java
                ).putExtra("BUNDLE_LOGIN", MISACommon.convertObjectToJsonString(data))
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Opens the forced two-factor page only when the response has a non-empty URL. The outcome
     * returns through startForResult, which re-logs in with the continue token.
     */
    override fun forceTwoFactor(responseLogin: LoginResponse?) {
        try {
            if (responseLogin?.data?.url != null && responseLogin.data?.url?.isNotEmpty() == true) {
                hideDialogLoading()
                startForResult.launch(
                    Intent(
                        this,
                        ForceTwoFactorActivity::class.java
                    ).putExtra("LINK_URL", responseLogin.data?.url)
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Codes attached to the preset environment entries in getDataDummy.
     */
    companion object {
        const val APP_AMIS: Int = 0
        const val APP_MISAJSC: Int = 1
        const val APP_DEMO: Int = 2
    }

}
