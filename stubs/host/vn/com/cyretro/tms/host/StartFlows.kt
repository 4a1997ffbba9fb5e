package vn.com.cyretro.tms.host

import android.widget.EditText
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity

/** What a user does on the start screens, for the start command and the tests. */
object StartFlows {
    /** From the intro (or the login screen), signs in with [user] and [password] as typed. */
    fun login(user: String, password: String) {
        if (AppHost.top() is IntroActivity) {
            AppHost.top().findViewById<android.view.View>(R.id.btnLogin).performClick()
            AppHost.await("the login screen") { AppHost.top() is LoginActivity }
        }
        val login = AppHost.top()
        login.findViewById<EditText>(R.id.edtID).setText(user)
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<android.view.View>(R.id.lnLogin).performClick()
        AppHost.settle(4000) { AppHost.top() !== login }
    }
}
