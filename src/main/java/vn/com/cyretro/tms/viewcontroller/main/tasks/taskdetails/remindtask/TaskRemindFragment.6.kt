package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import androidx.recyclerview.widget.LinearLayoutManager
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_task_remind.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormTimeDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter.NotificationRecipientsAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter.SelectRemindAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet

class TaskRemindFragment : BaseFragment<ITaskRemind.ITaskRemindPresenter>(), ITaskRemind.ITaskRemindView {

    /**
     * The first element is the time the dialog edits and replaces.
     */
    private var mListHourTime: ArrayList<Calendar> = arrayListOf()
    private var selectRemindBeforeStartAdapter: SelectRemindAdapter? = null
    private var selectRemindBeforeExpiresAdapter: SelectRemindAdapter? = null
    private var mRecipientsAdapter: NotificationRecipientsAdapter? = null

    var mListRemindBeforeStartSelected: ArrayList<NotificationRecipientsObj> = arrayListOf()
    var mListRemindBeforeExpiresSelected: ArrayList<NotificationRecipientsObj> = arrayListOf()
    private var mListRecipients: ArrayList<NotificationRecipientsObj> = arrayListOf()
    lateinit var mRepeatEntity: TaskRepeatEntity
    var mTaskRemindParam = TaskRemindParam(true)


