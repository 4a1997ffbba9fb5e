/*
 * Keeps a view visible while an Animator plays and after it ends, so a view sliding down is shown
 * from the first frame and stays shown.
 */
package vn.com.cyretro.tms.common

import android.animation.Animator
import android.view.View

class SlideDownListener(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

}
