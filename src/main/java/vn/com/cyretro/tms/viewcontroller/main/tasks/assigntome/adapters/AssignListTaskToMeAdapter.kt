/*
 * Renders a list of tasks assigned to the current user as item_task_assign rows in a RecyclerView,
 * and turns taps on those rows into callbacks. Each bind reads one TaskDetailEntity and sets the
 * row's assignee avatar, due-date area, title, status icon, importance flags and involved-people
 * avatars. Every tap passes the bound task and a SubTaskActionEnum to the consumer lambda, which
 * the host supplies. The adapter never edits the task itself. Rows are recycled, so every visual
 * branch sets its views both ways rather than relying on XML defaults.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.notification.EMarkImportance
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

class AssignListTaskToMeAdapter :
    RecyclerView.Adapter<AssignListTaskToMeAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference, since Kotlin assignment does not copy it. getItemCount
     * and onBindViewHolder read whatever the list holds at call time, and changes made by the host
     * are shown only once it notifies the adapter.
     */
    var mListTask: ArrayList<TaskDetailEntity>
    /**
     * Single outlet for user actions. It receives the bound task, typed nullable even though the
     * list element type is not, and the action kind. Choosing a date, an implementer, a status
     * change or opening the task are all left to the caller.
     */
    val consumer: (TaskDetailEntity?, SubTaskActionEnum) -> Unit
    /**
     * Used only to get the LayoutInflater. Binding code uses the item view's own context instead.
     */
    val context: Context

    constructor(
        context: Context,
        mListTask: ArrayList<TaskDetailEntity>,
        consumer: (TaskDetailEntity?, SubTaskActionEnum) -> Unit
    ) {
        this.context = context
        this.mListTask = mListTask
        this.consumer = consumer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the holder's view itself. The parent
        // is still passed so the root's layout params are resolved against it.
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_task_assign, parent, false)
        return ViewHolder(view)
    }

    /**
     * Ham thuc hien bindviewholder
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // One try covers the whole bind. If any step throws, the steps after it are skipped, and
        // the recycled row keeps whatever those views showed for its previous position.
        try {
            // The element type is non-null, so the later item?. safe calls always pass through to
            // the field. Only fields that are themselves nullable can take the null branches.
            val item = mListTask[position]
            with(holder.itemView) {
                // Lấy thông tin người được giao việc
                if (item?.assigneeID != null) {
                    // The initials color comes from a Member built with only userID set, so the
                    // assignee ID is the only task data it receives. setAvatarFromId is then
                    // chained on the same view with that ID.
                    this.findViewById<AvatarView>(R.id.ivAvatar)
                        .setTextAvatar(
                            item.assigneeName, MISACommon.getUserAvatarColor(
                                Member(
                                    userID = item.assigneeID
                                ), this.context
                            )
                        )
                        .setAvatarFromId(item.assigneeID)
                } else {
                    // An unassigned task shows a placeholder drawable instead of initials. The
                    // avatar click listener below still fires CHOOSE_IMPLEMENTER for it.
                    this.findViewById<AvatarView>(R.id.ivAvatar)
                        .setImageDrawable(
                            ContextCompat.getDrawable(this.context, R.drawable.ic_select_assignto)
                        )
                }

                // kiểm tra có ngày hạn hay chưa
                if (item?.endDate == null) {
                    // With no end date, the picker icon replaces the date text. Both views are set
                    // in each branch so a recycled row never shows both or neither.
                    this.findViewById<AppCompatImageView>(R.id.ivSelectDueDate).visibility = View.VISIBLE
                    this.findViewById<AppCompatTextView>(R.id.tvTaskDate).visibility = View.GONE
                } else {
                    this.findViewById<AppCompatImageView>(R.id.ivSelectDueDate).visibility = View.GONE
                    this.findViewById<AppCompatTextView>(R.id.tvTaskDate).visibility = View.VISIBLE
                }

                // lấy cài đặt màu thời ngày cho  Giao việc cho tôi, việc liên quan (phần bắt đầu xong) ở màn cài đặt chung
                TaskBusiness.checkSettingGeneralTask(item)
                // Runs after checkSettingGeneralTask has received the same item, and colors
                // tvTaskDate even when that view was just hidden.
                TaskBusiness.setTextTimeColor(
                    this.context,
                    this.findViewById<AppCompatTextView>(R.id.tvTaskDate),
                    item
                )

                // kiểm tra trạng thái của công việc có phải là hoàn thành hay chưa
                if (item?.statusEnum == TaskStatusEnum.DONE) {
                    // A null taskName becomes an empty string, so the span range below is 0 to 0
                    // and still valid.
                    val title = item.taskName ?: ""
                    val spannableText: Spannable = SpannableStringBuilder(title)
                    // One strikethrough span covers the whole title. EXCLUSIVE_EXCLUSIVE only
                    // matters if text is later inserted at the edges, which this code never does.
                    spannableText.setSpan(StrikethroughSpan(), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    this.findViewById<AppCompatTextView>(R.id.tvTaskName).text = spannableText
                } else {
                    // Assigning a plain string replaces any struck-through Spannable left on a
                    // recycled row, so the strike does not carry over to tasks that are not done.
                    this.findViewById<AppCompatTextView>(R.id.tvTaskName).text = item?.taskName
                }

                // Kiểm tra trạng thái task có phải trạng thái lưu trữ không
                if (item?.taskStatus == ETaskStatus.STORE.code) {
                    // Archived state is checked first, so an archived task shows the archive icon
                    // even when its status is done.
                    this.findViewById<AppCompatImageView>(R.id.ivStatus)
                        .setImageResource(R.drawable.ic_archive_task)
                } else {
                    // Compares the raw numeric status with DONE.codeInt, while the title above
                    // uses statusEnum. The two fields are read independently.
                    if (item?.status == TaskStatusEnum.DONE.codeInt) {
                        this.findViewById<AppCompatImageView>(R.id.ivStatus)
                            .setImageResource(R.drawable.ic_complete_kanban)
                    } else {
                        this.findViewById<AppCompatImageView>(R.id.ivStatus)
                            .setImageResource(R.drawable.ic_uncheck_24)
                    }
                }

                // Xét sự kiện click vào item
                this.findViewById<AppCompatImageView>(R.id.ivStatus).setOnClickListener {
                    // Called before any check, so every tap passes the view to disableView,
                    // including taps that end in a toast or do nothing.
                    MISACommon.disableView(it)
                    // Xét những task không được phép chuyển trạng thái
                    val taskReject: Boolean = item?.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code
                    // Blocks completion once approval is marked finished (isApprovalFinish == 1)
                    // and the approval status is rejected, nobody approved, NONE or null. Example:
                    // isApprovalFinish 1 with a null status shows the not-done-approval toast and
                    // returns. With isApprovalFinish 0 and a null status, the tap falls through to
                    // the permission check instead.
                    if (item?.isApprovalFinish == 1 && (taskReject
                                || item?.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code
                                || item?.taskApprovalStatus == ETaskApprovalStatus.NONE.code
                                || item?.taskApprovalStatus == null)
                    ) {
                        MISACommon.showToastError(
                            this.context,
                            this.context.getString(R.string.show_message_not_done_task_approval)
                        )
                        return@setOnClickListener
                    }
                    // NO_ONE_HAS_APPROVED and NONE can only reach this test when isApprovalFinish
                    // is not 1, because the block above already returned for them. These tasks get
                    // the waiting-approval toast instead.
                    if (item?.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code || item?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) {
                        MISACommon.showToastError(
                            this.context,
                            this.context.getString(R.string.show_message_not_done_task_waiting_approval)
                        )
                    } else {
                        // Completion also requires the FinishTask permission for this item;
                        // without it a no-permission toast is shown.
                        if (MISACommon.hasTaskPermissionV2(
                                item,
                                TaskPermissionEnum.FinishTask,
                                this.context
                            )
                        ) {
                            // A task already in DONE does nothing here: no toast and no callback.
                            // Only tasks that are not done send CHANGE_STATUS.
                            if(item?.statusEnum == TaskStatusEnum.DONE){
                            }else{
                                // The host performs the change. The icon and title here update
                                // only when the host changes the list and the row is bound again.
                                consumer.invoke(item, SubTaskActionEnum.CHANGE_STATUS)
                            }
                        } else {
                            MISACommon.showToastError(
                                this.context,
                                this.context.getString(R.string.no_permission)
                            )
                        }
                    }
                }

                // The date text and the picker icon send the same action. Only one of them is
                // visible, so whichever is showing opens the due-date choice.
                this.findViewById<AppCompatTextView>(R.id.tvTaskDate).setOnClickListener {
                    MISACommon.disableView(it)
                    consumer.invoke(item, SubTaskActionEnum.CHOOSE_DUE_DATE)
                }

                this.findViewById<AppCompatImageView>(R.id.ivSelectDueDate)
                    .setOnClickListener {
                        MISACommon.disableView(it)
                        consumer.invoke(item, SubTaskActionEnum.CHOOSE_DUE_DATE)
                    }

                // Fires for both the real avatar and the unassigned placeholder, so the
                // implementer can be changed or set from the same view.
                this.findViewById<AvatarView>(R.id.ivAvatar)
                    .setOnClickListener {
                        MISACommon.disableView(it)
                        consumer.invoke(item, SubTaskActionEnum.CHOOSE_IMPLEMENTER)
                    }

                // A tap on the content area opens the item. The status icon, date and avatar have
                // their own listeners with other actions.
                this.findViewById<LinearLayout>(R.id.lnContent)
                    .setOnClickListener {
                        MISACommon.disableView(it)
                        consumer.invoke(item, SubTaskActionEnum.CLICK_ITEM)
                    }

                // Hiển thị biểu tượng quan trọng / khẩn cấp
                if (item?.markImportance == null) {
                    // No importance mark hides both flag icons, clearing any left by a recycled
                    // row.
                    this.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility =
                        View.GONE
                    this.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility = View.GONE
                } else {
                    // ALL shows both flags, Importance only the important one and URGENT only the
                    // urgent one. Any other value falls to the last branch and hides both.
                    if (item.markImportance == EMarkImportance.ALL.value) {
                        this.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility =
                            View.VISIBLE
                        this.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility =
                            View.VISIBLE
                    } else if (item.markImportance == EMarkImportance.Importance.value) {
                        this.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility =
                            View.VISIBLE
                        this.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility =
                            View.GONE
                    } else if (item.markImportance == EMarkImportance.URGENT.value) {
                        this.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility =
                            View.GONE
                        this.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility =
                            View.VISIBLE
                    } else {
                        this.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility =
                            View.GONE
                        this.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility =
                            View.GONE
                    }
                }

                // check có liên quan hay không : none, còn có thì sẽ hiển thị những ai liên quan
                if (item?.peopleInvolved.isNullOrEmpty()) {
                    // A null or empty peopleInvolved string hides the section and skips parsing.
                    this.findViewById<RelativeLayout>(R.id.rlListRelater).visibility =
                        View.GONE
                } else {
                    this.findViewById<RelativeLayout>(R.id.rlListRelater).visibility =
                        View.VISIBLE
                    // peopleInvolved holds JSON text. It is parsed into Member objects, and the
                    // anonymous TypeToken subclass carries the generic ArrayList<Member> type for
                    // the conversion.
                    var relaters: ArrayList<Member>? = null
                    item?.peopleInvolved?.let {
                        relaters = MISACommon.convertJsonToList<Member>(
                            it, object : TypeToken<ArrayList<Member>>() {}.type
                        )
                    }
                    // A parse result that is null or empty, such as a "[]" string, falls to the
                    // else branch and hides the section.
                    if (relaters?.isNotEmpty() == true) {
                        this.findViewById<RelativeLayout>(R.id.rlListRelater).visibility =
                            View.VISIBLE
                        // At most three avatars are shown. Sizes 1, 2 and 3 fill that many slots,
                        // and any larger list fills all three and adds a counter. Zero cannot
                        // reach this point because of the check above.
                        when{
                            relaters!!.size == 1->{
                                // Unused slots and the counter are hidden explicitly, because a
                                // recycled row may have shown them for a task with more people.
                                this.findViewById<AvatarView>(R.id.avItemProcessTask1).visibility = View.VISIBLE
                                this.findViewById<AvatarView>(R.id.avItemProcessTask2).visibility = View.GONE
                                this.findViewById<AvatarView>(R.id.avItemProcessTask3).visibility = View.GONE
                                this.findViewById<TextView>(R.id.tvPeopleItemProcess).visibility = View.GONE

                                this.findViewById<AvatarView>(R.id.avItemProcessTask1)
                                    .setTextAvatar(
                                        relaters!![0].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![0].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![0].userID)
                            }
                            relaters!!.size == 2-> {
                                this.findViewById<AvatarView>(R.id.avItemProcessTask1).visibility = View.VISIBLE
                                this.findViewById<AvatarView>(R.id.avItemProcessTask2).visibility = View.VISIBLE
                                this.findViewById<AvatarView>(R.id.avItemProcessTask3).visibility = View.GONE
                                this.findViewById<TextView>(R.id.tvPeopleItemProcess).visibility = View.GONE

                                this.findViewById<AvatarView>(R.id.avItemProcessTask1)
                                    .setTextAvatar(
                                        relaters!![0].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![0].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![0].userID)
                                this.findViewById<AvatarView>(R.id.avItemProcessTask2)
                                    .setTextAvatar(
                                        relaters!![1].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![1].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![1].userID)
                            }
                            relaters!!.size==3 -> {
                                this.findViewById<AvatarView>(R.id.avItemProcessTask1).visibility = View.VISIBLE
                                this.findViewById<AvatarView>(R.id.avItemProcessTask2).visibility = View.VISIBLE
                                this.findViewById<AvatarView>(R.id.avItemProcessTask3).visibility = View.VISIBLE
                                this.findViewById<TextView>(R.id.tvPeopleItemProcess).visibility = View.GONE

                                this.findViewById<AvatarView>(R.id.avItemProcessTask1)
                                    .setTextAvatar(
                                        relaters!![0].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![0].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![0].userID)
                                this.findViewById<AvatarView>(R.id.avItemProcessTask2)
                                    .setTextAvatar(
                                        relaters!![1].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![1].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![1].userID)
                                this.findViewById<AvatarView>(R.id.avItemProcessTask3)
                                    .setTextAvatar(
                                        relaters!![2].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![2].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![2].userID)
                            }
                            else -> {
                                this.findViewById<AvatarView>(R.id.avItemProcessTask1).visibility = View.VISIBLE
                                this.findViewById<AvatarView>(R.id.avItemProcessTask2).visibility = View.VISIBLE
                                this.findViewById<AvatarView>(R.id.avItemProcessTask3).visibility = View.VISIBLE
                                this.findViewById<TextView>(R.id.tvPeopleItemProcess).visibility = View.VISIBLE

                                this.findViewById<AvatarView>(R.id.avItemProcessTask1)
                                    .setTextAvatar(
                                        relaters!![0].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![0].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![0].userID)
                                this.findViewById<AvatarView>(R.id.avItemProcessTask2)
                                    .setTextAvatar(
                                        relaters!![1].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![1].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![1].userID)
                                this.findViewById<AvatarView>(R.id.avItemProcessTask3)
                                    .setTextAvatar(
                                        relaters!![2].fullName,
                                        MISACommon.getUserAvatarColor(
                                            Member(userID = relaters!![2].userID),
                                            this.context
                                        )
                                    )
                                    .setAvatarFromId(relaters!![2].userID)
                                // Counts people beyond the three shown. Example: 5 involved people
                                // show avatars for entries 0 to 2 and the text "+2".
                                this.findViewById<TextView>(R.id.tvPeopleItemProcess).text = "+${relaters!!.size - 3}"
                            }
                        }
                    } else {
                        this.findViewById<RelativeLayout>(R.id.rlListRelater).visibility =
                            View.GONE
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Bind failures go to MISACommon.handleException rather than propagating to
            // RecyclerView.
            MISACommon.handleException(e)
        }

    }

    /**
     * Reads the live size of the shared list on every call.
     */
    override fun getItemCount(): Int {
        return mListTask.size
    }

    /**
     * Keeps no view references, so each bind looks up every child with findViewById again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
