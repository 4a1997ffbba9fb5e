/*
 * Dialog that offers other ways to get a login verification code: an authenticator app, email or
 * SMS. newInstance stores the OTP options and the listener on the instance, and the dialog lays
 * itself out from those options. initView fills the phone and email texts and hides each option
 * whose data is missing; it then attaches the click listeners. Choosing an option sends that
 * option's ETypeAuthentication value to ResendOTPListener. Return-to-login finishes the host
 * activity, and cancel closes the dialog. Every handled click ends by dismissing the dialog. Its
 * width is the screen width less a _20sdp margin.
 */
package vn.com.cyretro.tms.viewcontroller.login.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chinalwb.are.android.inner.Html

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.line.CustomViewLine
import vn.com.cyretro.tms.entity.LoginWithOTPAnotherWay

class DialogTwoStepVerification : BaseDialogFragment(), View.OnClickListener {
    companion object {
        /**
         * If loginWithOTPAnotherWay is null, initView hides all three option rows, leaving only
         * return and cancel.
         */
        fun newInstance(
            loginWithOTPAnotherWay: LoginWithOTPAnotherWay?,
            resendOTPListener: ResendOTPListener
        ): DialogTwoStepVerification {
            val dialog = DialogTwoStepVerification()
            dialog.resendOTPListener = resendOTPListener
            dialog.loginWithOTPAnotherWay = loginWithOTPAnotherWay
            return dialog
        }
    }

    interface ResendOTPListener {
        /**
         * type is 2 for the authenticator app, 1 for SMS and 0 for email.
         */
        fun resendOTPListener(type: Int)
    }

    private var resendOTPListener: ResendOTPListener? = null
    private var loginWithOTPAnotherWay: LoginWithOTPAnotherWay? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_two_step_verification
    }

    private fun initListener() {
        try {
            requireView().findViewById<TextView>(R.id.tvReturnLogin).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.lnVerificationApp).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.lnVerificationMail).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.lnVerificationSMS).setOnClickListener(this)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutWidth(): Int {
        // Gives 0 while the fragment has no context. For example, a 1080 px screen with _20sdp at
        // 60 px gives 1020.
        return if (context != null) MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._20sdp) else 0
    }

    override fun initView(view: View) {
        try {
            // getString puts the value into the resource text, and Html.fromHtml renders any
            // markup in that text.
            requireView().findViewById<TextView>(R.id.tvVerificationPhone)
                .setText(
                    Html.fromHtml(
                        getString(
                            R.string.receive_verification_phone,
                            loginWithOTPAnotherWay?.phoneNumber
                        ), Html.FROM_HTML_MODE_COMPACT
                    )
                )
            requireView().findViewById<TextView>(R.id.tvVerificationEmail)
                .setText(
                    Html.fromHtml(
                        getString(
                            R.string.receive_verification_email,
                            loginWithOTPAnotherWay?.email
                        ), Html.FROM_HTML_MODE_COMPACT
                    )
                )
            // The == true check treats a null flag like false, so the app row and its separator
            // are hidden.
            requireView().findViewById<LinearLayout>(R.id.lnVerificationApp).visibility =
                if (loginWithOTPAnotherWay?.hasAuthenticatorApp == true) View.VISIBLE else View.GONE
            requireView().findViewById<CustomViewLine>(R.id.lineApp).visibility =
                if (loginWithOTPAnotherWay?.hasAuthenticatorApp == true) View.VISIBLE else View.GONE
            // A null or empty email hides both the email row and its separator line.
            requireView().findViewById<LinearLayout>(R.id.lnVerificationMail).visibility =
                if (loginWithOTPAnotherWay?.email.isNullOrEmpty()) View.GONE else View.VISIBLE
            requireView().findViewById<CustomViewLine>(R.id.lineEmail).visibility =
                if (loginWithOTPAnotherWay?.email.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Only the SMS row is toggled here; no separator is hidden together with it.
            requireView().findViewById<LinearLayout>(R.id.lnVerificationSMS).visibility =
                if (loginWithOTPAnotherWay?.phoneNumber.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Runs after visibility is set, so rows hidden with GONE cannot be tapped even though
            // they get listeners.
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onClick(p0: View?) {
        try {
            when (p0?.id) {
                R.id.tvReturnLogin -> {
                    // Closes the whole login screen that hosts the dialog, not just the dialog.
                    activity?.finish()
                }
                R.id.tvCancel -> {
                    dismiss()
                }
                R.id.lnVerificationApp -> {
                    // The listener is called before the dismiss below, so the chosen type reaches
                    // the host while the dialog is still attached.
                    resendOTPListener?.resendOTPListener(ETypeAuthentication.Authentication.value)
                }
                R.id.lnVerificationMail -> {
                    resendOTPListener?.resendOTPListener(ETypeAuthentication.Email.value)
                }
                R.id.lnVerificationSMS -> {
                    resendOTPListener?.resendOTPListener(ETypeAuthentication.SMS.value)
                }
            }
            // Runs after every branch, including an unknown id. Allowing state loss avoids an
            // exception when the host's state has already been saved.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
