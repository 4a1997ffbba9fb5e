/*
 * Maps each verification channel to the integer code sent to ResendOTPListener.
 */
package vn.com.cyretro.tms.viewcontroller.login.dialog

enum class ETypeAuthentication(val value: Int) {
    Authentication(2),
    SMS(1),
    Email(0)
}
