/*
 * Binds TaskDetailEntity items to kanban task rows for a multitype adapter and wires every tap on
 * a row. The host sets onClickItem, context, fragmentManager, hideDialogListener and mRelateEntity
 * on this binder. onBindViewHolder copies mRelateEntity into the holder, lets ViewHolder.binData
 * draw the row, and attaches click handlers that keep the item and this binder. Edits chosen in
 * dialogs are written straight into the item and reported through OnClickItem with one of the
 * CLICK_ constants; this class does not rebind the row after such edits.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.notification.EMarkImportance
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskArchiveEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class ItemCalendarViewHolder :
    ItemViewBinder<TaskDetailEntity, ItemCalendarViewHolder.ViewHolder>() {

    /**
     * This is lateinit, so reading it before the host assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickItem: OnClickItem
    /**
     * May be null. doneTask's custom-field check forces it with !!, while other code falls back to
     * TMSApplication.mInstance or skips the step.
     */
    var context: Context? = null
    /**
     * Shows every dialog opened from a row; like onClickItem it is lateinit and must be assigned
     * first.
     */
    lateinit var fragmentManager: FragmentManager
    /**
     * Its showDialog is called before a batch assignment request and hideDialog when that request
     * finishes. Both default to empty bodies, so an implementation overrides only what it needs.
     */
    lateinit var hideDialogListener: HideDialogListener
    /**
     * Read from AppPreferences.cacheUser once, when the binder is created, and not re-read
     * afterwards.
     */
    val userLogin: User = AppPreferences.cacheUser
    /**
     * The member whose avatar binData places first in the related-people row. It is copied into
     * each holder on bind and may be null.
     */
    var mRelateEntity: Member? = null

    /**
     * All steps share one try, so an exception in any of them skips the remaining steps and goes
     * to MISACommon.handleException.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: TaskDetailEntity) {
        try {
            TaskBusiness.checkSettingGeneralTask(item)
            // Set on every bind because a holder is reused for different rows; binData reads it to
            // order the related people.
            holder.mRelateMemberItem = mRelateEntity
            // getPosition comes from ItemViewBinder and gives the holder's adapter position.
            holder.binData(item, getPosition(holder))
            // Handlers are created again on every bind so they capture the item now shown. A tap
            // on the whole row opens the detail, on the check icon it marks the task done, and on
            // the avatar it edits the assignee.
            holder.itemView.onClick(OpenTaskDetailClick(item, this))
            holder.ivCheck.onClick(DoneTaskClick(item, this))
            holder.ivAvatar.onClick(AssignClickHandler(item, this))
            // Opens the same dialog as the avatar tap, but in related-people mode
            // (setChooseImplementerMode(false)) and gated by EditPeopleInvolved instead of
            // EditAssignee.
            holder.rlListPeopleInvolved.setOnClickListener {
                // A null taskID counts as 0; only positive ids open the dialog.
                if (item.taskID ?: 0 > 0) {
                    if (MISACommon.hasTaskPermissionV2(item, TaskPermissionEnum.EditPeopleInvolved, context)) {
                        // EditAssignee
                        val implementerEditable = MISACommon.hasTaskPermissionV2(
                            item,
                            TaskPermissionEnum.EditAssignee,
                            context
                        )
                        val implementAndRelateDialog = ImplementAndRelateDialog().apply {
                            setChooseImplementerMode(false)
                            setEnableImplementer(true)
                            setCurrentMember(Member(assigneeID = item.assigneeID, assigneeName = item.assigneeName))
                            // This call comes after setEnableImplementer(true) above, so the last
                            // value passed is the EditAssignee result.
                            this.setEnableImplementer(implementerEditable)
                            taskDetail = item
                            setProjectId(item.projectID)
                            // Same handling as AssigneeSelectedHandler. It copies the chosen
                            // member's userID and fullName, or for null calls
                            // ServiceBusiness.deleteAssignee and clears the fields, then reports
                            // CLICK_AVATAR.
                            selectImplementerConsumer = { member ->
                                if (member != null) {
                                    item.assignee = member
                                    item.assigneeID = member.userID
                                    item.assigneeName = member.fullName
                                } else {
                                    ServiceBusiness.deleteAssignee(item.taskID)
                                    item.assignee = null
                                    item.assigneeID = null
                                    item.assigneeName = null
                                }
                                onClickItem.onClickItem(CLICK_AVATAR, item)
                            }
                            setRelatePeopleList(item.peopleRelate)
                            // Replaces the task's related people and reports CLICK_RELATE_PEOPLE,
                            // as RelatePeopleSelectedHandler does.
                            selectRelatePeopleConsumer = { list ->
                                item.peopleRelate = list
                                onClickItem.onClickItem(CLICK_RELATE_PEOPLE, item)
                            }
                            // Asks for confirmation with the member count in both placeholders.
                            // Acceptance runs ImplementBatchAssignAction with this dialog, so the
                            // request callback can dismiss it. Inside apply, this is the dialog,
                            // hence the labelled this for the binder.
                            selectBatchDeliveryConsumer = { newAssignees ->
                                val dialog = DialogConfimrMessage.newInstance(
                                    title = null,
                                    message = TMSApplication.mInstance.getString(
                                        R.string.popup_warning_batch_delivery,
                                        newAssignees?.size.toString(),
                                        newAssignees?.size.toString()
                                    ),
                                    acceptText = TMSApplication.mInstance.getString(R.string.accept),
                                    declineText = TMSApplication.mInstance.getString(R.string.cancel_button),
                                    acceptConsumer = ImplementBatchAssignAction(this@ItemCalendarViewHolder, item, newAssignees, this),
                                    colorTextAccept = R.drawable.bg_accept_blue_selector
                                )
                                dialog.show(this@ItemCalendarViewHolder.fragmentManager)
                            }
                        }
                        implementAndRelateDialog.show(fragmentManager)
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Implemented by the host to receive an edited item and a type code naming which field
     * changed: CLICK_AVATAR, CLICK_STATUS_TASK or CLICK_RELATE_PEOPLE.
     */
    interface OnClickItem {
        fun onClickItem(type: Int, `object`: TaskDetailEntity)
    }

    interface HideDialogListener {
        fun hideDialog() {

        }

        fun showDialog() {

        }
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_task_layout, parent, false)
        return ViewHolder(view)
    }

    /**
     * đánh dấu hoàn thành task được giao
     */

    fun doneTask(item: TaskDetailEntity) {
        // Checks run in order and the first failing one returns: approval state, required custom
        // fields, FinishTask permission, then already-done status. Only after all of them is the
        // task completed, behind a confirmation when isSettingTaskDone is true. Exceptions go to
        // MISACommon.handleException.
        try {
            // duyt
            if (item.isApprovalFinish == 1 && (item.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code || item.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code || item.taskApprovalStatus == 0 || item.taskApprovalStatus == null)) {
                context?.let {
                    MISACommon.showToastError(
                        it,
                        it.getString(R.string.show_message_not_done_task_approval) ?: ""
                    )
                }
                return
            }
            // NO_ONE_HAS_APPROVED or 0 reaches this check only when isApprovalFinish is not 1,
            // since the check above takes those cases otherwise. These tasks get
            // show_message_not_done_task_waiting_approval.
            if (item.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code || item.taskApprovalStatus == 0) {
                // show toast
                context?.let {
                    context?.getString(R.string.show_message_not_done_task_waiting_approval)
                        ?.let { it1 ->
                            MISACommon.showToastError(
                                it,
                                it1
                            )
                        }
                }
                return
            }
            // context!! throws when the binder has no context, and the catch below handles that.
            if (TaskBusiness.checkDoneCustomFieldRequire(item, context!!) == false) {
                return
            }
            // permiss
            if (!MISACommon.hasTaskPermissionV2(
                    item,
                    TaskPermissionEnum.FinishTask,
                    context
                )
            ) {
                // This toast uses the application instance, so it shows even without a context.
                MISACommon.showToastError(
                    TMSApplication.mInstance,
                    TMSApplication.mInstance.getString(R.string.no_permission)
                )
                return
            }
            // An already-done task returns silently, with no toast.
            if (item.statusEnum == TaskStatusEnum.DONE) {
                return
            }
            // setting duyệt
            if (item.isSettingTaskDone()) {
                // Completion waits for the user. MarkTaskDoneAction sets DONE and reports
                // CLICK_STATUS_TASK only on accept.
                val dialog = DialogConfimrMessage.newInstance(
                    context?.getString(R.string.complete_the_task),
                    context?.getString(R.string.description_complete_the_task),
                    context?.getString(R.string.finish),
                    context?.getString(R.string.cancel_button),
                    MarkTaskDoneAction(item, this),
                    colorTextAccept = R.drawable.bg_accept_blue_selector
                )
                dialog.show(fragmentManager)
            } else {
                // đánh dấu hoàn thành
                item.statusEnum = TaskStatusEnum.DONE
                // Without the confirmation setting, the status changes at once and the listener
                // gets CLICK_STATUS_TASK.
                onClickItem?.onClickItem(CLICK_STATUS_TASK, item)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Holds the views of one item_task_layout row. findViewByID fills the lateinit view fields,
     * and binData redraws the row for the given task.
     */
    class ViewHolder(itemView: View) : BaseViewHolder<TaskDetailEntity>(itemView) {
        lateinit var tvTask: TextView
        lateinit var tvDate: TextView
        lateinit var ivCheck: AppCompatImageView
        lateinit var ivAvatar: AvatarView
        lateinit var ivCalendar: AppCompatImageView
        lateinit var ivImportantCalendar: AppCompatImageView
        lateinit var ivUrgentCalendar: AppCompatImageView
        lateinit var llPeopleInvolved: LinearLayout
        lateinit var avPeopleRelate1: AvatarView
        lateinit var avPeopleRelate2: AvatarView
        lateinit var avPeopleRelate3: AvatarView
        lateinit var tvPeopleRelateCount: TextView
        lateinit var rlListPeopleInvolved: RelativeLayout
        lateinit var rlContain: RelativeLayout
        lateinit var vLineCalendar: View
        lateinit var vLineTask: View
        /**
         * Starts as an empty Member, but onBindViewHolder overwrites it with the binder's
         * mRelateEntity, possibly null, before binData runs.
         */
        var mRelateMemberItem: Member? = Member()

        override fun findViewByID(view: View) {
            try {
                llPeopleInvolved = view.findViewById(R.id.llPeopleInvolved)
                ivImportantCalendar = view.findViewById(R.id.ivImportantCalendar)
                ivUrgentCalendar = view.findViewById(R.id.ivUrgentCalendar)
                // ivCheck's id is taken from the vn.com.cyretro.misapoint R class, not this
                // module's R.
                ivCheck = view.findViewById(vn.com.cyretro.misapoint.R.id.ivCheck)
                tvTask = view.findViewById(R.id.tvTask)
                tvDate = view.findViewById(R.id.tvDate)
                ivAvatar = view.findViewById(R.id.ivAvatar)
                ivCalendar = view.findViewById(R.id.ivCalendar)
                avPeopleRelate1 = view.findViewById(R.id.avPeopleRelate1)
                avPeopleRelate2 = view.findViewById(R.id.avPeopleRelate2)
                avPeopleRelate3 = view.findViewById(R.id.avPeopleRelate3)
                tvPeopleRelateCount = view.findViewById(R.id.tvPeopleRelateCount)
                rlListPeopleInvolved = view.findViewById(R.id.rlListPeopleInvolved)
                rlContain = view.findViewById(R.id.rlContain)
                vLineCalendar = view.findViewById(R.id.vLineCalendar)
                vLineTask = view.findViewById(R.id.vLineTask)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Suppresses SetTextI18n for the "+N" count text, which is built by concatenation.
         */
        @SuppressLint("SetTextI18n")
        override fun binData(itemData: TaskDetailEntity, position: Int) {
            try {
                //Cài đặt gạch chân task
                vLineTask.visibility = View.VISIBLE
                // Hidden only when there are no related people and markImportance is null; either
                // one keeps it visible.
                if (itemData.peopleRelate.isNullOrEmpty() && itemData.markImportance == null) {
                    llPeopleInvolved.visibility = View.GONE
                } else llPeopleInvolved.visibility = View.VISIBLE
                ivCalendar.visibility = View.GONE
                tvDate.visibility = View.GONE
                tvTask.text = itemData.taskName
                if (itemData.taskStatus == TaskArchiveEnum.Store.code) {
                    ivCheck.setImageResource(R.drawable.ic_archive_task_detail)
                } else {
                    ivCheck.setImageResource(
                        if (itemData.status == TaskStatusEnum.DONE.codeInt)
                            R.drawable.ic_complete_kanban else R.drawable.ic_uncheck_24
                    )
                }
                rlContain.visibility = View.GONE
                // Assigning ANTI_ALIAS_FLAG replaces every paint flag, which drops any
                // strike-through left from a done task this recycled holder showed before. Done
                // tasks add the strike-through to the existing flags.
                if (itemData.status != TaskStatusEnum.DONE.codeInt) {
                    tvTask.paintFlags = Paint.ANTI_ALIAS_FLAG
                } else {
                    tvTask.paintFlags = tvTask.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                // With no assignee the row shows the select-assignee icon. Otherwise it shows
                // initials on orangeTag and the picture from getLinkAvatar.
                if (itemData.assigneeID == null) {
                    ivAvatar.setImageResource(R.drawable.ic_select_assignto)
                } else {
                    ivAvatar.setTextAvatar(itemData.assigneeName, R.color.orangeTag)
                        .setAvatarFromUrl(
                            MISACommon.getLinkAvatar(
                                itemData.assigneeID,
                                AppPreferences.cacheUser
                            )
                        )
                }

                // Sets the check icon again and decides row opacity. Archived tasks get the
                // archive icon and leave the alpha values as they are.
                if (itemData.taskStatus == TaskArchiveEnum.Store.code) {
                    ivCheck.setImageResource(R.drawable.ic_archive_task_detail)
                } else {
                    // A null taskID counts as 0, so only negative ids get the repeat icon and 0.6
                    // opacity on icon, avatar and title. OpenTaskDetailClick asks for confirmation
                    // before opening these rows.
                    if (itemData.taskID ?: 0 < 0) {
                        ivCheck.setImageResource(R.drawable.ic_repeat)
                        ivAvatar.alpha = 0.6f
                        tvTask.alpha = 0.6f
                        ivCheck.alpha = 0.6f
                    } else {
                        ivCheck.setImageResource(
                            if (itemData.status == TaskStatusEnum.DONE.codeInt
                            ) R.drawable.ic_complete_kanban else R.drawable.ic_uncheck_24
                        )
                        // Opacity is reset to 1 because the holder may have shown a negative-id
                        // row before.
                        ivAvatar.alpha = 1f
                        tvTask.alpha = 1f
                        ivCheck.alpha = 1f
                    }
                }

                //Cài đặt Nhiều người liên quan
                avPeopleRelate1.setTextSizeTextAvatar(R.dimen._4sdp)
                avPeopleRelate2.setTextSizeTextAvatar(R.dimen._4sdp)
                avPeopleRelate3.setTextSizeTextAvatar(R.dimen._4sdp)
                // Display order puts the member whose userID matches mRelateMemberItem first, then
                // the rest in their original order, skipping every other entry with that same
                // userID. For example, [A, Me, B, C, D] with Me as mRelateMemberItem gives [Me, A,
                // B, C, D].
                val peopleRelateLstSorted = arrayListOf<Member?>()
                if (itemData.peopleRelate.isNullOrEmpty()) {
                    rlListPeopleInvolved.visibility = View.GONE
                } else {
                    rlListPeopleInvolved.visibility = View.VISIBLE
                    // With mRelateMemberItem null the test becomes userID == null, so the first
                    // entry with a null userID, or a null entry, moves to the front.
                    val meItem = itemData.peopleRelate?.firstOrNull { it?.userID == mRelateMemberItem?.userID }
                    if (meItem == null) {
                        itemData.peopleRelate?.let { peopleRelateLstSorted.addAll(it) }
                    } else {
                        peopleRelateLstSorted.add(meItem)
                        itemData.peopleRelate?.forEach {
                            if (it?.userID != meItem.userID) {
                                peopleRelateLstSorted.add(it)
                            }
                        }
                    }
                    // The list is non-empty here, so the else branch means four or more members:
                    // the first three get avatars and the count shows the rest.
                    when (peopleRelateLstSorted.size) {
                        1 -> {
                            avPeopleRelate1.visibility = View.VISIBLE
                            avPeopleRelate2.visibility = View.GONE
                            avPeopleRelate3.visibility = View.GONE
                            tvPeopleRelateCount.visibility = View.GONE
                            val people1 = peopleRelateLstSorted[0]
                            people1?.let {
                                avPeopleRelate1.setTextAvatar(
                                    people1.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people1.userID)
                            }
                        }
                        2 -> {
                            avPeopleRelate1.visibility = View.VISIBLE
                            avPeopleRelate2.visibility = View.VISIBLE
                            avPeopleRelate3.visibility = View.GONE
                            tvPeopleRelateCount.visibility = View.GONE
                            val people1 = peopleRelateLstSorted[0]
                            val people2 = peopleRelateLstSorted[1]
                            people1?.let {
                                avPeopleRelate1.setTextAvatar(
                                    people1.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people1.userID)
                            }
                            people2?.let {
                                avPeopleRelate2.setTextAvatar(
                                    people2.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people2.userID)
                            }
                        }
                        3 -> {
                            avPeopleRelate1.visibility = View.VISIBLE
                            avPeopleRelate2.visibility = View.VISIBLE
                            avPeopleRelate3.visibility = View.VISIBLE
                            tvPeopleRelateCount.visibility = View.GONE
                            val people1 = peopleRelateLstSorted[0]
                            val people2 = peopleRelateLstSorted[1]
                            val people3 = peopleRelateLstSorted[2]
                            people1?.let {
                                avPeopleRelate1.setTextAvatar(
                                    people1.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people1.userID)
                            }
                            people2?.let {
                                avPeopleRelate2.setTextAvatar(
                                    people2.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people2.userID)
                            }
                            people3?.let {
                                avPeopleRelate3.setTextAvatar(
                                    people3.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people3.userID)
                            }
                        }
                        else -> {
                            avPeopleRelate1.visibility = View.VISIBLE
                            avPeopleRelate2.visibility = View.VISIBLE
                            avPeopleRelate3.visibility = View.VISIBLE
                            tvPeopleRelateCount.visibility = View.VISIBLE
                            val people1 = peopleRelateLstSorted[0]
                            val people2 = peopleRelateLstSorted[1]
                            val people3 = peopleRelateLstSorted[2]
                            people1?.let {
                                avPeopleRelate1.setTextAvatar(
                                    people1.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people1.userID)
                            }
                            people2?.let {
                                avPeopleRelate2.setTextAvatar(
                                    people2.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people2.userID)
                            }
                            people3?.let {
                                avPeopleRelate3.setTextAvatar(
                                    people3.fullName,
                                    MISACommon.getUserAvatarColor(it, context)
                                )
                                    .setAvatarFromId(people3.userID)
                            }
                            // Counts the members beyond the three avatars; with five people the
                            // text is +2.
                            tvPeopleRelateCount.text = "+" + (peopleRelateLstSorted.size - 3)
                        }
                    }
                }

                // ALL shows both icons, Importance only the important one, and URGENT only the
                // urgent one; null or any other value hides both.
                when (itemData.markImportance) {
                    EMarkImportance.ALL.value -> {
                        ivImportantCalendar.visibility = View.VISIBLE
                        ivUrgentCalendar.visibility = View.VISIBLE
                    }
                    EMarkImportance.Importance.value -> {
                        ivImportantCalendar.visibility = View.VISIBLE
                        ivUrgentCalendar.visibility = View.GONE
                    }
                    EMarkImportance.URGENT.value -> {
                        ivUrgentCalendar.visibility = View.VISIBLE
                        ivImportantCalendar.visibility = View.GONE
                    }
                    else -> {
                        ivImportantCalendar.visibility = View.GONE
                        ivUrgentCalendar.visibility = View.GONE
                    }
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    /**
     * Type codes passed to OnClickItem.onClickItem so the listener knows which field of the item
     * was edited.
     */
    companion object {
        const val CLICK_AVATAR = 1
        const val CLICK_STATUS_TASK = 2
        const val CLICK_RELATE_PEOPLE = 3
    }
}
