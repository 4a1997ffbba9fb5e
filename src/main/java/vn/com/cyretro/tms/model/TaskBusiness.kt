/*
 * Task-level helpers that several screens share. They merge a changed custom field into the
 * pending update list and normalize its values, and they check required custom fields before
 * approval or completion. They also set a due date's label, color and icon, and they send task
 * changes through the Retrofit service: assignee, deadline, status, batch copies, project users
 * and delay history. Most requests are built the same way: a parameter object holding only the
 * fields to send, subscribed on the IO scheduler, observed on the Android main thread and handed
 * to a callback wrapper around the caller's ICallbackResponse. Most methods catch exceptions
 * raised while building a request and pass them to the shared exception handler.
 * processHasDelayTime decides whether a deadline change needs a reason, and saveTaskDelayHistory
 * records such a change; the only mutable state is the counter that the two highlight routines
 * advance as they re-post themselves.
 */
package vn.com.cyretro.tms.model

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.regex.Pattern
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.notification.ExtraData
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.ParamAssignUserProject
import vn.com.cyretro.tms.entity.tasks.TaskDelayHistoryParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.entity.tasks.ValueDateReasonEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.reasondelaytime.ReasonDelayDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * The lint warning on unused Rx results is suppressed for the whole class. The Disposable returned
 * by each subscribe or subscribeWith below is not stored, so nothing in this class disposes these
 * requests.
 */
@SuppressLint("CheckResult")
class TaskBusiness {


