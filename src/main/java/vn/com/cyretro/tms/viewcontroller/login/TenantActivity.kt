/*
 * Lists the tenants carried in a serialized login response, lets the user pick one and signs in to
 * that tenant through LoginPresenter. initView parses the response, bindListTenant preselects the
 * first tenant and initRecyclerView records each tap in tenantPosition. Continue sends the
 * selected tenant to the presenter, which answers through one of three callbacks. onSuccessTenant
 * saves the company details and runs the license check before opening MainActivity. forceTwoFactor
 * opens the two-factor screen, whose result either retries the tenant login or logs the user out.
 * onFail shows the error. Leaving with Back clears the API service, the environment URL and all
 * preferences.
 */
package vn.com.cyretro.tms.viewcontroller.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.twofactorwebview.ForceTwoFactorActivity
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.customview.recyclerviews.MaxHeightRecyclerView
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.enums.ELicense
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.login.ListTenantItem
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.login.adapter.ChooseCompanyAdapter
import android.app.Activity

class TenantActivity : BaseActivity<LoginPresenter>(), ILoginContact.ILoginView {
    /**
     * Taken from loginResponse. The same list instance is given to the adapter, so the selection
     * flags that the adapter changes are visible here.
     */
    private var lstTenant: List<ListTenantItem>? = null
    private var loginResponse: LoginResponse? = null
    private var adapter: ChooseCompanyAdapter? = null
    /**
     * Index into lstTenant of the chosen tenant. It starts at 0 to match the first row that
     * bindListTenant preselects. onContinue and onSuccessTenant both read it, so both use the same
     * tenant.
     */
    private var tenantPosition = 0


