package vn.com.cyretro.tms.viewcontroller.main.more.infoapp

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick

import java.util.Calendar

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon

class InfoApplicationActivity : BaseActivity<InfoApplicationPresenter>() {

    override fun getPresenter(): InfoApplicationPresenter {
        return InfoApplicationPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_info_application
    }

    override fun initView() {
        try {
            MISACommon.setFullStatusBarLight(this)
            findViewById<TextView>(R.id.tvVersion).text = getString(R.string.version, "R80", "79")
            findViewById<TextView>(R.id.tvCopyRight).text =
                String.format(getString(R.string.copy_right), Calendar.getInstance().get(Calendar.YEAR))
            findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                finish()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @OnClick(R.id.tvSubCopyRight)
    fun onClick() {
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("http://www.vendor-site.example/chinh-sach-bao-mat")
            // If no installed app handles the intent, startActivity throws
            // ActivityNotFoundException, which is caught below.
            startActivity(i)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
