/*
 * Shows an update prompt. The release notes passed in the WHAT_NEW extra are rendered as HTML, and
 * the update button closes the screen and opens this app's store page. The check icon toggles a
 * flag and saves it through CacheFree under IS_NOTIFICATION_UPDATE.
 */
package vn.com.cyretro.tms.common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Html
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.utils.CacheFree

class CheckUpdateActivity : BaseActivity<BaseEmptyPresenter>() {

    var whatNew: String? = null
    /**
     * Starts true each time the screen opens; this class does not read the saved value back.
     */
    var isCheck = true;

    override fun initView() {
        try {
            window.statusBarColor = Color.WHITE  // set status background white
            whatNew = intent.getStringExtra(WHAT_NEW)
            findViewById<RelativeLayout>(R.id.rlCancel).setOnClickListener {
                onBackPressed()
            }
            findViewById<AppCompatTextView>(R.id.tvUpdate).setOnClickListener {
                // The screen is closed first, then the store page for packageName is requested
                // through a market: URI. If no app handles that URI, the exception is ignored and
                // the screen still closes.
                onBackPressed()
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    // No app on the device can open the store page.
                }
            }

            findViewById<AppCompatImageView>(R.id.ivCheck).setOnClickListener {
                isCheck = !isCheck;
                findViewById<AppCompatImageView>(R.id.ivCheck).setImageResource(
                    if (isCheck) R.drawable.ic_checked_new else R.drawable.ic_uncheck_new
                )
                // Saved on every tap, so the stored value matches the icon.
                CacheFree.setBoolean(AmisConstant.IS_NOTIFICATION_UPDATE, isCheck)
            }



            findViewById<AppCompatTextView>(R.id.tvContentUpdate).text =  Html.fromHtml(whatNew)

        } catch (e: Exception) {
            // A failure here skips the remaining setup, so listeners set after the failing line
            // stay unset.
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): BaseEmptyPresenter {
        return BaseEmptyPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_check_update_app
    }


    companion object {
        const val WHAT_NEW = "WHAT_NEW"
    }

}
