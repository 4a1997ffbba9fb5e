/*
 * Reformats the whole text after every edit through format, putting the result in place with
 * Editable.replace. The formatting flag stops the watcher from reformatting its own replacement.
 * onTextChanged notes whether the edit was one "." typed at the end, which format then turns into
 * the decimal ",".
 */
package vn.com.cyretro.tms.customview.edittext

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A number field that groups thousands with "." and writes decimals after "," (1.234,56), keeping
 * at most decimalDigits digits after the comma. A "." typed right after the whole number starts
 * the decimals too.
 */
class CurrencyEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** How many digits may follow the decimal comma (0: whole numbers only). */
    var decimalDigits = 2
        /**
         * Without the JvmName, this setter would have the same JVM signature as setDecimalDigits
         * below. Negative values become 0, and the current text is reformatted at once: with 2,
         * "1,234" becomes "1,23".
         */
        @JvmName("decimalDigitsValue") set(value) {
            field = Math.max(0, value)
            text?.let { setText(format(it.toString(), false)) }
        }
    /**
     * True only while afterTextChanged writes its own result back.
     */
    private var formatting = false

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Only digits, "." and "," can be typed.
        keyListener = DigitsKeyListener.getInstance("0123456789.,")
        addTextChangedListener(object : TextWatcher {
            private var typedDot = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A single "." typed at the end may be meant as the decimal mark.
                typedDot = count == 1 && before == 0 && s != null && start == s.length - 1 && s[start] == '.'
            }

            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                val formatted = format(s.toString(), typedDot)
                if (formatted != s.toString()) {
                    formatting = true
                    s.replace(0, s.length, formatted)
                    formatting = false
                }
            }
        })
    }

    fun setDecimalDigits(decimalDigits: Int) {
        this.decimalDigits = decimalDigits
    }

    /**
     * Keeps only digits on each side of the first comma and groups the whole part in threes:
     * "12345,678" with 2 digits gives "12.345,67". Typing "." after "1.234" gives "1.234,".
     */
    private fun format(raw: String, typedDot: Boolean): String {
        if (raw.isEmpty()) return raw
        var text = raw
        if (typedDot && !text.dropLast(1).contains(',')) {
            text = text.dropLast(1) + ","
        }
        val comma = text.indexOf(',')
        val whole = (if (comma >= 0) text.substring(0, comma) else text).filter { it.isDigit() }
        val decimals = if (comma >= 0) text.substring(comma + 1).filter { it.isDigit() }.take(decimalDigits) else ""
        // Leading zeros go, but a whole part written only as zeros, or left empty before a comma,
        // becomes "0": "007" gives "7", ",5" gives "0,5", and a text with no digits and no comma
        // gives "".
        val trimmed = whole.trimStart('0').ifEmpty { if (whole.isEmpty() && comma < 0) "" else "0" }
        val grouped = StringBuilder()
        trimmed.forEachIndexed { index, c ->
            if (index > 0 && (trimmed.length - index) % 3 == 0) grouped.append('.')
            grouped.append(c)
        }
        // With decimalDigits 0 the comma and decimals are dropped: "12,5" becomes "12".
        return if (comma >= 0 && decimalDigits > 0) "$grouped,$decimals" else grouped.toString()
    }
}
