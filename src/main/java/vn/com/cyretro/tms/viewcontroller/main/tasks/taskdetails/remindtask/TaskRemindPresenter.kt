/*
 * Builds the option lists for a task reminder screen: weeks of a month, days of a week, days of a
 * month, month and day cycles, reminder offsets in minutes, start-date and due-date choices, and
 * notification recipients. Each list turns its labels into display text through the context's
 * string resources. Most builders catch any exception, pass it to the shared handler and return an
 * empty list. The default-selection methods rebuild a list on every call and search it by integer
 * value. Saving sends the reminder parameters through the model's async call, and every callback
 * hides the view's loading dialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.DayInWeekRemindEnum
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.enums.WeekInMonthEnum
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet

class TaskRemindPresenter(view: ITaskRemind.ITaskRemindView, disposable: CompositeDisposable) : BasePresenter<ITaskRemind.ITaskRemindView, BaseModel>(view, disposable),
    ITaskRemind.ITaskRemindPresenter {

    /**
     * Maps each WeekInMonthEnum constant, in declaration order, to its code, integer code and
     * localized label; getRemindDefaultByYearWeek matches against that integer code.
     */
    override fun getListWeekInMonths(): ArrayList<ExtKeyPair>? {
        return try {
            val list = ArrayList<ExtKeyPair>()
            for (data in WeekInMonthEnum.values()){
                list.add(ExtKeyPair(data.code, data.codeInt, mContext.getString(data.textId)))
            }
            list
        }catch (ex: Exception){
            MISACommon.handleException(ex)
            arrayListOf()
        }
    }

    /**
     * Two fixed entries with ids 1 and 2, both passed a null second argument.
     */
    override fun getListOptionStartDate(): ArrayList<ObjectPopup>{
        return try {
            arrayListOf(
                ObjectPopup(mContext.getString(R.string.start_date), null, 1),
                ObjectPopup(mContext.getString(R.string.option), null, 2)
            )
        }catch (ex: Exception){
            MISACommon.handleException(ex)
            arrayListOf()
        }
    }

    /**
     * The last argument is the offset in minutes, for example ONE_DAY is 24*60 = 1440 and ONE_WEEK
     * is 24*60*7 = 10080. OPTION gets -1, which sets it apart from the fixed offsets. Every entry
     * starts with false.
     */
    override fun getListSelectReminderBottomSheet(): ArrayList<NotificationRecipientsObj> {
        return try {
            arrayListOf(
                NotificationRecipientsObj(EnumSelectReminderBottomSheet.FIVE_MINUTE.code, mContext.getString(EnumSelectReminderBottomSheet.FIVE_MINUTE.content), false, 5),
                NotificationRecipientsObj(EnumSelectReminderBottomSheet.FIFTEEN_MINUTE.code, mContext.getString(EnumSelectReminderBottomSheet.FIFTEEN_MINUTE.content), false, 15),
                NotificationRecipientsObj(EnumSelectReminderBottomSheet.THIRTY_MINUTE.code, mContext.getString(EnumSelectReminderBottomSheet.THIRTY_MINUTE.content), false, 30),
                NotificationRecipientsObj(EnumSelectReminderBottomSheet.ONE_HOUR.code, mContext.getString(EnumSelectReminderBottomSheet.ONE_HOUR.content), false, 60),
                NotificationRecipientsObj(EnumSelectReminderBottomSheet.FOUR_HOUR.code, mContext.getString(EnumSelectReminderBottomSheet.FOUR_HOUR.content), false, 240),
                NotificationRecipientsObj(EnumSelectReminderBottomSheet.ONE_DAY.code, mContext.getString(EnumSelectReminderBottomSheet.ONE_DAY.content), false, 24*60),
                NotificationRecipientsObj(EnumSelectReminderBottomSheet.ONE_WEEK.code, mContext.getString(EnumSelectReminderBottomSheet.ONE_WEEK.content), false, 24*60*7),
                NotificationRecipientsObj(EnumSelectReminderBottomSheet.OPTION.code, mContext.getString(EnumSelectReminderBottomSheet.OPTION.content), false, -1)
            )
        }catch (ex: Exception){
            MISACommon.handleException(ex)
            arrayListOf()
        }
    }

    /**
     * Has no try/catch, unlike the other builders, so a failing string lookup reaches the caller.
     * Only the due-date entry is passed true.
     */
    override fun getListDataChooseDate(): ArrayList<ObjectPopup>{
        return arrayListOf(
            ObjectPopup(mContext.getString(R.string.task_remind_duedate), null, 1, true),
            ObjectPopup(mContext.getString(R.string.task_remind_task_complete), null, 2, false)
        )
    }

    /**
     * `1 until 13` excludes 13, giving keys "1" to "12" and values 1 to 12. The label puts the
     * month word before the number, while getListMonthCycle puts the number first and lowercases
     * the word.
     */
    override fun getListMonthInYear(): ArrayList<ExtKeyPair>? {
        return try {
            val list = ArrayList<ExtKeyPair>()
            for (index in 1 until 13){
                val nameCycle = "${mContext.getString(TaskRepeatTypeEnum.MONTH.textId)} $index"
                list.add(ExtKeyPair(index.toString(), index, nameCycle))
            }
            list
        }catch (ex: Exception){
            MISACommon.handleException(ex)
            arrayListOf()
        }
    }

    override fun getListDayCycle(): ArrayList<ExtKeyPair>? {
        return try {
            val list = ArrayList<ExtKeyPair>()
            // `1 until 31` stops at 30, so the day cycle offers 1 to 30 and nothing higher.
            for (index in 1 until 31){
                val nameCycle = "$index ${mContext.getString(TaskRepeatTypeEnum.DATE.textId).lowercase()}"
                list.add(ExtKeyPair(index.toString(), index, nameCycle))
            }
            list
        }catch (ex: Exception){
            MISACommon.handleException(ex)
            arrayListOf()
        }
    }

    /**
     * Searches getListMonthCycle, not getListMonthInYear, so a match carries the number-first
     * label. A null or out-of-range remindMonth matches nothing and returns null, with no fallback
     * entry.
     */
    override fun getMonthCycleDefaultSelected(remindMonth: Int?): ExtKeyPair? {
        return try {
            getListMonthCycle()?.find {
                it?.valueInt == remindMonth
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
            null
        }
    }

    /**
     * A remindDay of 31, 0 or null matches nothing in the 1 to 30 list and returns null.
     */
    override fun getDateCycleDefaultSelected(remindDay: Int?): ExtKeyPair? {
        return try {
            getListDayCycle()?.find {
                it?.valueInt == remindDay
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
            null
        }
    }

    override fun getListDayInMonth(): ArrayList<ExtKeyPair>? {
        return try {
            val list = ArrayList<ExtKeyPair>()
            // Days 1 to 30 use the day number as both key and label and have a null integer value,
            // so the find-by-valueInt lookups used elsewhere cannot match them.
            for (day in 1 until 31) {
                list.add(ExtKeyPair(day.toString(), null, day.toString(), true))
            }
            // "L" stands for the last day of the month
            list.add(ExtKeyPair("L", null, mContext.getString(R.string.day_end_of_month), true))
            list
        } catch (e: Exception) {
            MISACommon.handleException(e)
            arrayListOf()
        }
    }

    override fun getListDayInWeek(): ArrayList<ExtKeyPair>? {
        return try {
            // The result of map is cast to ArrayList. If that cast throws, the catch returns an
            // empty list instead.
            DayInWeekRemindEnum.values().map {
                ExtKeyPair(it.code, it.codeInt, mContext.getString(it.textId))
            } as ArrayList<ExtKeyPair>
        } catch (e: Exception) {
            MISACommon.handleException(e)
            arrayListOf()
        }
    }

    /**
     * Compares the string form of each valueInt with dayOfWeekNumber, so a valueInt of 2 matches
     * "2" and a null valueInt becomes "null". With no match, the list is rebuilt and its first
     * entry returned, which is null when the list is empty.
     */
    override fun getRemindByYearDayDefault(dayOfWeekNumber: String?): ExtKeyPair? {
        return try {
            getListDayInWeek()?.find {
               "${it?.valueInt}" == dayOfWeekNumber
            } ?: getListDayInWeek()?.firstOrNull()
        } catch (e: Exception) {
            MISACommon.handleException(e)
            getListDayInWeek()?.firstOrNull()
        }
    }

    override fun getRemindDefaultByYearWeek(weekOfMonth: Int?): ExtKeyPair? {
        return try {
            // A null or unknown weekOfMonth falls back to the first week in enum declaration
            // order.
            getListWeekInMonths()?.find {
                it?.valueInt == weekOfMonth
            } ?: getListWeekInMonths()?.firstOrNull()
        } catch (e: Exception) {
            MISACommon.handleException(e)
            getListWeekInMonths()?.firstOrNull()
        }
    }

    override fun getListNotificationRecipients(): ArrayList<NotificationRecipientsObj> {
        return try {
            // ALL uses the constructor's default index; the other five get explicit indices 1 to 5
            // in display order.
            arrayListOf(
                NotificationRecipientsObj(EnumNotificationRecipients.ALL.code,mContext.getString(EnumNotificationRecipients.ALL.content) ),
                NotificationRecipientsObj(EnumNotificationRecipients.SETTING_USER.code,mContext.getString(EnumNotificationRecipients.SETTING_USER.content), index = 1),
                NotificationRecipientsObj(EnumNotificationRecipients.IMPLEMENTER.code,mContext.getString(EnumNotificationRecipients.IMPLEMENTER.content), index = 2),
                NotificationRecipientsObj(EnumNotificationRecipients.RELATER.code,mContext.getString(EnumNotificationRecipients.RELATER.content), index = 3),
                NotificationRecipientsObj(EnumNotificationRecipients.PEOPLE_WAITING_APPROVAL.code,mContext.getString(EnumNotificationRecipients.PEOPLE_WAITING_APPROVAL.content), index = 4),
                NotificationRecipientsObj(EnumNotificationRecipients.APPROVED_PERSON.code,mContext.getString(EnumNotificationRecipients.APPROVED_PERSON.content), index = 5)
            )
        }catch (e: java.lang.Exception){
            MISACommon.handleException(e)
            arrayListOf()
        }
    }

    override fun getListMonthCycle(): ArrayList<ExtKeyPair>? {
        return try {
            val list = ArrayList<ExtKeyPair>()
            for (index in 1 until 13){
                // Labels read as the number followed by the lowercased month word.
                // getMonthCycleDefaultSelected searches this list.
                val nameCycle = "$index ${mContext.getString(TaskRepeatTypeEnum.MONTH.textId).lowercase()}"
                list.add(ExtKeyPair(index.toString(), index, nameCycle))
            }
            list
        }catch (ex: Exception){
            MISACommon.handleException(ex)
            arrayListOf()
        }
    }

    override fun saveSettingRemind(param: TaskRemindParam) {
        try {
            // The view's loading dialog is not shown here; each of the three result callbacks
            // hides it before reporting.
            model?.async(this, apiService.saveSettingRemind(param), object : ICallbackResponse<Any> {

                override fun onForceTwoFactor(response: LoginResponse) {
                    super.onForceTwoFactor(response)
                }

                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    // A null body on success is handled like a failure and shows the service error
                    // toast instead of reporting success.
                    response?.let {
                        view.saveSettingRemindSuccess()
                    } ?: kotlin.run {
                        MISACommon.showToastError(mContext, mContext.getString(R.string.ServiceError))
                    }
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    MISACommon.showToastError(mContext, mContext.getString(R.string.ServiceError))
                }

                override fun onError(ex: Throwable) {
                    // Runs the interface's default error handling first, then hides the loading
                    // dialog and shows the same toast as onFail.
                    super.onError(ex)
                    view.hideDialogLoading()
                    MISACommon.showToastError(mContext, mContext.getString(R.string.ServiceError))
                }

            })

        }catch (ex: Exception){
            // An exception while building or starting the request goes only to the shared handler;
            // no callback runs.
            MISACommon.handleException(ex)
        }
    }

    /**
     * Provides the BaseModel that saveSettingRemind reaches through the nullable model property.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

}
