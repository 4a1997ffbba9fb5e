/*
 * Caps this LinearLayout's measured height at a maxHeight attribute from the MaxHeightScrollView
 * styleable. The attribute-taking constructors read it once, and onMeasure substitutes an AT_MOST
 * spec whenever it is positive.
 */
package com.zentanex.service_agreement

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class MaxHeightLinearlayout : LinearLayout {

    private var mMaxHeight = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet) {
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
        // The default 0, or the negative match_parent and wrap_content codes, leave height
        // unbounded.
        mMaxHeight =
            typedArray.getLayoutDimension(R.styleable.MaxHeightScrollView_maxHeight, mMaxHeight)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A 300px cap turns any incoming height spec into AT_MOST 300.
        val newHeight = if (mMaxHeight > 0) View.MeasureSpec.makeMeasureSpec(
            mMaxHeight,
            MeasureSpec.AT_MOST
        ) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, newHeight)
    }
}
