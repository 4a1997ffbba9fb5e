package vn.com.cyretro.tms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon

/**
 * Shows one fragment on a screen of its own:
 * AloneFragmentActivity.with(context).parameters(bundle).start(SomeFragment::class.java)
 * The bundle becomes the fragment's arguments. Fragments opened on top of it go through
 * addFragment and come off the back stack with Back.
 */
class AloneFragmentActivity : BaseActivity<BaseEmptyPresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_alone_fragment
    }

    override fun getPresenter(): BaseEmptyPresenter {
        return BaseEmptyPresenter(this, compositeDisposable)
    }

    override fun initView() {
        try {
            // After a recreation the fragment manager has restored the fragment already.
            if (supportFragmentManager.findFragmentById(R.id.frmContainer) != null) return
            val className = intent.getStringExtra(EXTRA_FRAGMENT_CLASS)
            if (className.isNullOrEmpty()) {
                finish()
                return
            }
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, className)
            fragment.arguments = intent.getBundleExtra(EXTRA_PARAMETERS)
            supportFragmentManager.beginTransaction()
                .add(R.id.frmContainer, fragment, fragment.javaClass.simpleName)
                .commit()
        } catch (e: Exception) {
            MISACommon.handleException(e)
            finish()
        }
    }

    /**
     * Opens a fragment above the current one, kept on the back stack.
     */
    fun addFragment(fragment: Fragment) {
        mNavigator.addFragment(R.id.frmContainer, fragment)
    }

    class Builder(private val context: Context?) {
        private var parameters: Bundle? = null

        fun parameters(bundle: Bundle?): Builder {
            parameters = bundle
            return this
        }

        fun start(fragmentClass: Class<out Fragment>) {
            val ctx = context ?: return
            val intent = Intent(ctx, AloneFragmentActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.name)
            parameters?.let { intent.putExtra(EXTRA_PARAMETERS, it) }
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }
    }

    companion object {
        const val EXTRA_FRAGMENT_CLASS = "ALONE_FRAGMENT_CLASS"
        const val EXTRA_PARAMETERS = "ALONE_FRAGMENT_PARAMETERS"

        fun with(context: Context?): Builder {
            return Builder(context)
        }

        /**
         * Opens the screen from a fragment's host; nothing opens once it is detached.
         */
        fun with(fragment: Fragment): Builder {
            return Builder(fragment.context)
        }
    }
}
