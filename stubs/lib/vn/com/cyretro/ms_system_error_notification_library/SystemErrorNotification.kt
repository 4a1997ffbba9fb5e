// Stand-in for the system-error notice library (vn.com.cyretro.ms_system_error_notification_library), written from the app's calls.
package vn.com.cyretro.ms_system_error_notification_library

import android.util.Log
import androidx.fragment.app.FragmentActivity

/**
 * The library asks the vendor's notice service whether an application has a system-error notice
 * to show. That service is not available, so the check finds no notice and shows nothing.
 */
object SystemErrorNotification {

    fun checkSystemErrorNotification(activity: FragmentActivity, appCode: String, isTest: Boolean) {
        Log.i(
            "SystemErrorNotification",
            "No system-error notice for $appCode on ${activity.javaClass.simpleName} (test: $isTest)"
        )
    }
}
