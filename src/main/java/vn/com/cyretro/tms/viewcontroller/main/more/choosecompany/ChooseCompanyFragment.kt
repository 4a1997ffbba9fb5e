/*
 * Lists the tenants from the cached login response, marks the one the cached user works in, and
 * switches the working company when another is tapped. A tap stores the item in itemSelected and
 * asks the presenter for a tenant token, then for a tenant login. The presenter answers through
 * the ILoginView overrides here: two-factor branches open a verification screen or a forced setup
 * page, and a successful tenant login runs a license check. The license check either shows a
 * dialog or saves the tenant and restarts MainActivity in a fresh task. Every tenant-login call
 * reads itemSelected, so it must be set by a tap before any of them runs.
 */
package vn.com.cyretro.tms.viewcontroller.main.more.choosecompany

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import kotlinx.android.synthetic.main.fragment_list_company.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.MISACommon.convertObjectToJsonString
import vn.com.cyretro.tms.common.MISACommon.getStringData
import vn.com.cyretro.tms.common.MISACommon.handleException
import vn.com.cyretro.tms.common.MISACommon.isNullOrEmpty
import vn.com.cyretro.tms.common.MISACommon.responseLogin
import vn.com.cyretro.tms.common.twofactorwebview.ForceTwoFactorActivity
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.ILoginCallback
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.enums.ELicense
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.login.ListTenantItem
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantDataResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity
import vn.com.cyretro.tms.eventbus.HideTwoFactorAuthEvent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.login.ILoginContact
import vn.com.cyretro.tms.viewcontroller.login.LoginPresenter
import vn.com.cyretro.tms.viewcontroller.login.twoverification.TwoFactorAuthActivity
import vn.com.cyretro.tms.viewcontroller.main.more.choosecompany.adapter.ChooseCompanyMoreAdapter

class ChooseCompanyFragment : BaseFragment<LoginPresenter>(), ILoginContact.ILoginView {
    /**
     * Created and filled in initView; the list shows it once it is attached to rcvData.
     */
    lateinit var adapter: ChooseCompanyMoreAdapter
    /**
     * Set only in the item click handler; reading it before any tap throws
     * UninitializedPropertyAccessException, which the surrounding try blocks pass to
     * handleException.
     */
    lateinit var itemSelected: ListTenantItem
    override fun getPresenter(): LoginPresenter {
        // The presenter gets this fragment as its view and shares the base class's
        // compositeDisposable.
        return LoginPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_company
    }

