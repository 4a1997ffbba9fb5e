/*
 * Shows a view while an Animator plays and sets it to GONE when the animation ends, so a view
 * sliding up disappears and frees its layout space.
 */
package vn.com.cyretro.tms.common

import android.animation.Animator
import android.view.View

class SlideUpListener(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

}
