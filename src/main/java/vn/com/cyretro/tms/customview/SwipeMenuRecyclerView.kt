/*
 * Closes rows from the list side: a scroll drag closes every open row, and a DOWN closes every
 * open row but the one under the finger, before the list's normal handling goes on.
 */
package vn.com.cyretro.tms.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView of SwipeMenuLayout rows that keeps at most one row open: touching another row
 * or scrolling the list closes the open one.
 */
class SwipeMenuRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_DRAGGING) closeOpenMenus(null)
            }
        })
    }

    /**
     * Depth-first, so a list child may be a SwipeMenuLayout itself or hold one deeper; the first
     * one found is used.
     */
    private fun findSwipeLayout(view: android.view.View?): SwipeMenuLayout? {
        if (view is SwipeMenuLayout) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                findSwipeLayout(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    private fun closeOpenMenus(except: SwipeMenuLayout?) {
        // Only rows currently attached as children are checked.
        for (i in 0 until childCount) {
            val row = findSwipeLayout(getChildAt(i))
            if (row != null && row !== except && row.isMenuOpen()) row.smoothClose()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            // A DOWN on empty space finds no row, so every open row closes.
            closeOpenMenus(findSwipeLayout(findChildViewUnder(e.x, e.y)))
        }
        return super.onInterceptTouchEvent(e)
    }
}
