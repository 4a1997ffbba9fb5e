/*
 * Makes a divider by giving a plain View a solid colour background and a fixed measured height.
 * The init block sets the colour once, and onMeasure alone decides the size.
 */
package vn.com.cyretro.tms.customview.line

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R

/**
 * A divider: a thin line in the line colour. With a wrap_content height it is 1dp tall.
 */
class CustomViewLine @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    init {
        // The colour is applied only when the layout gave no background, so an android:background
        // set in XML takes precedence.
        if (background == null) setBackgroundColor(ContextCompat.getColor(context, R.color.color_line))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // One dp is rounded to whole pixels with a floor of 1. A density of 2.75 gives 3px, and a
        // density under 0.5 would round to 0 and is raised to 1.
        val lineHeight = Math.max(1, Math.round(resources.displayMetrics.density))
        // An exact height, such as a dp value or a match_parent resolved by the parent, is kept.
        // AT_MOST and UNSPECIFIED both get the one-dp line.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            lineHeight
        }
        // Width uses the standard View rule, so match_parent or a fixed width is honoured as
        // given.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }
}
