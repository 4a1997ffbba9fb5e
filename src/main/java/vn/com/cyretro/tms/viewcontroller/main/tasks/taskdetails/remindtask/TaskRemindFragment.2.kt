package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.RemindConfigObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatConfigEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter.NotificationRecipientsAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter.SelectRemindAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.DayInWeekAdapter

class TaskRemindFragment : BaseFragment<ITaskRemind.ITaskRemindPresenter>(), ITaskRemind.ITaskRemindView  {
    internal var mTaskRemindParam: TaskRemindParam = TaskRemindParam(true) // tham số cấu hình nhắc nhở

    private var mRemindConfig: TaskRepeatConfigEntity? =
        TaskRepeatConfigEntity() // Dữ liệu cấu hình lặp lại nhắc nhở đã chọn

    //Danh sách ngày trong tuần
    private var dayInWeeks: ArrayList<ExtKeyPair>? = null

    private var dateAdapter: DayInWeekAdapter? = null

    private var dayInMonthSelected: ExtKeyPair? = null

    private var mEndDateSelect: ObjectPopup? = null

    private var mRecipientsAdapter: NotificationRecipientsAdapter? = null

    private var remindByYearDay: ExtKeyPair? = null

    private var repeatByYearWeek: ExtKeyPair? = null

    private var taskDetail: TaskDetailEntity? = null

    private var mListHourTime: ArrayList<Calendar> = ArrayList()

    private var mListRecipients: ArrayList<NotificationRecipientsObj> = ArrayList()

    private var mListChooseEndDate: ArrayList<ObjectPopup> = ArrayList()

    internal var selectRemindBeforeStartAdapter: SelectRemindAdapter? = null  // adapter nhắc nhở trước khi bắt đầu

    internal var mListRemindBeforeStartSelected: ArrayList<NotificationRecipientsObj> =
        ArrayList() // Danh sách nhắc nhở trước khi bắt đầu đã chọn


