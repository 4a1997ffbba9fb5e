package vn.com.cyretro.tms.test

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

import vn.com.cyretro.tms.R

/**
 * Marker of the report line charts: shows the touched point's x label (the date, from the chart's
 * x-axis formatter) and its task count.
 */
@SuppressLint("ViewConstructor")
class MyMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    private val tvContent: TextView = findViewById(R.id.tvContent)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        if (e != null) {
            val count = e.y.toInt().toString()
            val xAxis = (chartView as? BarLineChartBase<*>)?.xAxis
            val label = xAxis?.valueFormatter?.getFormattedValue(e.x, xAxis)
            tvContent.text = if (label.isNullOrEmpty()) count
            else context.getString(R.string.kb_marker_value, label, count)
        }
        super.refreshContent(e, highlight)
    }
}
