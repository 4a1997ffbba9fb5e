/*
 * Defines the contract between the login screens and their presenter. Screens call the presenter
 * to sign in, to sign in to a chosen tenant and to load permissions, and the presenter reports
 * back through the view callbacks. Every view callback has an empty default body, so a screen
 * overrides only the outcomes it handles.
 */
package vn.com.cyretro.tms.viewcontroller.login

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.login.ListTenantItem
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity

interface ILoginContact {
    /**
     * Each callback does nothing unless a screen overrides it, so an outcome that no screen
     * overrides is silently dropped.
     */
    interface ILoginView : IBaseView {
        fun onSuccessLogin(hasTenant: Boolean, login: LoginResponse) {}
        fun onSuccessChangeTenant() {}
        fun onSuccessRemoveDevice() {}
        fun onSuccessTenant() {}
        fun onSuccessPermission(response: PermissionDataEntity?) {}
        fun onFailPermission(error: String?) {}
        fun onFailRemoveDevice(error: String?) {}
        /**
         * The two forceTwoFactor overloads differ only by parameter type: the first receives the
         * plain login response, the second the tenant login response.
         */
        fun forceTwoFactor(responseLogin: LoginResponse?) {}
        fun forceTwoFactor(reponseTenant: TenantResponse?) {}
        fun onTwoFactorAuth(login: LoginObject) {}
        fun onFail(error: String) {}
    }

    /**
     * onLoginWithTenant and onLoginWithTenantChangeCompany take the same request and tenant; the
     * view interface does not show how their callbacks differ.
     */
    interface ILoginPresenter : IBasePresenter {
        fun login(login: LoginObject)
        fun getAllPermissionLogin()
        fun getAllPermissionTenant(permission: TenantResponse?)
        fun onLoginWithTenantChangeCompany(
            objectLogin: RequestTenantLogin,
            tenant: ListTenantItem
        )

        fun onLoginWithTenant(objectLogin: RequestTenantLogin, tenant: ListTenantItem)
    }
}
