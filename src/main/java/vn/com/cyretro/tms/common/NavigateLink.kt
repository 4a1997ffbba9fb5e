/*
 * Reads deep-link query parameters from an incoming Intent into a DeepLinkEntity, and hands a link
 * to other apps through the system share chooser.
 */
package vn.com.cyretro.tms.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.DeepLinkEntity

object NavigateLink {

    /**
     * Returns null when there is no intent or it carries no data URI. Otherwise each field holds
     * the named query parameter, or null when that parameter is absent. Names are matched exactly
     * as written, so a link with taskid=5 instead of taskID=5 gives a null taskId.
     */
    fun getDeepLink(intent: Intent?): DeepLinkEntity? {
        if (intent != null && intent.data != null) {
            var appLinkData: Uri?
            try {
                // Removing "amp;" turns HTML-escaped "&amp;" separators back into "&", so each
                // query parameter reads separately. If parsing fails, the raw URI is used.
                appLinkData = Uri.parse(intent.data.toString().replace("amp;", ""))
            } catch (e: Exception) {
                MISACommon.handleException(e)
                appLinkData = intent.data
            }
            val type = appLinkData?.getQueryParameter("Type")
            val companyCode = appLinkData?.getQueryParameter("companyCode")
            val projectId = appLinkData?.getQueryParameter("ProjectID")
            val departmentId = appLinkData?.getQueryParameter("DepartmentID")
            val taskId = appLinkData?.getQueryParameter("taskID")
            val otp = appLinkData?.getQueryParameter("code")
            return DeepLinkEntity(type, projectId, departmentId, taskId, companyCode, otp)
        }
        return null
    }

    fun shareLink(context: Context, link: String) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, "Subject from my application")
            putExtra(Intent.EXTRA_TEXT, link)
            type = "text/plain"

        }
        // The chooser wraps the ACTION_SEND intent so the user picks a target app each time, and
        // it is started from the given context.
        val shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.share_link_app_task))
        context.startActivity(shareIntent)
    }
}