    /**
     * Every member lives in the companion object, so callers use them without an instance; the
     * count field is the only state kept between calls.
     */
    companion object {

        /**
         * processParamCustomField
         */
        fun processParamCustomField(listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>?, customFieldUpdate: CustomFieldUpdate, listConfigCustomViewForDisplay: ArrayList<CustomField>) {
            // Merges customFieldUpdate into the pending list by customFieldID, then normalizes
            // every entry's taskValue by data type and refreshes permissions and list options. The
            // list is changed in place and must not be null, because the !! throws on null.
            // Example: the list holds IDs 5 and 7 and the update is for 7. Entry 5 doesn't match,
            // but isExist finds 7, so nothing is added and the loop goes on until entry 7 takes
            // the new values.
            if (listCustomFieldWithDataForUpdate!!.size > 0) {
                for (customFieldUpdateParam in listCustomFieldWithDataForUpdate) {
                    // A matching entry takes both the value and the multi-selection IDs and keeps
                    // its position, so the list stays in first-seen order.
                    if (customFieldUpdateParam.customFieldID == customFieldUpdate.customFieldID) {
                        customFieldUpdateParam.taskValue = customFieldUpdate.taskValue
                        customFieldUpdateParam.taskValueMultiID=customFieldUpdate.taskValueMultiID
                    } else {
                        // On the first entry that does not match, the whole list is searched, and
                        // the update is appended only if its ID is absent.
                        if (!isExist(customFieldUpdate, listCustomFieldWithDataForUpdate)) {
                            listCustomFieldWithDataForUpdate.add(customFieldUpdate)
                            // Leaving the loop right after add stops the for-each from going on
                            // over a list it has just grown, which an ArrayList iterator rejects
                            // with ConcurrentModificationException.
                            break
                        }
                    }
                }
            } else {
                // An empty list simply receives the update as its first entry.
                listCustomFieldWithDataForUpdate.add(customFieldUpdate)
            }
            // Each call visits every entry in the list, including ones merged and normalized by
            // earlier calls.
            for (obj in listCustomFieldWithDataForUpdate) {
                // isShow is forced on for every entry.
                obj.isShow = true
                if (obj.currentDataType != null && obj.currentDataType == EnumCustomFieldDataType.TEXT.value) {
                    if (!obj.taskValue.isNullOrEmpty()) {
                        // The greedy pattern strips the outer pair of double quotes on a line. A
                        // value wrapped in quotes, such as "abc", becomes abc. For a "b" c "d",
                        // everything from the first quote to the last is taken, which gives a b" c
                        // "d. The dot never crosses a newline, so each line is handled on its own.
                        obj.taskValue?.let { obj.taskValue = Regex("\"(.+)\"").replace(it, "$1") }
                        var regex = obj.taskValue ?: ""
                        // extractUrls never returns null, so the let below always runs; text
                        // without links gives an empty list and comes through unchanged.
                        var array1 = extractUrls(regex);
                        array1?.let {
                            // Each match rewrites the working text in turn. For example, a plain
                            // "see" followed by a link to some site becomes "see" followed by a
                            // paragraph holding an anchor to that site with target _blank. An
                            // occurrence already preceded by href= and an optional quote, or
                            // directly followed by a closing anchor tag, is left alone by the
                            // lookarounds.
                            for (match in it) {
                                // A match can run on into following markup ("<" is in its
                                // character set), e.g. the "</a" of an existing link; cut it there.
                                val url = match.substringBefore("<")
                                // Every occurrence of each matched URL that is not already inside
                                // a link is wrapped in a paragraph holding a link that opens in a
                                // new tab.
                                regex = regex.replace(Regex("(?<!href=\"?)" + Regex.escape(url) + "(?!</a>)")) { "<p><a href=\"" + url + "\" target=\"_blank\">" + url + "</a>   </p>" }
                            }
                        }
                        // Logs the linked text at error level under the tag regex on every call
                        // that has a non-empty TEXT value.
                        Log.e("regex", regex)

                        // Order matters here. A br tag is turned into a newline first, so a
                        // paragraph holding only a br tag has already become a paragraph holding a
                        // newline when its own replace runs. The third replace then catches it and
                        // gives two newlines. An empty paragraph becomes one newline.
                        obj.taskValue = regex.replace("<br>", "\n").replace("<p><br></p>", "\n\n").replace("<p>\n</p>", "\n\n").replace(
                            "<p></p>",
                            "\n"
                        )
                    }
                } else {
                    // DECIMAL values are rewritten so that a dot is the only decimal mark; a null
                    // value stays null on every path.
                    if (obj.currentDataType != null && obj.currentDataType == EnumCustomFieldDataType.DECIMAL.value) {
                        // When both marks appear, dots are taken as thousands separators and the
                        // comma as the decimal mark: 1.234,5 loses its dot to give 1234,5 and then
                        // becomes 1234.5.
                        if (obj.taskValue != null && obj.taskValue!!.contains(".") &&
                            obj.taskValue != null && obj.taskValue!!.contains(",")
                        ) {
                            obj.taskValue =
                                if (obj.taskValue != null) obj.taskValue!!.replace(
                                    ".",
                                    ""
                                ) else null
                            obj.taskValue =
                                if (obj.taskValue != null) obj.taskValue!!.replace(
                                    ",",
                                    "."
                                ) else null
                        } else {
                            // When only dots appear, all of them are taken as thousands separators
                            // and removed: 1.234 becomes 1234, and 1.234.567 becomes 1234567.
                            if (obj.taskValue != null && obj.taskValue!!.contains(".") &&
                                obj.taskValue != null && !obj.taskValue!!.contains(",")
                            ) {
                                obj.taskValue = obj.taskValue!!.replace(".", "")
                            } else {
                                // When only commas appear, or no mark at all, each comma becomes a
                                // dot: 12,5 becomes 12.5, and 42 is unchanged.
                                obj.taskValue =
                                    if (obj.taskValue != null) obj.taskValue!!.replace(
                                        ",",
                                        "."
                                    ) else null
                            }
                        }
                    } else {
                        // PERCENT values only have their commas swapped for dots, so 12,5 becomes
                        // 12.5. Values of any other data type are kept as they are.
                        if (obj.currentDataType != null && obj.currentDataType == EnumCustomFieldDataType.PERCENT.value) {
                            obj.taskValue =
                                if (obj.taskValue != null) obj.taskValue!!.replace(",", ".") else null
                        }
                    }
                }
                // The entry's permissions come from the first display configuration with the same
                // customFieldID. With no match, permissions is set to null, which replaces any
                // earlier value.
                var result: CustomField? = null
                val customFieldSelectLists = ArrayList<CustomField>()
                for (customField in listConfigCustomViewForDisplay) {
                    if (customField.customFieldID == obj.customFieldID) {
                        customFieldSelectLists.add(customField)
                    }
                }
                if (customFieldSelectLists.size > 0) {
                    result = customFieldSelectLists[0]
                }
                obj.permissions = result?.permissions
            }
            // After normalization, every LIST entry whose name and data type equal the incoming
            // update's takes that update's listDataInList. The match is by name rather than ID, so
            // several entries with the same name all receive the same list object.
            val customFieldSelectLists = ArrayList<CustomFieldUpdate>()
            for (customField in listCustomFieldWithDataForUpdate) {
                if (customField.currentDataType == EnumCustomFieldDataType.LIST.value) {
                    customFieldSelectLists.add(customField)
                }
            }
            for (customFieldSelect in customFieldSelectLists) {
                if (customFieldSelect.customFieldName == customFieldUpdate.customFieldName && customFieldSelect.currentDataType == customFieldUpdate.currentDataType) {
                    customFieldSelect.listDataInList = customFieldUpdate.listDataInList
                }
            }
        }

        /**
         * isExist
         */
        fun isExist(
            item: CustomFieldUpdate,
            list: ArrayList<CustomFieldUpdate>?
        ): Boolean {
            // Reports whether any entry has the same customFieldID as item, returning at the first
            // match. A null or empty list gives false.
            val size = list?.size ?: 0
            if (size > 0) {
                for (obj in list!!) {
                    if (item.customFieldID == obj.customFieldID) {
                        return true
                    }
                }
            } else {
                return false
            }
            return false
        }

        /**
         * isExist
         */
        fun isExist(
            item: TaskDetailFragment.CustomFieldListWithListData,
            list: ArrayList<TaskDetailFragment.CustomFieldListWithListData>?
        ): Boolean {
            // Runs the same check on the fragment's list-with-data entries, matched by
            // customFieldId; a null or empty list gives false.
            if (list == null) return false
            val size = list.size
            if (size > 0) {
                for (obj in list) {
                    if (item.customFieldId == obj.customFieldId) {
                        return true
                    }
                }
            } else {
                return false
            }
            return false
        }


        /**
         * extractUrls
         */
        fun extractUrls(input: String): MutableList<String>? {
            // Collects every substring that matches the pattern, in the order found. The result is
            // never null and is empty when nothing matches.
            val result = mutableListOf<String>()
            // A match starts with http, https, ftp, gopher, telnet or file in any letter case,
            // then a colon, then one or more runs of // or of a single backslash, then any run of
            // the listed characters. The +-= inside the class is a range from + to =. That range
            // takes in the comma, dot, slash, digits, colon, semicolon and the less-than sign, so
            // a match can run on into trailing punctuation or markup.
            val pattern =
                Pattern.compile(
                    "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
                    Pattern.CASE_INSENSITIVE
                )
            val matcher = pattern.matcher(input)
            // start(0) and end(0) bound the whole match, so each substring is the full URL, scheme
            // included.
            while (matcher.find()) {
                result.add(input.substring(matcher.start(0), matcher.end(0)))
            }
            return result
        }


        /**
         * updateAssignee
         */
        @SuppressLint("CheckResult")
        fun updateAssignee(taskDetail: TaskDetailEntity, callback: ICallbackResponse<in Any>? = null) {
            // The request is sent only when the user holds EditAssignee. Otherwise no request is
            // made and callback is never called. The request carries only the task ID and the
            // assignee fields, and a null email is sent as "".
            try {
                if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditAssignee, null)) {
                    val newTaskDetail = taskDetail.assigneeEmail?:""
                    val param = TaskDetailEntity(
                        taskID = taskDetail.taskID,
                        assigneeID = taskDetail.assigneeID,
                        assigneeName = taskDetail.assigneeName,
                        assigneeEmail = newTaskDetail
                    )
                    // The answer is handled on the main thread by UpdateAssigneeCallback, which is
                    // given the caller's callback. If the permission check or the request building
                    // throws, the exception goes to the shared handler and the callback is not
                    // called.
                    ServiceRetrofit.newInstance().taskAssignee(param)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(UpdateAssigneeCallback(callback))
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * update DueDate
         */
        fun updateDueDate(
            taskDetail: TaskDetailEntity,
            timeRange: RangeDateTimeEntity?,
            callback: ICallbackResponse<in Any>? = null
        ) {
            // Sends only the task ID, both dates as strings, whether each date carries an hour,
            // and the delay-time flag. A null timeRange still sends a request: convertDateToString
            // receives null for both dates and both hour flags are false.
            try {
                // buildDateWithHour runs before any date is read, so the strings below are taken
                // from the range as it stands afterwards.
                timeRange?.buildDateWithHour()
                // isHasDelayTime is the negation of TMSApplication.isReasonDelayDeadline(), so it
                // is true exactly when that call returns false.
                val param = TaskDetailEntity(
                    taskID = taskDetail.taskID,
                    endDate = DateTimeUtil.convertDateToString(timeRange?.endDate?.time),
                    startDate = DateTimeUtil.convertDateToString(timeRange?.startDate?.time),
                    isSelectStartTime = timeRange?.isSelectStartHour() == true,
                    isSelectEndTime = timeRange?.isSelectEndHour() == true,
                    isHasDelayTime = !TMSApplication.isReasonDelayDeadline()
                )
                // The answer goes to UpdateDueDateCallback on the main thread, together with the
                // caller's callback if one was given.
                ServiceRetrofit.newInstance().taskUpdateDealine(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(UpdateDueDateCallback(callback))
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }


        /**
         * set Text TimeColor
         */
        fun setTextTimeColor(context: Context, tvTime: TextView, entity: TaskDetailEntity?, isSetText: Boolean = true, ivCalendar: AppCompatImageView? = null) {
            // Sets tvTime's label and color and ivCalendar's icon from entity's end date, finish
            // date, status and whether an hour was chosen. A null entity leaves the views
            // untouched. Any exception, for example from reading a formatted date as an integer,
            // goes to the shared handler, and whatever text or color was already set stays in
            // place.
            try {
                entity?.let {
                    var dayOfWeekText: CharSequence? = null
                    // A missing status counts as 0 in the status comparisons below.
                    var taskViewStatus: Int? = entity.status ?: 0

                    // The weekday comes from endDate parsed to a Calendar. An absent or unparsable
                    // endDate leaves both the weekday and the label prefix null.
                    val dayOfWeek = it.endDate?.let { it1 ->
                        DateTimeUtil.convertStringToCalendar(it1)
                    }?.get(Calendar.DAY_OF_WEEK)

                    // Calendar numbers Sunday 1 and Monday to Saturday 2 to 7. Sunday gets its own
                    // string. Any other day gets day_v2, a space, the number and a comma, so a
                    // Wednesday (4) gives day_v2 followed by 4,.
                    dayOfWeek?.let { dowInt ->
                        dayOfWeekText = if (dowInt == Calendar.SUNDAY) {
                            context.getString(R.string.logrepeat_cn)
                        } else {
                            StringBuilder(context.getString(R.string.day_v2))
                                .append(" ")
                                .append(dowInt)
                                .append(",")
                        }
                    }

                    var isSelectTime = false

                    // isSelectEndTime may arrive as a Boolean or as a Double. Any non-zero number
                    // means an hour was chosen, and any other type counts as no hour.
                    it.isSelectEndTime?.let { select ->
                        isSelectTime = when (select) {
                            is Boolean -> select
                            is Double -> select != 0.0
                            else -> false
                        }
                        // With an hour chosen, the label is the weekday text plus dd/MM, HH:mm;
                        // without one it is the weekday text plus dd/MM. A blank endDate shows the
                        // due_date placeholder instead.
                        if (isSetText) {
                            tvTime.text = if (it.endDate.isNullOrBlank()) {
                                context.getString(R.string.due_date)
                            } else {
                                if (isSelectTime) {
                                    String.format("%s %s", dayOfWeekText, it.endDate?.let { it1 ->
                                        DateTimeUtil.convertDateTime(
                                            it1,
                                            "dd/MM, HH:mm"
                                        )
                                    })
                                } else {
                                    String.format("%s %s", dayOfWeekText, it.endDate?.let { it1 ->
                                        DateTimeUtil.convertDateTime(
                                            it1,
                                            "dd/MM"
                                        )
                                    })
                                }
                            }
                        } else {
                            // When isSetText is false, the placeholder is shown whatever the date
                            // is.
                            tvTime.text = context.getString(R.string.due_date)
                        }
                    } ?: kotlin.run {
                        // When isSelectEndTime is null, the hour is never shown. Only a null or
                        // empty endDate falls back to the placeholder here, not a blank one.
                        if (isSetText) {
                            tvTime.text = if (it.endDate.isNullOrEmpty()) {
                                context.getString(R.string.due_date)
                            } else {
                                String.format(
                                    "%s %s",
                                    dayOfWeekText,
                                    it.endDate?.let { it1 ->
                                        DateTimeUtil.convertDateTime(
                                            it1,
                                            "dd/MM"
                                        )
                                    })
                            }
                        } else {
                            tvTime.text = context.getString(R.string.due_date)
                        }
                    }

                    // Coloring depends only on endDate and runs whether or not isSetText is true.
                    if (it.endDate != null) {
                        // A done task is judged by when it finished against the deadline, not by
                        // today's date.
                        if (taskViewStatus == TaskStatusEnum.DONE.codeInt) {
                            // When either date is missing, or when either fails to parse below,
                            // the neutral black color and the selected icon are used.
                            if (it.finishDate.isNullOrEmpty() || it.endDate.isNullOrEmpty()) {
                                tvTime.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
                                ivCalendar?.setImageResource(R.drawable.ic_selected_duedate_v2)
                            } else {
                                val finishDate =
                                    DateTimeUtil.convertStringToCalendar(it.finishDate ?: "")
                                val endDate =
                                    DateTimeUtil.convertStringToCalendar(it.endDate ?: "")
                                if (finishDate == null || endDate == null) {
                                    tvTime.setTextColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.textBlack
                                        )
                                    )
                                    ivCalendar?.setImageResource(R.drawable.ic_selected_duedate_v2)
                                } else {
                                    val selectDay = finishDate.timeInMillis
                                    val deadlineDay = endDate.timeInMillis

                                    // beforeTime is in milliseconds and is positive when the task
                                    // finished ahead of the deadline.
                                    val beforeTime = deadlineDay - selectDay

                                    // Days are compared as yyyyMMdd strings read as integers.
                                    // These numbers rise with the calendar, so a larger one is a
                                    // later day. A task that finished on a later day than its
                                    // deadline is shown as overdue.
                                    if (Integer.parseInt(
                                            DateTimeUtils.convertDateTime(
                                                it.finishDate,
                                                "yyyyMMdd"
                                            )
                                        ) > Integer.parseInt(
                                            DateTimeUtils.convertDateTime(
                                                it.endDate,
                                                "yyyyMMdd"
                                            )
                                        )
                                    ) {// Quá hạn
                                        tvTime.setTextColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.statusOutOfDate
                                            )
                                        )
                                        ivCalendar?.setImageResource(R.drawable.ic_calendar_deadline_v2)
                                    } else if (Integer.parseInt(
                                            DateTimeUtils.convertDateTime(
                                                it.finishDate,
                                                "yyyyMMdd"
                                            )
                                        )
                                        == Integer.parseInt(
                                            DateTimeUtils.convertDateTime(
                                                it.endDate,
                                                "yyyyMMdd"
                                            )
                                        )
                                    ) {

                                        // On the same day with an hour chosen, a margin of 30
                                        // minutes (1,800,000 ms) applies. Finishing 45 minutes
                                        // early gives 2,700,000 and counts as before the deadline.
                                        // Finishing 10 minutes late gives -600,000, which is
                                        // within -1,800,000 and counts as on time. Anything more
                                        // than 30 minutes late is overdue.
                                        if (isSelectTime) {// Có chọn giờ
                                            if (beforeTime > 30 * 60 * 1000) {// Trước hạn
                                                tvTime.setTextColor(
                                                    ContextCompat.getColor(
                                                        context,
                                                        R.color.statusCompletedBefore
                                                    )
                                                )
                                                ivCalendar?.setImageResource(R.drawable.ic_selected_before_v2)
                                            } else if (-30 * 60 * 1000 <= beforeTime) {// Đúng hạn
                                                tvTime.setTextColor(
                                                    ContextCompat.getColor(
                                                        context,
                                                        R.color.textBlack
                                                    )
                                                )
                                                ivCalendar?.setImageResource(R.drawable.ic_selected_duedate_v2)
                                            } else {// Quá hạn
                                                tvTime.setTextColor(
                                                    ContextCompat.getColor(
                                                        context,
                                                        R.color.statusOutOfDate
                                                    )
                                                )
                                                ivCalendar?.setImageResource(R.drawable.ic_calendar_deadline_v2)
                                            }
                                        } else {// Ko chọn giờ
                                            // On the same day without an hour, a finish always
                                            // counts as on time.
                                            tvTime.setTextColor(
                                                ContextCompat.getColor(
                                                    context,
                                                    R.color.textBlack
                                                )
                                            )
                                            ivCalendar?.setImageResource(R.drawable.ic_selected_duedate_v2)
                                        }
                                    } else {//Trước hạn theo ngày
                                        // The remaining case is a finish on an earlier day than
                                        // the deadline, shown with the completed-before color and
                                        // icon.
                                        tvTime.setTextColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.statusCompletedBefore
                                            )
                                        )
                                        ivCalendar?.setImageResource(R.drawable.ic_selected_before_v2)
                                    }
                                }
                            }
                        } else {
                            // For tasks that are not done, an OUT_DATE status is shown as overdue
                            // without looking at the dates. This branch takes its color from the
                            // application instance rather than from the given context.
                            if (taskViewStatus == TaskStatusEnum.OUT_DATE.codeInt) {
                                tvTime.setTextColor(
                                    ContextCompat.getColor(
                                        TMSApplication.mInstance,
                                        R.color.statusOutOfDate
                                    )
                                )
                                ivCalendar?.setImageResource(R.drawable.ic_calendar_deadline_v2)
                            } else {
                                // Otherwise today is compared with the deadline day, again as
                                // yyyyMMdd integers; a later today means overdue.
                                val currentDate = Calendar.getInstance()
                                if (Integer.parseInt(
                                        DateTimeUtils.convertDateToString(
                                            currentDate.time,
                                            "yyyyMMdd"
                                        )
                                    ) > Integer.parseInt(
                                        DateTimeUtils.convertDateTime(
                                            it.endDate,
                                            "yyyyMMdd"
                                        )
                                    )
                                ) {
                                    tvTime.setTextColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.statusOutOfDate
                                        )
                                    )
                                    ivCalendar?.setImageResource(R.drawable.ic_calendar_deadline_v2)
                                } else if (Integer.parseInt(
                                        DateTimeUtils.convertDateToString(
                                            currentDate.time,
                                            "yyyyMMdd"
                                        )
                                    ) == Integer.parseInt(
                                        DateTimeUtils.convertDateTime(
                                            it.endDate,
                                            "yyyyMMdd"
                                        )
                                    )
                                ) {
                                    // On the deadline day with an hour chosen, a current moment
                                    // past endDate means overdue, and anything else gets the
                                    // due-date color. If endDate cannot be parsed here, the color
                                    // and icon are left unchanged.
                                    if (isSelectTime) {// Có chọn giờ
                                        val itemDate = it.endDate?.let { it1 ->
                                            DateTimeUtil.convertStringToCalendar(
                                                it1
                                            )
                                        }
                                        if (itemDate != null) {
                                            if (currentDate.timeInMillis - itemDate.timeInMillis > 0) {
                                                tvTime.setTextColor(
                                                    ContextCompat.getColor(
                                                        context,
                                                        R.color.statusOutOfDate
                                                    )
                                                )
                                                ivCalendar?.setImageResource(R.drawable.ic_calendar_deadline_v2)
                                            } else {
                                                tvTime.setTextColor(
                                                    ContextCompat.getColor(
                                                        context,
                                                        R.color.statusDueDate
                                                    )
                                                )
                                                ivCalendar?.setImageResource(R.drawable.ic_status_date_v2)
                                            }
                                        }
                                    } else {// Ko chọn giờ
                                        // On the deadline day without an hour, the task is shown
                                        // as due and never as overdue.
                                        tvTime.setTextColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.statusDueDate
                                            )
                                        )
                                        ivCalendar?.setImageResource(R.drawable.ic_status_date_v2)
                                    }
                                } else {
                                    // A deadline on a later day keeps the neutral color and the
                                    // selected icon.
                                    tvTime.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
                                    ivCalendar?.setImageResource(R.drawable.ic_selected_duedate_v2)
                                }
                            }
                        }
                    } else {
                        // With no end date, the neutral color is used together with the
                        // no-due-date icon.
                        tvTime.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
                        ivCalendar?.setImageResource(R.drawable.ic_calendar_no_due_date_v3)
                    }
                    Unit
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * get Has EditPermission Detail
         */
        fun getHasEditPermissionDetail(
            taskDetail: TaskDetailEntity?,
            context: Context?,
            consumer: (() -> Unit)?
        ) {
            // Runs consumer only when the task's hasPermissionPendingApproval is exactly true. A
            // null task or any other value shows the pending-approval error toast instead, or
            // nothing at all when context is null.
            if (taskDetail?.hasPermissionPendingApproval == true) {
                consumer?.invoke()
            } else {
                if (context != null) {
                    MISACommon.showToastError(
                        context,
                        context.getString(R.string.permission_has_pending_approval)
                    )
                }
            }
        }

        /**
         * get Has Edit Permission
         */
        fun getHasEditPermission(
            taskDetail: TaskDetailEntity? = null,
            context: Activity? = null,
            consumer: (() -> Unit)? = null,
            // Other names callers give to the three parameters above.
            taskDetailEntity: TaskDetailEntity? = null,
            activity: Activity? = null,
            callBack: (() -> Unit)? = null,
            onTaskUpdateDoneStatusListener: (() -> Unit)? = null
        ) {
            // Each value is the first non-null of its alternative parameters in the order listed:
            // taskDetail wins over taskDetailEntity, and consumer over callBack over
            // onTaskUpdateDoneStatusListener.
            val task = taskDetail ?: taskDetailEntity
            val host = context ?: activity
            val action = consumer ?: callBack ?: onTaskUpdateDoneStatusListener
            // A progress dialog is shown only when a host Activity is given. The dialog, the
            // chosen action and the host all go to GetHasEditPermissionCallback, which handles the
            // answer on the main thread.
            val dialog = host?.let { MISACommon.showProgressDialog(it) }
            dialog?.show()
            // The request is sent even when no task was given, with a null task ID. This method
            // has no try block, so an exception raised while building the request reaches the
            // caller.
            ServiceRetrofit.newInstance().getHasEditPermission(task?.taskID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(GetHasEditPermissionCallback(dialog, action, host))
        }



        /**
         * Copies the user's default project settings onto a non-system task.
         */
        fun checkSettingGeneralTask(taskDetail: TaskDetailEntity?) {
            // isSystem may arrive as a Boolean, an Int or a Double, and only false, 0 or 0.0
            // counts as non-system. A null task fails every comparison, so nothing happens, and
            // inside the block taskDetail is known to be non-null.
            if (taskDetail?.isSystem == false || taskDetail?.isSystem == 0 || taskDetail?.isSystem == 0.0) {
                // Nothing is copied when the cached user has no default project settings.
                val settingProjectDefault = AppPreferences.cacheUser.settingProjectDefault
                settingProjectDefault?.let {
                    taskDetail.isAllowsSubTasksDiffer = it.isAllowsSubTasksDiffer
                    taskDetail.isNotAllowEditTaskApproval = it.isNotAllowEditTaskApproval
                    taskDetail.isNotAllowEditTaskDone = it.isNotAllowEditTaskDone
                    taskDetail.isApprovalFinish = it.isApprovalFinish
                    // isReasonTimeDelay may be a Boolean or a number. True or 1 gives hasDelayTime
                    // 1, and anything else, null included, gives 0.
                    taskDetail.hasDelayTime = if (it.isReasonTimeDelay == true || it.isReasonTimeDelay == 1) 1 else 0
                    taskDetail.isAutoProcessTask=it.isAutoProcessTask
                }
            }
        }

        /**
         * Checks the required custom fields before the task is sent for approval.
         */
        fun checkRequireCustomFieldApprovalTask(
            context: Context?,
            taskData: TaskDetailResponse?,
            listUpdateField: java.util.ArrayList<CustomFieldUpdate>?
        ): Boolean {
            // Returns true when no project custom field is both shown and required for approval,
            // which includes a null taskData or a null field list.
            val fileldRequire = taskData?.projectCustomField?.firstOrNull {
                it.isShow == true && it.isRequireToSendApproval == true
            }
            if (fileldRequire == null) return true

            // Required fields are checked in project order, and the first failure ends the check,
            // so each call shows at most one toast.
            val listCustomFileldRequire = taskData.projectCustomField?.filter {
                it.isShow == true && it.isRequireToSendApproval == true
            } ?: return true

            for (fieldRequire in listCustomFileldRequire) {
                // A required field passes only when listUpdateField holds an entry with its
                // customFieldID and a non-empty taskValue. A null listUpdateField fails the first
                // required field.
                val fieldUpdate = listUpdateField?.firstOrNull { it.customFieldID == fieldRequire.customFieldID }
                if (fieldUpdate == null) {
                    // The string resource is formatted with the field name and passed through
                    // HtmlCompat, so the toast shows plain text without markup. A missing entry is
                    // named from the project configuration, and an empty one from the update
                    // entry.
                    if (context != null)
                        MISACommon.showToastError(
                            context,
                            HtmlCompat.fromHtml(
                                context.getString(
                                    R.string.show_toast_require_custom_field,
                                    fieldRequire.customFieldName
                                ), HtmlCompat.FROM_HTML_MODE_LEGACY
                            ).toString()
                        )
                    return false
                } else if (fieldUpdate.taskValue.isNullOrEmpty()) {
                    if (context != null)
                        MISACommon.showToastError(
                            context,
                            HtmlCompat.fromHtml(
                                context.getString(
                                    R.string.show_toast_require_custom_field,
                                    fieldUpdate.customFieldName
                                ), HtmlCompat.FROM_HTML_MODE_LEGACY
                            ).toString()
                        )
                    return false
                }
            }

            return true

        }

        /**
         * check bat buoc form require khi xac nhan hoan thanh
         */
        fun checkRequireCustomField(
            context: Context?,
            taskData: TaskDetailResponse?,
            listUpdateField: java.util.ArrayList<CustomFieldUpdate>?
        ): Boolean {
            // Does the same check as the approval version, but for fields required before the task
            // can be marked done; it returns true when no field is both shown and required.
            val fileldRequire = taskData?.projectCustomField?.firstOrNull {
                it.isShow == true && it.isRequireToDoneTask == true
            }
            if (fileldRequire == null) return true

            val listCustomFileldRequire = taskData.projectCustomField?.filter {
                it.isShow == true && it.isRequireToDoneTask == true
            } ?: return true

            // As in the approval check, the first missing or empty field shows one toast and
            // returns false.
            for (fieldRequire in listCustomFileldRequire) {
                val fieldUpdate = listUpdateField?.firstOrNull { it.customFieldID == fieldRequire.customFieldID }
                if (fieldUpdate == null) {
                    if (context != null)
                        MISACommon.showToastError(
                            context,
                            HtmlCompat.fromHtml(
                                context.getString(
                                    R.string.show_toast_require_custom_field,
                                    fieldRequire.customFieldName
                                ), HtmlCompat.FROM_HTML_MODE_LEGACY
                            ).toString()
                        )
                    return false
                } else if (fieldUpdate.taskValue.isNullOrEmpty()) {
                    if (context != null)
                        MISACommon.showToastError(
                            context,
                            HtmlCompat.fromHtml(
                                context.getString(
                                    R.string.show_toast_require_custom_field,
                                    fieldUpdate.customFieldName
                                ), HtmlCompat.FROM_HTML_MODE_LEGACY
                            ).toString()
                        )
                    return false
                }
            }

            return true
        }

        /**
         * When the task has no assignee, makes the current user the assignee
         * if they are among the related people.
         */
        fun checkImplementWhenDoneTask(
            context: Context? = null,
            taskDetail: TaskDetailEntity?,
            consumer: ((TaskDetailEntity) -> Unit)? = null
        ) {
            try {
                // Nothing changes when an assignee is already set, or when the task or its related
                // people are null or empty.
                if (taskDetail?.assigneeID?.isNotEmpty() == true || taskDetail?.peopleRelate.isNullOrEmpty()) {
                    return
                }
                val cacheUser = AppPreferences.cacheUser
                // The current user is looked up among the related people by the cached user's
                // userID; null entries in the list never match.
                val userRelateCurrent = taskDetail?.peopleRelate?.firstOrNull { it?.userID == cacheUser.userID }

                // Only when that user is found are the three assignee fields copied from them and
                // consumer called with the changed task. Otherwise consumer is not called.
                if (userRelateCurrent != null) {
                    taskDetail?.assigneeID = userRelateCurrent.userID
                    taskDetail?.assigneeName = userRelateCurrent.fullName
                    taskDetail?.assigneeEmail = userRelateCurrent.email

                    consumer?.invoke(taskDetail)

                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * DoneTask
         */
        fun doneTask(task: TaskDetailEntity?, status: Int? = null, callback: ICallbackResponse<in Any>? = null) {
            // Sends only the task ID and a status, which defaults to the DONE code when none is
            // given. A null task still sends a request, with a null ID. The answer goes to
            // DoneTaskCallback together with the caller's callback.
            try {
                val param = TaskDetailEntity(
                    taskID = task?.taskID,
                    status = status?: TaskStatusEnum.DONE.codeInt
                )
                ServiceRetrofit.newInstance().taskUpdateStatus(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(DoneTaskCallback(callback))
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Batch delivery from a task: a copy of the task is saved for each chosen member, with that
         * member as assignee. apiCallback gets each saved copy, or the failure of its request.
         */
        fun addNewBatchDelivery(entity: TaskDetailEntity, members: ArrayList<Member>, apiCallback: ICallbackResponse<Any?>?) {
            // One independent request is started per member, all at once, so apiCallback may be
            // called in any order and once per member, with onFinish after each success, failure
            // or error. An empty member list sends nothing and calls nothing.
            members.forEach { member ->
                try {
                    // copy keeps every other field of entity; taskID is cleared, so the copies
                    // carry no ID of the source task.
                    val copy = entity.copy(
                        taskID = null,
                        assigneeID = member.userID,
                        assigneeName = member.fullName,
                        assigneeEmail = member.email
                    )
                    ServiceRetrofit.newInstance().saveTask(copy)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            if (response.success) {
                                // A successful response passes its data to onSuccess; a failed one
                                // reports its userMessage through onFail.
                                apiCallback?.onSuccess(response.data)
                            } else {
                                apiCallback?.onFail(response.userMessage)
                            }
                            apiCallback?.onFinish()
                        }, { e ->
                            apiCallback?.onError(e)
                            apiCallback?.onFinish()
                        })
                } catch (ex: Exception) {
                    // An exception while building one member's request is handled here, so the
                    // loop goes on to the next member.
                    MISACommon.handleException(ex)
                }
            }
        }

        /**
         * assignProjectUsers
         */
        fun assignProjectUsers(taskID: Int?, members: ArrayList<Member>?,apiCallback: ICallbackResponse<in Int>?) {
            // All members go in a single request together with the task ID. The result reaches
            // AssignProjectUsersCallback on the main thread with the caller's callback.
            try {
                val param = ParamAssignUserProject(
                    taskID = taskID,
                    projectUsers = members
                )
                ServiceRetrofit.newInstance().assignProjectUsers(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(AssignProjectUsersCallback(apiCallback))
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Checks the task's own JSON strings of required fields and field values before
         * completion. It returns true when nothing is required; otherwise it shows one error toast
         * and returns false at the first field that is missing or empty.
         */
        fun checkDoneCustomFieldRequire(task: TaskDetailEntity?, context: Context): Boolean {
            // A null or empty listCustomFieldRequire string means nothing is required.
            task?.listCustomFieldRequire?.let {
                if (it.isNotEmpty().not()) {
                    return true
                }
            } ?: return true

            // The anonymous TypeToken keeps the generic element type, so the JSON is read as a
            // list of CustomField.
            val listCustomFieldRequireType = object : TypeToken<ArrayList<CustomField>>() {
            }.type

            val listFieldRequire = MISACommon.convertJsonToList<CustomField>(
                task?.listCustomFieldRequire ?: "",
                listCustomFieldRequireType
            )

            // When fields are required but no values exist at all, the toast names the first
            // required field. If the required list did not parse, the name passed to the string is
            // null.
            if (task?.customFieldValue.isNullOrEmpty()) {
                val message = HtmlCompat.fromHtml(
                    context.getString(
                        R.string.show_toast_require_custom_field,
                        listFieldRequire?.firstOrNull()?.customFieldName
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                ).toString()
                MISACommon.showToastError(
                    context,
                    message
                )
                return false
            }

            val listCustomFieldValueType = object : TypeToken<ArrayList<CustomField>>() {
            }.type

            val listCustomFieldValue = MISACommon.convertJsonToList<CustomField>(
                task?.customFieldValue ?: "",
                listCustomFieldValueType
            )

            // A return false inside forEach leaves the whole method, since forEach is inline. A
            // value fails only when its taskValue is present and empty. A required field with no
            // matching value entry fails too, and is named from the required list.
            listFieldRequire?.forEach { field ->
                listCustomFieldValue?.firstOrNull { it.customFieldID == field.customFieldID}?.let {
                    if (it.taskValue?.isEmpty() == true) {
                        val message = HtmlCompat.fromHtml(
                            context.getString(
                                R.string.show_toast_require_custom_field,
                                it.customFieldName
                            ), HtmlCompat.FROM_HTML_MODE_LEGACY
                        ).toString()
                        MISACommon.showToastError(
                            context,
                            message
                        )
                        return false
                    }
                } ?: kotlin.run {
                    val message = HtmlCompat.fromHtml(
                        context.getString(
                            R.string.show_toast_require_custom_field,
                            field.customFieldName
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    ).toString()
                    MISACommon.showToastError(
                        context,
                        message
                    )
                    return false
                }
            }
            return true

        }

        /**
         * Decides whether a deadline change needs a delay reason before going on. consumer(true)
         * is called at once unless the task records a delay time, has an end date, and the new end
         * moment falls after it. In that case a ReasonDelayDialog is shown with a
         * DelayReasonCallback holding the range, the task and consumer, and the outcome is left to
         * that callback.
         */
        fun processHasDelayTime(
            rangeDateTimeEntity: RangeDateTimeEntity?,
            fragmentManager: FragmentManager?,
            taskDetail: TaskDetailEntity?,
            consumer: ((Boolean) -> Unit)?
        ) {
            try {
                // isHasDelayTime must be exactly true; null or false skips the reason step.
                if (taskDetail?.isHasDelayTime == true) {
                    if (taskDetail.endDate.isNullOrEmpty().not()) {
                        // If the stored endDate does not parse, apply never runs and consumer is
                        // not called.
                        DateTimeUtil.convertStringToDate(taskDetail.endDate ?: "")?.apply {
                            // after is strict, so an unchanged or earlier deadline needs no
                            // reason; a null range also goes straight on.
                            if (rangeDateTimeEntity?.endDate?.time?.after(this) == true) {
                                // With a null fragmentManager, no dialog is shown and consumer is
                                // not called.
                                fragmentManager?.apply {
                                    ReasonDelayDialog.newInstance(DelayReasonCallback(rangeDateTimeEntity, taskDetail, consumer))
                                        .show(this)
                                }
                            } else {
                                consumer?.invoke(true)
                            }
                        }
                    } else {
                        consumer?.invoke(true)
                    }
                } else {
                    consumer?.invoke(true)
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * save Task Delay History
         */
        internal fun saveTaskDelayHistory(
            rangeDateTimeEntity: RangeDateTimeEntity?,
            taskDetail: TaskDetailEntity?,
            reason: String?,
        ) {
            // Records a deadline change. The new start and end from the range and the old ones
            // from the task are each wrapped in a ValueDateReasonEntity and sent as JSON, along
            // with the reason and user and task data. The answer goes to
            // SaveTaskDelayHistoryCallback, which is given no caller callback, so the caller
            // receives no result.
            try {
                //call api ghi nhận lịch sử thay đổi timeline
                val valueEnd = ValueDateReasonEntity(
                    valueStrEnd = DateTimeUtil.convertDateToString(rangeDateTimeEntity?.endDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                    valueStrStart = DateTimeUtil.convertDateToString(rangeDateTimeEntity?.startDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                    isSelectStartTime = rangeDateTimeEntity?.startDate != null
                )
                // For both values, isSelectStartTime only says whether a start date exists. The
                // old value keeps the task's stored strings unchanged, while the new dates are
                // formatted with a time-zone offset.
                val valueEndOld = ValueDateReasonEntity(
                    valueStrEnd = taskDetail?.endDate,
                    valueStrStart = taskDetail?.startDate,
                    isSelectStartTime = taskDetail?.startDate != null
                )

                // The cached user supplies the full name and user ID for the role fields. The task
                // supplies the assignee, created date, ID and old end date, and the new end time
                // is formatted like the values above.
                val cacheUser = MISACommon.getCacheUser()
                val param = TaskDelayHistoryParam(
                    definitionName = taskDetail?.assigneeID,
                    definitionCode = taskDetail?.assigneeName,
                    addedTime = taskDetail?.createdDate,
                    addedRole = cacheUser.fullName,
                    addedTimeActual = DateTimeUtil.convertDateToString(rangeDateTimeEntity?.endDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
                    description = valueEnd.toJson(),
                    oldDescription = taskDetail?.endDate,
                    oldAttachment = valueEndOld.toJson(),
                    reason = reason,
                    sourceID = 1,
                    taskID = taskDetail?.taskID,
                    updatedRole = cacheUser.userID
                )
                ServiceRetrofit.newInstance().saveTaskDelayHistory(param).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(SaveTaskDelayHistoryCallback())
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }


        /**
         * Checks whether the task can still be viewed before opening it. callBack gets true on any
         * successful answer, before navigation, and false on an error or failure, after which an
         * error toast is shown. A true answer opens the detail screen with a slide-in transition;
         * any other answer shows a warning that the task with this ID was deleted.
         */
        fun navigateToTaskDetail(activity: BaseActivity<*>, taskID: Int?, action: String? = null, extraData: ExtraData? = null, isClickChildTask: Boolean = false,callBack: (Boolean) -> Unit){
            try {
                checkViewTaskDetail(taskID, object:ICallbackResponse<Boolean>{
                    override fun onSuccess(isSuccess: Boolean?) {
                        callBack.invoke(true)
                        // isSuccess is nullable, so only an explicit true opens the task.
                        if (isSuccess == true) {
                            ActivityDetailWrapper2Activity.newInstance(activity, taskID,  action, extraData,true, isClickChildTask = isClickChildTask)
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        } else {
                            // The message reads message_this_task, the ID, has_been_deleted and an
                            // exclamation mark; a null ID is printed as null.
                            val message = String.format("%s %s %s!", activity.getString(R.string.message_this_task), taskID, activity.getString(R.string.has_been_deleted))
                            // The dialog is skipped once the activity is finishing or destroyed,
                            // since a window cannot be shown for an activity in that state.
                            if(!activity.isFinishing && !activity.isDestroyed){
                                DialogInfoWarning.show(taskInProject = true, message = message, activity = activity, titleBtn = activity.getString(R.string.yes), numberLine = 2, gravity = Gravity.CENTER_HORIZONTAL)
                            }
                        }
                    }

                    override fun onError(代碼: Throwable?, message: String?) {
                        callBack.invoke(false)
                        MISACommon.showToastError(activity, message, Toast.LENGTH_SHORT)
                    }

                    // A failed answer is reported like an error that has no Throwable.
                    override fun onFail(error: String?) {
                        onError(null, error)
                    }
                }

                )
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * check task bi xoa
         */
        private fun checkViewTaskDetail(taskID: Int?, apiCallback: ICallbackResponse<Boolean>? = null) {
            // A null taskID is sent as 0. The answer reaches apiCallback through
            // CheckViewTaskDetailCallback on the main thread.
            try {
                ServiceRetrofit.newInstance().checkViewTaskDetail(taskID ?: 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(CheckViewTaskDetailCallback(apiCallback))
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Number of highlight steps done by the focusLayout functions
         */
        var count = 1

        /**
         * Flashes the view's highlight background. Each call shows the highlight, clears it after
         * 500 ms and calls itself again after 1000 ms, raising count each time. Starting from
         * count 1, the calls at 1, 2 and 3 flash, and the fourth call, at count 4, resets count to
         * 1 and clears the background about three seconds after the start. A null view does
         * nothing.
         */
        fun focusLayoutFromNotification(view: View?) {
            view?.let { v ->
                try {
                    v.setBackgroundResource(R.drawable.bg_highlight_focus_notification)
                    // count is shared with focusLayoutFromNotificationComment, so calls from both
                    // routines advance the same sequence.
                    if (count >= 4) {
                        count = 1
                        // Resource ID 0 removes the background.
                        v.setBackgroundResource(0)
                        return@let
                    }
                    count++
                    val handler = Handler()
                    // Handler() binds to the calling thread's Looper, so this must start on a
                    // thread that has one, such as the main thread; both posted actions run on
                    // that thread.
                    handler.postDelayed({
                        v.setBackgroundResource(0)

                    }, 500)
                    Handler().postDelayed({
                        focusLayoutFromNotification(v)
                    }, 1000)
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }


        }

        /**
         * Runs the same flash sequence for a comment view, switching between the focus border and
         * the gray border; the gray border is what remains at the end, rather than no background.
         */
        fun focusLayoutFromNotificationComment(view: View) {
            try {
                view.setBackgroundResource(R.drawable.border_focus_comment_8dp)
                if (count >= 4) {
                    count = 1
                    view.setBackgroundResource(R.drawable.border_gray_8dp)
                    return
                }
                count++
                val handler = Handler()
                handler.postDelayed({ view.setBackgroundResource(R.drawable.border_gray_8dp) }, 500)
                Handler().postDelayed({
                    focusLayoutFromNotificationComment(view) }, 1000)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }
}
