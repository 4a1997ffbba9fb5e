/*
 * Renders one task as a horizontal bar inside a seven-column week row of a MultiType list. The
 * binder sets the task name, dims tasks with a negative ID and forwards clicks, then hands the
 * entity to the holder's binData. binData registers a global-layout listener because the bar's
 * start and end margins are fractions of the row's measured width. That listener picks one of
 * three date sources (start and end, created and end, or created alone), matches English short
 * weekday names against EDayOfWeek, and sets the margins and the left and right icons.
 * isWithinRange decides whether a date falls in the week of the entity's selectDay, which decides
 * whether each bar edge is placed in a weekday column or left at the row edge.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.drakeet.multitype.ItemViewBinder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.item_calendar_filter.view.*
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * Binds TaskDetailEntity items to rows. consumer receives the bound item when its row is clicked;
 * it defaults to null, and then clicks do nothing.
 */
class CalendarFilterViewHolder (val consumer: ((TaskDetailEntity) -> Unit)? = null): ItemViewBinder<TaskDetailEntity, CalendarFilterViewHolder.ViewHolder>() {

    var startDate = ""
    var endDate = ""
    /**
     * Passes holder.adapterPosition through to binData. Any exception thrown while binding goes to
     * MISACommon.handleException instead of leaving the adapter.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: TaskDetailEntity) {
        try {
            holder.binData(item, holder.adapterPosition)
            // The click listener is replaced on every bind, so a recycled row reports the item it
            // currently shows, not an earlier one.
            holder.itemView.setOnClickListener {
                consumer?.invoke(item)
            }
            holder.itemView.tvTaskName.text = item.taskName
            // Elvis binds tighter than the comparison, so this reads (taskID ?: 0) < 0. A null ID
            // counts as 0 and gets the normal style; only a negative ID, e.g. -5, dims the name to
            // 0.6 and shows rlIcon.
            if (item.taskID ?: 0 < 0) {
                holder.itemView.tvTaskName.alpha = 0.6f
                holder.itemView.rlIcon.visible()
            } else {
                // Both branches set alpha and visibility so a recycled row does not keep the
                // dimmed look of a previous item.
                holder.itemView.tvTaskName.alpha = 1F
                holder.itemView.rlIcon.gone()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is still
     * passed so the root's layout params resolve against it.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            inflater.inflate(R.layout.item_calendar_filter, parent, false)
        )
    }

    /**
     * Holds the name view, the two edge icons and frmLayout, the bar container whose margins
     * binData sets.
     */
    class ViewHolder(itemView: View) : BaseViewHolder<TaskDetailEntity>(itemView) {
        lateinit var tvTaskName: AppCompatTextView
        lateinit var icLeft: AppCompatImageView
        lateinit var icRight: AppCompatImageView
        lateinit var frmLayout: FrameLayout
        /**
         * Only the instance stored here may lay out the bar; older instances see the mismatch and
         * remove themselves.
         */
        private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
        /**
         * If a lookup throws, the remaining assignments are skipped and those lateinit fields stay
         * uninitialized, so a later read of them throws.
         */
        override fun findViewByID(itemView: View) {
            try {
                tvTaskName = itemView.findViewById(R.id.tvTaskName)
                icLeft = itemView.findViewById(R.id.icLeft)
                icRight = itemView.findViewById(R.id.icRight)
                frmLayout = itemView.findViewById(R.id.frmLayout)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        /**
         * binData itself only swaps layout listeners. Its try/catch covers that registration; the
         * margin and icon work runs later inside onGlobalLayout, outside this block.
         */
        @SuppressLint("SimpleDateFormat")
        override fun binData(entity: TaskDetailEntity, position: Int) {
            try {
                // Margins are fractions of the row width, one seventh per weekday, so they are set after layout
                layoutListener?.let { itemView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
                // A row bound while detached adds to a floating observer that is merged on attach,
                // so a listener replaced by a later bind also removes itself when it next fires.
                layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() {
                    if (layoutListener !== this) {
                        itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        return
                    }
                    // The cast holds only while frmLayout's parent is a FrameLayout. The same
                    // params object is changed and then reassigned so the new values take effect.
                    val params = frmLayout.layoutParams as FrameLayout.LayoutParams
                    // Height is reset to wrap content on every pass because the created/end branch
                    // can set it to 0, and a recycled row would otherwise stay collapsed.
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    var newDate: Date? = null
                    var endDate: Date? = null
                    // First source: both an explicit start date and an end date are present.
                    if (entity.startDate != null && entity.endDate != null) {
                        endDate = entity.endDate?.let { DateTimeUtil.convertStringToDate(it) }
                        newDate = entity.startDate?.let { DateTimeUtil.convertStringToDate(it) }
                        // Date.date is the day of the month, so these hide icLeft when the start
                        // falls on the 2nd and icRight when the end falls on the 1st. The
                        // selectDay checks further down assign both icons again on this same pass.
                        icLeft.visibility =
                            if (newDate?.date == 2) View.GONE else View.VISIBLE
                        icRight.visibility =
                            if (endDate?.date == 1) View.GONE else View.VISIBLE
                        // When the start lies in the selected week the bar begins in its weekday
                        // column, Monday being column 0; otherwise the start margin is 0 and the
                        // bar begins at the left edge. Multiplying before dividing keeps integer
                        // precision: width 1000 on a Wednesday gives 2000 / 7 = 285.
                        val marginStart = if (entity.selectDay != null && newDate != null &&
                            isWithinRange(
                                newDate,
                                entity.selectDay!!
                            )
                        ) {
                            // Locale.ENGLISH keeps the short day name independent of the device
                            // language, so the match against EDayOfWeek values behaves the same on
                            // every device.
                            val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
                            when (simpleDateFormat.format(newDate)) {
                                EDayOfWeek.MON.value -> {
                                    0
                                }
                                EDayOfWeek.TUE.value -> {
                                    itemView.width * 1 / 7
                                }

                                EDayOfWeek.WED.value -> {
                                    itemView.width * 2 / 7
                                }

                                EDayOfWeek.THU.value -> {
                                    itemView.width * 3 / 7
                                }

                                EDayOfWeek.FRI.value -> {
                                    itemView.width * 4 / 7
                                }

                                EDayOfWeek.SAT.value -> {
                                    itemView.width * 5 / 7
                                }

                                EDayOfWeek.SUN.value -> {
                                    itemView.width * 6 / 7
                                }

                                else -> {
                                    0
                                }
                            }
                        } else {
                            0
                        }

                        // The end margin mirrors the start: it spans the columns to the right of
                        // the end day. For example, width 700 with a Friday end leaves 2 columns,
                        // which is 200 px. A Sunday end has no case and falls to else with 0, as
                        // does an end outside the selected week.
                        val marginEnd = if (entity.selectDay != null && endDate != null &&
                            isWithinRange(
                                endDate,
                                entity.selectDay!!
                            )
                        ) {
                            val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
                            when (simpleDateFormat.format(endDate)) {
                                EDayOfWeek.MON.value -> {
                                    itemView.width * 6 / 7
                                }

                                EDayOfWeek.TUE.value -> {
                                    itemView.width * 5 / 7
                                }

                                EDayOfWeek.WED.value -> {
                                    itemView.width * 4 / 7
                                }

                                EDayOfWeek.THU.value -> {
                                    itemView.width * 3 / 7
                                }

                                EDayOfWeek.FRI.value -> {
                                    itemView.width * 2 / 7
                                }

                                EDayOfWeek.SAT.value -> {
                                    itemView.width * 1 / 7
                                }

                                else -> {
                                    0
                                }
                            }
                        } else {
                            0
                        }

                        // The listener stays registered after it runs, so it recomputes the bar on
                        // every global layout of the row until the next bind replaces it.
                        params.marginStart = marginStart
                        params.marginEnd = marginEnd
                        frmLayout.layoutParams = params

                        // icLeft is hidden when the bar starts inside the selected week. Otherwise
                        // it shows, except for a Monday start whose end date lies before it.
                        if (entity.selectDay != null && newDate != null && isWithinRange(
                                newDate,
                                entity.selectDay!!
                            )
                        ) {
                            icLeft.visibility = View.GONE
                        } else {
                            val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
                            if (simpleDateFormat.format(newDate) == EDayOfWeek.MON.value) {
                                if (endDate != null && endDate.before(newDate)) {
                                    icLeft.visibility = View.GONE
                                } else {
                                    icLeft.visibility = View.VISIBLE
                                }
                            } else {
                                icLeft.visibility = View.VISIBLE
                            }
                        }
                        // icRight shows only when selectDay is null or the end date lies outside
                        // the selected week.
                        if (entity.selectDay != null && endDate != null && isWithinRange(
                                endDate,
                                entity.selectDay!!
                            )
                        ) {
                            icRight.visibility = View.GONE
                        } else {
                            icRight.visibility = View.VISIBLE
                        }
                    } else if (entity.createdDate != null && entity.endDate != null) {
                        endDate = entity.endDate?.let { DateTimeUtil.convertStringToDate(it) }
                        newDate = entity.createdDate?.let { DateTimeUtil.convertStringToDate(it) }
                        // An end earlier than the creation date collapses the bar onto the end
                        // day. The row gets height 0 unless that end day is in the selected week,
                        // and newDate becomes endDate so both margins point at the same column.
                        // For example, created Thursday with an end on Tuesday of the selected
                        // week at width 700 gives a start margin of 100 and an end margin of 500,
                        // a one-column bar.
                        if (endDate != null && endDate.before(newDate)) {
                            if (entity.selectDay == null || !isWithinRange(
                                    endDate,
                                    entity.selectDay!!
                                )
                            ) {
                                params.height = 0
                            } else {
                                params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                            }
                            newDate = endDate
                        } else {
                            // When the end is not earlier, the created date is parsed again and
                            // used as the start.
                            newDate = entity.createdDate?.let { DateTimeUtil.convertStringToDate(it) }
                        }

                        icLeft.visibility =
                            if (newDate?.date == 2) View.GONE else View.VISIBLE
                        icRight.visibility =
                            if (endDate?.date == 1) View.GONE else View.VISIBLE
                        val marginStart = if (entity.selectDay != null && newDate != null &&
                            isWithinRange(
                                newDate,
                                entity.selectDay!!
                            )
                        ) {
                            val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
                            when (simpleDateFormat.format(newDate)) {
                                EDayOfWeek.MON.value -> {
                                    0
                                }
                                EDayOfWeek.TUE.value -> {
                                    itemView.width * 1 / 7
                                }

                                EDayOfWeek.WED.value -> {
                                    itemView.width * 2 / 7
                                }

                                EDayOfWeek.THU.value -> {
                                    itemView.width * 3 / 7
                                }

                                EDayOfWeek.FRI.value -> {
                                    itemView.width * 4 / 7
                                }

                                EDayOfWeek.SAT.value -> {
                                    itemView.width * 5 / 7
                                }

                                EDayOfWeek.SUN.value -> {
                                    itemView.width * 6 / 7
                                }

                                else -> {
                                    0
                                }
                            }
                        } else {
                            0
                        }

                        val marginEnd = if (entity.selectDay != null && endDate != null &&
                            isWithinRange(
                                endDate,
                                entity.selectDay!!
                            )
                        ) {
                            val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
                            when (simpleDateFormat.format(endDate)) {
                                EDayOfWeek.MON.value -> {
                                    itemView.width * 6 / 7
                                }

                                EDayOfWeek.TUE.value -> {
                                    itemView.width * 5 / 7
                                }

                                EDayOfWeek.WED.value -> {
                                    itemView.width * 4 / 7
                                }

                                EDayOfWeek.THU.value -> {
                                    itemView.width * 3 / 7
                                }

                                EDayOfWeek.FRI.value -> {
                                    itemView.width * 2 / 7
                                }

                                EDayOfWeek.SAT.value -> {
                                    itemView.width * 1 / 7
                                }

                                else -> {
                                    0
                                }
                            }
                        } else {
                            0
                        }

                        params.marginStart = marginStart
                        params.marginEnd = marginEnd
                        frmLayout.layoutParams = params

                        if (entity.selectDay != null && newDate != null && isWithinRange(
                                newDate,
                                entity.selectDay!!
                            )
                        ) {
                            icLeft.visibility = View.GONE
                        } else {
                            val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
                            if (simpleDateFormat.format(newDate) == EDayOfWeek.MON.value) {
                                if (endDate != null && endDate.before(newDate)) {
                                    icLeft.visibility = View.GONE
                                } else {
                                    icLeft.visibility = View.VISIBLE
                                }
                            } else {
                                icLeft.visibility = View.VISIBLE
                            }
                        }
                        if (entity.selectDay != null && endDate != null && isWithinRange(
                                endDate,
                                entity.selectDay!!
                            )
                        ) {
                            icRight.visibility = View.GONE
                        } else {
                            icRight.visibility = View.VISIBLE
                        }
                    } else {
                        // Third source, used when there is no end date or neither a start nor a
                        // created date: the bar is one column wide on the created date's weekday
                        // and both icons are hidden. For example, Thursday at width 700 gives
                        // margins of 300 and 300, leaving 100 px.
                        icLeft.visibility = View.GONE
                        icRight.visibility = View.GONE
                        val marginStart: Int
                        val marginEnd: Int
                        val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
                        // A null createdDate or a failed parse yields null here, which matches no
                        // weekday, so both margins become 0 and the bar spans the full row width.
                        when (entity.createdDate?.let { DateTimeUtil.convertStringToDate(it) }?.let { simpleDateFormat.format(it) }) {
                            EDayOfWeek.MON.value -> {
                                marginStart = 0
                                marginEnd = itemView.width * 6 / 7
                            }

                            EDayOfWeek.TUE.value -> {
                                marginStart = itemView.width * 1 / 7
                                marginEnd = itemView.width * 5 / 7
                            }

                            EDayOfWeek.WED.value -> {
                                marginStart = itemView.width * 2 / 7
                                marginEnd = itemView.width * 4 / 7
                            }

                            EDayOfWeek.THU.value -> {
                                marginStart = itemView.width * 3 / 7
                                marginEnd = itemView.width * 3 / 7
                            }

                            EDayOfWeek.FRI.value -> {
                                marginStart = itemView.width * 4 / 7
                                marginEnd = itemView.width * 2 / 7
                            }

                            EDayOfWeek.SAT.value -> {
                                marginStart = itemView.width * 5 / 7
                                marginEnd = itemView.width * 1 / 7
                            }

                            EDayOfWeek.SUN.value -> {
                                marginStart = itemView.width * 6 / 7
                                marginEnd = 0
                            }

                            else -> {
                                marginStart = 0
                                marginEnd = 0
                            }
                        }

                        params.marginStart = marginStart
                        params.marginEnd = marginEnd
                        frmLayout.layoutParams = params
                    }
                } }.also { itemView.viewTreeObserver.addOnGlobalLayoutListener(it) }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        // True when date lies in the week (first day plus six days) that contains selectDay
        private fun isWithinRange(date: Date, selectDay: DateTime): Boolean {
            // The window runs from this first day to six days after it, seven calendar days in
            // all, anchored on the week that contains selectDay.
            val firstDayOfWeek = DateTimeUtil.firstDayOfWeek(selectDay.toDate())
            // Each bound also passes when the date falls on the same yyyyMMdd calendar day as that
            // bound, so time of day cannot push a boundary date out. If the window starts at 10:00
            // on its first day, a date at 08:00 that same day still counts; likewise 23:00 on the
            // sixth day counts even though the end bound is earlier that day.
            return (date >= firstDayOfWeek || DateTimeUtil.convertDateToString(date, "yyyyMMdd") == DateTimeUtil.convertDateToString(
                firstDayOfWeek, "yyyyMMdd"
            )) && (date <= DateTime(firstDayOfWeek).plusDays(
                6
            ).toDate() || DateTimeUtil.convertDateToString(
                date, "yyyyMMdd"
            ) == DateTimeUtil.convertDateToString(DateTime(firstDayOfWeek).plusDays(6).toDate(), "yyyyMMdd"))
        }
    }
}