    /**
     * Trạng thái cho phép tự động hoá theo ngày bắt đầu
     */
    private fun handleEnableRemindStart() {
        // Enables the start-reminder controls only when startDate parses to a moment later than
        // now. A null or unparseable startDate compares against 0 and leaves them disabled.
        try {
            //Nếu ngày bắt đầu sau thời điểm hiện tại
            if (taskDetail?.startDate != null && Calendar.getInstance().timeInMillis < DateTimeUtil.convertStringToCalendar(
                    taskDetail?.startDate
                )?.timeInMillis ?: 0
            ) {
                //Enable
                requireView().findViewById<LinearLayout>(R.id.lnReminderStart).setEnabled(true)
                requireView().findViewById<TextView>(R.id.tvRemindStart).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.black
                    )
                )
                //enable nhắc nhở trước khi bắt đầu
                requireView().findViewById<LinearLayout>(R.id.lnSelectRemindBeforeStart).setEnabled(true)
                requireView().findViewById<TextView>(R.id.tvChooseRemindStart).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.black
                    )
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart)
                    .setImageResource(R.drawable.ic_checklist_checked_v2)
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart).alpha = 1f
                // When enabled, the start reminder is switched on for every state except 2, so
                // records in state 2 keep their saved choice.
                if (mTaskRemindParam?.state != (2)) {
                  mTaskRemindParam?.isReminderStartOptional = true
                }
            } else {
                //không enable cho bắt đầu
                requireView().findViewById<LinearLayout>(R.id.lnReminderStart).setEnabled(false)
                requireView().findViewById<TextView>(R.id.tvRemindStart).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.textGray
                    )
                )
                //không enable nhắc nhở trước khi bắt đầu
                requireView().findViewById<LinearLayout>(R.id.lnSelectRemindBeforeStart).setEnabled(false)
                requireView().findViewById<TextView>(R.id.tvChooseRemindStart).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.textGray
                    )
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart)
                    .setImageResource(R.drawable.ic_checklist_uncheck)
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart).alpha = 0.5f
            }
            // cấu hình có dạng 5;60;1 khi tách ra cần lấy từ danh sách nhắc nhở bỏ vào để check thời gian
            if (mTaskRemindParam?.listReminderStartTimeOption.isNullOrEmpty().not()) {
                // Entries such as "5;60;1" are matched as strings against each preset's
                // minuteParam. Tokens with no matching preset are dropped silently. Matches are
                // appended without clearing the list, so running this twice duplicates them.
                mTaskRemindParam?.listReminderStartTimeOption?.split(";")
                    ?.forEach { itReminderStart ->
                        //Bỏ qua nhắc nhở cho tùy chọn có giá trị là -1
                        if (itReminderStart != "-1") {
                            val itemReminderStart =
                                mPresenter.listSelectReminderBottomSheet.find { itReminder ->
                                    "$itReminderStart" == "${itReminder.minuteParam}"
                                }
                            itemReminderStart?.let { obj -> mListRemindBeforeStartSelected.add(obj) }
                        }
                    }
            }
            // Thêm các nhắc nhở tuỳ chọn đã lưu dạng JSON
            if (mTaskRemindParam?.reminderBeforeStartTime != null) {
                // Custom values are a JSON array of strings. Each becomes an OPTION entry with -1
                // as its last argument, placed after the presets.
                MISACommon.convertJsonToList(
                    mTaskRemindParam?.reminderBeforeStartTime ?: "",
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                    ?.forEach {
                        mListRemindBeforeStartSelected.add(
                            NotificationRecipientsObj(
                                EnumSelectReminderBottomSheet.OPTION.code,
                                it,
                                false,
                                -1
                            )
                        )
                    }
            }
            // The adapter is refreshed before setupViewSelectRemindBeforeStart runs, so that setup
            // sees the merged list.
            selectRemindBeforeStartAdapter
                ?.notifyDataSetChanged()
            setupViewSelectRemindBeforeStart()
        } catch (e: Exception) {
            // Any failure is swallowed, so the view can be left enabled with only part of the list
            // filled.
            MISACommon.handleException(e)
        }
    }

    /**
     * xử lý khi form nhắc nhở lặp lại hàng tháng seclect ngày trong tháng
     */
    private fun handleRadioByWeekInMonth() {
        try {
            val objectJson = MISACommon.convertJsonToObject(
                mTaskRemindParam?.remindConfig ?: "",
                RemindConfigObj::class.java
            )
            // With no saved or parseable config, the reminder falls back to week-in-month mode and
            // the first end-date choice.
            if (objectJson == null) {
                requireView().findViewById<AppCompatImageView>(R.id.ivRadioByWeekInMonth)
                    .setImageResource(R.drawable.ic_group_30383)
                requireView().findViewById<AppCompatImageView>(R.id.ivRadioByDateInMonth)
                    .setImageResource(R.drawable.ic_group_30384)
                mRemindConfig?.isDayOfMonth = false
                mEndDateSelect = mListChooseEndDate.firstOrNull()
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivRadioByWeekInMonth)
                    .setImageResource(R.drawable.ic_group_30384)
                if (objectJson.dayOfWeekNumber != null) {
                    remindByYearDay =
                        mPresenter?.listDayInWeek?.find { "${it?.valueInt}" == objectJson.dayOfWeekNumber }

                }
                if (objectJson.weekOfMonth != null) {
                    repeatByYearWeek =
                        mPresenter?.listWeekInMonths?.find { it?.valueInt == objectJson.weekOfMonth }

                }
                // When no day matches, this becomes an empty string rather than null.
                mRemindConfig?.dayOfWeekNumber = "${remindByYearDay?.valueInt ?: ""}"
                mRemindConfig?.weekOfMonth = repeatByYearWeek?.valueInt
                mRemindConfig?.isDayOfMonth = objectJson.isDayOfMonth
                // The lookup uses the dayOfMonth already held in mRemindConfig, not the parsed
                // one. It falls back to the first day in the list.
                dayInMonthSelected =
                    mPresenter?.listDayInMonth?.find { it?.key == mRemindConfig?.dayOfMonth }
                        ?: mPresenter?.listDayInMonth?.firstOrNull()
                mRemindConfig?.dayOfMonth = dayInMonthSelected?.key
                setTextRepeatByMonth()
                // Cập nhật lai danh sách thời gian đc check
                if (objectJson.remindTimeFirst != null && objectJson.remindTimeSecond != null) {
                    mListHourTime.clear()
                    DateTimeUtil.convertStringToCalendar(
                        DateTimeUtil.convertDateTime(
                            objectJson.remindTimeFirst ?: ""
                        )
                    )?.let { hourSecond ->
                        mListHourTime.add(
                            hourSecond
                        )
                    }
                    DateTimeUtil.convertStringToCalendar(
                        DateTimeUtil.convertDateTime(
                            objectJson.remindTimeSecond ?: ""
                        )
                    )?.let { hourFirst ->
                        mListHourTime.add(
                            hourFirst
                        )
                    }
                } else if (objectJson.remindTimeFirst != null && objectJson.remindTimeSecond == null) {
                    mListHourTime.clear()
                    DateTimeUtil.convertStringToCalendar(
                        DateTimeUtil.convertDateTime(
                            objectJson.remindTimeFirst ?: ""
                        )
                    )?.let { hourFirst ->
                        mListHourTime.add(
                            hourFirst
                        )
                    }
                } else if (objectJson.remindTimeFirst == null && objectJson.remindTimeSecond != null)
                    DateTimeUtil.convertStringToCalendar(
                        DateTimeUtil.convertDateTime(
                            objectJson.remindTimeSecond ?: ""
                        )
                    )?.let { hourSecond ->
                        mListHourTime.add(
                            hourSecond
                        )
                    }
                setTextByHour()
                // A non-null option with no match sets mEndDateSelect to null, which blanks
                // tvEndDate below. A null option keeps the earlier selection.
                if (objectJson.remindTimeEndOption != null)
                    mEndDateSelect =
                        mListChooseEndDate.find { it.code == objectJson.remindTimeEndOption }
                if (objectJson.dayOfWeek != null) {
                    // dayOfWeek is a comma list of valueInt values, for example "2,4". Unknown
                    // tokens are skipped, and days are only ever marked, never unmarked.
                    val listDays = objectJson.dayOfWeek?.split(",")
                    listDays?.forEach { day ->
                        val itemDay =
                            dayInWeeks?.find { "${it?.valueInt}" == day } ?: return@forEach
                        itemDay.isSelected = true
                    }
                    dateAdapter?.notifyDataSetChanged()
                }
            }
            requireView().findViewById<TextView>(R.id.tvEndDate).text = mEndDateSelect?.option
            // xử lý phần người nhận
            val listSelected = mTaskRemindParam?.notificationSetting?.split(";")
            if (!listSelected.isNullOrEmpty()) {
                listSelected.forEach { selectedSetting ->
                    mListRecipients.find { selectedSetting == "${it.notificationSetting}" }?.isSelect =
                        true
                }
                // ALL is ticked only when every other entry is selected. With 4 entries including
                // ALL, 3 selected others gives 4 - 1 == 3. This count assumes exactly one ALL
                // entry.
                mListRecipients.find { it.id == EnumNotificationRecipients.ALL.code }?.isSelect =
                    mListRecipients.size - 1 == mListRecipients.count { it.isSelect && it.id != EnumNotificationRecipients.ALL.code }
            } else if (mTaskRemindParam?.state == null || mTaskRemindParam?.state == 1) {
                mListRecipients.find { it.id == EnumNotificationRecipients.SETTING_USER.code }?.isSelect =
                    true
            }
            mRecipientsAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
