/*
 * Styles a stretch of a SpannableStringBuilder as blue, non-underlined clickable text, and
 * forwards taps to an optional callback with an empty string.
 */
package vn.com.cyretro.tms.customview

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class TagEditTextSpan (
    val context: Context,
    val consumer: ((String) -> Unit)? = null
) : ClickableSpan(){
    companion object {
        fun addText(
            context: Context,
            ssb: SpannableStringBuilder,
            startPos: Int,
            text: String
        ){
            try {
                ssb.append(text)
                // Built without a callback, so tapping this span does nothing.
                val span = TagEditTextSpan(context)
                // Covers startPos to the new end, so passing the length before appending marks
                // just the new text; e.g. length 5 plus "#tag" spans 5..9, and typing at either
                // edge stays outside.
                ssb.setSpan(span,startPos,ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }catch (e: Exception){
                MISACommon.handleException(e)
            }
        }
    }

    override fun onClick(p0: View) {
        consumer?.invoke("")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false // remove underline
        ds.color = ContextCompat.getColor(context,R.color.textBlue) // tag text color
    }
}
