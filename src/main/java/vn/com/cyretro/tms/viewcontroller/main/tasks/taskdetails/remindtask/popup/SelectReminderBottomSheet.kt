/*
 * Shows a bottom sheet of reminder choices for a task and hands the caller's selection list back
 * after each accepted click. newsInstance fills the data, the selection and the date bounds.
 * initView then syncs the rows' isSelect flags from the selection before building the list, so the
 * adapter draws each row correctly. A row click either toggles a preset offset from now or opens a
 * date-and-hour picker for a custom time. Both paths check the time against the start date or the
 * expiry date before changing mListSelected, calling the callback and dismissing.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import kotlinx.android.synthetic.main.bottom_sheet_select_reminder.*
import unnamed.CollectionUtils
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDateAndHour

class SelectReminderBottomSheet : BaseBottomSheetDialogFragment() {
    private var mAdapter: SelectReminderBottomSheetAdapter? = null
    /**
     * Rows shown in the list. setupListSelected rewrites their isSelect flags each time the view
     * is set up.
     */
    private var mListData = arrayListOf<NotificationRecipientsObj>()
    /**
     * This is the same list object the caller passed in, so adds and removes here also change the
     * caller's list, not just what the callback receives.
     */
    var mListSelected = arrayListOf<NotificationRecipientsObj>()
    var mCallback: ISelectReminderBottomSheet? = null
    /**
     * Only true picks mStartDate as the upper bound for a reminder. Both null and false pick
     * mDateExpired.
     */
    var mIsBeforeStartDate: Boolean? = false
    /**
     * The bound strings are parsed with DateTimeUtil.convertStringToCalendar. If the result is
     * null, the bound becomes 0 and every reminder time is rejected as invalid.
     */
    var mDateExpired: String? = null
    var mStartDate: String? = null

    companion object {
        /**
         * isBeforeStartDate defaults to null here, which sends every check to the expiry-date
         * bound.
         */
        fun newsInstance(
            listData: ArrayList<NotificationRecipientsObj>,
            listSelected: ArrayList<NotificationRecipientsObj>,
            isBeforeStartDate: Boolean? = null,
            startDate: String? = null,
            dateExpired: String? = null,
            callback: ISelectReminderBottomSheet
        ): SelectReminderBottomSheet {
            val frg = SelectReminderBottomSheet()
            frg.mListData = listData
            frg.mCallback = callback
            frg.mListSelected = listSelected
            frg.mIsBeforeStartDate = isBeforeStartDate
            frg.mStartDate = startDate
            frg.mDateExpired = dateExpired
            return frg
        }
    }

    interface ISelectReminderBottomSheet {
        fun selectRemindCallback(listSelect: ArrayList<NotificationRecipientsObj>)
    }

    private fun initEvents() {
        try {
            // Closing dismisses without calling the callback, so the selection is left as it was.
            ivClose.setOnClickListener {
                MISACommon.disableView(it)
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRcv() {
        try {
            rcvListReminder.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mAdapter = SelectReminderBottomSheetAdapter(mListData) { item ->
                if ((mListSelected.count { it.isSelect } <= 2) || item.isSelect) {
                    // With three selected, the custom row is refused even when it shows as
                    // selected, because it always appends a new entry and never removes one.
                    if ((mListSelected.count { it.isSelect } > 2) && item.id == EnumSelectReminderBottomSheet.OPTION.code) {
                        return@SelectReminderBottomSheetAdapter
                    }
                    if (item.id == EnumSelectReminderBottomSheet.OPTION.code) {
                        val manager = fragmentManager
                        if (manager != null) {
                            // The picker result arrives later in setConsumer. The return after
                            // show stops the shared callback-and-dismiss below from running before
                            // a time is picked.
                            DialogChooseSingleDateAndHour()
                                .setTitle(getString(R.string.reminder_time))
                                .setCurrentDate(Calendar.getInstance()) // set date mặc định
                                .setIsSelectHour(true) // set có muốn chọn giờ hay không
                                .setConsumer { date, isChooseTimeFrame ->
                                    date?.add(Calendar.HOUR_OF_DAY, -7)
                                    // The picked time is moved back 7 hours before it is formatted
                                    // with a literal Z suffix. For example, 14:00 picked becomes a
                                    // string ending T07:00:00.000Z.
                                    val timeChoose = DateTimeUtils.convertDateToString(date?.time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                    // A duplicate custom time is found by exact string match
                                    // against the content of the existing selected entries.
                                    val check = mListSelected.find { it.content == timeChoose }
                                    if (check != null) {
                                        MISACommon.showToastError(
                                            requireContext(),
                                            getString(R.string.notification_already_exists_now_reminder)
                                        )
                                        return@setConsumer
                                    }
                                    // A reminder later than the start date is rejected, but one
                                    // equal to it is accepted. Comparison is in epoch
                                    // milliseconds.
                                    if (mIsBeforeStartDate == true) {
                                        val mCalendar = DateTimeUtil.convertStringToCalendar(timeChoose)
                                        val mStartDateAvailable = DateTimeUtil.convertStringToCalendar(mStartDate)
                                        val timeChooseReminder = mCalendar?.timeInMillis ?: 0
                                        val subTaskTime = mStartDateAvailable?.timeInMillis ?: 0
                                        if (timeChooseReminder > subTaskTime) {
                                            MISACommon.showToastError(requireContext(),getString(R.string.invalid_data))
                                            return@setConsumer
                                        }
                                    }
                                    // Any flag other than true bounds the custom time by the
                                    // expiry date instead.
                                    if (mIsBeforeStartDate != true) {
                                        val mCalendar = DateTimeUtil.convertStringToCalendar(timeChoose)
                                        val mDateExpiredAvailable = DateTimeUtil.convertStringToCalendar(mDateExpired)
                                        val timeChooseReminder = mCalendar?.timeInMillis ?: 0
                                        val subTaskTime = mDateExpiredAvailable?.timeInMillis ?: 0
                                        if (timeChooseReminder > subTaskTime) {
                                            MISACommon.showToastError(requireContext(),getString(R.string.invalid_data))
                                            return@setConsumer
                                        }
                                    }
                                    item.isSelect = true
                                    // A new entry with the OPTION code as id is appended for each
                                    // custom time, so several custom reminders can share the one
                                    // custom row.
                                    val data = NotificationRecipientsObj(
                                        EnumSelectReminderBottomSheet.OPTION.code,
                                        timeChoose,
                                        true,
                                        -1
                                    )
                                    mListSelected.add(data)
                                    mCallback?.selectRemindCallback(
                                        mListSelected
                                    )
                                    dismissAllowingStateLoss()
                                }
                                .show(manager)
                            return@SelectReminderBottomSheetAdapter
                        }
                    } else {
                        // A preset reminder is now plus minuteParam minutes, with null taken as 0.
                        // For example, minuteParam 30 at 09:00 gives 09:30, which must not be
                        // after the bound.
                        val mCalendar = Calendar.getInstance()
                        mCalendar.add(Calendar.MINUTE, item.minuteParam ?: 0)
                        // This bound check runs before the toggle, so it applies to deselecting a
                        // preset as well as selecting one.
                        if (mIsBeforeStartDate == true) {
                            val timeChooseReminder = mCalendar.timeInMillis
                            val mStartDateAvailable = DateTimeUtil.convertStringToCalendar(mStartDate)
                            val subTaskTime = mStartDateAvailable?.timeInMillis ?: 0

                            if (timeChooseReminder > subTaskTime) {
                                MISACommon.showToastError(requireContext(),getString(R.string.invalid_data))
                                return@SelectReminderBottomSheetAdapter
                            }
                        }
                        if (mIsBeforeStartDate != true){
                            val timeChooseReminder = mCalendar.timeInMillis
                            val mDateExpiredAvailable = DateTimeUtil.convertStringToCalendar(mDateExpired)
                            val subTaskTime = mDateExpiredAvailable?.timeInMillis ?: 0
                            if (timeChooseReminder > subTaskTime) {
                                MISACommon.showToastError(requireContext(),getString(R.string.invalid_data))
                                return@SelectReminderBottomSheetAdapter
                            }
                        }
                        // When deselecting, removal matches by id, so every selected entry sharing
                        // that id is dropped.
                        item.isSelect = !item.isSelect
                        if (item.isSelect) {
                            mListSelected.add(item)
                        } else {
                            CollectionUtils.removeAll(mListSelected) { obj ->
                                item.id == obj.id
                            }
                        }
                    }
                    // This point is reached after a preset toggle. It is also reached for the
                    // custom row when fragmentManager is null, in which case the selection is
                    // unchanged.
                    mCallback?.selectRemindCallback(mListSelected)
                    dismissAllowingStateLoss()
                    return@SelectReminderBottomSheetAdapter
                }
            }
            rcvListReminder.adapter = mAdapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Brings the row flags in line with the incoming selection. It must run before initRcv so the
     * first bind draws the right colours. A custom entry marks the custom row because it carries
     * the OPTION code as its id.
     */
    private fun setupListSelected() {
        try {
            mListData.forEach {
                it.isSelect = false
            }
            mListSelected.forEach {
                mListData.find { reminder ->
                    it.id == reminder.id
                }?.isSelect = true
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(rootView: View) {
        try {
            initEvents()
            setupListSelected()
            initRcv()
            // The description follows the same flag that picks which date bounds the reminder.
            tvDescription.text = if (mIsBeforeStartDate == true) {
                getString(R.string.select_reminder_description_before_start)
            } else {
                getString(R.string.select_reminder_description_before_expired)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_select_reminder
    }

}
