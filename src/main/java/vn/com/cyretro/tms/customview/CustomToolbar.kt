/*
 * Builds a toolbar by inflating a layout into a FrameLayout, applying XML attributes for title,
 * right text, icons, tints, background and a choose row. Each clickable child is then wired to a
 * method of the nested OnClickListener interface. The listener is kept in one nullable field and
 * read when a click happens, so it may be set before or after construction, and a null listener
 * makes clicks no-ops. Every handler except the circle icon's first passes the clicked view to
 * MISACommon.disableView. After construction, the setters and visibility helpers change single
 * children.
 */
package vn.com.cyretro.tms.customview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.custom_toolbar_layout.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class CustomToolbar : FrameLayout {
    /**
     * Read inside each click lambda at click time, not captured when the lambdas are created.
     */
    private var onClickListener: OnClickListener? = null
    /**
     * Reads the live text of tvTitle, so it reflects setTitle; a missing title attribute sets null
     * text, which reads back as an empty string.
     */
    val title: String
        get() = tvTitle.text.toString()

    /**
     * Every method has an empty default body, so an implementation overrides only the actions it
     * needs; others do nothing beyond the disable step.
     */
    interface OnClickListener {
        fun actionClickLeft() {}
        fun actionClickRight() {}
        fun actionClickLeftSecond() {}
        fun actionClickRightSecond() {}
        fun actionClickCircle() {}
        fun actionClickTextRight() {}
        fun actionClickChooseOption() {}
    }

    /**
     * Overloads View.setOnClickListener by parameter type: it stores the toolbar callback and sets
     * no click listener on the toolbar view itself.
     */
    fun setOnClickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    fun visibleIvRight() {
        ivRight.visibility = View.VISIBLE
    }

    fun goneIvRight() {
        ivRight.visibility = View.GONE
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE, INVISIBLE or GONE, passed through
     * unchanged.
     */
    fun setVisibilityTvRight(mVisible: Int) {
        tvRight.visibility = mVisible
    }

    fun setVisibilityIvLeft(visible: Int) {
        ivLeft.visibility = visible
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    /**
     * With no attributes, only inflation and click wiring run, so icons, title and colors stay as
     * the layout file defines them.
     */
    constructor(context: Context) : super(context) {
        initView(null)
    }

    /**
     * Khởi tạo view
     */
    private fun initView(attrs: AttributeSet?) {
        try {
            // Passing this as root without attaching lets the inflated root get FrameLayout layout
            // params from its XML before addView attaches it.
            val view = LayoutInflater.from(context).inflate(R.layout.custom_toolbar_layout, this, false)
            addView(view)
            // Click listeners are wired after this branch, so a toolbar built without
            // attributes still handles clicks.
            if (attrs != null) {
                // The synthetic child lookups below work only because the inflated view was added
                // to this toolbar above.
                val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar)
                val title = a.getString(R.styleable.CustomToolbar_title)
                //text right
                val textRight = a.getString(R.styleable.CustomToolbar_textRight)

                val leftIcon = a.getDrawable(R.styleable.CustomToolbar_leftIcon)
                val leftSecondIcon = a.getDrawable(R.styleable.CustomToolbar_leftSecondIcon)
                val rightIcon = a.getDrawable(R.styleable.CustomToolbar_rightIcon)
                val rightSecondIcon = a.getDrawable(R.styleable.CustomToolbar_rightSecondIcon)
                val circleIcon = a.getDrawable(R.styleable.CustomToolbar_circleIcon)

                val ivLeftVisible = a.getBoolean(R.styleable.CustomToolbar_ivLeftVisible, true)
                val ivRightVisible = a.getBoolean(R.styleable.CustomToolbar_ivRightVisible, true)

                // An unset background color falls back to the colorPrimary resource.
                val backgroundColor = a.getColor(
                    R.styleable.CustomToolbar_background_color,
                    ContextCompat.getColor(context, R.color.colorPrimary)
                )

                val titleColor = a.getColor(
                    R.styleable.CustomToolbar_title_color,
                    ContextCompat.getColor(context, R.color.colorPrimary)
                )

                val textRightColor = a.getColor(
                    R.styleable.CustomToolbar_textRight_color,
                    ContextCompat.getColor(context, R.color.white)
                )

                val isShowChoose = a.getBoolean(R.styleable.CustomToolbar_show_choose, false)
                val textHeader = a.getString(R.styleable.CustomToolbar_textChoose)

                // Color.TRANSPARENT (0) marks an unset tint, so a tint is applied only when a
                // non-zero color is given; an explicit fully transparent tint behaves like no
                // tint.
                val mLeftColor = a.getColor(R.styleable.CustomToolbar_color_left, Color.TRANSPARENT)
                val mRightColor = a.getColor(R.styleable.CustomToolbar_color_right, Color.TRANSPARENT)
                val mColorRightText = a.getColor(R.styleable.CustomToolbar_background_color, Color.TRANSPARENT)

                // The choose row shows only when show_choose is true, but tvChoose gets textChoose
                // either way.
                lnChoose.visibility = if (isShowChoose) View.VISIBLE else View.GONE
                tvChoose.text = textHeader
                if (mLeftColor != Color.TRANSPARENT) {
                    ivLeft.setColorFilter(mLeftColor, PorterDuff.Mode.SRC_IN)
                }
                if (mRightColor != Color.TRANSPARENT) {
                    ivRight.setColorFilter(mRightColor, PorterDuff.Mode.SRC_IN)
                }

                tvTitle.text = title
                // A missing left icon makes ivLeft INVISIBLE rather than GONE, so it keeps its
                // space.
                if (leftIcon != null) {
                    ivLeft.setImageDrawable(leftIcon)
                    ivLeft.visibility = View.VISIBLE
                } else {
                    ivLeft.visibility = View.INVISIBLE
                }

                if (leftSecondIcon != null) {
                    ivLeftSecond.setImageDrawable(leftSecondIcon)
                    ivLeftSecond.visibility = View.VISIBLE
                    // nếu k có ảnh bên phải đi kèm
                    if (rightSecondIcon == null) {
                        ivRightSecond.visibility = View.INVISIBLE
                    }
                } else {
                    ivLeftSecond.visibility = View.GONE
                }

                if (rightSecondIcon != null) {
                    ivRightSecond.setImageDrawable(rightSecondIcon)
                    ivRightSecond.visibility = View.VISIBLE
                    // nếu k có ảnh bên trái đi kèm
                    if (leftSecondIcon == null) {
                        ivLeftSecond.visibility = View.INVISIBLE
                    }
                } else {
                    ivRightSecond.visibility = View.GONE
                }
                if (rightIcon != null) {
                    ivRight.setImageDrawable(rightIcon)
                    ivRight.visibility = View.VISIBLE
                } else {
                    ivRight.visibility = View.INVISIBLE
                }

                // Without a circle icon, the whole rlAvatar container is hidden, not only
                // ivCircle.
                if (circleIcon != null) {
                    ivCircle.setImageDrawable(circleIcon)
                } else {
                    rlAvatar.visibility = View.INVISIBLE
                }
                // These flags run after the icon handling, so false wins and makes the icon GONE
                // even when one was supplied; the default true leaves the icon rules in charge.
                if (!ivLeftVisible) ivLeft.visibility = View.GONE
                if (!ivRightVisible) ivRight.visibility = View.GONE
                // The color goes on the inner rlBackground view, not on this FrameLayout.
                rlBackground.setBackgroundColor(backgroundColor)

                tvRight.text = textRight
                a.recycle()
            }

                // Each handler is created even when no listener is set; the safe call makes the
                // click a no-op apart from disableView.
                ivLeft.setOnClickListener {
                    MISACommon.disableView(it)
                    onClickListener?.actionClickLeft()
                }

                ivRight.setOnClickListener {
                    MISACommon.disableView(it)
                    onClickListener?.actionClickRight()
                }

                ivLeftSecond.setOnClickListener {
                    MISACommon.disableView(it)
                    onClickListener?.actionClickLeftSecond()
                }

                ivRightSecond.setOnClickListener {
                    MISACommon.disableView(it)
                    onClickListener?.actionClickRightSecond()
                }

                // The circle icon is the only handler that skips disableView, so repeated taps
                // reach the listener directly.
                ivCircle.setOnClickListener { onClickListener?.actionClickCircle() }

                tvRight.setOnClickListener {
                    MISACommon.disableView(it)
                    onClickListener?.actionClickTextRight()
                }
                // The choose row and the title area both forward to actionClickChooseOption, so
                // the listener cannot tell which one was tapped.
                lnChoose.setOnClickListener {
                    MISACommon.disableView(it)
                    onClickListener?.actionClickChooseOption()
                }
                rlTitle.setOnClickListener {
                    MISACommon.disableView(it)
                    onClickListener?.actionClickChooseOption()
                }

        } catch (e: Exception) {
            // A failure during inflation, attribute reading or wiring is reported instead of
            // thrown; listeners for children after the failing step are not set.
            MISACommon.handleException(e)
        }

    }

    /**
     * Changes only tvTitle; the title property reads the new value back.
     */
    fun setTitle(text: String) {
        tvTitle.text = text
    }

    /**
     * Overwrites any textRight set from XML; visibility of tvRight is managed separately through
     * setVisibilityTvRight.
     */
    fun setTextRight(text: String) {
        tvRight.text = text
    }
}