    /**
     * Registered in a property initializer so that registration happens before the activity
     * starts, which the AndroidX result API requires. It receives the result of the two-factor
     * screen launched by forceTwoFactor.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val isFA2Success =
                    result.data?.getBooleanExtra("KEY_2FA_SUCCESS", false)
                val isForceLogOut =
                    result.data?.getBooleanExtra(
                        "KEY_FORCE_LOGOUT",
                        false
                    )
                if (isFA2Success == true) {
                    // The presenter kept the tenant and the tenant response from the first
                    // attempt. If tenantSelected is null, nothing is retried.
                    getMPresenter().tenantSelected?.let { tenant ->
                        mPresenter?.reLoginByTokenWithTenant(
                            getMPresenter().responseTenant?.getTernantData()
                                ?.getContinueToken() ?: "", tenant
                        )
                    }
                } else if (isForceLogOut == true) {
                    AppPreferences.apply {
                        setBoolean("NEED_REGISTER_DEVICE", true)
                        // The id is read before clear() wipes the preferences and is written back
                        // encrypted afterwards, so it is the one value kept through the forced
                        // logout.
                        val idMisa = getStringDecrypt("CACHE_MISA_ID")
                        clear()
                        clearByKey("CACHE_FILTER_REPORT_EMPLOYEE_1")
                        TMSApplication.setPermissionItemEntity(null)
                        setString("CACHE_MISA_ID", encrypt(idMisa))
                        setString("CACHE_FILTER_REPORT_EMPLOYEE_1", null)
                        val inten = Intent(this@TenantActivity, LoginActivity::class.java)
                        startActivity(inten)
                        finish()
                    }
                }

            }
        }

    private fun bindListTenant() {
        try {
            // If the list is non-empty, only its first item is marked selected, which matches the
            // default tenantPosition of 0.
            lstTenant = loginResponse?.getData()?.getListTenant()
            lstTenant?.let {
                if (it.isNotEmpty()) {
                    lstTenant!!.indices.forEach {
                        lstTenant!![0].setSelect(true)
                    }
                }
            }
            initRecyclerView()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun checkLicenseApp(licenseEntity: LicenseEntity?) {
        try {
            hideDialogLoading()
            // A license reply without a body or title shows no dialog and goes straight to the
            // main screen.
            if (licenseEntity?.getBody() == null || licenseEntity.getTitle() == null) {
                directToMainActivity()
                return
            }
            val dialog = DialogMessageAlertLicense.newInstance(licenseEntity)
            // Only these five license types show the dialog and stop navigation here. Any other
            // type, or a null type, continues to MainActivity.
            if (licenseEntity.getType() != null && (licenseEntity.getType() == ELicense.TRIAL_DURATION_FOR_USER_IS_ADMIN.getType()
                        || licenseEntity.getType() == ELicense.TRIAL_DURATION_FOR_NON_ADMIN_USER.getType()
                        || licenseEntity.getType() == ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_8.getType()
                        || licenseEntity.getType() == ELicense.NO_RIGHT_TO_ACCESS_THE_APP.getType()
                        || licenseEntity.getType() == ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_7.getType())
            ) {
                dialog.show(supportFragmentManager)
                return
            }
            directToMainActivity()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun directToMainActivity() {
        val inten = Intent(this@TenantActivity, MainActivity::class.java)
        // Combining CLEAR_TASK with NEW_TASK removes this screen and the login screens from the
        // back stack, so MainActivity becomes the root of a fresh task.
        inten.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(inten)
    }


    private fun initRecyclerView() {
        try {
            findViewById<MaxHeightRecyclerView>(R.id.rcvData).layoutManager = LinearLayoutManager(this)
            findViewById<MaxHeightRecyclerView>(R.id.rcvData).setHasFixedSize(true)

            adapter = ChooseCompanyAdapter(this)
            adapter?.setData(lstTenant)
            // A tap clears the flag on every row, sets it on the tapped row and stores that row's
            // index. Exactly one tenant stays selected, and onContinue uses its index.
            adapter?.onItemClick = object : ChooseCompanyAdapter.OnItemClick {
                override fun onItemClick(
                    item: ListTenantItem,
                    position: Int,
                    listTenantItem: MutableList<ListTenantItem>
                ) {
                    try {
                        tenantPosition = position
                        listTenantItem.forEach {
                            it.setSelect(false)
                        }
                        item.setSelect(true)
                    } catch (ex: Exception) {
                        MISACommon.handleException(ex)
                    }
                }

            }
            findViewById<MaxHeightRecyclerView>(R.id.rcvData).adapter = adapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    object OnClickItem : ChooseCompanyAdapter.OnItemClick {
        override fun onItemClick(
            item: ListTenantItem,
            position: Int,
            listTenantItem: MutableList<ListTenantItem>
        ) {

        }

    }

    private fun onContinue() {
        try {
            // With an empty list, get(0) throws IndexOutOfBoundsException. The catch below handles
            // it, and no request is sent.
            val tenant = lstTenant?.get(tenantPosition)
            if (tenant != null) {
                showDialogLoading()
                // The request needs the access token, the MISA id and the tenant id. If any of
                // them is null, the !! throws before the presenter is called, and the catch
                // handles the error.
                mPresenter?.onLoginWithTenant(
                    RequestTenantLogin(
                        loginResponse?.getData()?.getAccessToken()?.getToken()!!,
                        loginResponse?.getData()?.getMISAID()!!,
                        tenant.getTenantID()!!
                    ), tenant
                )
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @OnClick(R.id.btnContinue, R.id.btnBack)
    fun OnClickView(view: View) {
        MISACommon.disableView(view)
        when (view.id) {
            R.id.btnContinue -> {
                onContinue()
            }
            // Does the same cleanup as onBackPressed, so leaving by the button or by system Back
            // resets the service and the preferences in the same way.
            R.id.btnBack -> {
                ServiceRetrofit.setApiService(null)
                CacheEnvironment.clearByKey("URL_ENVIRONMENT")
                AppPreferences.clear()
                finish()
            }
        }
    }

    override fun initView() {
        try {
            MISACommon.setFullStatusBarLight(this)
            // The login screen passes its response as JSON under RESPONSE_LOGIN. If the extra is
            // missing or the conversion yields null, the tenant list is never bound.
            val responseLogin: LoginResponse? = intent.getStringExtra("RESPONSE_LOGIN")
                ?.let { MISACommon.convertJsonToObject(it, LoginResponse::class.java) }
            loginResponse = responseLogin
            loginResponse?.let {
                bindListTenant()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ServiceRetrofit.setApiService(null)
        CacheEnvironment.clearByKey("URL_ENVIRONMENT")
        AppPreferences.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ternant_company
    }

    /**
     * Gives the presenter this view for its callbacks, the shared compositeDisposable for its
     * subscriptions, and this activity as its context.
     */
    override fun getPresenter(): LoginPresenter {
        return LoginPresenter(this, compositeDisposable).apply {
            setContext(this@TenantActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDataScreen(false)

    }

    override fun onDestroy() {
        super.onDestroy()
        hideDialogLoading()
    }

    /**
     * Hides the loading dialog shown by onContinue before showing the error as a toast.
     */
    override fun onFail(error: String) {
        super.onFail(error)
        try {
            hideDialogLoading()
            MISACommon.showToastError(this, error, 0)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onSuccessLogin(hasTenant: Boolean, response: LoginResponse) {
        super.onSuccessLogin(hasTenant, response)
    }

    override fun onSuccessChangeTenant() {
        super.onSuccessChangeTenant()
    }

    override fun onSuccessRemoveDevice() {
        super.onSuccessRemoveDevice()
    }

    /**
     * Saves code, name, id and tax code from the row at tenantPosition, which is the row the login
     * request used. The license check then decides between the license dialog and MainActivity.
     */
    override fun onSuccessTenant() {
        try {
            AppPreferences.apply {
                setString("COMPANY_CODE", lstTenant?.get(tenantPosition)?.getTenantCode())
                setString("COMPANY_NAME", lstTenant?.get(tenantPosition)?.getTenantName())
                setString("TENANT_ID", lstTenant?.get(tenantPosition)?.getTenantID())
                setString("COMPANY_TAX_CODE", lstTenant?.get(tenantPosition)?.getTax())
            }
            MISACommon.checkLicenseSubScription {
                checkLicenseApp(it)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onSuccessPermission(response: PermissionDataEntity?) {
        super.onSuccessPermission(response)
    }

    override fun onFailPermission(error: String?) {
        super.onFailPermission(error)
    }

    override fun onFailRemoveDevice(error: String?) {
        super.onFailRemoveDevice(error)
    }

    /**
     * This overload keeps the empty default. Only the TenantResponse variant below acts on this
     * screen.
     */
    override fun forceTwoFactor(response: LoginResponse?) {
        super.forceTwoFactor(response)
    }

    override fun forceTwoFactor(reponseTenant: TenantResponse?) {
        try {
            // When the URL is null or empty, the method returns before hiding the loading dialog
            // and launches nothing.
            if (reponseTenant?.getTernantData()?.getURL().isNullOrEmpty()) return
            hideDialogLoading()
            val intent = Intent(this, ForceTwoFactorActivity::class.java)
            intent.putExtra("LINK_URL", reponseTenant?.getTernantData()?.getURL())
            // The result arrives in startForResult. A success flag retries the tenant login, and a
            // force-logout flag clears the preferences and reopens LoginActivity.
            startForResult.launch(intent)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onTwoFactorAuth(login: LoginObject) {
        super.onTwoFactorAuth(login)
    }


}
