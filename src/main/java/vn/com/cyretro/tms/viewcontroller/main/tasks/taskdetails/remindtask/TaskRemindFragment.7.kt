package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatConfigEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible

class TaskRemindFragment : BaseFragment<ITaskRemind.ITaskRemindPresenter>(), ITaskRemind.ITaskRemindView {

    private var dayInMonthSelected: ExtKeyPair? = null
    private var mDateCycleSelected: ExtKeyPair? = null
    private var mMonthCycleSelected: ExtKeyPair? = null
    lateinit var mRepeatEntity: TaskRepeatEntity
    private var monthInYearSelected: ExtKeyPair? = null
    private var remindByYearDay: ExtKeyPair? = null
    private var repeatByYearWeek: ExtKeyPair? = null
    private var mRemindConfig : TaskRepeatConfigEntity? = TaskRepeatConfigEntity()
    private var mListHourTime: ArrayList<Calendar> = arrayListOf()
    private var mListChooseStartDate: ArrayList<ObjectPopup> = arrayListOf()
    private var taskDetail: TaskDetailEntity? = null
    var mListRemindBeforeStartSelected: ArrayList<NotificationRecipientsObj> = arrayListOf()
    var mListRemindBeforeExpiresSelected: ArrayList<NotificationRecipientsObj> = arrayListOf()
    /**
     * Shows at most two reminder times. Exactly two shows both rows, each with a remove icon, and
     * hides the add link. One or more than two shows only the first time and the add link. An
     * empty list leaves the first row visible with its old text and both rows' controls untouched.
     */
    private fun setTextByHour() {

        // Resets before branching, so an empty list ends with the add link hidden and the second
        // row gone.
        requireView().findViewById<FrameLayout>(R.id.frRemindHour1).visible()
        requireView().findViewById<FrameLayout>(R.id.frRemindHour2).gone()
        requireView().findViewById<TextView>(R.id.tvAddTimeRemind).gone()
        if (mListHourTime?.isNotEmpty() == true) {
            if (mListHourTime?.size == 2) {
                requireView().findViewById<AppCompatImageView>(R.id.ivRemoveRemindHour1).visible()
                requireView().findViewById<AppCompatImageView>(R.id.ivRemoveRemindHour2).visible()
                requireView().findViewById<TextView>(R.id.tvAddTimeRemind).gone()
                requireView().findViewById<FrameLayout>(R.id.frRemindHour1).visible()
                requireView().findViewById<FrameLayout>(R.id.frRemindHour2).visible()
                requireView().findViewById<TextView>(R.id.tvRemindHour1).text = MISACommon.getTextHourFormat(mListHourTime?.firstOrNull()?.get(Calendar.HOUR_OF_DAY), mListHourTime?.firstOrNull()?.get(Calendar.MINUTE))
                // With exactly two entries, lastOrNull is the second time, so the rows map to
                // index 0 and 1.
                requireView().findViewById<TextView>(R.id.tvRemindHour2).text = MISACommon.getTextHourFormat(mListHourTime?.lastOrNull()?.get(Calendar.HOUR_OF_DAY), mListHourTime?.lastOrNull()?.get(Calendar.MINUTE))
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivRemoveRemindHour1).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivRemoveRemindHour2).gone()
                requireView().findViewById<TextView>(R.id.tvAddTimeRemind).visible()
                requireView().findViewById<FrameLayout>(R.id.frRemindHour1).visible()
                requireView().findViewById<FrameLayout>(R.id.frRemindHour2).gone()
                requireView().findViewById<TextView>(R.id.tvRemindHour1).text =
                    MISACommon.getTextHourFormat(
                        mListHourTime?.firstOrNull()?.get(Calendar.HOUR_OF_DAY),
                        mListHourTime?.firstOrNull()?.get(Calendar.MINUTE)
                    )
            }
        }
    }

    private fun setTextRepeatByMonth() {
        // A null isDayOfMonth matches neither branch, so both radio icons keep their current
        // images.
        if (mRemindConfig?.isDayOfMonth == true) {
            requireView().findViewById<AppCompatImageView>(R.id.ivRadioByWeekInMonth).setImageResource(R.drawable.ic_group_30384)
            requireView().findViewById<AppCompatImageView>(R.id.ivRadioByDateInMonth).setImageResource(R.drawable.ic_group_30383)
        } else if (mRemindConfig?.isDayOfMonth == false) {
            requireView().findViewById<AppCompatImageView>(R.id.ivRadioByWeekInMonth).setImageResource(R.drawable.ic_group_30383)
            requireView().findViewById<AppCompatImageView>(R.id.ivRadioByDateInMonth).setImageResource(R.drawable.ic_group_30384)
        }
        requireView().findViewById<TextView>(R.id.tvRemindByDateInMonthSelected).text = dayInMonthSelected?.textValue
        requireView().findViewById<TextView>(R.id.tvRemindByWeeKSelected).text = "${remindByYearDay?.textValue} ${repeatByYearWeek?.textValue?.lowercase()}"
    }

    private fun setTextRepeatByYear() {
        // orEmpty clears the month label when nothing is selected instead of leaving stale text.
        requireView().findViewById<TextView>(R.id.tvSelectMonthRemind).text = monthInYearSelected?.textValue.orEmpty()
        setTextRepeatByMonth()
    }


    private fun setViewByRepeatType() {
        // lnSelectMonthRemind is hidden on every call, and no branch here shows it again.
        requireView().findViewById<LinearLayout>(R.id.lnSelectMonthRemind).gone()
        requireView().findViewById<LinearLayout>(R.id.lnRadioByWeekInMonth).gone()
        requireView().findViewById<LinearLayout>(R.id.lnRadioByDateInMonth).gone()
        requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tvRemindByDate).setBackgroundResource(R.drawable.border_radius_view)
        requireView().findViewById<TextView>(R.id.tvRemindByWeek).setBackgroundResource(R.drawable.border_radius_view)
        requireView().findViewById<TextView>(R.id.tvRemindByMonth).setBackgroundResource(R.drawable.border_radius_view)

        val textColorNormal = ContextCompat.getColor(getMActivity(), R.color.textBlack)
        val textColorSelected = ContextCompat.getColor(getMActivity(), R.color.white)
        requireView().findViewById<TextView>(R.id.tvRemindByDate).setTextColor(textColorNormal)
        requireView().findViewById<TextView>(R.id.tvRemindByWeek).setTextColor(textColorNormal)
        requireView().findViewById<TextView>(R.id.tvRemindByMonth).setTextColor(textColorNormal)

        // Every tab is reset to the unselected style above, so only the matching branch highlights
        // one. Any other repeat type leaves all three unselected, and lnRemindCycle and
        // lnRemindTime keep their previous visibility. mRepeatEntity is lateinit and must be
        // assigned before this runs, or the access throws.
        when (mRepeatEntity.repeatTypeEnum) {
            TaskRepeatTypeEnum.DATE -> {
                setTextRepeatCycle(mDateCycleSelected)

                requireView().findViewById<LinearLayout>(R.id.lnRemindCycle).visible()
                requireView().findViewById<LinearLayout>(R.id.lnRemindTime).visible()
                requireView().findViewById<TextView>(R.id.tvRemindByDate).setBackgroundResource(R.drawable.bg_blue_radius_medium_selector)
                requireView().findViewById<TextView>(R.id.tvRemindByDate).setTextColor(textColorSelected)
            }
            // Unlike DATE and MONTH, this branch does not refresh the cycle text.
            TaskRepeatTypeEnum.WEEK -> {
                requireView().findViewById<TextView>(R.id.tvRemindByWeek).setBackgroundResource(R.drawable.bg_blue_radius_medium_selector)
                requireView().findViewById<TextView>(R.id.tvRemindByWeek).setTextColor(textColorSelected)
                requireView().findViewById<LinearLayout>(R.id.lnRemindCycle).visible()
                requireView().findViewById<LinearLayout>(R.id.lnRemindTime).visible()
                requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).visible()
            }
            TaskRepeatTypeEnum.MONTH -> {
                setTextRepeatCycle(mMonthCycleSelected)
                requireView().findViewById<TextView>(R.id.tvRemindByMonth).setBackgroundResource(R.drawable.bg_blue_radius_medium_selector)
                requireView().findViewById<TextView>(R.id.tvRemindByMonth).setTextColor(textColorSelected)
                requireView().findViewById<LinearLayout>(R.id.lnRemindCycle).visible()
                requireView().findViewById<LinearLayout>(R.id.lnRemindTime).visible()
                requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).gone()
                requireView().findViewById<LinearLayout>(R.id.lnRadioByWeekInMonth).visible()
                requireView().findViewById<LinearLayout>(R.id.lnRadioByDateInMonth).visible()
            }
            else -> {
            }
        }
    }

    /**
     * The from-date link needs a task start date. It shows unless the selected start option has
     * code 2, so it also shows when no option is selected, since null is not 2.
     */
    internal fun setVisibleTextFromDate(){
        try {
            if(taskDetail?.startDate != null){
                if(mListChooseStartDate.firstOrNull { it.isSelected }?.code != 2){
                    requireView().findViewById<TextView>(R.id.tvChooseFromDate).visible()
                }else{
                    requireView().findViewById<TextView>(R.id.tvChooseFromDate).gone()
                }
            }else{
                requireView().findViewById<TextView>(R.id.tvChooseFromDate).gone()
            }
        }catch (e : Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * The placeholder link and the recipient list are mutually exclusive, so exactly one is
     * visible depending on whether any expiry reminders are selected.
     */
    internal fun setupViewSelectRemindBeforeExpires(){
        try {
            if(mListRemindBeforeExpiresSelected.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.tvChooseRemindExpires).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvRemindBeforeTaskExpires).visible()
            }else{
                requireView().findViewById<TextView>(R.id.tvChooseRemindExpires).visible()
                requireView().findViewById<RecyclerView>(R.id.rcvRemindBeforeTaskExpires).gone()
            }
        }catch (e : Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * Mirrors the expiry version: the start-reminder list shows only when at least one recipient
     * is selected, otherwise the placeholder link shows.
     */
    internal fun setupViewSelectRemindBeforeStart(){
        try {
            if(mListRemindBeforeStartSelected.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.tvChooseRemindStart).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvRemindBeforeTaskStart).visible()
            }else{
                requireView().findViewById<TextView>(R.id.tvChooseRemindStart).visible()
                requireView().findViewById<RecyclerView>(R.id.rcvRemindBeforeTaskStart).gone()
            }
        }catch (e : Exception){
            MISACommon.handleException(e)
        }
    }
}
