/*
 * Base for window dialogs. Subclasses provide the layout id, the width and initView, and the
 * height defaults to WRAP_CONTENT. onCreateView makes the window untitled and transparent, hides
 * the keyboard and blocks outside-touch cancel, and onStart applies the size and sets cancelable.
 * Cleanup is split: views are unbound in onDestroyView, while subscriptions are disposed and
 * EventBus is unregistered in onDestroy. The remaining helpers forward loading and toast calls to
 * the host BaseActivity.
 */
package vn.com.cyretro.tms.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import butterknife.ButterKnife
import butterknife.Unbinder
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.service.IApiService
import vn.com.cyretro.tms.service.ServiceRetrofit

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * The JvmName renames the generated getter so that it does not clash in JVM signature with the
     * explicit getMActivity below; model and apiService use the same pattern.
     */
    @get:JvmName("mActivity")
    lateinit var mActivity: BaseActivity<*>
    private lateinit var unBinder :Unbinder //Liên quan đến ButterKnife
    @get:JvmName("model")
    var model = BaseModel();
    var compositeDisposable: CompositeDisposable = CompositeDisposable()
    @get:JvmName("apiService")
    var apiService: IApiService = ServiceRetrofit.newInstance()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The model gets the context for any host, even when mActivity stays unassigned.
        model.context = context
        if(context is BaseActivity<*>) {
            mActivity = context
        }
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // before the view is inflated.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val view = activity!!.layoutInflater.inflate(getLayoutId(), container, false)
        try {
            // If binding fails, unBinder stays uninitialised, which is why onDestroyView checks
            // isInitialized.
            unBinder = ButterKnife.bind(this, view)
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
        return view
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    @Override
    override fun onDestroyView() {
        if (this::unBinder.isInitialized) unBinder.unbind()
        super.onDestroyView()
    }

    @Override
    override fun onStart() {
        super.onStart()
        try {
            // By onStart the dialog window exists, so the subclass's width and height can take
            // effect.
            dialog?.window?.setLayout(
                getLayoutWidth(),
                getLayoutHeight()
            )
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
        // This runs on every start, so a setCancelable(false) made earlier is reset each time;
        // outside touches still do not cancel because of the onCreateView setting.
        this.setCancelable(true)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
			initView(view)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    abstract fun getLayoutId(): Int

    // Getter-style accessors some dialogs call.
    fun getMActivity(): BaseActivity<*> = mActivity

    fun getModel(): BaseModel = model

    fun getApiService(): IApiService = apiService

    abstract fun initView(view: View)

    abstract fun getLayoutWidth(): Int

    open fun getLayoutHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    fun hideDialogLoading() {
        // Both loading helpers use mActivity, so they throw if the host is not a BaseActivity.
        mActivity.hideDialogLoading()
    }

    fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

	//gán giá trị canceledOnTouchOutside cho dialog
    fun setCanceledOnTouchOutside(enable: Boolean){
        try {
            dialog?.setCanceledOnTouchOutside(enable);
        }catch (ex: Exception){
            MISACommon.handleException(ex);
        }
    }

    fun showToastError(error: String?) {
        // Null or empty messages show no toast.
        if (error != null && error.isNotEmpty()) {
            MISACommon.showToastError(mActivity, error, Toast.LENGTH_LONG);
        }
    }

    fun show(manager: FragmentManager) {
        // Tags the fragment with the subclass's simple name, so it can be found by that name in
        // the manager.
        super.show(manager, this.javaClass.simpleName);
    }
}
