/*
 * Inflates a fixed layout into this RelativeLayout and styles a numbered item from XML attributes:
 * its caption, a background resource behind the number, and the visibility of the line and
 * connector views around it. Every constructor ends in init, but styling runs only when an
 * AttributeSet is present. After construction, setTitle replaces the caption and setOnClick
 * attaches a listener to the number text view. Failures during setup are passed to
 * MISACommon.handleException instead of being thrown.
 */
package vn.com.cyretro.tms.customview

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import kotlinx.android.synthetic.main.item_view_review_number.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class CustomItemReviewNumber : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    /**
     * Programmatic constructor: with no attributes, init only inflates the layout, so caption,
     * background and line visibilities stay as the layout file defines them.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        try {
            // With this as root, View.inflate attaches the layout to this view and returns this,
            // so the synthetic lookups on vi search this view's own children.
            val vi = View.inflate(context, R.layout.item_view_review_number, this)

            // The super constructor has already applied any android:tag from XML, so this copies
            // that tag onto the inner rlNumber view.
            vi.rlNumber?.tag = tag

            if (attrs != null) {
                // defStyleAttr and defStyleRes are 0 here, so the defStyleAttr given to the three-
                // and four-argument constructors is not used for these attributes.
                val a: TypedArray = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomItemReviewNumber,
                    0, 0
                )

                //reset all
                vi.lnLineBottomLeft.visibility = View.GONE
                vi.lnLineBottomRight.visibility = View.GONE
                vi.viewLineBottom.visibility = View.GONE
                vi.lnLineTopLeft.visibility = View.GONE
                vi.lnLineTopRight.visibility = View.GONE

                // getString returns null when the attribute is absent; null or empty leaves the
                // layout's own caption text.
                val textShow: String? =
                    a.getString(R.styleable.CustomItemReviewNumber_title)
                if (!textShow.isNullOrEmpty()) {
                    //Caption
                    vi.tvNumber.text = textShow
                }

                val iconId = a.getResourceId(
                    R.styleable.CustomItemReviewNumber_icon,
                    -1
                )
                // The default is -1, and the check also skips 0 (no resource), so only a real
                // resource id becomes the number's background.
                if (iconId > 0) {
                    vi.tvNumber.setBackgroundResource(iconId)
                }


                //LINE
                // 0: visible, 1: invisible, otherwise gone
                // horizontal top line
                when (a.getInteger(R.styleable.CustomItemReviewNumber_showLineHorizontalTop, 2)) {
                    // Each line attribute is read with default 2, so an omitted attribute falls to
                    // the else branch and makes the view GONE (no space). A value of 1 gives
                    // INVISIBLE, which hides the view but keeps its space. For example,
                    // showLineTop="1" hides viewLineTop while keeping its slot.
                    0 -> {
                        vi.viewLineHorizontalTop.visibility = View.VISIBLE
                    }
                    1 -> {
                        vi.viewLineHorizontalTop.visibility = View.INVISIBLE
                    }
                    else -> {
                        vi.viewLineHorizontalTop.visibility = View.GONE
                    }
                }

                // set hooc trai
                when (a.getInteger(R.styleable.CustomItemReviewNumber_showLineBottomLeft, 2)) {
                    0 -> {
                        vi.lnLineBottomLeft.visibility = View.VISIBLE
                    }
                    1 -> {
                        vi.lnLineBottomLeft.visibility = View.INVISIBLE
                    }
                    else -> {
                        vi.lnLineBottomLeft.visibility = View.GONE
                    }
                }

                //set hooc phai
                when (a.getInteger(R.styleable.CustomItemReviewNumber_showLineBottomRight, 2)) {
                    0 -> {
                        vi.lnLineBottomRight.visibility = View.VISIBLE
                    }
                    1 -> {
                        vi.lnLineBottomRight.visibility = View.INVISIBLE
                    }
                    else -> {
                        vi.lnLineBottomRight.visibility = View.GONE
                    }
                }


                // hooc phai top
                when (a.getInteger(R.styleable.CustomItemReviewNumber_showLineTopRight, 2)) {
                    0 -> {
                        vi.lnLineTopRight.visibility = View.VISIBLE
                    }
                    1 -> {
                        vi.lnLineTopRight.visibility = View.INVISIBLE
                    }
                    else -> {
                        vi.lnLineTopRight.visibility = View.GONE
                    }
                }

                //hooc trai top
                when (a.getInteger(R.styleable.CustomItemReviewNumber_showLineTopLeft, 2)) {
                    0 -> {
                        vi.lnLineTopLeft.visibility = View.VISIBLE
                    }
                    1 -> {
                        vi.lnLineTopLeft.visibility = View.INVISIBLE
                    }
                    else -> {
                        vi.lnLineTopLeft.visibility = View.GONE
                    }
                }

                // LineBottom
                when (a.getInteger(R.styleable.CustomItemReviewNumber_showLineBottom, 2)) {
                    0 -> {
                        vi.viewLineBottom.visibility = View.VISIBLE
                    }
                    1 -> {
                        vi.viewLineBottom.visibility = View.INVISIBLE
                    }
                    else -> {
                        vi.viewLineBottom.visibility = View.GONE
                    }
                }

                // lineTop
                when (a.getInteger(R.styleable.CustomItemReviewNumber_showLineTop, 2)) {
                    0 -> {
                        vi.viewLineTop.visibility = View.VISIBLE
                    }
                    1 -> {
                        vi.viewLineTop.visibility = View.INVISIBLE
                    }
                    else -> {
                        vi.viewLineTop.visibility = View.GONE
                    }
                }
                // Recycling returns the TypedArray to the pool, so it must come after the last
                // read above.
                a.recycle()
            }
        } catch (e: Exception) {
            // Inflation or attribute errors are reported and swallowed, so construction completes
            // even when setup stops partway.
            MISACommon.handleException(e)
        }
    }

    /**
     * A null or empty title is ignored, so this method cannot clear the caption.
     */
    fun setTitle(title:String?){
        try{
            if(!TextUtils.isEmpty(title)){
                if(tvNumber != null){
                    tvNumber.text = title
                }
            }
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }


    /**
     * Set click
     */
    fun setOnClick(onClick: OnClickListener?) {
        // The listener goes on the number text view only, not the whole item; passing null removes
        // it.
        tvNumber?.setOnClickListener(onClick)
    }
}
