/*
 * Colors a span of text with the given color resource and removes the underline that ClickableSpan
 * draws by default. The color is looked up from the context on each redraw.
 */
package vn.com.cyretro.tms.common

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class MentionClickableSpan(
    private val context: Context,
    @ColorRes private val color: Int
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(context, color)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // Không xử lý khi bấm vào tag
    }
}
