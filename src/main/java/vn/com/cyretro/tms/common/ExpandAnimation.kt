/*
 * Grows a view's height linearly from zero toward targetHeight. On the last frame it sets the
 * height to WRAP_CONTENT, so the view settles at its natural size rather than at the fixed target.
 */
package vn.com.cyretro.tms.common

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandAnimation(private val v: View, private val targetHeight: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        var newHeight: Int? = null
        val layoutParams = v.layoutParams

        if (interpolatedTime == 1f) {
            newHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            // For example, targetHeight 300 at interpolatedTime 0.5 gives a height of 150.
            newHeight = (targetHeight * interpolatedTime).toInt()
        }

        layoutParams.height = newHeight
        v.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
