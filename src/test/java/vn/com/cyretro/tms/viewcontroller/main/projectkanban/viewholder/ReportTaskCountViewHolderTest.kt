package vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.github.mikephil.charting.data.PieEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.enums.EnumTypeTaskReport
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.ReportProjectTaskCount

/** The rules of the project report's status chart (job 72): shares by status, the total, the empty case. */
@RunWith(RobolectricTestRunner::class)
class ReportTaskCountViewHolderTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    private fun bind(vararg counts: Pair<EnumTypeTaskReport, Int>): ReportTaskCountViewHolder {
        val holder = ReportTaskCountViewHolder(LayoutInflater.from(context).inflate(R.layout.item_report_task_count, FrameLayout(context), false))
        val rows = arrayListOf(ReportProjectTaskCount(projectName = "Website redesign", startDate = "2026-12-01T00:00:00", endDate = "2026-12-31T00:00:00"),
            ReportProjectTaskCount(total = 10.0, finish = 5.0))
        counts.forEach { rows.add(ReportProjectTaskCount(taskCount = it.second, taskReportStatus = it.first.id)) }
        holder.binData(arrayListOf(rows), 0, Project(projectID = 1, projectName = "Website redesign"))
        return holder
    }

    private fun slices(holder: ReportTaskCountViewHolder) =
        holder.pcOverviewChart.data!!.getDataSetByIndex(0).let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) as PieEntry } }

    @Test
    fun statusShares() {
        // Smallest first; each slice its share of the total, the last one what is left of 100.
        val holder = bind(EnumTypeTaskReport.TaskDone to 5, EnumTypeTaskReport.TaskNotDone to 2, EnumTypeTaskReport.TaskExpired to 3)
        val shares = slices(holder)
        assertEquals(listOf(2, 3, 5), shares.map { (it.data as ReportProjectTaskCount).taskCount })
        assertEquals(listOf(20f, 30f, 50f), shares.map { Math.round(it.value * 100) / 100f })
        assertEquals("10\nTasks", holder.pcOverviewChart.centerText.toString())
        assertEquals("Overdue", shares[1].label)

        // Thirds: rounding never leaves a gap.
        val thirds = slices(bind(EnumTypeTaskReport.TaskDone to 1, EnumTypeTaskReport.TaskNotDone to 1, EnumTypeTaskReport.TaskExpired to 1))
        assertEquals(100f, thirds.map { it.value }.sum(), 0.001f)

        // No task at all: only the last status is drawn, as a full circle.
        assertEquals(listOf(100f), slices(bind(EnumTypeTaskReport.TaskDone to 0, EnumTypeTaskReport.TaskNotDone to 0)).map { it.value })

        // No status rows: the chart gives way to the no-data view.
        val empty = bind()
        assertEquals(View.GONE, empty.pcOverviewChart.visibility)
        assertEquals(View.VISIBLE, empty.ctNoData.visibility)
    }
}
