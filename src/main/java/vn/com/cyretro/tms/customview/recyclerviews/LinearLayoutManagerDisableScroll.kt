package vn.com.cyretro.tms.customview.recyclerviews

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical LinearLayoutManager whose scrolling can be switched off, e.g. for a list shown in
 * full inside a scrolling screen.
 */
class LinearLayoutManagerDisableScroll(context: Context?) : LinearLayoutManager(context) {

    var isScrollEnabled = true

    override fun canScrollVertically(): Boolean {
        return isScrollEnabled && super.canScrollVertically()
    }

    override fun canScrollHorizontally(): Boolean {
        return isScrollEnabled && super.canScrollHorizontally()
    }
}
