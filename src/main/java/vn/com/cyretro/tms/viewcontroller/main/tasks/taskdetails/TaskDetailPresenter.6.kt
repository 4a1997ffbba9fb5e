package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.MISAConstant
import vn.com.cyretro.tms.common.TimeUtils
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.taskremind.RemindConfigObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam

/**
 * Presenter for the task detail screen. The code here turns a TaskRemindParam into the reminder
 * summary text.
 */
class TaskDetailPresenter : BasePresenter<ITaskDetailView, TaskDetailModel>(), ITaskDetailPresenter {

    /**
     * Builds the reminder summary from up to three parts: before start, before deadline, and
     * periodic. It always returns a non-null string, and a null setting gives the generic
     * remind_task label.
     */
    override fun handleRemindSettingContent(taskRemindSetting: TaskRemindParam?): String {
        try {
            var contentRemindSetting = ""
            var contentNumberNotifyRemindSetting = ""
            var totalNotifyRemindSetting = 0
            // The three checks below are mutually exclusive: start times plus offsets, start times
            // only, or offsets only. At most one of them adds text for the start block.
            if (taskRemindSetting?.isReminderStartOptional == true) {
                // takeIf keeps an empty string from reaching split. "".split(";") would give one
                // blank entry and pass the non-empty checks below.
                var listDeadlineOption =
                    taskRemindSetting.listReminderStartTimeOption.takeIf { !it.isNullOrEmpty() }
                        ?.split(";")
                // A "-1" entry is dropped before display. If every entry is "-1", the list ends up
                // empty and the branches below treat it as having no offsets.
                listDeadlineOption = listDeadlineOption?.filter { it != "-1" }
                // Offsets are converted for display only after the "-1" entries are filtered out.
                listDeadlineOption = listDeadlineOption?.map { convertMinuteToHour(it) }
                if (!taskRemindSetting.reminderBeforeStartTime.isNullOrEmpty() &&
                    !listDeadlineOption.isNullOrEmpty()
                ) {
                    // reminderBeforeStartTime holds a JSON array of timestamp strings. Each one is
                    // formatted with the T_TASK pattern and joined with "; ". If parsing returns
                    // null, the text is still added with an empty time part.
                    val jsonConfig = MISACommon.convertJsonToList(
                        taskRemindSetting.reminderBeforeStartTime
                            ?: "", object : TypeToken<ArrayList<String>>() {}.type
                    )
                        ?.joinToString(separator = "; ", transform = {
                            TimeUtils.convertTimeStampToString(
                                it,
                                MISAConstant.TYPE_TIME_PATTERN_T_TASK
                            )
                        })
                        ?: ""
                    if (listDeadlineOption.isNullOrEmpty().not()) {
                        // A list with more than one entry is joined with "; ". A single entry is
                        // printed on its own.
                        contentRemindSetting += if ((listDeadlineOption?.size ?: 0) > 1) {
                            String.format(
                                mContext.getString(R.string.remind_before_start_time),
                                jsonConfig,
                                listDeadlineOption?.joinToString(separator = "; ") { item -> item }
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.remind_before_start_time),
                                jsonConfig,
                                "${listDeadlineOption?.firstOrNull()}"
                            )
                        }
                        // The count comes from the unfiltered option string, not from the filtered
                        // list. For example, "30;-1" reports 2.
                        contentNumberNotifyRemindSetting +=
                            String.format(
                                mContext.getString(R.string.prompt_times_before_starting),
                                taskRemindSetting.listReminderStartTimeOption?.split(
                                    ";"
                                )?.size.toString()
                            )
                        totalNotifyRemindSetting++
                    }
                }
                if (!taskRemindSetting.reminderBeforeStartTime.isNullOrEmpty()) {
                    if (!listDeadlineOption.isNullOrEmpty()) {
                        //do nothing
                    } else {
                        // With no offsets, the times are formatted with the DOT_START pattern
                        // instead of T_TASK.
                        val jsonConfig = MISACommon.convertJsonToList(
                            taskRemindSetting.reminderBeforeStartTime
                                ?: "", object : TypeToken<ArrayList<String>>() {}.type
                        )?.joinToString(separator = "; ", transform = {
                            TimeUtils.convertTimeStampToString(
                                it,
                                MISAConstant.TYPE_TIME_PATTERN_DOT_START
                            )
                        }
                        )
                            ?: ""
                        // A reminderBeforeStartTime that parses to null or to an empty array adds
                        // no text and is not counted.
                        if (jsonConfig.isNotEmpty()) {
                            contentRemindSetting += String.format(
                                mContext.getString(R.string.remind_before_start_time_on),
                                jsonConfig
                            )
                            totalNotifyRemindSetting++
                            contentNumberNotifyRemindSetting += String.format(
                                mContext.getString(R.string.prompt_times_before_starting),
                                taskRemindSetting.listReminderStartTimeOption?.split(";")?.size.toString()
                            )
                        } else {
                            //do nothing
                        }
                    }
                }
                // With start offsets but no start times, only the offsets appear, using the
                // remind_before_start text.
                if (taskRemindSetting.reminderBeforeStartTime.isNullOrEmpty()) {
                    if (!listDeadlineOption.isNullOrEmpty()) {
                        contentRemindSetting += if ((listDeadlineOption?.size ?: 0) > 1) {
                            String.format(
                                mContext.getString(R.string.remind_before_start),
                                listDeadlineOption?.joinToString(separator = "; ") { item -> item }
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.remind_before_start),
                                "${listDeadlineOption?.firstOrNull()}"
                            )
                        }
                        totalNotifyRemindSetting++
                        contentNumberNotifyRemindSetting += String.format(
                            mContext.getString(R.string.prompt_times_before_starting),
                            taskRemindSetting.listReminderStartTimeOption?.split(";")?.size.toString()
                        )
                    }
                }
            }
            // This block mirrors the start block, using listReminderDeadlineOption and
            // reminderDeadlineTime. Its three checks are exclusive in the same way.
            if (taskRemindSetting?.isReminderDeadlineOptional == true) {
                var listDeadlineOption =
                    taskRemindSetting.listReminderDeadlineOption.takeIf { !it.isNullOrEmpty() }
                        ?.split(";")
                listDeadlineOption = listDeadlineOption?.filter { it != "-1" }
                listDeadlineOption = listDeadlineOption?.map { convertMinuteToHour(it) }
                if (!taskRemindSetting.reminderDeadlineTime.isNullOrEmpty() &&
                    !listDeadlineOption.isNullOrEmpty()
                ) {
                    val jsonConfig = MISACommon.convertJsonToList(
                        taskRemindSetting.reminderDeadlineTime
                            ?: "", object : TypeToken<ArrayList<String>>() {}.type
                    )
                        ?.joinToString(separator = "; ", transform = {
                            TimeUtils.convertTimeStampToString(
                                it,
                                MISAConstant.TYPE_TIME_PATTERN_T_TASK
                            )
                        })
                        ?: ""
                    if (listDeadlineOption.isNullOrEmpty().not()) {
                        contentRemindSetting += if ((listDeadlineOption?.size ?: 0) > 1) {
                            String.format(
                                mContext.getString(R.string.remind_before_expired),
                                jsonConfig,
                                listDeadlineOption?.joinToString(separator = "; ") { item -> item }
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.remind_before_expired),
                                jsonConfig,
                                "${listDeadlineOption?.firstOrNull()}"
                            )
                        }
                        // The start block runs first, so the deadline and periodic blocks put "\n"
                        // before their line only when earlier text exists. The start lines never
                        // need it.
                        totalNotifyRemindSetting++
                        contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                            "\n" + String.format(
                                mContext.getString(R.string.prompt_times_before_expired),
                                taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.prompt_times_before_expired),
                                taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                            )
                        }
                    }
                }
                if (!taskRemindSetting.reminderDeadlineTime.isNullOrEmpty()) {
                    if (!listDeadlineOption.isNullOrEmpty()) {
                        //do nothing
                    } else {
                        val jsonConfig = MISACommon.convertJsonToList(
                            taskRemindSetting.reminderDeadlineTime
                                ?: "", object : TypeToken<ArrayList<String>>() {}.type
                        )?.joinToString(separator = "; ", transform = {
                            TimeUtils.convertTimeStampToString(
                                it,
                                MISAConstant.TYPE_TIME_PATTERN_DOT_START
                            )
                        }
                        )
                            ?: ""
                        // With no offsets, deadline times are formatted with the DOT_START
                        // pattern. They are counted only when the formatted text is non-empty.
                        if (jsonConfig.isNotEmpty()) {
                            contentRemindSetting += String.format(
                                mContext.getString(R.string.remind_before_start_time_on),
                                jsonConfig
                            )
                            totalNotifyRemindSetting++
                            contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                                "\n" + String.format(
                                    mContext.getString(R.string.prompt_times_before_expired),
                                    taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                                )
                            } else {
                                String.format(
                                    mContext.getString(R.string.prompt_times_before_expired),
                                    taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                                )
                            }
                        } else {
                            //do nothing
                        }
                    }
                }
                // With deadline offsets but no deadline times, only the offsets appear, using the
                // before_expired text.
                if (taskRemindSetting.reminderDeadlineTime.isNullOrEmpty()) {
                    if (!listDeadlineOption.isNullOrEmpty()) {
                        contentRemindSetting += if ((listDeadlineOption?.size ?: 0) > 1) {
                            String.format(
                                mContext.getString(R.string.before_expired),
                                listDeadlineOption?.joinToString(separator = "; ") { item -> item }
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.before_expired),
                                "${listDeadlineOption?.firstOrNull()}"
                            )
                        }
                        totalNotifyRemindSetting++
                        contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                            "\n" + String.format(
                                mContext.getString(R.string.prompt_times_before_expired),
                                taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                            )
                        } else {
                            String.format(
                                mContext.getString(R.string.prompt_times_before_expired),
                                taskRemindSetting.listReminderDeadlineOption?.split(";")?.size.toString()
                            )
                        }
                    }
                }
            }
            // remindConfig is parsed into RemindConfigObj. If parsing gives null, the periodic
            // reminder adds no text and is not counted.
            if (taskRemindSetting?.isReminderTimeOptional == true) {
                val remindSetting = MISACommon.convertJsonToObject(
                    taskRemindSetting.remindConfig
                        ?: "",
                    RemindConfigObj::class.java
                )
                remindSetting?.apply {
                    // remindTimeType picks the unit word (day, week or month). Other repeat types
                    // add no text.
                    val time = TaskRepeatTypeEnum.enumOf(taskRemindSetting.remindTimeType)
                    when (time) {
                        TaskRepeatTypeEnum.DATE -> {
                            // When remindDay is null, the R.string.by text takes the number's
                            // place. A value of exactly "1" is replaced by the fixed word "hàng"
                            // instead of the number.
                            val numberOfWeek = (remindDay ?: mContext.getString(R.string.by)).toString()
                            contentRemindSetting += (String.format(
                                mContext.getString(R.string.remind_periodically),
                                if (numberOfWeek == "1") "hàng" else numberOfWeek
                            )) + " ${mContext.getString(R.string.day).lowercase()}"
                            // For periodic reminders, the count line repeats the same sentence
                            // that was added to contentRemindSetting.
                            contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                                "\n" + String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfWeek == "1") "hàng" else numberOfWeek
                                ) + " ${
                                    mContext.getString(R.string.day).lowercase()
                                }"
                            } else {
                                String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfWeek == "1") "hàng" else numberOfWeek
                                ) + " ${
                                    mContext.getString(R.string.day).lowercase()
                                }"
                            }
                        }
                        TaskRepeatTypeEnum.WEEK -> {
                            val numberOfWeek = (remindDay ?: mContext.getString(R.string.by)).toString()
                            contentRemindSetting += (String.format(
                                mContext.getString(R.string.remind_periodically),
                                if (numberOfWeek == "1") "hàng" else numberOfWeek
                            )) + " ${mContext.getString(R.string.week).lowercase()}"
                            contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                                "\n" + String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfWeek == "1") "hàng" else numberOfWeek
                                ) + " ${
                                    mContext.getString(R.string.week).lowercase()
                                }"
                            } else {
                                String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfWeek == "1") "hàng" else numberOfWeek
                                ) + " ${
                                    mContext.getString(R.string.week).lowercase()
                                }"
                            }
                        }
                        TaskRepeatTypeEnum.MONTH -> {
                            // Monthly reminders read remindMonth. The day and week cases both read
                            // remindDay.
                            val numberOfMonth = (remindMonth ?: mContext.getString(R.string.by)).toString()
                            contentRemindSetting += String.format(
                                mContext.getString(R.string.remind_periodically),
                                if (numberOfMonth == "1") "hàng" else numberOfMonth
                            ) + " ${
                                mContext.getString(R.string.month).lowercase()
                            }"
                            contentNumberNotifyRemindSetting += if (contentNumberNotifyRemindSetting.isNotEmpty()) {
                                "\n" + String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfMonth == "1") "hàng" else numberOfMonth
                                ) + " ${
                                    mContext.getString(R.string.month).lowercase()
                                }"
                            } else {
                                String.format(
                                    mContext.getString(R.string.remind_periodically),
                                    if (numberOfMonth == "1") "hàng" else numberOfMonth
                                ) + " ${
                                    mContext.getString(R.string.month).lowercase()
                                }"
                            }
                        }
                        else -> {
                        }
                    }
                    // Counted once the remind config is parsed, whatever the repeat type
                    totalNotifyRemindSetting++
                }
            }

            // isremind wins whenever it is non-null, so an explicit false there hides isRemind;
            // isRemind is read only when isremind is null. A null setting also lands in the else
            // branch.
            return if ((taskRemindSetting?.isremind ?: taskRemindSetting?.isRemind) == true) {
                when {
                    // Each of the three blocks adds at most one to the total, so the total ranges
                    // from 0 to 3. With two or more reminder kinds, the per-kind count lines are
                    // shown instead of the long description.
                    totalNotifyRemindSetting > 1 -> {
                        if (contentNumberNotifyRemindSetting.isEmpty()) {
                            mContext.getString(R.string.remind_task)
                        } else {
                            contentNumberNotifyRemindSetting
                        }
                    }
                    // With a single reminder kind, the full description is returned. An empty
                    // description falls back to the generic label.
                    contentRemindSetting.isNotEmpty() -> {
                        contentRemindSetting
                    }
                    else -> {
                        mContext.getString(R.string.remind_task)
                    }
                }

            } else {
                mContext.getString(R.string.remind_task)
            }

        } catch (ex: Exception) {
            // Any exception thrown while parsing or formatting is handed to handleException. The
            // caller then gets the generic label rather than an error.
            MISACommon.handleException(ex)
            return mContext.getString(R.string.remind_task)
        }
    }

}
