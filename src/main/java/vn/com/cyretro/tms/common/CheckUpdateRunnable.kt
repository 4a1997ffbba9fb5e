package vn.com.cyretro.tms.common

import android.app.Activity
import android.content.Intent
import android.os.Handler
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.utils.CacheFree

/**
 * Opens the update screen once the server has said this version must be updated. It is
 * shown at most once per process run, and not at all after the user has unticked update notices
 * on that screen.
 */
class CheckUpdateRunnable(
    private val activity: Activity,
    private val handler: Handler,
    private val isRequireUpdate: Boolean
) : Runnable {

    fun start() {
        handler.postDelayed(this, DELAY_MILLIS)
    }

    override fun run() {
        try {
            val app = TMSApplication.mInstance
            if (!isRequireUpdate || app.hasBeenCheckedUpdate || activity.isFinishing) return
            if (!CacheFree.getBoolean(AmisConstant.IS_NOTIFICATION_UPDATE, true)) return
            app.hasBeenCheckedUpdate = true
            activity.startActivity(
                Intent(activity, CheckUpdateActivity::class.java)
                    .putExtra(CheckUpdateActivity.WHAT_NEW, activity.getString(R.string.what_new_update))
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        // Lets the main screen finish drawing before the update screen covers it.
        private const val DELAY_MILLIS = 1000L
    }
}
