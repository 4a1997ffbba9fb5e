/*
 * Clips the whole view, background included, to a rounded rectangle. The clip path is built again
 * from the current size whenever the size changes or cornerRadius is set, and draw clips the
 * canvas to it.
 */
package vn.com.cyretro.tms.customview.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view with rounded corners; cornerRadius is in pixels (8dp by default).
 */
open class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()
    private val rect = RectF()

    var cornerRadius: Float = 8f * resources.displayMetrics.density
        set(value) {
            field = value
            // Before the first layout, width and height are 0, so the path stays empty until
            // onSizeChanged.
            updatePath(width, height)
            invalidate()
        }

    private fun updatePath(w: Int, h: Int) {
        clipPath.reset()
        rect.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePath(w, h)
    }

    override fun draw(canvas: Canvas) {
        val saveCount = canvas.save()
        // Saving and restoring keeps the clip from reaching anything drawn after this view.
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
