package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chinalwb.are.AREditor
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.ActionDetail
import vn.com.cyretro.tms.entity.project.member.EMemberType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter

class DialogAddTask : BaseFragment<AddTaskPresenter>(), IAddTaskContract.IAddTaskView {

    /**
     * Member lists keyed by project ID, filled from the dialog's load callback.
     */
    private val hasMapUsersOfProject = HashMap<Int, ArrayList<Member>?>()
    private var assignUserProject: ArrayList<Member>? = null
    lateinit var taskItem: TaskDetailEntity
    private var adapterPeopleRelate: PeopleRelateAdapter? = null

    private fun selectRelatePeople() {
        try {
            ImplementAndRelateDialog().apply {
                setChooseImplementerMode(false)
                setTaskDetail(taskItem)
                // Throws when the task has no project or project ID; the catch below then handles
                // it, so the dialog is never shown.
                setListMember(MISACommon.cloneMemberList(hasMapUsersOfProject[taskItem.project?.projectID!!] ?: arrayListOf()))
                setCurrentMember(taskItem.assignee)
                setRelatePeopleList(currentRelatePeople)
                setCurrentAssigneeUserProject(assignUserProject)
                setProjectId(taskItem.project?.projectID)
                setSelectRelatePeopleConsumer {
                    currentRelatePeople = it
                    setRelatePeopleView(it)
                }

                setSelectImplementerConsumer {
                    taskItem.assignee = it
                    setUpViewImplementer()

                }

                setGetListMemberSuccess {
                    it?.run {
                        // Caches the member list the dialog loaded under this project ID so the
                        // next opening reuses it; a null result leaves the cache unchanged.
                        hasMapUsersOfProject[taskItem.project?.projectID!!] = it
                    }

                }
                // A batch assignment replaces the single-assignee display and closes the dialog
                // itself, unlike the other consumers.
                setSelectBatchDeliveryConsumer {
                    assignUserProject = it
                    setUpViewImplementer()
                    dismiss()
                }
            }.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private var kanbanAutoSetting = 0

    /**
     * Resets the task to NEW and clears tags, assignee, process and status before applying kanban
     * rules.
     */
    private fun setKanbanAuto() {
        try {
            taskItem.statusEnum = TaskStatusEnum.enumOf(TaskStatusEnum.NEW.codeInt)
            taskItem.tags = null
            taskItem.tagIDs = null
            taskItem.tagNames = null
            taskItem.assigneeID = null
            taskItem.assigneeName = null
            taskItem.assigneeEmail = null
            taskItem.assignee = null
            taskItem.process = null
            taskItem.status = null
            val list = taskItem.kanbanItem?.kanbanSettings
            // Null or empty settings mean no automatic kanban behaviour, and the flag stays 0.
            if (list.isNullOrEmpty()) {
                kanbanAutoSetting = 0
                return
            }
            // Any non-empty settings list sets the flag to 1, whatever the entries contain.
            kanbanAutoSetting = 1
            taskItem.kanbanItem?.kanbanSettings!!.forEach {
                val actionDetail = it.actionDetail
                if (actionDetail != null) {
                    val detail = MISACommon.convertJsonToObject(actionDetail, ActionDetail::class.java)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private var currentRelatePeople: ArrayList<Member>? = arrayListOf()
    // Ham load LL
    private fun setRelatePeopleView(list: ArrayList<Member>?){
        // The related-people section is hidden for both a null and an empty list.
        requireView().findViewById<LinearLayout>(R.id.lnRelate).visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        adapterPeopleRelate?.setNewData(list)
    }
    private fun setUpDescRow() {
        try {
            requireView().findViewById<AREditor>(R.id.avDesc).mAre.setHint(R.string.title_task_description)
            requireView().findViewById<AREditor>(R.id.avDesc).getARE()
                .setHintTextColor(Color.parseColor("#b7b7b7"))
            requireView().findViewById<AREditor>(R.id.avDesc).getARE().textSize = 16f
            toolAre = requireView().findViewById<AREditor>(R.id.avDesc).getmToolbar()
            toolAre.useNormalStyle()
            requireView().findViewById<LinearLayout>(R.id.lnContainer).addView(toolAre)
            // Styles start hidden; the focus listener below shows them only while the editor has
            // focus.
            toolAre.showStyle(false)
            // Show the style toolbar only while the description editor has focus
            requireView().findViewById<AREditor>(R.id.avDesc).mAre.setOnFocusChangeListener { _, hasFocus ->
                toolAre.showStyle(hasFocus)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setUpViewImplementer() {
        try {
            // Four display states: no assignee with no batch, no assignee with a batch, an
            // assignee of type MEMBER_NOTHING, and a real assignee with or without a batch.
            if (taskItem.assignee == null) {
                if (assignUserProject.isNullOrEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementer).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementerNoData).visibility =
                        View.VISIBLE
                    // Grey marks the empty placeholder; the unassigned state below uses black text
                    // instead.
                    requireView().findViewById<TextView>(R.id.tvImplementerNoData)
                        .setTextColor(Color.parseColor("#b7b7b7"))
                    requireView().findViewById<TextView>(R.id.tvImplementerNoData).text =
                        resources.getString(R.string.implementer)
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementer).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementerNoData).visibility =
                        View.GONE
                    requireView().findViewById<AvatarView>(R.id.avAvatar)
                        .setImageResource(R.drawable.ic_multiassignee)
                    // A batch of one shows that name alone, with no count.
                    if (assignUserProject!!.size == 1) {
                        requireView().findViewById<TextView>(R.id.tvImplementer).text =
                            assignUserProject!!.get(0)?.fullName ?: ""
                        requireView().findViewById<TextView>(R.id.tvTitleImplementer).text =
                            getString(R.string.batch_assignments_to)
                    } else {
                        // Shows the first name plus the others, so a batch of 3 users shows the
                        // first name and 2.
                        requireView().findViewById<TextView>(R.id.tvImplementer).text =
                            getString(
                                R.string.multi_assignee,
                                assignUserProject!!.get(0)?.fullName ?: "",
                                assignUserProject!!.size - 1
                            )
                        requireView().findViewById<TextView>(R.id.tvTitleImplementer).text =
                            getString(R.string.batch_assignments_to)
                    }
                }
            } else {
                // MEMBER_NOTHING is an explicit "unassign" choice, shown as text rather than
                // hidden.
                if (taskItem.assignee?.type == EMemberType.MEMBER_NOTHING.code) {
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementer).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementerNoData).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvImplementerNoData).text =
                        resources.getString(R.string.unassign)
                    requireView().findViewById<TextView>(R.id.tvImplementerNoData)
                        .setTextColor(ContextCompat.getColor(mActivity, R.color.textBlack))
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementer).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementerNoData).visibility =
                        View.GONE
                    if (assignUserProject.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.tvImplementer).text =
                            taskItem.assignee?.fullName ?: ""
                        requireView().findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                            taskItem.assignee!!.fullName,
                            MISACommon.getUserAvatarColor(
                                Member(
                                    userID = taskItem.assignee!!.userID
                                ), mActivity
                            )
                        ).setAvatarFromId(taskItem.assignee!!.userID)
                        requireView().findViewById<TextView>(R.id.tvTitleImplementer).text =
                            getString(R.string.implementer)
                    } else {
                        requireView().findViewById<AvatarView>(R.id.avAvatar)
                            .setImageResource(R.drawable.ic_multiassignee)
                        // Here the count is the whole batch size, so an assignee with a batch of 3
                        // shows the assignee's name and 3.
                        requireView().findViewById<TextView>(R.id.tvImplementer).text =
                            getString(
                                R.string.multi_assignee,
                                taskItem.assignee?.fullName ?: "",
                                assignUserProject!!.size
                            )
                        requireView().findViewById<TextView>(R.id.tvTitleImplementer).text =
                            getString(R.string.batch_assignments_to)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setUpViewProject() {
        try {
            requireView().findViewById<LinearLayout>(R.id.llProject).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlProjectNoData).visibility = View.GONE
            // The border is tinted with the project's icon colour; a parse failure is caught here
            // so only the tint is skipped and the rest of the row still loads.
            val background: Drawable? =
                ContextCompat.getDrawable(mActivity, R.drawable.bg_border_project)
            background?.let {
                try {
                    it.setColorFilter(
                        MISACommon.parseColor(taskItem.project?.iconColor), PorterDuff.Mode.SRC_ATOP
                    )
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }
            // With no project the row set visible above is hidden again and the placeholder shown;
            // the name text becomes empty.
            if (taskItem.project == null) {
                requireView().findViewById<LinearLayout>(R.id.llProject).gone()
                requireView().findViewById<RelativeLayout>(R.id.rlProjectNoData).visible()
            } else if (taskItem.project?.isProjectArchive == true) {
                // Archived projects show the archive icon as background, and resource 0 clears any
                // previous image.
                requireView().findViewById<AppCompatImageView>(R.id.ivProject)
                    .setBackgroundResource(R.drawable.ic_luutru_chitiet)
                requireView().findViewById<AppCompatImageView>(R.id.ivProject)
                    .setImageResource(0)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivProject)
                    .setBackground(background)
                // A null icon gives Glide a null model, so the placeholder stays in place of a
                // project icon.
                Glide.with(mActivity)
                    .load(taskItem.project!!.icon?.let { MISACommon.getLinkIcon(it) })
                    .placeholder(
                        R.drawable.ic_project_24
                    )
                    .into(requireView().findViewById<AppCompatImageView>(R.id.ivProject))
                // The loaded icon is tinted white to stand out on the coloured border.
                requireView().findViewById<AppCompatImageView>(R.id.ivProject)
                    .setColorFilter(ContextCompat.getColor(mActivity, R.color.white))
            }
            requireView().findViewById<TextView>(R.id.tvProject).text =
                taskItem.project?.projectName ?: ""

            Log.e("name_kanban", taskItem.kanbanItem?.toJson() ?: "taskitem null")
            // The status text changes only for a non-empty column name; otherwise the previous
            // text stays.
            if (!taskItem.kanbanItem?.columnName.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvProjectStatus).text =
                    taskItem.kanbanItem?.columnName ?: ""
            }
            // Hidden first, so checkProjectCustomField, running after, decides the final
            // visibility.
            requireView().findViewById<LinearLayout>(R.id.frCustomField).visibility = View.GONE
            checkProjectCustomField()

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }



}
