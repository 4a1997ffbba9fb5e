/*
 * Builds a configurable search box from an EditText, a clear icon, a search icon and a styled
 * container. Attributes from the CustomSearchView styleable set the search icon's visibility, the
 * background, input type, IME options, hint and whether the field is enabled. Typing toggles the
 * clear icon and feeds the text-change callback, and Done, Search or Enter hides the keyboard
 * through MISACommon and sends getQuery() to the search callback. The clear handler, bound through
 * ButterKnife, empties the field, refocuses it and sends "" to the search callback. Its focus task
 * is kept in a CompositeDisposable that is disposed when the view leaves the window.
 */
package vn.com.cyretro.tms.customview.searchviews

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import butterknife.ButterKnife
import butterknife.OnClick
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class SearchViewNormal : LinearLayout {
    private val mCompositeDisposable = CompositeDisposable()
    lateinit var ivSearch: ImageView
    lateinit var lnContainer: LinearLayout
    private var onSearchConsumer: ((String) -> Unit)? = null
    private var onFilterConsumer: (() -> Unit)? = null
    var onTextChangeConsumer: ((String) -> Unit)? = null
        @JvmName("setOnTextChangeConsumerValue") set
    private fun initViews(context: Context, attrs: AttributeSet?) {
        val inflater = context.let { LayoutInflater.from(it) }
        val view: View = inflater.inflate(R.layout.view_search_normal, this)
        // ButterKnife binds the @OnClick handler for ivClear; the two lateinit fields below are
        // assigned by hand and must be set before the attribute code further down uses them.
        ButterKnife.bind(this, view)
        lnContainer = view.findViewById<LinearLayout>(R.id.lnContainer)
        ivSearch = view.findViewById<ImageView>(R.id.ivSearch)

        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {

            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                val valueSearch = s.toString()
                findViewById<AppCompatImageView>(R.id.ivClear).visibility =
                    if (MISACommon.isNullOrEmpty(valueSearch)) View.GONE else View.VISIBLE
                onTextChangeConsumer?.invoke(valueSearch)
            }

        })

        findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener { _, actionId, event ->
            val enterPressed = event != null && event.keyCode == KEYCODE_ENTER
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                enterPressed
            ) {
                //hide keyboard
                MISACommon.hideKeyBoard(context)

                //search
                onSearchConsumer?.invoke(getQuery())
                true
            } else {
                false
            }
        }

        val styledAttrs: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomSearchView)
        // Index 5 defaults to true, so the search icon stays visible unless the attribute sets it
        // to false.
        val showResultSearch =
            styledAttrs.getBoolean(5, true)
        if (showResultSearch) {
            ivSearch.visibility = View.VISIBLE
        } else {
            ivSearch.visibility = View.GONE
        }
        val backroundRes =
            styledAttrs.getResourceId(
                2,
                R.drawable.bg_search_view
            )
        lnContainer.setBackgroundResource(backroundRes)
        // Indexes 0 and 1 default to 0. imeOptions is always applied, so without the attribute it
        // becomes 0, while inputType is applied only when index 0 is set, which otherwise keeps
        // the layout's own inputType.
        val inputType = styledAttrs.getInt(0, 0)
        val imeOptions = styledAttrs.getInt(1, 0)
        val hintText = styledAttrs.getString(4)
        findViewById<EditText>(R.id.edtSearch).imeOptions = imeOptions
        findViewById<EditText>(R.id.edtSearch).hint = hintText
        if (styledAttrs.hasValue(0)) {
            findViewById<EditText>(R.id.edtSearch).inputType = inputType
        }
        // Index 3 defaults to true, so the field is enabled unless the attribute turns editing
        // off.
        val canEdit = styledAttrs.getBoolean(3, true)
        findViewById<EditText>(R.id.edtSearch).isEnabled = canEdit
        styledAttrs.recycle()
    }

    @OnClick(R.id.ivClear)
    fun onClickClear() {
        // setText(null) fires the TextWatcher with empty text, which hides the clear icon and
        // sends "" to the text-change callback before the search callback below runs.
        findViewById<EditText>(R.id.edtSearch).setText(null)
        MISACommon.setFocusNoDelay(context, findViewById<EditText>(R.id.edtSearch))
        // The focus request is kept in mCompositeDisposable so that it is disposed together with
        // the view in onDetachedFromWindow.
        mCompositeDisposable.add(
            MISACommon.getDisposableFromSubscribeWith(0L, null) {
                findViewById<EditText>(R.id.edtSearch).requestFocus()
            }
        )
        onSearchConsumer?.invoke("")
    }


    /**
     * Disposes pending tasks, such as the clear handler's focus request, before the superclass
     * detaches.
     */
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

    /**
     * Only the inner EditText gives up focus; the superclass clearFocus is not called for this
     * layout.
     */
    override fun clearFocus() {
        findViewById<EditText>(R.id.edtSearch).clearFocus()
    }

    fun getQuery(): String {
        return findViewById<EditText>(R.id.edtSearch).text.toString();
    }

    fun setOnSearchConsumer(consumer: ((String) -> Unit)?): SearchViewNormal {
        this.onSearchConsumer = consumer
        return this
    }


    fun setOnTextChangeConsumer(consumer: ((String) -> Unit)?): SearchViewNormal {
        this.onTextChangeConsumer = consumer
        return this
    }

    fun setBackgroundSearch(res: Int) {
        lnContainer.setBackgroundResource(res)
    }

    fun setOnFilterConsumer(consumer: (() -> Unit)?): SearchViewNormal {
        this.onFilterConsumer = consumer
        return this
    }

}
