/*
 * Builds the rows of a home-screen collection widget that lists tasks, one RemoteViews row per
 * task. The service creates one TaskRemoteViewFactor per request, and that factory keeps the task
 * list in its listTask field. The list is filled from JSON stored under "LIST_TASK_WIDGET" in the
 * intent extras and in AppPreferences, and refilled from preferences on each onDataSetChanged.
 * getCount and getViewAt then read that list: each row shows an optional assignee avatar fetched
 * synchronously through Glide, the task name, a status icon, importance and urgency markers, a
 * due-date text coloured by deadline state, and a fill-in click intent carrying the task ID.
 */
package vn.com.cyretro.tms.viewcontroller.widget.tasktodo

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Calendar

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.chipview.chipslayoutmanager.util.log.Log
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.notification.EMarkImportance
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.DateTimeUtils

/**
 * The widget host binds to this service, and it only hands out factories. All row data and drawing
 * logic live in the nested factory.
 */
class TaskToDoWidgetService : RemoteViewsService() {

    /**
     * Adapter the widget host calls in a fixed order: onCreate once, then onDataSetChanged, then
     * getCount and getViewAt for each visible row, and onDestroy when it is done. The intent is
     * the one the host passed when binding, and it may be null.
     */
    class TaskRemoteViewFactor(
        var context: Context,
        var intent: Intent?,
    ) :
        RemoteViewsFactory {

        /**
         * Shared state for every callback: getCount reports its size and getViewAt indexes into
         * it. A null value is treated as zero rows.
         */
        var listTask: ArrayList<TaskDetailEntity>? = ArrayList()

        /**
         * Reads the intent extras first and then preferences under the same key. When the
         * preference string is non-empty it replaces whatever the extras produced, so the extras
         * only matter while preferences hold nothing for that key.
         */
        override fun onCreate() {
            if (intent != null && this.intent?.extras != null) {
                val dataListJson = this.intent?.extras?.getString("LIST_TASK_WIDGET")
                if (!dataListJson.isNullOrEmpty()) {
                    val type = object : TypeToken<ArrayList<TaskDetailEntity>>() {}.type
                    // A null result from the JSON conversion becomes an empty list, so a bad
                    // payload shows an empty widget instead of keeping the field null.
                    listTask = MISACommon.convertJsonToList(json = dataListJson, type = type) ?: ArrayList()
                }
            }
            // Falls back to, or overrides with, the list last saved to preferences. A null or
            // empty string leaves the value from the extras untouched.
            val dataListJson1 = AppPreferences.getString("LIST_TASK_WIDGET")
            if (!dataListJson1.isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<TaskDetailEntity>>() {}.type
                listTask = MISACommon.convertJsonToList(json = dataListJson1, type = type) ?: ArrayList()
            }
        }

        /**
         * Called by the host whenever the widget data is marked changed. It re-reads only
         * preferences, so a new list must be written there before the refresh is triggered. An
         * empty stored string keeps the previous list rather than clearing it.
         */
        override fun onDataSetChanged() {
            val dataListJson = AppPreferences.getString("LIST_TASK_WIDGET")
            if (!dataListJson.isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<TaskDetailEntity>>() {}.type
                listTask = MISACommon.convertJsonToList(json = dataListJson, type = type) ?: ArrayList()
            }
        }


        /**
         * Empties the list when the host releases the factory, so the clear affects only this
         * factory's own list.
         */
        override fun onDestroy() {
            listTask?.clear()
        }


        override fun getCount(): Int {
            return listTask?.size ?: 0
        }

        /**
         * Builds one row. Each branch below sets every view it touches, because RemoteViews starts
         * fresh from the layout for each call and nothing carries over between positions.
         */
        override fun getViewAt(position: Int): RemoteViews {
            // The safe call only guards a null list. The item itself can also be null, which is
            // why every later access uses ?. or an explicit null check.
            val taskDetailEntity = listTask?.get(position)

            Log.e("widget_data",taskDetailEntity?.toJson())

            val views = RemoteViews(
                context.packageName,
                R.layout.item_task_to_do_widget
            )
            // Rows at or past the list size are returned as the bare inflated layout with no data
            // and no click intent.
            if (position < count) {
                // The preference defaults to true, which hides the avatar. The avatar column
                // appears only after the setting has been stored as false.
                if (!AppPreferences.getBoolean("CHOOSE_WIDGET_TASK_TODO", true)) {
                    views.setViewVisibility(R.id.imvAvatar, View.VISIBLE)
                    // No assignee shows the "assign to" placeholder instead of a remote image.
                    if (taskDetailEntity?.assigneeID == null) {
                        views.setImageViewResource(
                            R.id.imvAvatar,
                            R.drawable.ic_select_assignto
                        )
                    } else {
                        val cacheUser = AppPreferences.getCacheUser()
                        // The avatar URL is resolved from the assignee ID together with the cached
                        // user data.
                        val linkAvatar = MISACommon.getLinkAvatar(
                            taskDetailEntity.assigneeID,
                            cacheUser
                        )
                        // The avatar request carries the session value read from preferences as an
                        // "x-sessionid" header. LazyHeaders reads that value when the request is
                        // built here.
                        val glideUrl = GlideUrl(
                            linkAvatar,
                            LazyHeaders.Builder().addHeader(
                                "x-sessionid",
                                AppPreferences.getStringDecrypt("COOKIE")
                            ).build()
                        )
                        Log.e("AVATAR", linkAvatar)
                        try {
                            // submit(300, 300) requests a 300-by-300 bitmap, and the 500-pixel
                            // corner radius is larger than half of that size. The bitmap is loaded
                            // through the application context that the service supplied.
                            val target = Glide.with(context).asBitmap().load(glideUrl)
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(500))).submit(300, 300)
                            try {
                                // get() blocks until Glide finishes. This works because the widget
                                // host calls getViewAt off the main thread and waits for the
                                // returned RemoteViews.
                                val bitmap = target.get()
                                // An immutable ARGB_8888 copy is stored in the RemoteViews before
                                // the finally block clears the target. The row therefore holds its
                                // own bitmap rather than the one Glide may reuse after clear.
                                views.setImageViewBitmap(R.id.imvAvatar, bitmap.copy(Bitmap.Config.ARGB_8888, false))
                            } finally {
                                Glide.with(context).clear(target)
                            }
                        } catch (e: Exception) {
                            // Any load or decode failure is only printed, leaving the avatar view
                            // with whatever the layout defines.
                            e.printStackTrace()
                        }
                    }
                } else {
                    views.setViewVisibility(R.id.imvAvatar, View.GONE)
                }
                TaskBusiness.checkSettingGeneralTask(taskDetailEntity)
                views.setTextViewText(R.id.txtDetail, taskDetailEntity?.taskName)
                // Archived tasks get the archive icon whatever their status. Otherwise DONE shows
                // the completed check and every other status, including null, shows the empty
                // check.
                if (taskDetailEntity?.taskStatus == ETaskStatus.STORE.code) {
                    views.setImageViewResource(R.id.imvChecked, R.drawable.ic_archive_task)
                } else {
                    if (taskDetailEntity?.status == TaskStatusEnum.DONE.codeInt) {
                        views.setImageViewResource(R.id.imvChecked, R.drawable.ic_complete_kanban)
                    } else {
                        views.setImageViewResource(R.id.imvChecked, R.drawable.ic_uncheck_24)
                    }
                }
                // markImportance maps to the two marker icons: ALL shows both, Importance shows
                // only imvImport, URGENT shows only imvUrgent, and null or any other value hides
                // both.
                if (taskDetailEntity?.markImportance == null) {
                    views.setViewVisibility(R.id.imvImport, View.GONE)
                    views.setViewVisibility(R.id.imvUrgent, View.GONE)
                } else {
                    val markImport = taskDetailEntity.markImportance
                    if (markImport == EMarkImportance.ALL.value) {
                        views.setViewVisibility(R.id.imvImport, View.VISIBLE)
                        views.setViewVisibility(R.id.imvUrgent, View.VISIBLE)
                    } else if (markImport == EMarkImportance.Importance.value) {
                        views.setViewVisibility(R.id.imvImport, View.VISIBLE)
                        views.setViewVisibility(R.id.imvUrgent, View.GONE)
                    } else if (markImport == EMarkImportance.URGENT.value) {
                        views.setViewVisibility(R.id.imvImport, View.GONE)
                        views.setViewVisibility(R.id.imvUrgent, View.VISIBLE)
                    } else {
                        views.setViewVisibility(R.id.imvImport, View.GONE)
                        views.setViewVisibility(R.id.imvUrgent, View.GONE)
                    }
                }
                if (taskDetailEntity != null) {
                    try {
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A null or
                        // unparsable endDate leaves day null, and the weekday prefix is then null.
                        val day = taskDetailEntity.endDate?.let {
                            DateTimeUtil.convertStringToCalendar(
                                it
                            )
                        }?.get(Calendar.DAY_OF_WEEK)
                        // Sunday uses its own string. Any other day prints the day_v2 string
                        // followed by the raw DAY_OF_WEEK number and a comma, so a Tuesday (3)
                        // gives "<day_v2> 3,".
                        val date = if (day == null) {
                            null
                        } else if (day == Calendar.SUNDAY) {
                            context.getString(R.string.logrepeat_cn)
                        } else {
                            "${context.getString(R.string.day_v2)} $day,"
                        }
                        // This flag is checked by runtime type rather than read as a Boolean. It
                        // may arrive as a real Boolean or as a Double, the form Gson gives a JSON
                        // number in an untyped field, where any non-zero value means a time was
                        // chosen.
                        val isSelectEndTime = taskDetailEntity.isSelectEndTime

                        val isBoolean: Boolean
                        if (isSelectEndTime != null) {
                            // Any other runtime type counts as "no time selected".
                            isBoolean = when (isSelectEndTime) {
                                is Boolean -> {
                                    isSelectEndTime
                                }

                                is Double -> {
                                    isSelectEndTime != 0.0
                                }

                                else -> false
                            }

                            // Label rules when the flag is present. A blank endDate shows the
                            // due_date string. An endDate on today shows to_day plus "dd/MM,
                            // HH:mm" with no weekday. Any other day shows the weekday prefix plus
                            // "dd/MM, HH:mm" if a time was chosen, or "dd/MM" if not.
                            val endTime = if (taskDetailEntity.endDate.isNullOrBlank()) context.getString(R.string.due_date)
                            else if (DateTimeUtils.convertDateToString(
                                    Calendar.getInstance().time,
                                    "yyyyMMdd"
                                ).toInt() ==
                                DateTimeUtils.convertDateTime(
                                    taskDetailEntity.endDate,
                                    "yyyyMMdd"
                                ).toInt()
                            ) {
                                context.getString(R.string.to_day) + ", " + taskDetailEntity.endDate?.let {
                                    DateTimeUtil.convertDateTime(
                                        it,
                                        "dd/MM, HH:mm"
                                    )
                                }
                            } else {
                                if (isBoolean) {
                                    // If the weekday could not be resolved, date is null and
                                    // String.format prints the literal "null" before the formatted
                                    // time.
                                    String.format(
                                        "%s %s",
                                        date,
                                        taskDetailEntity.endDate?.let {
                                            DateTimeUtil.convertDateTime(
                                                it,
                                                "dd/MM, HH:mm"
                                            )
                                        }
                                    )
                                } else {
                                    taskDetailEntity.endDate?.let {
                                        String.format(
                                            "%s %s",
                                            date,
                                            DateTimeUtil.convertDateTime(
                                                it,
                                                "dd/MM"
                                            )
                                        )
                                    }
                                }
                            }
                            views.setTextViewText(R.id.txtDate, endTime)
                        } else {
                            // When the flag is absent, the label never includes a time or the
                            // "today" wording, and isBoolean is forced to false so the colouring
                            // below treats the task as date-only.
                            val endTime = if (taskDetailEntity.endDate.isNullOrEmpty()) context.getString(R.string.due_date)
                            else taskDetailEntity.endDate?.let {
                                String.format(
                                    "%s %s",
                                    date,
                                    DateTimeUtil.convertDateTime(
                                        it,
                                        "dd/MM"
                                    )
                                )
                            }
                            views.setTextViewText(R.id.txtDate, endTime)
                            isBoolean = false
                        }
                        // Deadline colouring applies only when an endDate exists. Otherwise the
                        // final else shows black text with the no-due-date calendar icon.
                        if (taskDetailEntity.endDate != null) {
                            val statusDeadline =
                                if (taskDetailEntity.status != null) taskDetailEntity.status else 0
                            val now = Calendar.getInstance()
                            // Open tasks are coloured by comparing today with the due day. Done
                            // and out-of-date tasks go to the else branch, which compares the
                            // finish time with the due time.
                            if (statusDeadline != TaskStatusEnum.DONE.codeInt && statusDeadline != TaskStatusEnum.OUT_DATE.codeInt) {
                                if (DateTimeUtils.convertDateToString(
                                        now.time,
                                        "yyyyMMdd"
                                    ).toInt() >
                                    DateTimeUtils.convertDateTime(
                                        taskDetailEntity.endDate,
                                        "yyyyMMdd"
                                    ).toInt()
                                ) {
                                    // Today is past the due day: the text gets the out-of-date
                                    // colour and the calendar icon shows the deadline-missed
                                    // image.
                                    views.setTextColor(
                                        R.id.txtDate,
                                        ContextCompat.getColor(
                                            context,
                                            R.color.statusOutOfDate
                                        )
                                    )
                                    views.setImageViewResource(
                                        R.id.imvCalendarSetting,
                                        R.drawable.ic_calendar_deadline_v2
                                    )
                                } else if (DateTimeUtils.convertDateToString(
                                        now.time,
                                        "yyyyMMdd"
                                    ).toInt() ==
                                    DateTimeUtils.convertDateTime(
                                        taskDetailEntity.endDate,
                                        "yyyyMMdd"
                                    ).toInt()
                                ) {
                                    //Cung ngay
                                    if (!isBoolean) {
                                        // khong chon gio
                                        views.setTextColor(
                                            R.id.txtDate,
                                            ContextCompat.getColor(
                                                context,
                                                R.color.statusDueDate
                                            )
                                        )
                                        // Due today with no chosen time: the task counts as due,
                                        // never as late, until the day is over.
                                        views.setImageViewResource(
                                            R.id.imvCalendarSetting,
                                            R.drawable.ic_status_date_v2
                                        )
                                    } else {
                                        // Due today with a chosen time: the exact instants decide.
                                        // A positive gap between now and the deadline means the
                                        // time has passed, and zero or negative means it is still
                                        // due. If endDate fails to parse, no colour or icon is set
                                        // at all.
                                        val calendar =
                                            DateTimeUtil.convertStringToCalendar(taskDetailEntity.endDate)
                                        if (calendar != null) {
                                            if (now.timeInMillis - calendar.timeInMillis > 0) {
                                                views.setTextColor(
                                                    R.id.txtDate,
                                                    ContextCompat.getColor(
                                                        context,
                                                        R.color.statusOutOfDate
                                                    )
                                                )
                                                views.setImageViewResource(
                                                    R.id.imvCalendarSetting,
                                                    R.drawable.ic_calendar_deadline_v2
                                                )
                                            } else {
                                                views.setTextColor(
                                                    R.id.txtDate,
                                                    ContextCompat.getColor(
                                                        context,
                                                        R.color.statusDueDate
                                                    )
                                                )
                                                views.setImageViewResource(
                                                    R.id.imvCalendarSetting,
                                                    R.drawable.ic_status_date_v2
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    // The due day is still ahead, so normal black text and the
                                    // plain due-date icon are used.
                                    views.setTextColor(
                                        R.id.txtDate,
                                        ContextCompat.getColor(
                                            context,
                                            R.color.textBlack
                                        )
                                    )
                                    views.setImageViewResource(
                                        R.id.imvCalendarSetting,
                                        R.drawable.ic_selected_duedate_v2
                                    )
                                }
                            } else {
                                //Đã hoàn thành và Qua ngay
                                if (statusDeadline == TaskStatusEnum.OUT_DATE.codeInt) {
                                    // A task explicitly in OUT_DATE status is always drawn as
                                    // overdue, without looking at its finish time.
                                    views.setTextColor(
                                        R.id.txtDate,
                                        ContextCompat.getColor(
                                            context,
                                            R.color.statusOutOfDate
                                        )
                                    )
                                    views.setImageViewResource(
                                        R.id.imvCalendarSetting,
                                        R.drawable.ic_calendar_deadline_v2
                                    )
                                } else if (taskDetailEntity.finishDate.isNullOrEmpty() || taskDetailEntity.endDate.isNullOrEmpty()) {
                                    // A done task without both a finish date and an end date
                                    // cannot be judged, so it gets the neutral black style. The
                                    // same neutral style is used below when either date fails to
                                    // parse.
                                    views.setTextColor(
                                        R.id.txtDate,
                                        ContextCompat.getColor(
                                            context,
                                            R.color.textBlack
                                        )
                                    )
                                    views.setImageViewResource(
                                        R.id.imvCalendarSetting,
                                        R.drawable.ic_selected_duedate_v2
                                    )
                                } else {
                                    val calendarComplete =
                                        DateTimeUtil.convertStringToCalendar(taskDetailEntity.finishDate)
                                    val calendarEnd =
                                        DateTimeUtil.convertStringToCalendar(
                                            taskDetailEntity.endDate
                                        )
                                    if (calendarComplete == null || calendarEnd == null) {
                                        views.setTextColor(
                                            R.id.txtDate,
                                            ContextCompat.getColor(
                                                context,
                                                R.color.textBlack
                                            )
                                        )
                                        views.setImageViewResource(
                                            R.id.imvCalendarSetting,
                                            R.drawable.ic_selected_duedate_v2
                                        )
                                    } else {
                                        // The due instant minus the finish instant. A positive
                                        // diff means the task was finished before its deadline,
                                        // and a negative diff means it was finished after.
                                        val diff =
                                            calendarEnd.timeInMillis - calendarComplete.timeInMillis
                                        // Finish day and due day are compared first. A later
                                        // finish day is always late, an earlier one always early,
                                        // and only a finish on the due day looks at diff.
                                        if (DateTimeUtils.convertDateTime(
                                                taskDetailEntity.finishDate,
                                                "yyyyMMdd"
                                            ).toInt() >
                                            DateTimeUtils.convertDateTime(
                                                taskDetailEntity.endDate,
                                                "yyyyMMdd"
                                            ).toInt()
                                        ) {
                                            //Qua ngay
                                            views.setTextColor(
                                                R.id.txtDate,
                                                ContextCompat.getColor(
                                                    context, R.color.statusOutOfDate
                                                )
                                            )
                                            views.setImageViewResource(
                                                R.id.imvCalendarSetting,
                                                R.drawable.ic_calendar_deadline_v2
                                            )
                                        } else if (DateTimeUtils.convertDateTime(
                                                taskDetailEntity.finishDate,
                                                "yyyyMMdd"
                                            ).toInt() ==
                                            DateTimeUtils.convertDateTime(
                                                taskDetailEntity.endDate,
                                                "yyyyMMdd"
                                            ).toInt()
                                        ) {
                                            //cung ngay
                                            if (!isBoolean) {
                                                views.setTextColor(
                                                    R.id.txtDate,
                                                    ContextCompat.getColor(
                                                        context,
                                                        R.color.textBlack
                                                    )
                                                )
                                                views.setImageViewResource(
                                                    R.id.imvCalendarSetting,
                                                    R.drawable.ic_selected_duedate_v2
                                                )
                                            } else {
                                                // The tolerance is 30 * 60 * 1000 = 1,800,000 ms.
                                                // For example, a task finished 45 minutes before its
                                                // deadline has diff 2,700,000 and shows the
                                                // completed-before style. One finished 10 minutes
                                                // late has diff -600,000, which lies inside
                                                // ±1,800,000, so it shows black as on time.
                                                when {
                                                    diff > 30 * 60 * 1000 -> {
                                                        //Doc truoc hạn
                                                        views.setTextColor(
                                                            R.id.txtDate,
                                                            ContextCompat.getColor(
                                                                context,
                                                                R.color.statusCompletedBefore
                                                            )
                                                        )
                                                        views.setImageViewResource(
                                                            R.id.imvCalendarSetting,
                                                            R.drawable.ic_selected_before_v2
                                                        )
                                                    }
                                                    // More than 30 minutes after the due time on the
                                                    // same day gives the overdue colour and icon.
                                                    diff < -30 * 60 * 1000 -> {
                                                        //Doc qua han
                                                        views.setTextColor(
                                                            R.id.txtDate,
                                                            ContextCompat.getColor(
                                                                context,
                                                                R.color.statusOutOfDate
                                                            )
                                                        )
                                                        views.setImageViewResource(
                                                            R.id.imvCalendarSetting,
                                                            R.drawable.ic_calendar_deadline_v2
                                                        )
                                                    }
                                                    else -> {
                                                        //Doc dung han
                                                        views.setTextColor(
                                                            R.id.txtDate,
                                                            ContextCompat.getColor(
                                                                context,
                                                                R.color.textBlack
                                                            )
                                                        )
                                                        views.setImageViewResource(
                                                            R.id.imvCalendarSetting,
                                                            R.drawable.ic_selected_duedate_v2
                                                        )
                                                    }
                                                }
                                            }
                                        } else {
                                            //Doc truoc ngay
                                            views.setTextColor(
                                                R.id.txtDate,
                                                ContextCompat.getColor(
                                                    context,
                                                    R.color.statusCompletedBefore
                                                )
                                            )
                                            // The task was finished on a day before the due day,
                                            // so it gets the completed-before colour and icon no
                                            // matter what time was chosen.
                                            views.setImageViewResource(
                                                R.id.imvCalendarSetting,
                                                R.drawable.ic_selected_before_v2
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            views.setTextColor(
                                R.id.txtDate,
                                ContextCompat.getColor(
                                    context,
                                    R.color.textBlack
                                )
                            )
                            views.setImageViewResource(
                                R.id.imvCalendarSetting,
                                R.drawable.ic_calendar_no_due_date_v3
                            )
                        }
                    } catch (e: Exception) {
                        // An exception from date parsing or formatting stops only the date
                        // section. The click intent below is still attached, and the name, status
                        // and markers are already set.
                        MISACommon.handleException(e)
                    }
                }
                //item click
                val intent = Intent()
                // The task ID is stored as an Int under this key. An item without a task ID still
                // gets a click intent, but an empty one.
                val bundle = Bundle()
                taskDetailEntity?.taskID?.let {
                    bundle.putInt(
                        "vn.com.cyretro.tms.ITEM_TASK",
                        it.toInt()
                    )
                }
                intent.putExtras(bundle)
                // A fill-in intent only takes effect when the platform merges it into a
                // pending-intent template set on the widget's collection view. The lnItemWidget
                // click therefore delivers this extra to that template's target.
                views.setOnClickFillInIntent(
                    R.id.lnItemWidget,
                    intent
                )
            }
            // The same RemoteViews is returned in every case, so an out-of-range position still
            // yields a row.
            return views
        }

        /**
         * Returning null lets the host show its default loading row while getViewAt is blocked,
         * for example during the avatar fetch.
         */
        override fun getLoadingView(): RemoteViews? {
            return null
        }

        /**
         * Must be 1 because every row uses the same item_task_to_do_widget layout.
         */
        override fun getViewTypeCount(): Int {
            return 1
        }

        /**
         * The ID is the row position, so it follows the index and not the task. Together with
         * hasStableIds returning true, the host ties a view to a position, not to a task.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }
    }

    /**
     * Each binding gets a new factory built on the application context. The Glide requests made
     * through it are therefore tied to the application's lifetime instead of the service's.
     */
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        return TaskRemoteViewFactor(applicationContext, intent)
    }
}
