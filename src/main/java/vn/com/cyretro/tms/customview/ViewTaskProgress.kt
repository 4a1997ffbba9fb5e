/*
 * setDataDisPlay clamps the counts, parses the dates and asks for a new layout, since whether the
 * time bar exists changes the height onMeasure reports. onDraw then draws the task row and, when
 * both dates parsed, the time row below it, each through drawRow with one shared Paint and RectF.
 */
package vn.com.cyretro.tms.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A project's progress in two bars: the share of tasks finished, and the share of the time from
 * start to end date already gone (shown only when both dates are known).
 */
class ViewTaskProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var total = 0
    private var finish = 0
    private var startDate: Date? = null
    private var endDate: Date? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val displayFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    /**
     * total and finish are task counts; the dates may be server date-times or "dd/MM/yyyy". A
     * missing or unreadable date leaves out the time bar.
     */
    fun setDataDisPlay(total: Int, finish: Int, startDate: String?, endDate: String?) {
        // Counts are clamped so the fraction stays in 0..1: total -2 becomes 0, and finish 12 of
        // 10 becomes 10.
        this.total = Math.max(0, total)
        this.finish = Math.max(0, Math.min(finish, this.total))
        this.startDate = parseDate(startDate)
        this.endDate = parseDate(endDate)
        requestLayout()
        invalidate()
    }

    private fun parseDate(value: String?): Date? {
        if (value.isNullOrBlank()) return null
        // Tried in order and the first that parses wins; longer patterns come before their shorter
        // prefixes because parse need not use the whole string. Non-lenient parsing rejects
        // out-of-range fields such as month 13, and the device's time zone is used.
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"
        )
        for (pattern in patterns) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.isLenient = false
                return format.parse(value.trim()) ?: continue
            } catch (e: Exception) {
                // try the next pattern
            }
        }
        return null
    }

    private fun hasTimeBar() = startDate != null && endDate != null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val rowHeight = dp(30f)
        // One 30dp row, or two with the time bar, plus 4dp: at density 2 that is 64 or 124 px.
        val height = (rowHeight * (if (hasTimeBar()) 2 else 1) + dp(4f)).toInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An empty project shows 0%; the label rounds, so 1 of 3 reads 33.
        val percent = if (total == 0) 0f else finish.toFloat() / total
        drawRow(
            canvas, 0f, percent, ContextCompat.getColor(context, R.color.statusCompletedOnTime),
            context.getString(R.string.customview_progress_tasks, finish, total, Math.round(percent * 100))
        )
        val start = startDate
        val end = endDate
        if (start != null && end != null) {
            val span = (end.time - start.time).toFloat()
            // Share of the span gone by now, clamped: started 10 days ago and due in 10 gives 0.5,
            // not yet started gives 0, and an end not after the start fills the bar.
            val elapsed = if (span <= 0f) 1f else ((System.currentTimeMillis() - start.time) / span).coerceIn(0f, 1f)
            drawRow(
                canvas, dp(30f), elapsed, ContextCompat.getColor(context, R.color.statusOutOfDate),
                context.getString(R.string.customview_progress_time, displayFormat.format(start), displayFormat.format(end))
            )
        }
    }

    /** A label above a rounded bar filled to fraction. */
    private fun drawRow(canvas: Canvas, top: Float, fraction: Float, color: Int, label: String) {
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        paint.textSize = dp(12f)
        paint.color = ContextCompat.getColor(context, R.color.textBlack)
        // The label baseline sits 13dp below the row top and the 6dp bar starts 18dp down, so each
        // row fits its 30dp.
        canvas.drawText(label, left, top + dp(13f), paint)
        val barTop = top + dp(18f)
        val radius = dp(3f)
        // The grey track spans the full width; the coloured fill is drawn over it only for a
        // fraction above 0.
        paint.color = ContextCompat.getColor(context, R.color.color_line)
        rect.set(left, barTop, right, barTop + dp(6f))
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (fraction > 0f) {
            paint.color = color
            rect.set(left, barTop, left + (right - left) * fraction, barTop + dp(6f))
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
