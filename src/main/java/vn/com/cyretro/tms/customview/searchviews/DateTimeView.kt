/*
 * Displays text supplied from code in a TextView inside a styled container, with a clear icon that
 * is shown only while there is text. Callers push text in through setText and register a
 * no-argument callback through setConsumer. Tapping the clear icon empties the text, hides the
 * icon and then runs that callback. Background and hint are read from the CustomSearchView
 * styleable while the view is built, in every constructor.
 */
package vn.com.cyretro.tms.customview.searchviews

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class DateTimeView : LinearLayout {
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Runs only after the clear icon empties the text; setText never calls it, and when it is null
     * tapping clear just resets the view.
     */
    private var consumer: (() -> Unit)? = null
    private fun initViews(context: Context, attrs: AttributeSet?) {
        val inflater = context.let { LayoutInflater.from(it) }
        val view: View = inflater.inflate(R.layout.view_date_time_input, this)
        val styledAttrs: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomSearchView)
        // Index 2 of the CustomSearchView attributes picks the container background;
        // bg_search_view is used when it is unset or attrs is null.
        val backroundRes =
            styledAttrs.getResourceId(
                2,
                R.drawable.bg_search_view
            )
        val lnContainer = view.findViewById<LinearLayout>(R.id.lnContainer)
        lnContainer.setBackgroundResource(backroundRes)
        // Hint comes from index 4 and may be null, which leaves the TextView with no hint.
        val hintText = styledAttrs.getString(4);
        view.findViewById<TextView>(R.id.tvContent).hint = hintText
        view.findViewById<AppCompatImageView>(R.id.ivClear).setOnClickListener {
            view.findViewById<TextView>(R.id.tvContent).text = null
            view.findViewById<AppCompatImageView>(R.id.ivClear).visibility = View.GONE
            consumer?.invoke()
        }
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // after this call.
        styledAttrs.recycle()
    }

    fun setText(text: String?) {
        try {
            findViewById<TextView>(R.id.tvContent).text = text
            // Elvis binds tighter than >, so null gives 0 > 0 and hides the icon, while "12" gives
            // 2 > 0 and shows it.
            if (text?.length ?: 0 > 0) {
                findViewById<AppCompatImageView>(R.id.ivClear).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatImageView>(R.id.ivClear).visibility = View.GONE

            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDetachedFromWindow() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        super.onDetachedFromWindow()
    }

    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context, attrs)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs)

    }

    fun setConsumer(consumer: (() -> Unit)?) {
        this.consumer = consumer
    }
}
