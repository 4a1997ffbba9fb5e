package vn.com.cyretro.tms.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import vn.com.cyretro.tms.R

/**
 * Blocks a version that may no longer be used: the only way on is the store page of the app.
 */
class DialogStopUseApp(private val activity: Activity) {

    fun show() {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.stop_use_app_title)
            .setMessage(R.string.stop_use_app_message)
            .setCancelable(false)
            .setPositiveButton(R.string.stop_use_app_update) { _, _ ->
                try {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: ActivityNotFoundException) {
                    // No app on the device can open the store page.
                }
                activity.finish()
            }
            .show()
    }
}
