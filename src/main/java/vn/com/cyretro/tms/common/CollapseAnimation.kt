/*
 * Shrinks a view's height linearly from initialHeight toward zero while the animation runs. On the
 * last frame it hides the view with GONE instead of setting a height.
 */
package vn.com.cyretro.tms.common

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class CollapseAnimation(private val v: View, private val initialHeight: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f) {
            v.visibility = View.GONE
        } else {
            // For example, initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 = 150.
            val newHeight = initialHeight - (initialHeight * interpolatedTime).toInt()
            val layoutParams = v.layoutParams
            layoutParams.height = newHeight
            v.requestLayout()
        }
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
