/*
 * Wraps an EditText with a clear icon and a cancel label and forwards user actions to optional
 * callbacks. Each keystroke toggles the clear icon and passes the current text to the text-change
 * callback. Done, Search or Enter calls MISACommon.hideKeyBoard and passes the text to the search
 * callback, while the cancel label calls hideKeyBoard and the cancel callback. The setOn methods
 * return this so callers can chain them. initViews runs in every constructor because the lateinit
 * view fields are assigned only there.
 */
package vn.com.cyretro.tms.customview.searchviews

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.StringUtility

class SearchView : LinearLayout {
    private var mCompositeDisposable = CompositeDisposable()

    lateinit var ivClear: AppCompatImageView
    lateinit var etSearch: EditText
    lateinit var tvCancel: TextView
    private var onTextChangeConsumer: ((String) -> Unit)? = null
    /**
     * Internal rather than private, so code in the same module can read or replace the search
     * callback directly as well as through setOnSearchConsumer.
     */
    internal var onSearchConsumer: ((String) -> Unit)? = null
    private var onCancelConsumer: (() -> Unit)? = null

    private fun initViews(context: Context) {
        val inflater = context.let { LayoutInflater.from(it) }
        val view: View = inflater.inflate(R.layout.view_search, this)

        etSearch = view.findViewById(R.id.etSearch)
        ivClear = view.findViewById(R.id.ivClear)
        tvCancel = view.findViewById(R.id.tvCancel)

        ivClear.setOnClickListener {
            this.onClickClear()
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Runs on every edit, including the setText call in onClickClear; empty text hides the
            // clear icon and anything else shows it.
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                this@SearchView.ivClear.visibility =
                    if (StringUtility.isNullOrEmpty(s.toString())) View.GONE else View.VISIBLE
                onTextChangeConsumer?.invoke(s.toString())

            }

        })

        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {

                // event is null for IME actions that arrive without a key event, so the null check
                // keeps this false in that case.
                val enterPressed =
                    event != null && event.keyCode == KeyEvent.KEYCODE_ENTER;

                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    enterPressed
                ) {
                    //hide keyboard
                    MISACommon.hideKeyBoard(context)

                    //search
                    onSearchConsumer?.invoke(etSearch.text.toString())
                    // Returning true marks the action as handled; any other action id returns
                    // false and is left to the default handling.
                    return true
                }
                return false
            }
        })

        tvCancel.setOnClickListener {
            MISACommon.hideKeyBoard(context)
            onCancelConsumer?.invoke()
        }
    }

    /**
     * setText("") first fires onTextChanged, which hides the icon and sends "" to the text-change
     * callback; the search callback then also receives "".
     */
    fun onClickClear() {
        etSearch.setText("")
        onSearchConsumer?.invoke("")
    }

    override fun onDetachedFromWindow() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        super.onDetachedFromWindow()
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)

    }


    /**
     * Takes a string resource id; any exception is passed to MISACommon.handleException instead of
     * reaching the caller.
     */
    fun setHintText(hint: Int) {
        try {
            this.etSearch.setHint(hint)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun setHint(id: Int) {
        try {
            this.etSearch.setHint(id)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Reads the live EditText contents, so the result is an empty string, not null, when nothing
     * is typed.
     */
    fun getQuery(): String {
        return etSearch.text.toString();
    }

    fun setGoneCancelButton() {
        tvCancel.visibility = View.GONE;
    }

    /**
     * Replaces any earlier search callback; passing null stops searches from being reported.
     */
    fun setOnSearchConsumer(consumer: ((String) -> Unit)?): SearchView {
        this.onSearchConsumer = consumer
        return this
    }

    fun setOnCancelConsumer(consumer: (() -> Unit)?): SearchView {
        this.onCancelConsumer = consumer
        return this
    }

    fun setOnTextChangeConsumer(consumer: ((String) -> Unit)?): SearchView {
        this.onTextChangeConsumer = consumer
        return this
    }


}
