/*
 * Shows a bottom-anchored dialog that lists saved accounts and, when the user accepts, logs in
 * with the chosen account's stored name and password. Tapping a row records its index in
 * accountPos and marks that user as the only one selected. The accept handler reads loginList at
 * that index and sends one login request. The response leads to two-factor verification, tenant
 * selection, or an app-access check. That check ends either in a license check that opens
 * MainActivity, or in cleared preferences and a return to LoginActivity.
 */
package vn.com.cyretro.tms.viewcontroller.intro

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.enums.ELicense
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity
import vn.com.cyretro.tms.viewcontroller.login.TenantActivity
import vn.com.cyretro.tms.viewcontroller.login.twoverification.TwoFactorAuthActivity

class LoginAccountOptionDialog : BaseDialogFragment() {

    /**
     * Index into loginList of the chosen row. It starts at 0, so pressing accept without tapping a
     * row logs in with the first account.
     */
    private var accountPos: Int = 0
    /**
     * Filled only by newInstance or setDataForLoginAccountAdapter and never written to a bundle,
     * which is why onCreate dismisses a re-created dialog.
     */
    private var loginList: MutableList<User>? = null
    lateinit var adapter: LoginAccountOptionAdapter
    companion object {
        /**
         * Stores the caller's list reference itself, not a copy, so later changes the caller makes
         * to that list are what the dialog shows and logs in with.
         */
        fun newInstance(list: ArrayList<User>): LoginAccountOptionDialog {
            val fragment = LoginAccountOptionDialog()
            fragment.loginList = list
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system, the dialog has lost its accounts and could not log in: it
        // closes instead, and IntroActivity, re-created too, reads the accounts again and shows a
        // new one.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun initView(view: View) {
        try {
            // The !! throws when there is no dialog or window. The catch below then skips only the
            // positioning, and the second try still binds views and sets listeners.
            val window = dialog?.window!!
            window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
            window.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_white_radius_medium))
            val wlp = window.attributes
            // With BOTTOM gravity, y lifts the dialog 120 px above the bottom edge of the screen
            // instead of touching it.
            wlp.y = 120
            window.attributes = wlp
        } catch (e: NullPointerException) {
            MISACommon.handleException(e)
        }

