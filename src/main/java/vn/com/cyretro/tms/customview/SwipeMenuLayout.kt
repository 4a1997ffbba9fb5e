/*
 * Moves the content child with a ViewDragHelper: drags update offset, and onLayout pins the menu
 * to the right edge and shifts the content left by offset, so a relayout keeps the row open or
 * closed. A release settles it fully open or shut, computeScroll runs that settle, and smoothClose
 * or quickClose shut it from outside.
 */
package vn.com.cyretro.tms.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import vn.com.cyretro.tms.R

/**
 * A list row that slides left to show its menu. The content is the child with id smContentView
 * (else the last child), the menu the child with id smMenuView (else the first), laid at the
 * right edge under the content.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var swipeEnable = true
    /** How far the content is moved left, in pixels. */
    private var offset = 0

    private val dragHelper: ViewDragHelper by lazy { ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return swipeEnable && child === contentView()
        }

        override fun getViewHorizontalDragRange(child: View): Int = menuWidth()

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Keeps the content between fully open (left equal to minus the menu width) and closed
            // (0).
            return Math.max(-menuWidth(), Math.min(0, left))
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // left is negative while open, so offset is its positive distance: left -120 gives
            // offset 120.
            offset = -left
            menuView()?.visibility = if (offset > 0) View.VISIBLE else View.INVISIBLE
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Opens on a fast leftward fling, or, without a fast rightward one, when more than
            // half the menu shows: with a 200px menu, offset 120 opens fully and offset 80 closes.
            val open = xvel < -dragHelper.minVelocity || (xvel <= dragHelper.minVelocity && offset > menuWidth() / 2)
            dragHelper.settleCapturedViewAt(if (open) -menuWidth() else 0, 0)
            ViewCompat.postInvalidateOnAnimation(this@SwipeMenuLayout)
        }
    }) }

    private fun contentView(): View? = findViewById(R.id.smContentView) ?: if (childCount > 0) getChildAt(childCount - 1) else null

    /**
     * With a single child there is no menu, its width counts as 0 and the row cannot be dragged.
     */
    private fun menuView(): View? = findViewById(R.id.smMenuView) ?: if (childCount > 1) getChildAt(0) else null

    private fun menuWidth(): Int = menuView()?.measuredWidth ?: 0

    /** Whether the row may be swiped open; turning it off closes an open row. */
    fun setSwipeEnable(enable: Boolean) {
        swipeEnable = enable
        if (!enable) quickClose()
    }

    fun isSwipeEnable(): Boolean = swipeEnable

    fun isMenuOpen(): Boolean = offset > 0

    fun smoothClose() {
        val content = contentView() ?: return
        if (offset == 0) return
        if (dragHelper.smoothSlideViewTo(content, 0, content.top)) ViewCompat.postInvalidateOnAnimation(this)
    }

    fun quickClose() {
        // Stops any running settle so it cannot move the content again; the relayout then puts the
        // content back at the left padding.
        dragHelper.abort()
        offset = 0
        requestLayout()
    }

    /**
     * Each frame of a settle started by onViewReleased or smoothClose advances here until the
     * helper reports it done.
     */
    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val menu = menuView()
        val content = contentView()
        // A menu that got narrower since the last pass must not leave the content opened beyond
        // it.
        offset = Math.min(offset, menuWidth())
        if (menu != null && menu !== content) {
            val menuRight = width - paddingRight
            menu.layout(menuRight - menu.measuredWidth, menu.top, menuRight, menu.bottom)
            menu.visibility = if (offset > 0) View.VISIBLE else View.INVISIBLE
        }
        // Shifts the content so its left edge ends at paddingLeft - offset: with padding 0, offset
        // 200 and content.left 0 the shift is -200.
        content?.offsetLeftAndRight(paddingLeft - offset - content.left)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return false
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && offset > 0) {
            val content = contentView()
            // A tap on the content of an open row closes it.
            if (content != null && ev.x >= content.left && ev.x < content.right) {
                // Giving the DOWN to the helper and intercepting keeps the tap from reaching the
                // content's own click handlers; the rest of the gesture comes to onTouchEvent.
                dragHelper.processTouchEvent(ev)
                return true
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnable) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        // An UP that leaves no settle running while the row is still open, such as that tap,
        // closes it.
        if (event.actionMasked == MotionEvent.ACTION_UP && dragHelper.viewDragState == ViewDragHelper.STATE_IDLE && offset > 0) {
            smoothClose()
        }
        return true
    }
}