    private fun initEvents() {
        edtTime.setOnClickListener {
            MISACommon.disableView(it)
            FormTimeDialog().setTitle(getString(R.string.remind_hour))
                .setShowDelete(false)
                .setHour(mListHourTime.firstOrNull()?.get(Calendar.HOUR_OF_DAY))
                .setMinute(mListHourTime.firstOrNull()?.get(Calendar.MINUTE)).setConsumer { hour, minute ->
                    if (hour == null || minute == null) return@setConsumer

                    // Only hour and minute are set; date, seconds and milliseconds keep the
                    // current clock values.
                    val newCalendar = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, hour)
                        set(Calendar.MINUTE, minute)
                    }

                    // xóa giờ đầu tiên
                    mListHourTime.removeFirst()
                    // The first time is removed before the check, so re-picking the same value for
                    // it does not count as an overlap. If an overlap is found, the removed time is
                    // not put back.
                    val isHoureExisted = mListHourTime.count {
                        // Times are compared as "HH:mm" text, so date, seconds and milliseconds
                        // are ignored. For example, 08:30:05 today matches 08:30:59 tomorrow.
                        DateTimeUtil.convertDateToString(it.time, "HH:mm") == DateTimeUtil.convertDateToString(
                            newCalendar.time, "HH:mm"
                        )
                    } > 0
                    if (isHoureExisted) {
                        MISACommon.showToastError(
                            mActivity, getString(R.string.work_reminder_hours_overlap)
                        )
                    } else {
                        // The edited time goes back to index 0, so the dialog reopens with the
                        // hour just picked.
                        mListHourTime.add(0, newCalendar)

                        setTextByHour()
                        // A null repeat type falls back to DATE.
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }
                }.show(parentFragmentManager)
        }
    }

    /**
     * khởi tạo danh sách người nhận thông báo
     */
    private fun initRcvRecipients() {
        // Any failure is passed to handleException, and the list is then left without an adapter.
        try {
            mListRecipients = mPresenter.getListNotificationRecipients()
            mRecipientsAdapter = NotificationRecipientsAdapter(mListRecipients, itemClick = { item ->
                item.isSelect = !item.isSelect
                when (item.id) {
                    EnumNotificationRecipients.ALL.code -> {
                        if (item.isSelect) {
                            // Toggling ALL copies its new state to every entry, ALL included. The
                            // item was flipped before this check.
                            mListRecipients.forEach { it.isSelect = true }
                        } else {
                            mListRecipients.forEach { it.isSelect = false }
                        }
                    }

                    else -> {
                        mListRecipients.find { it.id == EnumNotificationRecipients.ALL.code }?.apply {
                            // ALL is on only when every other recipient is selected. For example,
                            // with ALL plus 3 others, all 3 selected turns ALL on and 2 turns it
                            // off. This assumes the list holds exactly one ALL entry.
                            isSelect = (mListRecipients.size - 1) == mListRecipients.count {
                                it.isSelect && it.id != EnumNotificationRecipients.ALL.code
                            }
                        }
                    }
                }

                mTaskRemindParam.notificationSetting = mListRecipients.filter {
                    // ALL is never sent. Each selected recipient becomes "code:minuteParam" joined
                    // by ";", and no selection gives an empty string.
                    it.id != EnumNotificationRecipients.ALL.code && it.isSelect
                }.joinToString(";") {
                    "${it.code}:${it.minuteParam}"
                }

                mRecipientsAdapter?.notifyDataSetChanged()
            })
            rcvNotificationRecipients.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rcvNotificationRecipients.adapter = mRecipientsAdapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * khởi tạo danh sách nhắc việc trước khi công việc hết hạn
     */
    private fun initRcvRemindBeforeExpires() {
        try {
            selectRemindBeforeExpiresAdapter =
                SelectRemindAdapter(mListRemindBeforeExpiresSelected, itemClick = { item ->
                    if (item.id != EnumSelectReminderBottomSheet.OPTION.code) {
                        // Preset options are removed by id, dropping every entry with that id.
                        // OPTION entries are removed by ==, so only the tapped custom entry goes.
                        mListRemindBeforeExpiresSelected.removeAll {
                            it.id == item.id
                        }
                    } else {
                        mListRemindBeforeExpiresSelected.removeAll {
                            it == item
                        }
                    }

                    selectRemindBeforeExpiresAdapter?.notifyDataSetChanged()

                    mTaskRemindParam.listReminderDeadlineOption =
                        mListRemindBeforeExpiresSelected.filter { it.minuteParam != null }.joinToString(";") {
                            "${it.minuteParam}"
                        }

                    val listNoteOption =
                        this.mListRemindBeforeExpiresSelected.filter { it.id == EnumSelectReminderBottomSheet.OPTION.code }
                            .map { it.content.toString() }
                    if (listNoteOption.isNotEmpty()) {
                        // Only OPTION entries are serialized, as a JSON list of their content.
                        // When none remain, the previous value is left as it was.
                        mTaskRemindParam.reminderDeadlineTime = MISACommon.convertObjectToJson(listNoteOption)
                    }
                })
            // Entries with a null minuteParam are left out of the ";"-joined minute list. For
            // example, 15 and 60 give "15;60".
            rcvRemindBeforeTaskExpires.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            rcvRemindBeforeTaskExpires.adapter = selectRemindBeforeExpiresAdapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * khởi tạo danh sách nhắc việc trước khi công việc bắt đầu
     */
    private fun initRcvRemindBeforeStart() {
        try {
            selectRemindBeforeStartAdapter =
                SelectRemindAdapter(mListRemindBeforeStartSelected, itemClick = { item ->
                    if (item.id != EnumSelectReminderBottomSheet.OPTION.code) {
                        // Same removal rule as the expiry list: presets by id, OPTION entries by
                        // ==.
                        mListRemindBeforeStartSelected.removeAll {
                            it.id == item.id
                        }
                    } else {
                        mListRemindBeforeStartSelected.removeAll {
                            it == item
                        }
                    }

                    selectRemindBeforeStartAdapter?.notifyDataSetChanged()

                    mTaskRemindParam.listReminderStartTimeOption =
                        mListRemindBeforeStartSelected.filter { it.minuteParam != null }.joinToString(";") {
                            "${it.minuteParam}"
                        }

                    val listNoteOption =
                        this.mListRemindBeforeStartSelected.filter { it.id == EnumSelectReminderBottomSheet.OPTION.code }
                            .map { it.content.toString() }
                    if (listNoteOption.isNotEmpty()) {
                        // Set only while OPTION entries remain; otherwise the earlier value stays.
                        mTaskRemindParam.reminderBeforeStartTime = MISACommon.convertObjectToJson(listNoteOption)
                    }
                })
            rcvRemindBeforeTaskStart.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            rcvRemindBeforeTaskStart.adapter = selectRemindBeforeStartAdapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun saveDataSetting() {
        try {
            // Empty strings are turned into null before saving, so the saved setting never carries
            // "".
            if (mTaskRemindParam.reminderDeadlineTime.isNullOrEmpty()){
                mTaskRemindParam.reminderDeadlineTime = null
            }
            if (mTaskRemindParam.reminderBeforeStartTime.isNullOrEmpty()){
                mTaskRemindParam.reminderBeforeStartTime = null
            }

            mPresenter.saveSettingRemind(mTaskRemindParam)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

}
