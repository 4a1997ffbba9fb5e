/*
 * Shows today's tasks as list rows, each with a completion icon, a due-time area, an assignee
 * avatar, the task name (struck through when done), importance and urgency flags, and up to three
 * avatars of involved people plus a "+N" counter. onBindViewHolder first runs
 * TaskBusiness.checkSettingGeneralTask on the task, then ViewHolder.binData, which fills the row
 * and stores the row's position in the tag of each clickable view. Two shared click listeners read
 * that tag back, look up the task, check task permissions through MISACommon.hasTaskPermissionV2
 * and report to ItemListener. When isSelectTask is true, the completion icon is swapped for a
 * select checkbox that flips the task's isSelect flag and reports the task to consumerSelectTask.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import kotlinx.android.synthetic.main.item_process_task.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.notification.EMarkImportance
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness

/**
 * isSelectTask is read on every bind, so changing it only affects rows bound afterwards.
 * consumerSelectTask is called with the task after its isSelect flag has been flipped, and may be
 * null, in which case selection only changes the checkbox image.
 */
class ListTaskTodayAdapter(
    context: Context,
    private val fragmentManager: FragmentManager?,
    private val listener: ItemListener,
    var isSelectTask: Boolean = false,
    val consumerSelectTask: ((TaskDetailEntity) -> Unit)? = null,
) : BaseListAdapter<TaskDetailEntity, ListTaskTodayAdapter.ViewHolder>(
    context,
) {

    /**
     * One listener instance is shared by the root layout of every row. It finds the task through
     * the Int position that binData put in the view's tag, so it only works on views that binData
     * has tagged. A non-Int tag makes the cast throw, and the catch below handles that.
     */
    private var clickListener = View.OnClickListener { v ->
        try {
            MISACommon.disableView(v)
            getItem(v.tag as Int).let {
                listener.onClickItem(it)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * One listener instance serves the time icon, the time text, the assignee avatar and the check
     * icon of every row. It uses the view id to choose the action and the tag to find the task.
     * The end-date and assignee changes need the matching permission, and without it the user only
     * sees a no-permission toast.
     */
    private var itemListener = View.OnClickListener { v ->
        try {
            MISACommon.disableView(v)
            val b = getItem(v.tag as Int)
            when (v.id) {
                // The icon and the text share one branch, so a tap on either asks for the same
                // permission (EditEndDate) and makes the same callback.
                R.id.ivTime, R.id.tvTime -> {
                    if (MISACommon.hasTaskPermissionV2(b, TaskPermissionEnum.EditEndDate, context))
                        listener.onChangeEndTime(b)
                    else
                        MISACommon.showToastError(context, context.getString(R.string.no_permission))
                }

                R.id.avAvatar -> {
                    if (MISACommon.hasTaskPermissionV2(b, TaskPermissionEnum.EditAssignee, context))
                        listener.onChangeAssignee(b)
                    else
                        MISACommon.showToastError(context, context.getString(R.string.no_permission))
                }

                // doneTask does its own approval and permission checks, so no permission test is
                // done here.
                R.id.ivCheck -> {
                    doneTask(b)
                }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * done task
     */
    private fun doneTask(b: TaskDetailEntity) {
        // The checks run in a fixed order: approval state, then the FinishTask permission, then
        // done-setting and current status. The first check that fails ends the method, so a task
        // that is still waiting for approval shows the approval message even if the user also
        // lacks permission.
        try {
            //check task approval
            if (b.isApprovalFinish == 1 && (b.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code ||
                        b.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code ||
                        b.taskApprovalStatus == ETaskApprovalStatus.NONE.code || b.taskApprovalStatus == null)
            ) {
                MISACommon.showToastError(context, context.getString(R.string.show_message_not_done_task_approval))
                return
            }
            // This check ignores isApprovalFinish. Example: isApprovalFinish = 0 with status NONE
            // skips the first check, then stops here with the "waiting approval" toast.
            if (b.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code ||
                b.taskApprovalStatus == ETaskApprovalStatus.NONE.code
            ) {
                MISACommon.showToastError(context, context.getString(R.string.show_message_not_done_task_waiting_approval))
                return
            }

            //neu co quyen complete task va !=done
            if (MISACommon.hasTaskPermissionV2(b, TaskPermissionEnum.FinishTask, context)) {
                // If the task's done setting is on, completion needs a confirmation dialog.
                // Otherwise onDoneTask is called at once. In both branches a task that is already
                // DONE makes no callback, so a second tap cannot complete it twice.
                if (b.isSettingTaskDone()) {
                    if (b.status == TaskStatusEnum.DONE.codeInt) {
                        return
                    }
                    // The dialog needs a FragmentManager. When the adapter was built with null, a
                    // tap on a task that needs confirmation does nothing at all.
                    if (fragmentManager != null) {
                        DialogConfimrMessage.newInstance(
                            context.getString(R.string.complete_the_task),
                            context.getString(R.string.description_complete_the_task),
                            context.getString(R.string.finish),
                            context.getString(R.string.cancel_button), {
                                listener.onDoneTask(b)
                            }, null, R.drawable.bg_accept_blue_selector
                        ).show(fragmentManager)
                    }
                } else {
                    if (b.status != TaskStatusEnum.DONE.codeInt)
                        listener.onDoneTask(b)
                }
            } else {
                // This branch takes its context and string from TMSApplication.mInstance, while
                // the other toasts use the adapter's context.
                MISACommon.showToastError(
                    TMSApplication.mInstance,
                    TMSApplication.mInstance.getString(R.string.no_permission)
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Only onChangeEndTime, onChangeAssignee and onDoneTask are abstract. The other methods have
     * empty default bodies, so an implementer overrides just the ones it uses. This adapter calls
     * onClickItem, onChangeEndTime, onChangeAssignee and onDoneTask.
     */
    interface ItemListener {
        fun onClickItem(entity: TaskDetailEntity?) {

        }

        fun onChangeEndTime(entity: TaskDetailEntity)
        fun onChangeAssignee(entity: TaskDetailEntity)
        fun onDoneTask(entity: TaskDetailEntity)
        fun clickMoreEmployee(entity: OverviewItemEntity) {}

        fun onClickTypeTaskEmployee(view: View) {
        }

        fun onClickSumTaskItem(eSumTaskToday: ESumTaskToday) {

        }

        fun onClickItemReportEmployee(
            report: EReportEmployeeOverview,
            employee: ReportEmployeeEntity
        ) {
        }

        fun settingSumTaskEmployee(entity: OverviewItemEntity) {
        }
    }

    /**
     * Listeners are set again on every bind because row views are recycled. Each holder gets the
     * same shared listener instances, and the current row is known only from the tags set in
     * binData.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // checkSettingGeneralTask runs on the task before binData reads it. It runs again on
            // every bind of the same position.
            val entity = mData[position]
            //settingPermission
            TaskBusiness.checkSettingGeneralTask(entity)
            holder.binData(entity, position)
            holder.lnRoot.setOnClickListener(clickListener)
            holder.ivCheck.setOnClickListener(itemListener)
            holder.tvTime.setOnClickListener(itemListener)
            holder.ivTime.setOnClickListener(itemListener)
            holder.avAvatar.setOnClickListener(itemListener)
            // Only the last row hides its divider. Example: with 5 tasks, position 4 hides it and
            // positions 0 to 3 show it. A recycled view therefore needs the visible() branch to
            // bring back a divider hidden earlier.
            if (position == mData.size - 1) {
                holder.vLineReportByOrganization.gone()
            } else {
                holder.vLineReportByOrganization.visible()
            }
            // The select checkbox and the completion icon are never shown together. Selection mode
            // hides completion, and normal mode hides selection.
            holder.itemView.ivSelect.visibility = if (isSelectTask) View.VISIBLE else View.GONE
            holder.itemView.ivCheck.visibility = if (isSelectTask) View.GONE else View.VISIBLE


            holder.itemView.ivSelect.setImageResource(
                if (entity.isSelect) R.drawable.ic_checklist_checked_v2 else R.drawable.checkbox_selector
            )
            // The lambda keeps the task and the position from this bind. The task's flag is
            // changed in place, and notifyItemChanged rebinds the row so setImageResource above
            // draws the new checkbox state.
            holder.itemView.ivSelect.onClick {
                entity.isSelect = !entity.isSelect
                consumerSelectTask?.invoke(entity)
                notifyItemChanged(position)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The count is taken straight from mData, so any change to the list must be followed by a
     * notify call for rows and count to stay in step.
     */
    override fun getItemCount() = mData.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_process_task, viewGroup, false))
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    /**
     * The view fields are lateinit and filled by findViewByID. Reading one before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    class ViewHolder(itemView: View) : BaseViewHolder<TaskDetailEntity>(itemView) {

        lateinit var lnRoot: LinearLayout
        lateinit var ivCheck: ImageView
        lateinit var ivTime: ImageView
        lateinit var tvTaskName: TextView
        lateinit var tvTime: TextView
        lateinit var avAvatar: AvatarView
        lateinit var avItemProcessTask1: AvatarView
        lateinit var avItemProcessTask2: AvatarView
        lateinit var avItemProcessTask3: AvatarView
        lateinit var tvPeopleItemProcess: TextView
        lateinit var rlListRelater: RelativeLayout
        lateinit var vLineReportByOrganization: View
        lateinit var ivImportant: ImageView
        lateinit var ivUrgent: ImageView


        /**
         * Each lookup assumes the id exists in item_process_task. If one fails, the exception is
         * handled, and that field and the ones after it stay unset.
         */
        override fun findViewByID(itemView: View) {
            try {
                lnRoot = itemView.findViewById(R.id.lnRoot)
                ivCheck = itemView.findViewById(R.id.ivCheck)
                ivTime = itemView.findViewById(R.id.ivTime)
                tvTaskName = itemView.findViewById(R.id.tvTaskName)
                tvTime = itemView.findViewById(R.id.tvTime)
                avAvatar = itemView.findViewById(R.id.avAvatar)
                avItemProcessTask1 = itemView.findViewById(R.id.avItemProcessTask1)
                avItemProcessTask2 = itemView.findViewById(R.id.avItemProcessTask2)
                avItemProcessTask3 = itemView.findViewById(R.id.avItemProcessTask3)
                tvPeopleItemProcess = itemView.findViewById(R.id.tvPeopleItemProcess)
                rlListRelater = itemView.findViewById(R.id.rlListRelater)
                vLineReportByOrganization = itemView.findViewById(R.id.vLineReportByOrganization)
                ivImportant = itemView.findViewById(R.id.ivImportant)
                ivUrgent = itemView.findViewById(R.id.ivUrgent)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        /**
         * Every branch below sets visibility and content in both directions. A recycled row must
         * not keep icons, flags or avatars from the task it showed before.
         */
        override fun binData(entity: TaskDetailEntity, position: Int) {
            try {
                //icon time
                if (entity.endDate == null) {
                    ivTime.visibility = View.VISIBLE
                } else {
                    ivTime.visibility = View.GONE
                }

                TaskBusiness.setTextTimeColor(context, tvTime, entity)

                //asign to
                if (entity.assigneeID == null) {
                    avAvatar.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_select_assignto
                        )
                    )
                } else {
                    avAvatar.setTextAvatar(
                        entity.assigneeName,
                        MISACommon.getUserAvatarColor(Member(userID = entity.assigneeID), context)
                    ).setAvatarFromId(entity.assigneeID)
                }


                //name
                if (entity.statusEnum == TaskStatusEnum.DONE) {
                    val builder = SpannableStringBuilder(entity.taskName ?: "")
                    val strikethroughSpan = StrikethroughSpan()
                    builder.setSpan(
                        strikethroughSpan,
                        0,
                        builder.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvTaskName.text = builder
                } else {
                    tvTaskName.text = entity.taskName
                }

                // An archived task (taskStatus STORE) gets the archive icon whatever its done
                // state is. Only tasks that are not archived choose between the complete and the
                // unchecked icon.
                if (entity.taskStatus == ETaskStatus.STORE.code) ivCheck.setImageResource(R.drawable.ic_archive_task)
                else {
                    if (entity.status == TaskStatusEnum.DONE.codeInt) {
                        ivCheck.setImageResource(R.drawable.ic_complete_kanban)
                    } else {
                        ivCheck.setImageResource(R.drawable.ic_uncheck_24)
                    }
                }


                // These tags are the only link from a click back to its task. The shared listeners
                // read them with getItem, so any other view that gets one of those listeners must
                // be tagged here too.
                lnRoot.tag = position
                ivCheck.tag = position
                ivTime.tag = position
                tvTime.tag = position
                avAvatar.tag = position
                //mark importance
                if (entity.markImportance == null) {
                    ivImportant.visibility = View.GONE
                    ivUrgent.visibility = View.GONE
                } else if (entity.markImportance == EMarkImportance.ALL.value) {
                    ivImportant.visibility = View.VISIBLE
                    ivUrgent.visibility = View.VISIBLE
                } else if (entity.markImportance == EMarkImportance.Importance.value) {
                    ivImportant.visibility = View.VISIBLE
                    ivUrgent.visibility = View.GONE
                } else if (entity.markImportance == EMarkImportance.URGENT.value) {
                    ivImportant.visibility = View.GONE
                    ivUrgent.visibility = View.VISIBLE
                } else {
                    ivImportant.visibility = View.GONE
                    ivUrgent.visibility = View.GONE
                }
                //set size text avatar
                avItemProcessTask1.setTextSizeTextAvatar(R.dimen._4sdp)
                avItemProcessTask2.setTextSizeTextAvatar(R.dimen._4sdp)
                avItemProcessTask3.setTextSizeTextAvatar(R.dimen._4sdp)
                //people involved
                if (entity.peopleInvolved.isNullOrEmpty()) {
                    rlListRelater.visibility = View.GONE
                } else {
                    rlListRelater.visibility = View.VISIBLE
                    val mListPeopleInvolved =
                        entity.peopleInvolved?.let {
                            MISACommon.convertJsonToList<Member>(
                                it,
                                object : TypeToken<ArrayList<Member>>() {}.type
                            )
                        }
                    // The string can be non-empty and still parse to null or an empty list. In
                    // that case the group is hidden again in the else branch below.
                    if ((mListPeopleInvolved != null) && (mListPeopleInvolved.isNotEmpty())) {
                        rlListRelater.visibility = View.VISIBLE
                        // Each branch sets all four visibilities because the views are recycled.
                        // For 1 to 3 people, that many avatars are shown in list order.
                        when (mListPeopleInvolved.size) {
                            1 -> {
                                avItemProcessTask1.visibility = View.VISIBLE
                                avItemProcessTask2.visibility = View.GONE
                                avItemProcessTask3.visibility = View.GONE
                                tvPeopleItemProcess.visibility = View.GONE
                                avItemProcessTask1.setTextAvatar(
                                    mListPeopleInvolved[0].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[0].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[0].userID)
                            }
                            2 -> {
                                avItemProcessTask1.visibility = View.VISIBLE
                                avItemProcessTask2.visibility = View.VISIBLE
                                avItemProcessTask3.visibility = View.GONE
                                tvPeopleItemProcess.visibility = View.GONE
                                avItemProcessTask1.setTextAvatar(
                                    mListPeopleInvolved[0].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[0].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[0].userID)
                                avItemProcessTask2.setTextAvatar(
                                    mListPeopleInvolved[1].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[1].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[1].userID)
                            }
                            3 -> {
                                avItemProcessTask1.visibility = View.VISIBLE
                                avItemProcessTask2.visibility = View.VISIBLE
                                avItemProcessTask3.visibility = View.VISIBLE
                                tvPeopleItemProcess.visibility = View.GONE
                                avItemProcessTask1.setTextAvatar(
                                    mListPeopleInvolved[0].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[0].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[0].userID)
                                avItemProcessTask2.setTextAvatar(
                                    mListPeopleInvolved[1].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[1].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[1].userID)
                                avItemProcessTask3.setTextAvatar(
                                    mListPeopleInvolved[2].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[2].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[2].userID)
                            }
                            else -> {
                                avItemProcessTask1.visibility = View.VISIBLE
                                avItemProcessTask2.visibility = View.VISIBLE
                                avItemProcessTask3.visibility = View.VISIBLE
                                tvPeopleItemProcess.visibility = View.VISIBLE
                                avItemProcessTask1.setTextAvatar(
                                    mListPeopleInvolved[0].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[0].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[0].userID)
                                avItemProcessTask2.setTextAvatar(
                                    mListPeopleInvolved[1].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[1].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[1].userID)
                                avItemProcessTask3.setTextAvatar(
                                    mListPeopleInvolved[2].fullName,
                                    MISACommon.getUserAvatarColor(
                                        Member(userID = mListPeopleInvolved[2].userID),
                                        context
                                    )
                                )
                                    .setAvatarFromId(mListPeopleInvolved[2].userID)
                                tvPeopleItemProcess.text = "+" + (mListPeopleInvolved.size - 3)
                            }
                        }
                    } else {
                        rlListRelater.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }
}
