/*
 * Base class for popup windows that inflate their own layout. Subclasses supply the layout id and
 * setup hooks. The init block sets the inflated view as content, binds ButterKnife, then calls
 * initView before onViewCreated.
 */
package vn.com.cyretro.tms.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import butterknife.ButterKnife
import vn.com.cyretro.tms.R

abstract class BasePopupWindow(context: Context) : PopupWindow(context) {
    var rootView: View
    var context: Context
    abstract fun getLayout(): Int
    abstract fun onViewCreated(rootView: View)
    abstract fun initView(rootView: View)
    abstract fun onCreate()

    /**
     * This runs while the base class is being built, so the abstract hooks run before any subclass
     * property initializers have set their values.
     */
    init {
        this.context = context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(getLayout(), null, false)
        contentView = rootView
        ButterKnife.bind(this, rootView)
        initView(rootView)
        onViewCreated(rootView)
        isOutsideTouchable = true
        isFocusable = true
        elevation = context.resources.getDimensionPixelSize(R.dimen.padding_tiny)
            .toFloat()
        setBackgroundDrawable(null)
    }
}
