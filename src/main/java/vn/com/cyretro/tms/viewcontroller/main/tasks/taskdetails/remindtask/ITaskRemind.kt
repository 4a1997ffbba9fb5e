/*
 * Defines the contract between the task reminder screen and its presenter: the presenter builds
 * option lists for recipients, start dates, repeat cycles and calendar pickers, picks default
 * entries from stored reminder values, and saves the settings. The view adds a callback for a
 * successful save.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam

interface ITaskRemind {
    interface ITaskRemindPresenter: IBasePresenter {
        fun getListNotificationRecipients(): ArrayList<NotificationRecipientsObj>
        fun getListOptionStartDate(): ArrayList<ObjectPopup>
        fun getListDataChooseDate(): ArrayList<ObjectPopup>
        fun getListSelectReminderBottomSheet(): ArrayList<NotificationRecipientsObj>
        /**
         * Takes the whole reminder setup as one parameter object; saveSettingRemindSuccess is the
         * only result callback this contract declares.
         */
        fun saveSettingRemind(param: TaskRemindParam)
        /**
         * From here on the list getters return nullable lists, so callers must handle a missing
         * list.
         */
        fun getListDayCycle(): ArrayList<ExtKeyPair>?
        fun getDateCycleDefaultSelected(remindDay: Int?): ExtKeyPair?
        fun getListMonthCycle(): ArrayList<ExtKeyPair>?
        fun getMonthCycleDefaultSelected(remindMonth: Int?): ExtKeyPair?
        fun getListDayInWeek(): ArrayList<ExtKeyPair>?
        fun getListWeekInMonths(): ArrayList<ExtKeyPair>?
        fun getListMonthInYear(): ArrayList<ExtKeyPair>?
        fun getListDayInMonth(): ArrayList<ExtKeyPair>?
        fun getRemindByYearDayDefault(dayOfWeekNumber: String?) : ExtKeyPair?
        fun getRemindDefaultByYearWeek(weekOfMonth: Int?): ExtKeyPair?
    }

    interface ITaskRemindView: IBaseView {
        fun saveSettingRemindSuccess()
    }
}
