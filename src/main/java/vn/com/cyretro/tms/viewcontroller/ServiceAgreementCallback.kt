/*
 * Stores the service agreement check's answer in TMSApplication.isShowServiceAgreement through one
 * shared instance.
 */
package vn.com.cyretro.tms.viewcontroller

import vn.com.cyretro.tms.application.TMSApplication

class ServiceAgreementCallback private constructor() : (Boolean) -> Unit {
    override fun invoke(isAgree: Boolean) {
        TMSApplication.isShowServiceAgreement = isAgree
    }

    companion object {
        val instance = ServiceAgreementCallback()
    }
}
