/*
 * Wraps an inflated search layout in a compound view that reports typing, submitting, clearing and
 * cancelling to callbacks supplied by the caller. Each edit cancels the pending Timer and
 * schedules a new task. After timeSearchDelay milliseconds that task returns to the UI thread,
 * toggles the clear icon and passes the current text to the text-change callback. Pressing search,
 * done or Enter hides the keyboard and passes the text to the search callback. The clear icon
 * empties the field and fires both the clear and the search callbacks. Callbacks are stored
 * through chainable setters, and detaching from the window cancels the pending timer.
 */
package vn.com.cyretro.tms.customview.searchviews

import android.app.Activity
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
import androidx.core.content.ContextCompat
import io.reactivex.disposables.CompositeDisposable
import java.util.Timer
import java.util.TimerTask
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class SearchViewV2 : LinearLayout {

	/**
	 * Holds the Timer for the most recent edit. It is replaced on every edit and cancelled by
	 * onTextChanged or onDetachedFromWindow, so only the latest keystroke's task can fire.
	 */
	private var timer: Timer? = null
	private var onCancelConsumer: (() -> Unit)? = null
	private var onSearchConsumer: ((String) -> Unit)? = null
	private var onTextChangeConsumer: ((String) -> Unit)? = null
	/**
	 * Public, unlike the other callbacks, so it can be assigned directly; onClickClear invokes it
	 * before the search callback.
	 */
	var clearConsumer: (() -> Unit)? = null

	lateinit var etSearch: EditText
	lateinit var ivSearchIcon: AppCompatImageView
	lateinit var ivClear: AppCompatImageView
	lateinit var tvCancel: TextView
	private val mCompositeDisposable = CompositeDisposable()
	/**
	 * Debounce window in milliseconds for the text-change callback. It is read when each task is
	 * scheduled, so a change affects only later keystrokes. Example: typing three letters 200 ms
	 * apart with the default of 500 fires the callback once, 500 ms after the third letter.
	 */
	var timeSearchDelay: Long = 500L

	constructor(context: Context) : super(context) {
		initViews(context)

	}


	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initViews(context)

	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
		initViews(context)

	}

	/**
	 * khoi tao cac view
	 */
	private fun initViews(context: Context) {
		// Inflating with this as the root attaches the layout's children to this view, so the
		// lookups below find them inside it.
		val view = LayoutInflater.from(context).inflate(R.layout.view_search_v2, this)
		etSearch = view.findViewById(R.id.etSearch)
		ivSearchIcon = view.findViewById(R.id.ivSearchIcon)
		ivClear = view.findViewById(R.id.ivClear)
		tvCancel = view.findViewById(R.id.tvCancel)

		ivClear.setOnClickListener {
			onClickClear()
		}

		etSearch.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(p0: Editable?) {
				// debounce: notify only after the delay has passed without further typing
				timer = Timer()
				timer?.schedule(object : TimerTask() {

					// Runs on the Timer's background thread, so view updates are posted to the UI
					// thread; this requires the view's context to be an Activity.
					override fun run() {
						(context as Activity).runOnUiThread {
							try {
								ivClear.visibility = if (MISACommon.isNullOrEmpty(etSearch.text.toString())) {
									View.GONE
								} else {
									View.VISIBLE
								}
								// Reads the field again when the task fires, so the callback gets
								// the text as it stands after the delay.
								onTextChangeConsumer?.invoke(etSearch.text.toString())
							} catch (e: java.lang.Exception) {
								MISACommon.handleException(e)
							}
						}
					}

				}, timeSearchDelay)
			}

			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}

			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
				// Cancelling here, before afterTextChanged schedules a new task, is what drops the
				// pending notification while typing continues.
				if (timer != null) {
					timer?.cancel()
				}
			}

		})
		etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
				// An Enter key can arrive with a KeyEvent whose action id is neither search nor
				// done, so the key code is checked separately.
				val handle = if (keyEvent != null && (keyEvent.keyCode == KeyEvent.KEYCODE_ENTER)) {
					true
				} else {
					false
				}

				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || handle) {
					MISACommon.hideKeyBoard(context)
					onSearchConsumer?.invoke(etSearch.text.toString())
					// Returning true consumes the action; any other action returns false and is
					// left to the system.
					return true
				}
				return false
			}

		})
		tvCancel.setOnClickListener {
			onCancelConsumer?.invoke()
		}


	}

	/**
	 * Setting empty text also triggers the text watcher, so after the delay the clear icon hides
	 * and the text-change callback receives an empty string, in addition to the immediate clear
	 * and search callbacks here.
	 */
	fun onClickClear() {
		etSearch.setText("")
		clearConsumer?.invoke()
		onSearchConsumer?.invoke("")
	}

	/*
	*   Dispose all subscriptions  !important
	*/
	override fun onDetachedFromWindow() {
		// Cancelling the timer stops a queued task from touching views or callbacks after detach.
		timer?.cancel()
		timer = null
		if (!mCompositeDisposable.isDisposed) {
			mCompositeDisposable.dispose()
		}
		super.onDetachedFromWindow()
	}


	fun setHint(resId: Int) {
		try {
			this.etSearch.setHint(resId)
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * change color view
	 */
	fun setStyleWhite(context: Context) {
		// Switches the hint, text, clear icon, cancel text and container background to the white
		// variant; nothing here restores the earlier style.
		this.etSearch.setHintTextColor(ContextCompat.getColor(context, R.color.textWhiteBlur))
		this.etSearch.setTextColor(ContextCompat.getColor(context, R.color.white))
		this.ivClear.setImageResource(R.drawable.ic_clear)
		this.tvCancel.setTextColor(ContextCompat.getColor(context, R.color.white))
		(findViewById<LinearLayout>(R.id.lnContainSearchView)).setBackgroundResource(R.drawable.bg_search_view_white)
	}

	/**
	 * set visible of cancel button
	 * <param name="b">if true show button, otherwise</param>
	 */
	fun setVisibleCancelButton(b: Boolean) {
		if (b) tvCancel.visibility = View.VISIBLE
		else tvCancel.visibility = View.GONE
	}

	/**
	 * set visible of search icon
	 * <param name="b">if true show icon, otherwise</param>
	 */
	fun setVisibleIconSearch(b: Boolean) {
		if (b) ivSearchIcon.visibility = View.VISIBLE
		else ivSearchIcon.visibility = View.GONE
	}

	/**
	 * get data input
	 */
	fun getQuery(): String {
		return etSearch.text.toString()
	}

	/**
	 * Each setter returns this so calls can be chained, and passing null removes that callback.
	 */
	fun setOnCancelConsumer(onCancelConsumer: (() -> Unit)?): SearchViewV2 {
		this.onCancelConsumer = onCancelConsumer
		return this
	}

	fun setOnSearchConsumer(onSearchConsumer: ((String) -> Unit)?): SearchViewV2 {
		this.onSearchConsumer = onSearchConsumer
		return this
	}

	fun setOnTextChangeConsumer(onTextChangeConsumer: ((String) -> Unit)?): SearchViewV2 {
		this.onTextChangeConsumer = onTextChangeConsumer
		return this
	}
}
