/*
 * Serves as the base for presenter-driven screens. onCreate gets the presenter from getPresenter;
 * for a BasePresenter it also passes the context and may register the presenter on EventBus.
 * onCreateView inflates getLayoutId and binds views with ButterKnife before onViewCreated calls
 * initView. Loading, done and error feedback goes to the host BaseActivity. The onFragmentLoaded
 * hook fires through preFragmentLoaded, either from onActivityCreated or at the end of the
 * fragment_in enter animation, and onDestroy unbinds views, disposes queued Rx work and leaves
 * EventBus.
 */
package vn.com.cyretro.tms.base.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment

import butterknife.ButterKnife
import butterknife.Unbinder

import de.greenrobot.event.EventBus

import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.CacheLanguage

abstract class BaseFragment<P : IBasePresenter> : Fragment(), IBaseView {
    /**
     * The JVM getter is renamed so it does not clash with the explicit getMPresenter() below; the
     * same holds for mActivity and compositeDisposable.
     */
    @get:JvmName("mPresenter")
    lateinit var mPresenter: P
    /**
     * When true, onFragmentLoaded waits for the fragment_in enter animation to end instead of
     * running from onActivityCreated.
     */
    var isUsingAnimation: Boolean = false
    @get:JvmName("mActivity")
    lateinit var mActivity: BaseActivity<*>
    private lateinit var unBinder: Unbinder
    @get:JvmName("compositeDisposable")
    var compositeDisposable = CompositeDisposable()
    open var isHideKeyBroadWhenTouchOutSiteEditext = true
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isUsingAnimation.not()) {
            preFragmentLoaded()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mActivity is set only when the host is a BaseActivity; other hosts leave it
        // uninitialized, and the forwarding methods would then throw.
        if (context is BaseActivity<*>) {
            mActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = getPresenter()
        (mPresenter as? BasePresenter<*, *>)?.setContext(context!!)
        if ((mPresenter as? BasePresenter<*, *>)?.isUseEventPost == true) {
            EventBus.getDefault().register(mPresenter)
        }
        Log.e("CurrentScreen", javaClass.simpleName)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // A nextAnim of 0 or less means there is no animation resource, so the default is returned
        // and nothing triggers onFragmentLoaded here.
        if (nextAnim <= 0) return super.onCreateAnimation(transit, enter, nextAnim)
        val animation = AnimationUtils.loadAnimation(activity, nextAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Only the fragment_in animation counts, and any exception from onFragmentLoaded
                // goes to MISACommon.handleException instead of escaping the animation callback.
                try {
                    if (nextAnim == R.anim.fragment_in) {
                        preFragmentLoaded()
                    }
                } catch (syn: Exception) {
                    MISACommon.handleException(syn)
                }
            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
        return animation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(getLayoutId(), container, false)
        if (CacheLanguage.getString("CACHE_LANGUAGE") != null) {
            MISACommon.setLocale(MISACommon.getCacheLanguage(), resources)
        }
        // Binding happens here so the views are ready by the time onViewCreated calls initView.
        unBinder = ButterKnife.bind(this, view)
        return view
    }

    fun preFragmentLoaded() {
        // Handler() uses the calling thread's Looper, and the 5 ms post lets the current lifecycle
        // or animation callback finish first.
        Handler().postDelayed({
            onFragmentLoaded()
        }, 5)

    }

    open fun onFragmentLoaded() {

    }

    abstract fun getLayoutId(): Int
    abstract fun getPresenter(): P

    // Getter-style accessors some screens call.
    fun getMPresenter(): P = mPresenter

    fun getMActivity(): BaseActivity<*> = mActivity

    fun getCompositeDisposable(): CompositeDisposable = compositeDisposable

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the CompositeDisposable cancels work queued by subscribeWithDelay, and the
        // fragment itself is unregistered only if a subclass registered it.
        unBinder.unbind()
        compositeDisposable.dispose()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (EventBus.getDefault().isRegistered(mPresenter)) {
            EventBus.getDefault().unregister(mPresenter)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        if (isHideKeyBroadWhenTouchOutSiteEditext) {
            MISACommon.hideSoftKeyboard(mActivity, view, null)
        }
    }

    abstract fun initView(view: View)

    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // activity is null when the fragment is detached, and then no screen is reported.
            activity?.let { MISACommon.setFirebaseCurrentScreen(it, javaClass) }
        }
    }

    override fun showToastError(error: String?) {
        mActivity.showToastError(error)
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }

    override fun hideDiaLogDone() {
        mActivity.hideDiaLogDone()
    }

    /**
     * The defaults mean 100 ms, and the disposable joins compositeDisposable so that onDestroy
     * cancels it.
     */
    fun subscribeWithDelay(timeDelay: Long = 100, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, consumer: () -> Unit) {
        compositeDisposable.add(MISACommon.getDisposableFromSubscribeWith(timeDelay, timeUnit, consumer))
    }

    fun disableView(view: View) {
        MISACommon.disableView(view)
    }

}
