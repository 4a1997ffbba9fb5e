package vn.com.cyretro.tms.base

/**
 * Told when a silent re-login has renewed the session, so a request that failed with 401 can be
 * sent again.
 */
interface ICallBackRelogin {
    fun onSuccessRelogin()
}
