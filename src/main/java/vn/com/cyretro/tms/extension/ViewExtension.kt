package vn.com.cyretro.tms.extension

import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

infix fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/**
 * Click handler on a view that may be missing from the layout.
 */
@JvmName("onClickOf")
fun onClick(view: View?, action: (View) -> Unit) {
    view?.onClick(action)
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Hidden but keeping its space in the layout.
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(view: View?) {
    view?.hideKeyboard()
}

/**
 * Calls onChanged with the whole text after every edit.
 */
fun TextView.addTextChange(onChanged: (CharSequence) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onChanged(s ?: "")
        }

        override fun afterTextChanged(s: Editable?) {}
    })
}

/**
 * Vertical list layout for a RecyclerView.
 */
fun RecyclerView.setupViewRecycler(context: Context?) {
    layoutManager = LinearLayoutManager(context ?: this.context, RecyclerView.VERTICAL, false)
}

/**
 * Turns each given part of the shown text into a link that runs its listener. Parts not found in
 * the text are skipped.
 */
fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannableString = SpannableString(text)
    var hasLink = false
    for (link in links) {
        if (link.first.isEmpty()) continue
        val startIndex = text.toString().indexOf(link.first)
        if (startIndex < 0) continue
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                link.second.onClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        spannableString.setSpan(
            clickableSpan, startIndex, startIndex + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        hasLink = true
    }
    if (!hasLink) return
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}
