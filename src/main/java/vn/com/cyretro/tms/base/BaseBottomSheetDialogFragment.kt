/*
 * Base for bottom-sheet dialogs. Subclasses supply a layout id and initView, and this class
 * inflates that layout, binds it with ButterKnife, hides the soft keyboard and then calls
 * initView. onDestroyView unbinds the views, disposes the CompositeDisposable and unregisters from
 * EventBus if the subclass registered.
 */
package vn.com.cyretro.tms.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import butterknife.ButterKnife
import butterknife.Unbinder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon

abstract class BaseBottomSheetDialogFragment: BottomSheetDialogFragment() {

    /**
     * Assigned only when the host is a BaseActivity; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: BaseActivity<*>
    private lateinit var unBinder :Unbinder //Liên quan đến ButterKnife
    open var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is BaseActivity<*>) {
            mActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialog)
    }


    @Override
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        dialog?.setCanceledOnTouchOutside(true)
        // Uses the host activity's inflater; activity!! throws if the fragment is not attached.
        val view = activity!!.layoutInflater.inflate(getLayoutId(), container, false)
        unBinder = ButterKnife.bind(this, view)
        return view
    }

    @Override
    override fun onDestroyView() {
        unBinder.unbind()
        compositeDisposable.dispose()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            activity?.let { MISACommon.hideSoftKeyboard(it, view, null) }
			// An exception from a subclass's initView is passed to handleException instead of
			// crashing the fragment.
			initView(view)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun show(manager: FragmentManager) {
        // Passes a null tag, so the fragment cannot later be found by tag.
        super.show(manager, null);
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(rootView: View)

}
