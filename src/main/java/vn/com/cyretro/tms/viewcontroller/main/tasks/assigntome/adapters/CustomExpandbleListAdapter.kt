/*
 * Adapts a list of projects, each holding its tasks, into an expandable list: groups are projects
 * and children are task rows. getGroupView and getChildView bind views from getGroup and getChild,
 * which read the shared items list by index and return null when out of range instead of throwing.
 * Each binding sets both states of every toggled view, because the list recycles views through
 * convertView. Row taps are not acted on here: they go to the optional consumer callback with the
 * task, a SubTaskActionEnum and the owning project. The status icon is the exception, since it
 * first checks approval state and FinishTask permission.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.line.CustomViewLine
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.notification.EMarkImportance
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness

/**
 * The consumer receives the tapped task, the action and the group's project. It is nullable, so
 * without it every tap is ignored.
 */
class CustomExpandbleListAdapter(
    ctx: Context,
    its: ArrayList<Project>?,
    private val consumer: ((TaskDetailEntity?, SubTaskActionEnum, Project?) -> Unit)? = null,
) :
    BaseExpandableListAdapter() {

    private var context: Context = ctx
    /**
     * Holds the list that was passed in, not a copy. Group and child counts read it on each call,
     * so changes to it show after the list is told to refresh.
     */
    private var items: ArrayList<Project>? = its
    private var layoutInflater: LayoutInflater = LayoutInflater.from(ctx)

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A recycled convertView still carries the previous row's state. That is why every branch
        // below sets visibility, text and listeners explicitly.
        var view: View = convertView ?: layoutInflater.inflate(R.layout.item_task_assign, parent, false)
        val data: TaskDetailEntity? = getChild(groupPosition, childPosition)
        val project: Project? = getGroup(groupPosition)
        // When the project has more tasks to load, the divider is always shown and "see more"
        // appears only under the last child. Otherwise the last child hides its divider and no row
        // shows "see more".
        if (project?.isLoadMore == true) {
            view.findViewById<TextView>(R.id.tvSeeMoreTaskAssign).visibility =
                if (isLastChild) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.vLineTaskAssign).visible()
        } else {
            view.findViewById<View>(R.id.vLineTaskAssign).visibility =
                if (isLastChild) View.GONE else View.VISIBLE
            view.findViewById<TextView>(R.id.tvSeeMoreTaskAssign).gone()
        }

        // Listeners are reassigned on every bind. This replaces those captured for a previous row,
        // so each lambda acts on this row's data and group.
        view.findViewById<TextView>(R.id.tvSeeMoreTaskAssign).setOnClickListener {
            consumer?.invoke(data, SubTaskActionEnum.CLICK_VIEW_MORE, getGroup(groupPosition))
        }

        // Without an assignee the avatar shows the pick-assignee drawable. With one, it shows the
        // assignee's name and a colour derived from a Member holding only the userID, then an
        // avatar loaded by that ID.
        if (data?.assigneeID == null) {
            view.findViewById<AvatarView>(R.id.ivAvatar)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_select_assignto));
        } else {
            view.findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                data.assigneeName,
                MISACommon.getUserAvatarColor(Member(userID = data.assigneeID), context)
            ).setAvatarFromId(data.assigneeID)
        }
        // The date-picker icon appears only when the task has no end date. Both it and the date
        // text open the same CHOOSE_DUE_DATE action.
        if (data?.endDate == null) {
            view.findViewById<AppCompatImageView>(R.id.ivSelectDueDate).visibility = View.VISIBLE
        } else {
            view.findViewById<AppCompatImageView>(R.id.ivSelectDueDate).visibility = View.GONE
        }
        TaskBusiness.checkSettingGeneralTask(data)
        data.let {
            TaskBusiness.setTextTimeColor(
                context,
                view.findViewById(R.id.tvTaskDate),
                data,
            )
        }
        // Done tasks get a strikethrough over the whole name, from 0 to builder.length. A null
        // name becomes an empty string so the span range stays valid.
        if (data?.statusEnum == TaskStatusEnum.DONE) {
            val builder = SpannableStringBuilder(data.taskName ?: "")
            builder.setSpan(
                StrikethroughSpan(),
                0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            view.findViewById<AppCompatTextView>(R.id.tvTaskName).text = builder
        } else {
            view.findViewById<AppCompatTextView>(R.id.tvTaskName).text = data?.taskName
        }

        // Archived (STORE) is checked first, so an archived task shows the archive icon even if it
        // is done. The done check here compares the numeric status with DONE.codeInt, while the
        // strikethrough above uses statusEnum.
        if (data?.taskStatus == ETaskStatus.STORE.code) {
            view.findViewById<AppCompatImageView>(R.id.ivStatus)
                .setImageResource(R.drawable.ic_archive_task)
        } else {
            if (data?.status == TaskStatusEnum.DONE.codeInt) {
                view.findViewById<AppCompatImageView>(R.id.ivStatus)
                    .setImageResource(R.drawable.ic_complete_kanban)
            } else {
                view.findViewById<AppCompatImageView>(R.id.ivStatus)
                    .setImageResource(R.drawable.ic_uncheck_24)
            }
        }

        // Only the last child of a group whose isLoadMore is exactly false gets the rounded-bottom
        // background. A null group or null isLoadMore is treated like true and gets the plain
        // selector.
        view.findViewById<LinearLayout>(R.id.lnContent).background = if (isLastChild) {
            if (getGroup(groupPosition)?.isLoadMore != false) {
                ContextCompat.getDrawable(context, R.drawable.bg_white_selector)
            } else {
                ContextCompat.getDrawable(context, R.drawable.bg_white_radius_bot_medium_selector)
            }
        } else {
            ContextCompat.getDrawable(context, R.drawable.bg_white_selector)
        }

        view.findViewById<AppCompatImageView>(R.id.ivStatus).setOnClickListener {
            MISACommon.disableView(it)

            // For tasks with isApprovalFinish == 1, completion requires a non-null approval status
            // other than REJECT_APPROVAL, NO_ONE_HAS_APPROVED and NONE. Otherwise a toast is shown
            // and the handler returns before any further checks.
            if (data?.isApprovalFinish == 1) {
                val taskApprovalStatus = data.taskApprovalStatus
                val isCanDone =
                    taskApprovalStatus != null && taskApprovalStatus != ETaskApprovalStatus.REJECT_APPROVAL.code && taskApprovalStatus != ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code && taskApprovalStatus != ETaskApprovalStatus.NONE.code
                // nếu chưa phê duyệt
                if (!isCanDone) {
                    MISACommon.showToastError(
                        context,
                        context.getString(R.string.show_message_not_done_task_approval)
                    )
                    return@setOnClickListener
                }
            }
            // Every task, approval-gated or not, passes through this chain. NO_ONE_HAS_APPROVED
            // and NONE each end in the waiting-approval toast. Any other status reaches the
            // FinishTask permission check.
            val isDoneWaiting =
                data?.taskApprovalStatus != ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code
            if (isDoneWaiting) {
                if (data?.taskApprovalStatus != ETaskApprovalStatus.NONE.code) {
                    if (MISACommon.hasTaskPermissionV2(
                            data,
                            TaskPermissionEnum.FinishTask,
                            context
                        )
                    ) {
                        // With permission, CHANGE_STATUS is sent only for tasks not already DONE,
                        // so tapping a done task does nothing. Without permission, the
                        // no-permission toast is shown.
                        if (data?.statusEnum != TaskStatusEnum.DONE)
                            consumer?.invoke(
                                data,
                                SubTaskActionEnum.CHANGE_STATUS,
                                getGroup(groupPosition)
                            )
                    } else MISACommon.showToastError(
                        context,
                        context.getString(R.string.no_permission)
                    )
                } else {
                    // show toast
                    MISACommon.showToastError(
                        context,
                        context.getString(R.string.show_message_not_done_task_waiting_approval)
                    )
                }
            } else {
                //show toast
                MISACommon.showToastError(
                    context,
                    context.getString(R.string.show_message_not_done_task_waiting_approval)
                )
            }
        }

        view.findViewById<AppCompatTextView>(R.id.tvTaskDate).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, getGroup(groupPosition))
        }

        view.findViewById<AppCompatImageView>(R.id.ivSelectDueDate).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, getGroup(groupPosition))
        }

        view.findViewById<AvatarView>(R.id.ivAvatar).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(
                data,
                SubTaskActionEnum.CHOOSE_IMPLEMENTER,
                getGroup(groupPosition)
            )
        }

        view.findViewById<LinearLayout>(R.id.lnContent).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(data, SubTaskActionEnum.CLICK_ITEM, getGroup(groupPosition))
        }

        // Null and unrecognised importance values both hide the two markers. ALL shows both, and
        // Importance and URGENT each show one.
        when (data?.markImportance) {
            null -> {
                view.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility = View.GONE
                view.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility = View.GONE
            }

            EMarkImportance.ALL.value -> {
                view.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility =
                    View.VISIBLE
                view.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility = View.VISIBLE
            }

            EMarkImportance.Importance.value -> {
                view.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility =
                    View.VISIBLE
                view.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility = View.GONE
            }

            EMarkImportance.URGENT.value -> {
                view.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility = View.GONE
                view.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility = View.VISIBLE
            }

            else -> {
                view.findViewById<AppCompatImageView>(R.id.ivImportantItem).visibility = View.GONE
                view.findViewById<AppCompatImageView>(R.id.ivUrgentItem).visibility = View.GONE
            }
        }


        // The three small avatars get their text size set on every bind, before deciding which of
        // them to show.
        view.findViewById<AvatarView>(R.id.avItemProcessTask1)
            .setTextSizeTextAvatar(R.dimen._4sdp)
        view.findViewById<AvatarView>(R.id.avItemProcessTask2)
            .setTextSizeTextAvatar(R.dimen._4sdp)
        view.findViewById<AvatarView>(R.id.avItemProcessTask3)
            .setTextSizeTextAvatar(R.dimen._4sdp)
        // peopleInvolved is parsed from JSON into a list of Member using a Gson TypeToken. The
        // container is shown first and hidden again at the inner else if parsing yields null or an
        // empty list.
        if (!data?.peopleInvolved.isNullOrEmpty()) {
            view.findViewById<RelativeLayout>(R.id.rlListRelater).visibility =
                View.VISIBLE
            val lstPeopleInvolved: ArrayList<Member>? = data?.peopleInvolved?.let { peopleInvolved ->
                val type = object : TypeToken<ArrayList<Member>>() {}.type
                MISACommon.convertJsonToList<Member>(peopleInvolved, type)
            }
            if (!lstPeopleInvolved.isNullOrEmpty()) {
                view.findViewById<RelativeLayout>(R.id.rlListRelater).visibility =
                    View.VISIBLE

                // Up to three avatars show the first three people. Larger lists also show a
                // counter of the remainder. For example, five people show avatars for indices 0–2
                // and the text "+2".
                when (lstPeopleInvolved.size) {
                    1 -> {
                        view.findViewById<AvatarView>(R.id.avItemProcessTask1).visibility =
                            View.VISIBLE
                        view.findViewById<AvatarView>(R.id.avItemProcessTask2).visibility =
                            View.GONE
                        view.findViewById<AvatarView>(R.id.avItemProcessTask3).visibility =
                            View.GONE
                        view.findViewById<TextView>(R.id.tvPeopleItemProcess).visibility =
                            View.GONE

                        view.findViewById<AvatarView>(R.id.avItemProcessTask1).setTextAvatar(
                            lstPeopleInvolved[0].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[0].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[0].userID)
                    }

                    2 -> {
                        view.findViewById<AvatarView>(R.id.avItemProcessTask1).visibility =
                            View.VISIBLE
                        view.findViewById<AvatarView>(R.id.avItemProcessTask2).visibility =
                            View.VISIBLE
                        view.findViewById<AvatarView>(R.id.avItemProcessTask3).visibility =
                            View.GONE
                        view.findViewById<TextView>(R.id.tvPeopleItemProcess).visibility =
                            View.GONE

                        view.findViewById<AvatarView>(R.id.avItemProcessTask1).setTextAvatar(
                            lstPeopleInvolved[0].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[0].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[0].userID)

                        view.findViewById<AvatarView>(R.id.avItemProcessTask2).setTextAvatar(
                            lstPeopleInvolved[1].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[1].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[1].userID)
                    }

                    3 -> {
                        view.findViewById<AvatarView>(R.id.avItemProcessTask1).visibility =
                            View.VISIBLE
                        view.findViewById<AvatarView>(R.id.avItemProcessTask2).visibility =
                            View.VISIBLE
                        view.findViewById<AvatarView>(R.id.avItemProcessTask3).visibility =
                            View.VISIBLE
                        view.findViewById<TextView>(R.id.tvPeopleItemProcess).visibility =
                            View.GONE

                        view.findViewById<AvatarView>(R.id.avItemProcessTask1).setTextAvatar(
                            lstPeopleInvolved[0].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[0].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[0].userID)

                        view.findViewById<AvatarView>(R.id.avItemProcessTask2).setTextAvatar(
                            lstPeopleInvolved[1].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[1].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[1].userID)
                        view.findViewById<AvatarView>(R.id.avItemProcessTask3).setTextAvatar(
                            lstPeopleInvolved[2].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[2].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[2].userID)
                    }

                    else -> {
                        view.findViewById<AvatarView>(R.id.avItemProcessTask1).visibility =
                            View.VISIBLE
                        view.findViewById<AvatarView>(R.id.avItemProcessTask2).visibility =
                            View.VISIBLE
                        view.findViewById<AvatarView>(R.id.avItemProcessTask3).visibility =
                            View.VISIBLE
                        view.findViewById<TextView>(R.id.tvPeopleItemProcess).visibility =
                            View.VISIBLE

                        view.findViewById<AvatarView>(R.id.avItemProcessTask1).setTextAvatar(
                            lstPeopleInvolved[0].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[0].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[0].userID)

                        view.findViewById<AvatarView>(R.id.avItemProcessTask2).setTextAvatar(
                            lstPeopleInvolved[1].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[1].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[1].userID)
                        view.findViewById<AvatarView>(R.id.avItemProcessTask3).setTextAvatar(
                            lstPeopleInvolved[2].fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = lstPeopleInvolved[2].userID
                                ), context
                            )
                        )
                            .setAvatarFromId(lstPeopleInvolved[2].userID)


                        // The counter is size minus the three shown avatars. It is only reached
                        // when size is above 3, so the count is always at least 1.
                        view.findViewById<TextView>(R.id.tvPeopleItemProcess).text =
                            "+${lstPeopleInvolved.size - 3}"
                    }
                }
            } else {
                view.findViewById<RelativeLayout>(R.id.rlListRelater).visibility =
                    View.GONE
            }
        } else {
            view.findViewById<RelativeLayout>(R.id.rlListRelater).visibility =
                View.GONE
        }
        return view
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // The group header reuses convertView like the child rows, so margins, icons and
        // backgrounds are set on every bind.
        val rootView = convertView ?: layoutInflater.inflate(
            R.layout.item_task_list_group_project,
            parent,
            false
        )
        val data = getGroup(groupPosition)

        rootView.findViewById<TextView>(R.id.tvProjectName).text = data?.projectName
        // The task-area container inside the header is shown only when the project has at least
        // one task.
        if (!getGroup(groupPosition)?.tasks.isNullOrEmpty())
            rootView.findViewById<LinearLayout>(R.id.lnItem).visibility = View.VISIBLE
        else
            rootView.findViewById<LinearLayout>(R.id.lnItem).visibility = View.GONE

        rootView.findViewById<TextView>(R.id.tvDepartmentName).text = data?.departmentName
        // A project gets a _12sdp top margin when its departmentID equals the previous group's,
        // and no top margin otherwise. For group 0, getGroup(-1) returns null via getOrNull. A
        // first project with a null departmentID therefore matches and also gets the top margin.
        rootView.findViewById<RelativeLayout>(R.id.lnProject).layoutParams =
            (rootView.findViewById<RelativeLayout>(R.id.lnProject).layoutParams as LinearLayout.LayoutParams).also {
                if (data?.departmentID == getGroup(groupPosition - 1)?.departmentID) {
                    it.setMargins(
                        context.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        context.resources.getDimensionPixelOffset(R.dimen._12sdp),
                        context.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                } else {
                    it.setMargins(
                        context.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0,
                        context.resources.getDimensionPixelOffset(R.dimen._16sdp),
                        0
                    )
                }
            }
        // Expanded groups show the up arrow, a top-only rounded border and the separator line.
        // Collapsed groups show the down arrow and a fully rounded border.
        rootView.findViewById<AppCompatImageView>(R.id.ivDropDown)
            .setImageResource(if (isExpanded) R.drawable.ic_nav_up else R.drawable.ic_nav_down)
        rootView.findViewById<RelativeLayout>(R.id.lnProject)
            .setBackgroundResource(if (isExpanded) R.drawable.border_top_white_8dp else R.drawable.border_white_8dp)
        rootView.findViewById<CustomViewLine>(R.id.line).visibility =
            if (isExpanded) View.VISIBLE else View.GONE

        // An archived project cancels any pending icon load, clears the image source and uses the
        // archive drawable as its background instead of loading the icon.
        if (data?.isProjectArchive == true) {

            Glide.with(context).clear(rootView.findViewById<AppCompatImageView>(R.id.ivProject))
            rootView.findViewById<AppCompatImageView>(R.id.ivProject).setImageResource(0);
            rootView.findViewById<AppCompatImageView>(R.id.ivProject)
                .setBackgroundResource(R.drawable.ic_luutru_chitiet);

        } else {

            // The icon link is built from the project's icon, or from an empty string when icon is
            // null. ic_project_24 is shown while loading and if the load fails.
            Glide.with(context).load(
                MISACommon.getLinkIcon(
                    data?.icon ?: ""
                )
            )
                .error(R.drawable.ic_project_24)
                .placeholder(R.drawable.ic_project_24)
                .into(rootView.findViewById<AppCompatImageView>(R.id.ivProject))
            // The same circle drawable becomes the background whether or not the colour parses.
            // The filter only changes its fill colour.
            val drawable =
                ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_circle_project
                )

            // If parsing iconColor throws, the circle is assigned without a colour filter, so the
            // view does not keep the background of a previous project.
            try {
                // SRC mode replaces the circle's painted colour with the value parsed from
                // iconColor, so the circle takes the project's colour.
                drawable?.setColorFilter(
                    MISACommon.parseColor(
                        data?.iconColor
                    ), PorterDuff.Mode.SRC
                )

                rootView.findViewById<AppCompatImageView>(R.id.ivProject).background =
                    drawable
            } catch (e: Exception) {
                rootView.findViewById<AppCompatImageView>(R.id.ivProject).background =
                    drawable
            }
        }
        // This tints only the image content, not the coloured background, drawing the icon white
        // over the circle. SRC_ATOP keeps the icon's own transparency. It runs in both branches.
        rootView.findViewById<AppCompatImageView>(R.id.ivProject)
            .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        return rootView
    }

    /**
     * Returns null for a missing group, a null task list or an out-of-range child index.
     * getChildView handles that null through its safe calls.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): TaskDetailEntity? {
        return getGroup(groupPosition)?.tasks?.getOrNull(childPosition)
    }

    override fun getGroup(groupPosition: Int): Project? {
        return items?.getOrNull(groupPosition)
    }

    /**
     * IDs are plain positions. Since hasStableIds returns false, the list does not rely on them to
     * track rows across data changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * A group with a null task list counts as having zero children, so it expands to nothing.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return getGroup(groupPosition)?.tasks?.size ?: 0
    }

    /**
     * A null items list gives zero groups, and the list shows nothing.
     */
    override fun getGroupCount(): Int {
        return items?.size ?: 0
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Child rows are not selectable, so the list's own child-click handling is not used. Row taps
     * reach the consumer only through the lnContent listener set in getChildView.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

}
