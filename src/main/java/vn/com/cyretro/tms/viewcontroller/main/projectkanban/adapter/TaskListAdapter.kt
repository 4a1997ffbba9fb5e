/*
 * Shows a list of tasks as rows and lets the user act on each task in place. The nested view
 * holder draws one row: the check or select box, due date, assignee avatar, importance and urgency
 * flags, and up to three avatars of involved people with a "+N" count. onBindViewHolder wires each
 * row's clicks to the adapter's action methods, which check permission or approval rules before
 * they change anything. Accepted changes are written straight into the shared TaskDetailEntity,
 * the whole list is redrawn, and most paths post an ActionListFragmentEvent with a numeric code on
 * the default EventBus. fragmentManager must be assigned before any row action runs, because every
 * dialog is shown through it.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager

import com.google.gson.reflect.TypeToken

import de.greenrobot.event.EventBus

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.notification.EMarkImportance
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.ActionListFragmentEvent
import vn.com.cyretro.tms.eventbus.DialogEvent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * consumerSelect may be null; when set, it is called after every tap on a row's select box, once
 * the entity's isSelect flag has flipped.
 */
class TaskListAdapter(context: Context, var consumerSelect: (() -> Unit)?) :
    BaseListAdapter<TaskDetailEntity, TaskListAdapter.TaskListViewHolder>(
        context
    ) {
    /**
     * Used to show every dialog the row actions open. If a dialog is shown before this is
     * assigned, the access throws inside that action's try block, goes to
     * MISACommon.handleException, and no dialog appears.
     */
    lateinit var fragmentManager: FragmentManager
    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    /**
     * Holds one row's child views. binData expects findViewByID to have filled every field first,
     * because reading an unassigned lateinit field throws.
     */
    class TaskListViewHolder(itemView: View) : BaseViewHolder<TaskDetailEntity>(itemView) {
        lateinit var ivCheck: AppCompatImageView
        lateinit var ivSelect: AppCompatImageView
        lateinit var tvTask: TextView
        lateinit var ivAvatar: AvatarView
        lateinit var ivCalendar: AppCompatImageView
        lateinit var tvDate: TextView
        lateinit var vLineTask: View
        lateinit var avRelate1: AvatarView
        lateinit var avRelate2: AvatarView
        lateinit var avRelate3: AvatarView
        lateinit var tvPeopleTotal: TextView
        lateinit var rlListRelater: RelativeLayout
        lateinit var ivImportant: ImageView
        lateinit var ivUrgent: ImageView

        /**
         * Lookups run in this order. If one throws, the fields after it stay unassigned, and the
         * error is handed to handleException instead of crashing the list.
         */
        override fun findViewByID(itemView: View) {
            try {
                ivCheck = itemView.findViewById(R.id.ivCheck)
                ivSelect = itemView.findViewById(R.id.ivSelect)
                tvTask = itemView.findViewById(R.id.tvTask)
                tvDate = itemView.findViewById(R.id.tvDate)
                ivAvatar = itemView.findViewById(R.id.ivAvatar)
                ivCalendar = itemView.findViewById(R.id.ivCalendar)
                vLineTask = itemView.findViewById(R.id.vLineTask)
                avRelate1 = itemView.findViewById(R.id.avRelate1)
                avRelate2 = itemView.findViewById(R.id.avRelate2)
                avRelate3 = itemView.findViewById(R.id.avRelate3)
                tvPeopleTotal = itemView.findViewById(R.id.tvPeopleTotal)
                rlListRelater = itemView.findViewById(R.id.rlListRelater)
                ivImportant = itemView.findViewById(R.id.ivImportant)
                ivUrgent = itemView.findViewById(R.id.ivUrgent)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        /**
         * Sets every view on each call, because rows are recycled and any view left untouched
         * would keep the previous task's state. If a step fails, the catch leaves the rest of the
         * row as it was.
         */
        override fun binData(entity: TaskDetailEntity, position: Int) {
            try {
                // In select mode the done-check icon is hidden and the select box is shown, drawn
                // checked or unchecked from isSelect. Otherwise the check icon is shown and the
                // select box is hidden.
                if (entity.isShowSelect) {
                    ivCheck.visibility = View.GONE
                    ivSelect.visibility = View.VISIBLE
                    if (entity.isSelect) {
                        ivSelect.setImageResource(R.drawable.ic_checklist_checked_v2)
                    } else {
                        ivSelect.setImageResource(R.drawable.checkbox_selector)
                    }
                } else {
                    ivCheck.visibility = View.VISIBLE
                    ivSelect.visibility = View.GONE
                }
                // The calendar icon is a placeholder, shown only while endDate is null or empty.
                // Once a date exists, tvDate, filled and colored by TaskBusiness.setTextTimeColor,
                // stands in its place.
                if (entity.endDate.isNullOrEmpty()) {
                    ivCalendar.visibility = View.VISIBLE
                } else {
                    ivCalendar.visibility = View.GONE
                }
                TaskBusiness.setTextTimeColor(context, tvDate, entity)
                tvTask.text = entity.taskName
                // With no assigneeID the row shows the pick-an-assignee icon. Otherwise it draws a
                // text avatar from assigneeName, then asks for the picture by the URL built from
                // assigneeID and the cached user.
                if (entity.assigneeID == null) ivAvatar.setImageResource(R.drawable.ic_select_assignto) else {
                    ivAvatar.setTextAvatar(
                        entity.assigneeName,
                        R.color.statusDueDate
                    )
                        .setAvatarFromUrl(
                            MISACommon.getLinkAvatar(
                                entity.assigneeID, AppPreferences.cacheUser
                            )
                        )
                }
                // The archived state takes precedence: a task whose taskStatus equals the STORE
                // code gets the archive icon whatever its status. Any other task shows the done
                // icon when status equals DONE, or an empty check otherwise.
                if (entity.taskStatus == ETaskStatus.STORE.code) {
                    ivCheck.setImageResource(R.drawable.ic_archive_task)
                } else {
                    ivCheck.setImageResource(
                        if (entity.status == TaskStatusEnum.DONE.codeInt) R.drawable.ic_complete_kanban else R.drawable.ic_uncheck_24
                    )
                }
                // A done task adds strike-through to the current flags. Any other task resets the
                // flags to ANTI_ALIAS_FLAG alone, which removes a strike-through left by a
                // recycled done row.
                tvTask.paintFlags =
                    if (entity.status == TaskStatusEnum.DONE.codeInt) tvTask.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else Paint.ANTI_ALIAS_FLAG

                // Each branch sets both flag views. ALL shows both, Importance shows only the
                // important flag, URGENT shows only the urgent flag, and any other value, null
                // included, hides both.
                when (entity.markImportance) {
                    EMarkImportance.ALL.value -> {
                        ivImportant.visibility = (View.VISIBLE)
                        ivUrgent.visibility = (View.VISIBLE)
                    }
                    EMarkImportance.Importance.value -> {
                        ivImportant.visibility = (View.VISIBLE)
                        ivUrgent.visibility = (View.GONE)
                    }
                    EMarkImportance.URGENT.value -> {
                        ivImportant.visibility = (View.GONE)
                        ivUrgent.visibility = (View.VISIBLE)
                    }
                    else -> {
                        ivImportant.visibility = (View.GONE)
                        ivUrgent.visibility = (View.GONE)
                    }
                }

                // All three small avatars get the same tiny text size on every bind, before any of
                // them is filled.
                avRelate1.setTextSizeTextAvatar(R.dimen._4sdp)
                avRelate2.setTextSizeTextAvatar(R.dimen._4sdp)
                avRelate3.setTextSizeTextAvatar(R.dimen._4sdp)

                // peopleInvolved is parsed as JSON into a list of Member. The strip is hidden when
                // the source is null or empty, and also when parsing gives null or an empty list.
                if (entity.peopleInvolved.isNullOrEmpty()) {
                    rlListRelater.visibility = (View.GONE)
                } else {
                    rlListRelater.visibility = (View.VISIBLE)
                    val validate =
                        (entity.peopleInvolved?.let {
                            MISACommon.convertJsonToList<Member>(
                                it,
                                object : TypeToken<ArrayList<Member>>() {}.type
                            )
                        })

                    if (!validate.isNullOrEmpty()) {
                        rlListRelater.visibility = (View.VISIBLE)
                        // The branch is chosen by list size: 1, 2 and 3 show that many avatars and
                        // hide the counter. Larger lists show the first three avatars plus the
                        // count of the rest.
                        when {
                            validate.size == 1 -> {
                                avRelate1.visibility = (View.VISIBLE)
                                avRelate2.visibility = (View.GONE)
                                avRelate3.visibility = (View.GONE)
                                tvPeopleTotal.visibility = (View.GONE)
                                // Each avatar takes its initials from fullName and its color from
                                // a Member that carries only the userID, so the same user always
                                // gets the same color. The picture is then loaded by userID.
                                avRelate1.setTextAvatar(
                                    validate[0].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[0].userID), context
                                    )
                                ).setAvatarFromId(validate[0].userID)
                            }
                            validate.size == 2 -> {
                                avRelate1.visibility = (View.VISIBLE)
                                avRelate2.visibility = (View.VISIBLE)
                                avRelate3.visibility = (View.GONE)
                                tvPeopleTotal.visibility = (View.GONE)
                                avRelate1.setTextAvatar(
                                    validate[0].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[0].userID), context
                                    )
                                ).setAvatarFromId(validate[0].userID)
                                avRelate2.setTextAvatar(
                                    validate[1].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[1].userID), context
                                    )
                                ).setAvatarFromId(validate[1].userID)
                            }
                            validate.size == 3 -> {
                                avRelate1.visibility = (View.VISIBLE)
                                avRelate2.visibility = (View.VISIBLE)
                                avRelate3.visibility = (View.VISIBLE)
                                tvPeopleTotal.visibility = (View.GONE)
                                avRelate1.setTextAvatar(
                                    validate[0].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[0].userID), context
                                    )
                                ).setAvatarFromId(validate[0].userID)
                                avRelate2.setTextAvatar(
                                    validate[1].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[1].userID), context
                                    )
                                ).setAvatarFromId(validate[1].userID)
                                avRelate3.setTextAvatar(
                                    validate[2].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[2].userID), context
                                    )
                                ).setAvatarFromId(validate[2].userID)
                            }
                            else -> {
                                avRelate1.visibility = (View.VISIBLE)
                                avRelate2.visibility = (View.VISIBLE)
                                avRelate3.visibility = (View.VISIBLE)
                                tvPeopleTotal.visibility = (View.VISIBLE)
                                avRelate1.setTextAvatar(
                                    validate[0].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[0].userID), context
                                    )
                                ).setAvatarFromId(validate[0].userID)
                                avRelate2.setTextAvatar(
                                    validate[1].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[1].userID), context
                                    )
                                ).setAvatarFromId(validate[1].userID)
                                avRelate3.setTextAvatar(
                                    validate[2].fullName, MISACommon.getUserAvatarColor(
                                        Member(userID = validate[2].userID), context
                                    )
                                ).setAvatarFromId(validate[2].userID)
                                // The counter holds only the members not drawn. For example, 5
                                // members fill three avatars and show "+2".
                                tvPeopleTotal.text = ("+${validate.size - 3}")
                            }
                        }
                    } else {
                        rlListRelater.visibility = (View.GONE)
                    }
                }

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Listeners are set again on each bind, and each one captures this position's entity, so a
     * recycled holder never acts on the task it showed before.
     */
    override fun onBindViewHolder(holder: TaskListViewHolder, position: Int) {
        try {
            val data = mData[position]

            // Runs before binData, so the row is drawn from the entity as it stands after this
            // call.
            TaskBusiness.checkSettingGeneralTask(data)
            holder.binData(data, position)

            // Tapping the row body opens the task's detail screen in a separate activity, keyed
            // only by taskID.
            holder.itemView.setOnClickListener {
                AloneFragmentActivity.with(context)
                    .parameters(TaskDetailFragment.newBundle(data.taskID))
                    .start(TaskDetailFragment::class.java)
            }

            // The separator line is forced visible on every bind, whatever state a recycled row
            // had.
            holder.vLineTask.visibility = View.VISIBLE

            // Toggling selection changes only this entity and this icon, with no list redraw. The
            // owner is then told through consumerSelect, for example to recount the selection.
            holder.ivSelect.onClick {
                data.isSelect = !data.isSelect
                if (data.isSelect) {
                    holder.ivSelect.setImageResource(R.drawable.ic_checklist_checked_v2)
                } else {
                    holder.ivSelect.setImageResource(R.drawable.checkbox_selector)
                }
                consumerSelect?.invoke()
            }

            // Completion goes through the guard chain in actionCheckDoneTask. The tap does not
            // mark the task done directly.
            holder.ivCheck.setOnClickListener {
                this.actionCheckDoneTask(data)
            }

            holder.ivAvatar.onClick { actionChooseAssignee(data) }

            // The date text and the calendar icon open the same date dialog, so the date can be
            // set whether or not one is already shown.
            holder.tvDate.onClick { actionChooseCalendar(data) }

            holder.ivCalendar.onClick { actionChooseCalendar(data) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The parent is passed so the row gets its layout parameters. attachToRoot is false, which
     * leaves attaching the view to the list.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): TaskListViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.item_task_layout,
                viewGroup, false
            )
        return TaskListViewHolder(view)
    }

    private fun actionCheckDoneTask(entity: TaskDetailEntity) {
        // Guards run in order and the first one that fails returns. If approval is required
        // (isApprovalFinish == 1), a rejected, not-yet-approved, 0 or null approval status blocks.
        // Then a not-yet-approved or 0 status blocks on its own, which in practice matters only
        // when isApprovalFinish is not 1. Example: isApprovalFinish 1 with status 0 gets the first
        // message, and isApprovalFinish 0 with status 0 gets the second.
        try {
            // A task whose approval is not settled cannot be completed
            if (
                entity.isApprovalFinish == 1 &&
                (
                        entity.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code ||
                                entity.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code ||
                                entity.taskApprovalStatus == 0 ||
                                entity.taskApprovalStatus == null
                        )
            ) {
                MISACommon.showToastError(
                    context,
                    context.getString(R.string.show_message_not_done_task_approval)
                )
                return
            }
            if (entity.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code || entity.taskApprovalStatus == 0) {
                MISACommon.showToastError(
                    context,
                    context.getString(R.string.show_message_not_done_task_waiting_approval)
                )
                return
            }
            // Required custom fields are checked before permission. A failure here returns without
            // a toast from this method.
            if (!TaskBusiness.checkDoneCustomFieldRequire(
                    entity,
                    context
                )
            ) {
                return
            }
            if (!MISACommon.hasTaskPermissionV2(
                    entity,
                    TaskPermissionEnum.FinishTask,
                    context
                )
            ) {
                MISACommon.showToastError(
                    context,
                    context.getString(R.string.no_permission)
                )
                return
            }

            // When the task's setting asks for confirmation, completion waits for the user to
            // accept the dialog. Cancelling leaves the task unchanged.
            if (entity.isSettingTaskDone()) {
                DialogConfimrMessage.newInstance(
                    context.getString(R.string.complete_the_task),
                    context.getString(R.string.description_complete_the_task),
                    context.getString(R.string.finish),
                    context.getString(R.string.cancel_button),
                    {
                        doneTask(entity)
                    },
                    colorTextAccept = R.drawable.bg_accept_blue_selector
                ).show(fragmentManager)
            } else {
                doneTask(entity)
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Does nothing for a task already DONE, so repeated taps post no duplicate event. Otherwise it
     * sets the status, posts code 1 with the entity, and redraws every row.
     */
    private fun doneTask(entity: TaskDetailEntity) {
        if (entity.statusEnum != TaskStatusEnum.DONE) {
            entity.statusEnum = TaskStatusEnum.DONE
            EventBus.getDefault()
                .post(
                    ActionListFragmentEvent(
                        1,
                        entity
                    )
                )
            this@TaskListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Needs the EditAssignee permission. The dialog opens in implementer-choosing mode, given the
     * task, the current assignee, the project and the related people, and it reports back through
     * three consumers set before it is shown.
     */
    private fun actionChooseAssignee(entity: TaskDetailEntity) {
        try {
            if (!MISACommon.hasTaskPermissionV2(
                    entity,
                    TaskPermissionEnum.EditAssignee,
                    context
                )
            ) {
                MISACommon.showToastError(
                    context,
                    context.getString(R.string.no_permission)
                )
                return
            }
            val implementAndRelateDialog = ImplementAndRelateDialog()
            implementAndRelateDialog.setChooseImplementerMode(true)
            implementAndRelateDialog.setTaskDetail(entity)
            implementAndRelateDialog.setCurrentMember(
                Member(
                    userID = entity.assigneeID,
                    fullName = entity.assigneeName
                )
            )
            implementAndRelateDialog.setProjectId(entity.projectID)
            implementAndRelateDialog.setRelatePeopleList(entity.peopleRelate)
            // Choosing a member stores its id and name, redraws, then posts code 2. A null member
            // means the assignee was removed: the server deletion is requested by taskID, all
            // three assignee fields are cleared, and the list is redrawn without posting an event.
            implementAndRelateDialog.setSelectImplementerConsumer { member ->
                if (member != null) {
                    entity.assigneeID = member.userID
                    entity.assigneeName = member.fullName
                    this@TaskListAdapter.notifyDataSetChanged()
                    EventBus.getDefault().post(
                        ActionListFragmentEvent(
                            2,
                            entity
                        )
                    )
                } else {
                    ServiceBusiness.deleteAssignee(entity.taskID)
                    entity.assignee = null
                    entity.assigneeID = null
                    entity.assigneeName = null
                    this@TaskListAdapter.notifyDataSetChanged()
                }
            }
            // The chosen related people replace peopleRelate and code 4 is posted with no redraw.
            // The row's avatar strip is drawn from peopleInvolved, not from this field.
            implementAndRelateDialog.setSelectRelatePeopleConsumer { list ->
                entity.peopleRelate = list
                EventBus.getDefault().post(
                    ActionListFragmentEvent(
                        4,
                        entity
                    )
                )
            }
            // Batch delivery first asks for confirmation, with the list size filled into the
            // message twice. Nothing is sent until the user accepts.
            implementAndRelateDialog.setSelectBatchDeliveryConsumer { list ->
                val dialog = DialogConfimrMessage.newInstance(
                    null,
                    context.getString(
                        R.string.popup_warning_batch_delivery,
                        list?.size.toString(),
                        list?.size.toString()
                    ),
                    context.getString(R.string.accept),
                    context.getString(R.string.cancel_button),
                    {
                        // The DialogEvent(true) sent before the request is paired with
                        // DialogEvent(false) in both the failure and the success callback, so the
                        // wait state always ends.
                        EventBus.getDefault().post(DialogEvent(true))
                        TaskBusiness.assignProjectUsers(entity.taskID,
                            list,
                            object : ICallbackResponse<Int> {
                                override fun onFail(error: String?) {
                                    MISACommon.showToastError(context, error)
                                    // dismissAllowingStateLoss closes the assignment dialog even
                                    // if the host's state was already saved while the request was
                                    // running.
                                    implementAndRelateDialog.dismissAllowingStateLoss()
                                    EventBus.getDefault().post(DialogEvent(false))
                                }

                                override fun onSuccess(response: Int?) {
                                    MISACommon.showToastError(
                                        context,
                                        context.getString(
                                            R.string.success_assign_project_user,
                                            response.toString()
                                        )
                                    )
                                    implementAndRelateDialog.dismissAllowingStateLoss()
                                    EventBus.getDefault().post(DialogEvent(false))
                                }

                            })
                    },
                    colorTextAccept = R.drawable.bg_accept_blue_selector
                )
                dialog.show(fragmentManager)
            }
            // Shown only after all three consumers are set, so every choice the dialog reports
            // reaches a handler.
            implementAndRelateDialog.show(fragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Needs the EditEndDate permission. The date dialog starts from the task and its current
     * timeRange, and its result goes through TaskBusiness.processHasDelayTime, which also receives
     * fragmentManager and the trailing block that applies the change.
     */
    private fun actionChooseCalendar(entity: TaskDetailEntity) {
        try {
            if (!MISACommon.hasTaskPermissionV2(
                    entity,
                    TaskPermissionEnum.EditEndDate,
                    context
                )
            ) {
                MISACommon.showToastError(
                    context,
                    context.getString(R.string.no_permission)
                )
                return
            }
            val dialog = FormDateDialog().setTaskDetail(entity)
                .setCurrentTimeSelected(entity.timeRange).setConsumer { dataOut, eSelectDateType ->
                    TaskBusiness.processHasDelayTime(
                        dataOut,
                        fragmentManager,
                        entity
                    ) {
                        // Stores the chosen end as text: date, 'T', time with milliseconds, then a
                        // time-zone offset. A null dataOut or endDate passes null through to the
                        // converter.
                        entity.endDate = DateTimeUtil.convertDateToString(
                            dataOut?.endDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                        // The list is redrawn even when dataOut is null, but code 3 is posted only
                        // when there is a result to send with it.
                        notifyDataSetChanged()
                        if (dataOut != null) EventBus.getDefault().post(
                            ActionListFragmentEvent(
                                3,
                                entity,
                                dataOut
                            )
                        )
                    }
                }
            dialog.setOption(true)
            dialog.show(fragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