        try {
            ButterKnife.bind(this, view)
            // initRecyclerView catches its own errors, so a failure while building the list still
            // lets initListener attach the close and accept handlers.
            initRecyclerView()
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivClose)
                .setOnClickListener {
                    dismiss()
                }
            requireView().findViewById<TextView>(R.id.btnAccept).setOnClickListener {
                showDialogLoading()
                if (loginList != null && loginList!!.isNotEmpty()) {
                    // The user is captured once per click, so every callback below uses the
                    // account chosen at that moment even if another row is tapped while the
                    // request runs.
                    val user: User = loginList!![accountPos]
                    // A null login name or password is sent as an empty string, not skipped.
                    val loginObject = LoginObject(
                        loginList!![accountPos].loginName ?: "",
                        loginList!![accountPos].password ?: ""
                    )
                    LoginModel().login(loginObject, object : ICallbackResponse<LoginResponse> {

                        override fun onError(e: Throwable) {
                            hideDialogLoading()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            hideDialogLoading()
                        }

                        // On a two-factor result, the token (passed through getStringData) and the
                        // whole response as JSON are cached before TwoFactorAuthActivity opens
                        // with the user as JSON. If the fragment is detached, context is null and
                        // nothing is started.
                        override fun onTwoFactorAuth(response: LoginResponse?) {
                            hideDialogLoading()
                            AppPreferences.setString(
                                "CACHE_TOKEN",
                                response?.data?.accessToken?.token?.let { MISACommon.getStringData(it) }
                            )
                            AppPreferences.setString(
                                "RESPONSE_LOGIN",
                                if (response != null) MISACommon.convertObjectToJson(response) else null
                            )
                            context?.startActivity(
                                Intent(context, TwoFactorAuthActivity::class.java).putExtra(
                                    "BUNDLE_LOGIN",
                                    MISACommon.convertObjectToJsonString(
                                        user
                                    )
                                )
                            )
                        }

                        // The encrypted login name and password are stored first, before any
                        // branch, so both the tenant path and the single-company path find them
                        // cached.
                        override fun onSuccess(response: LoginResponse?) {
                            hideDialogLoading()
                            AppPreferences.setString(
                                "CACHE_MISA_ID",
                                AppPreferences.encrypt(user.loginName ?: "")
                            )
                            AppPreferences.setString(
                                "CACHE_PASSWORD",
                                AppPreferences.encrypt(user.password ?: "")
                            )
                            // The token is cached here only for multi-tenant accounts. The
                            // single-company path below does not write it.
                            if (response?.data?.isMultiTenants == true)
                                AppPreferences.setString(
                                    "CACHE_TOKEN",
                                    response.data?.accessToken?.token?.let { MISACommon.getStringData(it) }
                                )
                            // Both conditions must hold. For example, isMultiTenants true with an
                            // empty listTenant falls through to the single-company path and is
                            // checked for app access like any other account.
                            if (response?.data?.isMultiTenants == true
                                && response.data?.listTenant?.isNotEmpty() == true
                            ) {
                                // startActivity returns before the new screen starts, so the user,
                                // token and login data below are still cached after this call.
                                onSuccessLogin(true, response)
                                AppPreferences.setCacheUser(response.data?.user ?: User())
                                response.data?.user?.misaIdToken?.let {
                                    AppPreferences.setCacheMisaIdToken(it)
                                }
                                AppPreferences.setString(
                                    "LOGIN_DATA",
                                    MISACommon.convertObjectToJsonString(response.data!!)
                                )
                                // Returning here skips the COMPANY_CODE write, which only the
                                // single-company path performs.
                                return
                            }
                            onSuccessLogin(false, response ?: LoginResponse())
                            AppPreferences.setCacheUser(response?.data?.user ?: User())
                            response?.data?.user?.misaIdToken?.let {
                                AppPreferences.setCacheMisaIdToken(it)
                            }
                            // tenantCode is taken from the user in the response; a missing user
                            // stores null.
                            AppPreferences.setString(
                                "COMPANY_CODE",
                                response?.data?.user?.tenantCode
                            )
                        }

                        // The server's message is shown as an error toast. requireActivity throws
                        // if the fragment has been detached, and that error is caught instead of
                        // crashing the callback.
                        override fun onFail(s: String?) {
                            try {
                                hideDialogLoading()
                                MISACommon.showToastError(
                                    requireActivity(),
                                    s ?: "",
                                    0
                                )
                            } catch (e: Exception) {
                                MISACommon.handleException(e)
                            }

                        }
                    })
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_login_account_option
    }

    /**
     * khởi tạo recyclerview
     */
    private fun initRecyclerView() {
        try {
            val rvAccount: RecyclerView = requireView().findViewById(R.id.rvAccount)
            rvAccount.layoutManager =
                LinearLayoutManager(requireActivity())

            val onItemClick = object : LoginAccountOptionAdapter.OnItemClick {
                override fun onItemClick(
                    item: User, position: Int,
                    listUserLoginItem: MutableList<User>
                ) {
                    // Every row in the adapter's list is cleared before the tapped item is set, so
                    // at most one user is flagged selected, and accountPos follows the last tap.
                    accountPos = position
                    for (user in listUserLoginItem) {
                        user.selected = false
                    }
                    item.selected = true
                }
            }

            adapter = LoginAccountOptionAdapter(
                requireActivity(),
                onItemClick
            )
            // An empty list leaves the adapter without data. A null list throws here, and the
            // error is caught below.
            if (loginList!!.isNotEmpty()) {
                adapter.setData(loginList)
                adapter.notifyDataSetChanged()
            }
            rvAccount.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutWidth(): Int {
        // Width is the screen width minus the _50sdp margin. For example, a 1080 px screen with
        // _50sdp at 150 px gives a 930 px dialog.
        return MISACommon.getScreenWidth(requireActivity()) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }


    /**
     * Routes a successful login. hasTenant opens TenantActivity with the full response as JSON.
     * Otherwise, access depends on the user's applications list.
     */
    fun onSuccessLogin(hasTenant: Boolean, login: LoginResponse) {
        try {
            hideDialogLoading()
            if (hasTenant) {
                val intent = Intent(
                    requireActivity(),
                    TenantActivity::class.java
                )
                intent.putExtra(
                    "RESPONSE_LOGIN",
                    MISACommon.convertObjectToJsonString(login)
                )
                startActivity(intent)
            } else {
                // The account must list "Task" among its applications. Without it, an error toast
                // is shown and all preferences are cleared, including the credentials just cached
                // in onSuccess. LoginActivity then restarts as a new task with the back stack
                // cleared.
                if (login.data?.user?.applications?.contains("Task") == true) {
                    // The license check reports back through this lambda, and checkLicenseApp
                    // decides between showing an alert and opening MainActivity.
                    MISACommon.checkLicenseSubScription { licenseEntity ->
                        checkLicenseApp(licenseEntity)
                    }
                } else {
                    MISACommon.showToastError(
                        requireActivity(),
                        getString(R.string.company_no_permission_access),
                        0
                    )
                    AppPreferences.clear()
                    val intentMain = Intent(getActivity(), LoginActivity::class.java)
                    intentMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intentMain)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Check thong tin license
     * @param licenseEntity thông tin license
     */
    private fun checkLicenseApp(licenseEntity: LicenseEntity?) {
        try {
            hideDialogLoading()
            // A license with no body or no title has no message to show, so the user goes straight
            // to MainActivity.
            if (licenseEntity?.body == null || licenseEntity.title == null) {
                directToMainActivity()
                return
            }
            val dialogMessageAlert: DialogMessageAlertLicense =
                DialogMessageAlertLicense.newInstance(
                    licenseEntity
                )
            // These five license types show the alert and keep the user here. Every other type
            // opens MainActivity.
            if (licenseEntity.type == ELicense.TRIAL_DURATION_FOR_USER_IS_ADMIN.getType()
                || licenseEntity.type == ELicense.TRIAL_DURATION_FOR_NON_ADMIN_USER.getType()
                || licenseEntity.type == ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_8.getType()
                || licenseEntity.type == ELicense.NO_RIGHT_TO_ACCESS_THE_APP.getType() || licenseEntity.type == ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_7.getType()
            ) {
                // The close callback is empty, so closing the alert opens no screen from this
                // dialog.
                dialogMessageAlert.onClickClose = object :
                    DialogMessageAlertLicense.OnClickClose {
                    override fun onClickClose() {
                    }
                }

                dialogMessageAlert.show(requireActivity().supportFragmentManager)
            } else directToMainActivity()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun directToMainActivity() {
        val intent = Intent(getActivity(), MainActivity::class.java)
        // Clearing the task means Back from MainActivity does not return to the intro screen or
        // this dialog.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * This needs initRecyclerView to have run first, since adapter is lateinit. The rows given
     * here become the list that Continue reads.
     */
    fun setDataForLoginAccountAdapter(userArrayList: ArrayList<User>) {
        // Replacing loginList is what makes the accept handler read the new rows. accountPos keeps
        // its current value.
        loginList = userArrayList
        adapter.setNewData(userArrayList)
        adapter.notifyDataSetChanged()
    }
}