    // After a successful forced two-factor setup, log in again with the selected tenant
    val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            // A missing extra reads as false, so only an explicit true result triggers the
            // re-login.
            if (data?.getBooleanExtra("KEY_2FA_SUCCESS", false) == true) {
                mPresenter.tenantSelected?.let {
                    // Runs only when the presenter still holds a selected tenant; a null tenant
                    // response or data falls back to an empty continue token.
                    mPresenter.reLoginByTokenWithTenant(
                        mPresenter.responseTenant?.ternantData?.continueToken ?: "",
                        it
                    )
                }
            }
        }
    }
    /**
     * Shows loading and requests a tenant token; only the success and failure callbacks below act.
     * The tenant login is built from the new access token, the misaid of the cached login and
     * itemSelected, not from the item argument.
     */
    private fun changeCompanyWorking(item: ListTenantItem) {
        try {
            showDialogLoading()
            mPresenter.getTenant(object : ILoginCallback {
                override fun loginSuccess(hasTenant: Boolean, response: LoginResponse) {

                }

                override fun loginError(error: String) {

                }

                override fun onFinish() {

                }

                override fun getTenantSuccess(response: TenantDataResponse?) {
                    super.getTenantSuccess(response)
                    mPresenter.onLoginWithTenantChangeCompany(
                        RequestTenantLogin(
                            response?.accessToken?.token, MISACommon.responseLogin?.data?.misaid!!, itemSelected.tenantID!!),itemSelected)
                }

                // Token fetch failed: clears the loading dialog and shows the generic error toast.
                override fun onFail() {
                    super.onFail()
                    hideDialogLoading()
                    showToastFail()
                }
                override fun onTwoFactorAuth(loginObject: LoginObject) {
                    super.onTwoFactorAuth(loginObject)
                }

                override fun onErrorTwoFactorAuth(msg: String?, data: Int?) {
                    super.onErrorTwoFactorAuth(msg, data)
                }

                override fun onForceTwoFactor(response: LoginResponse) {
                    super.onForceTwoFactor(response)
                }

            })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Hides loading, then decides between warning and navigation. A dialog appears only when body
     * and title are both set and the type is one of the five listed; for example, a license with
     * title and body but another type, or one missing its title, goes straight to MainActivity.
     * While the dialog shows, this method does not navigate.
     */
    private fun checkLicenseApp(licenseEntity: LicenseEntity?) {
        try {
            hideDialogLoading()
            if (licenseEntity?.body != null && licenseEntity.title != null) {
                val mDialogMessageAlertLicense =
                    DialogMessageAlertLicense.newInstance(licenseEntity)
                if (licenseEntity.type in listOf(ELicense.TRIAL_DURATION_FOR_USER_IS_ADMIN.type,
                        ELicense.TRIAL_DURATION_FOR_NON_ADMIN_USER.type,
                        ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_8.type,
                        ELicense.NO_RIGHT_TO_ACCESS_THE_APP.type,
                        ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_7.type
                    )
                ) {
                    mDialogMessageAlertLicense.show(parentFragmentManager)
                } else {
                    directToMainActivity()
                }
            } else {
                directToMainActivity()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * The preference defaults to true, so registration happens unless it was stored as false. The
     * Firebase token arrives asynchronously, and the listener is tied to mActivity. Registration
     * runs only for a non-empty token.
     */
    private fun checkRegisterDevice() {
        try {
            val isNeedRegisterDevice =
                AppPreferences.getBoolean("NEED_REGISTER_DEVICE", true)
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(mActivity) { instanceIdResult: InstanceIdResult ->
                    val token = instanceIdResult.token
                    if (!isNullOrEmpty(token)) {
                        if (isNeedRegisterDevice) {
                            mPresenter.registerDevice(token)
                        }
                    }
                }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Prepares the stored session for the new tenant, then leaves this screen.
     */
    private fun directToMainActivity() {
        try {
            val cacheRefreshToken: String? = AppPreferences.getCacheUser()?.refreshToken
            // Copies the cached user's refresh token into CACHE_REFRESH_TOKEN, storing the
            // empty-string path when there is none.
            AppPreferences.setString(
                "CACHE_REFRESH_TOKEN", getStringData(
                    cacheRefreshToken ?: ""
                )
            )
            // Its result arrives in onFailRemoveDevice or onSuccessRemoveDevice; only the failure
            // path goes on to checkRegisterDevice.
            mPresenter.unRegisterDevice()
            AppPreferences.setString("TENANT_ID", itemSelected.tenantID)
            AppPreferences.setString("COMPANY_NAME", itemSelected.tenantName)
            AppPreferences.setString("COMPANY_CODE", itemSelected.tenantCode)
            val intent = Intent(activity, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes the existing activity stack, so back from
            // MainActivity cannot return here.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun initView(view: View) {
        try {
            // Needed for onHideTwoFactorAuthEvent; paired with unregister in onDestroy.
            EventBus.getDefault().register(this)
            ivBack.onClick {
                activity?.finish()
            }
            rcvData.layoutManager = LinearLayoutManager(context)
            rcvData.setHasFixedSize(true)
            adapter = ChooseCompanyMoreAdapter(mActivity)
            // Flags the tenant whose ID equals the cached user's tenantID before handing the list
            // over; this mutates the items of the shared login response.
            responseLogin?.data?.listTenant?.forEach { item ->
                if (item.tenantID == MISACommon.cacheUser?.tenantID) {
                    item.select = true
                }
            }
            adapter.setData(responseLogin?.data?.listTenant)

            adapter.setOnClickItem(object : ChooseCompanyMoreAdapter.OnClickItem {
                override fun onClickItem(item: ListTenantItem) {
                    itemSelected = item
                    // Loading is shown here and again inside changeCompanyWorking;
                    // hideDialogLoading calls in the callbacks close it.
                    showDialogLoading()
                    changeCompanyWorking(itemSelected)
                }
            })
            rcvData.adapter = adapter

        } catch (e: Exception) {
            handleException(e)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Hides loading and opens the verification screen with the login object as JSON and
     * HIDE_TWO_FACTOR_AUTH set; the HideTwoFactorAuthEvent subscriber below retries the tenant
     * login for itemSelected.
     */
    override fun onTwoFactorAuth(loginObject: LoginObject) {
        super.onTwoFactorAuth(loginObject)
        try {
            hideDialogLoading()
            startActivity(Intent(context, TwoFactorAuthActivity::class.java)
                .putExtra("BUNDLE_LOGIN", convertObjectToJsonString(loginObject))
                .putExtra("HIDE_TWO_FACTOR_AUTH", true)
            )
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Uses the token and misaid from the cached responseLogin, not the login argument. A null
     * among them or in itemSelected.tenantID throws at !!, which the catch hands to
     * handleException, so no tenant login is sent.
     */
    override fun onSuccessLogin(hasTenant: Boolean, login: LoginResponse) {
        super.onSuccessLogin(hasTenant, login)
        try {
            mPresenter.onLoginWithTenant(RequestTenantLogin(
                responseLogin?.data?.accessToken?.token!!,
                responseLogin?.data?.misaid!!,
                itemSelected.tenantID!!),itemSelected)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the presenter's error text as a toast.
     */
    override fun onFail(error: String) {
        super.onFail(error)
        try {
            showToastError(error)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Repeats the tenant login for itemSelected with the cached token and misaid, passing nulls
     * through instead of asserting on them.
     */
    @Subscribe
    fun onHideTwoFactorAuthEvent(event: HideTwoFactorAuthEvent) {
        try {
            mPresenter.onLoginWithTenant(RequestTenantLogin(
                responseLogin?.data?.accessToken?.token,
                responseLogin?.data?.misaid,
                itemSelected.tenantID),itemSelected)

        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun forceTwoFactor(response: LoginResponse?) {
        super.forceTwoFactor(response)
    }

    override fun onSuccessPermission(data: PermissionDataEntity?) {
        super.onSuccessPermission(data)
    }

    override fun onFailPermission(error: String?) {
        super.onFailPermission(error)

    }

    /**
     * Tenant login succeeded; the subscription check's callback hands its license to
     * checkLicenseApp, which decides between dialog and MainActivity.
     */
    override fun onSuccessTenant() {
        super.onSuccessTenant()
        try {
            MISACommon.checkLicenseSubScription { checkLicenseApp(it) }

        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onSuccessChangeTenant() {
        super.onSuccessChangeTenant()
    }

    /**
     * A failed device removal leads to a fresh registration check with the Firebase token.
     */
    override fun onFailRemoveDevice(error: String?) {
        super.onFailRemoveDevice(error)
        checkRegisterDevice()
    }

    override fun onSuccessRemoveDevice() {
        super.onSuccessRemoveDevice()
    }

    /**
     * Acts only when the tenant data carries a non-empty URL. It then hides loading and opens
     * ForceTwoFactorActivity through startForResult, whose callback logs in again once setup
     * reports success.
     */
    override fun forceTwoFactor(response: TenantResponse?) {
        try {
            val url = response?.ternantData?.url
            url?.let {
                if (response != null && it.isNotEmpty()) {
                    hideDialogLoading()
                    val iForceTwoF = Intent(activity, ForceTwoFactorActivity::class.java)
                    iForceTwoF.putExtra("LINK_URL", response.ternantData?.url)
                    startForResult.launch(iForceTwoF)
                }
            }

        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Does nothing when the fragment has no context, for example after it is detached.
     */
    fun showToastFail(){
        context?.let { MISACommon.showToastError(it,getString(R.string.get_task_error)) }
    }
}
