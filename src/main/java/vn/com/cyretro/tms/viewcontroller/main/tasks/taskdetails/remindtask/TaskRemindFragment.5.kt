package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatConfigEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormTimeDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.SelectReminderBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatCycleDialog

class TaskRemindFragment : BaseFragment<ITaskRemind.ITaskRemindPresenter>(), ITaskRemind.ITaskRemindView {

    private var taskDetail: TaskDetailEntity? = null
    private var mRemindConfig: TaskRepeatConfigEntity? = TaskRepeatConfigEntity()
    /**
     * Every handler reads this, so it must be assigned before initEvents wires the clicks or a tap
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mRepeatEntity: TaskRepeatEntity
    private var mDateCycleSelected: ExtKeyPair? = null
    private var mMonthCycleSelected: ExtKeyPair? = null

    private var mListHourTime = ArrayList<Calendar>()
    private var mListRemindBeforeStartSelected = arrayListOf<NotificationRecipientsObj>()
    private var mListRemindBeforeExpiresSelected = arrayListOf<NotificationRecipientsObj>()
    private var mTaskRemindParam = TaskRemindParam(true)

    private var weekCycles = arrayListOf<ExtKeyPair>()
    private var weekCycleSelected: ExtKeyPair? = null

    // Click handlers of the remind screen and the dialogs they open
    private fun initEvents() {
        view!!.findViewById<View>(R.id.ivReminderTime).setOnClickListener {
            MISACommon.disableView(it)
            mTaskRemindParam.isReminderTimeOptional = !mTaskRemindParam.isReminderTimeOptional
            view!!.findViewById<AppCompatImageView>(R.id.ivReminderTime)
                .setImageResource(
                    if (mTaskRemindParam.isReminderTimeOptional) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
            view!!.findViewById<LinearLayout>(R.id.lnPeriodicReminders).visibility = if (mTaskRemindParam.isReminderTimeOptional) View.VISIBLE
            else View.GONE
        }

        view!!.findViewById<View>(R.id.ivRemind).setOnClickListener {
            MISACommon.disableView(it)
            // A null isremind counts as off, so the first tap turns reminding on.
            mTaskRemindParam.isremind = !(mTaskRemindParam.isremind == true)
            setupViewSwitchRemind()
        }

        view!!.findViewById<View>(R.id.btnSave).setOnClickListener {
            MISACommon.disableView(it)
            // Validation runs first so invalid input neither rebuilds the config nor saves.
            if (!validateData()) return@setOnClickListener
            // A null repeat type falls back to DATE, the same default the cycle handlers use.
            handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
            saveDataSetting()
        }

        view!!.findViewById<View>(R.id.imgBack).setOnClickListener {
            MISACommon.disableView(it)
            mActivity.onBackPressed()
        }

        view!!.findViewById<View>(R.id.llRemindStart).setOnClickListener {
            MISACommon.disableView(it)
            SelectReminderBottomSheet.newsInstance(
                mPresenter.listSelectReminderBottomSheet,
                mListRemindBeforeStartSelected,
                true,
                taskDetail?.startDate,
                null,
                consumer = object : SelectReminderBottomSheet.OnInterfaceDone<MutableList<NotificationRecipientsObj>> {
                    override fun accept(t: MutableList<NotificationRecipientsObj>?) {
                        // Drop every entry in the shared recipients list whose key matches the
                        // current start selection, then re-add the whole selection below, so a key
                        // never appears twice and due-date entries stay.
                        mTaskRemindParam.listRemindNotificationRecipientsObj.removeIf { recipientsObj -> mListRemindBeforeStartSelected.find { it.key == recipientsObj?.key } != null }
                        // Only keys not already in the start selection are added, so a repeated
                        // key in t is ignored and a null t adds nothing.
                        t?.forEach { remind->
                            if(mListRemindBeforeStartSelected.find { it.key == remind.key } == null) {
                                mListRemindBeforeStartSelected.add(remind)
                            }
                        }
                        view!!.findViewById<TextView>(R.id.tvTitleStartDate).text = mPresenter.convertToTextSelectedSelectReminderBottomSheet(mListRemindBeforeStartSelected)
                        // The start flag is on only while at least one start reminder is selected.
                        mTaskRemindParam.isNotifyMeStartTask = mListRemindBeforeStartSelected.size > 0
                        mTaskRemindParam.listRemindNotificationRecipientsObj.addAll(mListRemindBeforeStartSelected)
                    }

                    override fun getOldData(): MutableList<NotificationRecipientsObj> {
                       return mListRemindBeforeStartSelected
                    }

                }).show(parentFragmentManager)
        }

        view!!.findViewById<View>(R.id.llRemindDue).setOnClickListener {
            MISACommon.disableView(it)
            SelectReminderBottomSheet.newsInstance(
                mPresenter.listSelectReminderBottomSheet,
                mListRemindBeforeExpiresSelected,
                null,
                null,
                dueDate = taskDetail?.endDate,
                consumer = object : SelectReminderBottomSheet.OnInterfaceDone<MutableList<NotificationRecipientsObj>> {
                    override fun accept(t: MutableList<NotificationRecipientsObj>?) {
                        // Same key-based replace as the start reminders, but scoped to the
                        // due-date selection.
                        mTaskRemindParam.listRemindNotificationRecipientsObj.removeIf { recipientsObj -> mListRemindBeforeExpiresSelected.find { it.key == recipientsObj?.key } != null }
                        t?.forEach { remind->
                            if(mListRemindBeforeExpiresSelected.find { it.key == remind.key } == null) {
                                mListRemindBeforeExpiresSelected.add(remind)
                            }
                        }
                        view!!.findViewById<TextView>(R.id.tvTitleExpiresDate).text = mPresenter.convertToTextSelectedSelectReminderBottomSheet(mListRemindBeforeExpiresSelected)
                        // The due flag is on only while at least one due reminder is selected.
                        mTaskRemindParam.isNotifyMeEndTask = mListRemindBeforeExpiresSelected.size > 0
                        mTaskRemindParam.listRemindNotificationRecipientsObj.addAll(mListRemindBeforeExpiresSelected)
                    }

                    override fun getOldData(): MutableList<NotificationRecipientsObj> {
                        return mListRemindBeforeExpiresSelected
                    }

                }).show(parentFragmentManager)
        }

        view!!.findViewById<View>(R.id.llRepeat).setOnClickListener {
            MISACommon.disableView(it)

            // Types other than DATE, WEEK and MONTH get no dialog; the safe call below then skips
            // the title and show.
            val dialog = when (mRepeatEntity.repeatTypeEnum) {
                TaskRepeatTypeEnum.DATE -> TaskRepeatCycleDialog.newInstance(mPresenter.listDayCycle, mDateCycleSelected)
                    .setConsumer {
                        mDateCycleSelected = it
                        setTextRepeatCycle(it)
                        mRemindConfig?.repeatDay = it?.valueInt
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }

                TaskRepeatTypeEnum.WEEK -> TaskRepeatCycleDialog.newInstance(weekCycles, weekCycleSelected)
                    .setConsumer {
                        weekCycleSelected = it
                        // The week cycle stores its key, not valueInt, as repeatDay, unlike the
                        // day cycle.
                        mRemindConfig?.repeatDay = it?.key?.toInt()
                        setTextRepeatCycle(it)
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }

                TaskRepeatTypeEnum.MONTH -> TaskRepeatCycleDialog.newInstance(mPresenter.listMonthCycle, mMonthCycleSelected)
                    .setConsumer {
                        mMonthCycleSelected = it
                        setTextRepeatCycle(it)
                        // The month cycle writes repeatMonth and leaves repeatDay as it was.
                        mRemindConfig?.repeatMonth = it?.valueInt
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }

                else -> null
            }
            // The title is the "repeat cycle by" text plus the lowercased type name, for example
            // "by" + "week".
            dialog?.setTitle(getString(R.string.repeat_cycle_by) + " " + getString(mRepeatEntity.repeatTypeEnum?.textId ?: TaskRepeatTypeEnum.DATE.textId).lowercase())
                ?.show(parentFragmentManager)
        }

        view!!.findViewById<View>(R.id.llRemindHourTime).setOnClickListener {
            MISACommon.disableView(it)

            FormTimeDialog()
                .setTitle(getString(R.string.remind_hour))
                .setShowDelete(false)
                .setHour(mListHourTime.lastOrNull()?.get(Calendar.HOUR_OF_DAY))
                .setMinute(mListHourTime.lastOrNull()?.get(Calendar.MINUTE))
                .setConsumer { hour, minute ->
                    if (hour == null || minute == null) return@setConsumer
                    // The calendar keeps today's date and the current seconds; only hour and
                    // minute matter because duplicates are compared as HH:mm.
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)

                    // Picking 08:30 when 08:30 is already listed shows the overlap toast and adds
                    // nothing.
                    val isHourExist = mListHourTime.firstOrNull { DateTimeUtil.convertDateToString(it.time, "HH:mm") == DateTimeUtil.convertDateToString(calendar.time, "HH:mm") }
                    if (isHourExist != null) {
                        MISACommon.showToastError(mActivity, getString(R.string.work_reminder_hours_overlap))
                        return@setConsumer
                    }
                    mListHourTime.add(calendar)
                    setTextByHour()
                    handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                }.show(parentFragmentManager)
        }
    }


}
