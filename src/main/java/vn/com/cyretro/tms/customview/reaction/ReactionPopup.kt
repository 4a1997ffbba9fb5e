package vn.com.cyretro.tms.customview.reaction

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView

/**
 * A row of reaction icons shown over a comment. Tapping one closes the popup and hands that
 * reaction to onEmotionSelected. emotions are the reactions offered (null: like, love, haha, wow).
 * The popup is measured when built, so width and height are known before it is shown.
 */
class ReactionPopup(
    context: Context,
    emotions: List<Emotion>?,
    private val onEmotionSelected: (Emotion?) -> Unit
) : PopupWindow(context) {

    init {
        val density = context.resources.displayMetrics.density
        val size = (40 * density).toInt()
        val padding = (6 * density).toInt()
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(padding, padding, padding, padding)
        val background = GradientDrawable()
        background.setColor(Color.WHITE)
        background.cornerRadius = size.toFloat()
        background.setStroke(Math.max(1, density.toInt()), Color.LTGRAY)
        row.background = background
        (emotions ?: Emotion.defaults()).forEach { emotion ->
            val icon = AppCompatImageView(context)
            icon.setImageResource(emotion.icon)
            icon.setPadding(padding, padding, padding, padding)
            icon.contentDescription = emotion.type.toString()
            icon.setOnClickListener {
                dismiss()
                onEmotionSelected(emotion)
            }
            row.addView(icon, LinearLayout.LayoutParams(size, size))
        }
        contentView = row
        row.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        width = row.measuredWidth
        height = row.measuredHeight
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isFocusable = true
        elevation = 8 * density
    }
}
