/*
 * Duplicates an existing task. The screen reads the task from the fragment arguments and shows a
 * prefilled copy name, the target project and kanban column, switches for linking a parent task
 * and copying subtasks, and a checklist of the fields to carry over. initView loads the task,
 * keeps copies of the original project and column, wires the listeners, and asks the presenter for
 * kanban columns and for the IDs of child tasks at every level. The answers come back through
 * onSuccessResponseListKanban and getChildTaskAllLevelSuccess. Any change to the name, parent,
 * subtasks or column re-runs validateIsAllowsSubTasksDiffer, which enables or disables the Clone
 * and Draft buttons. Clone builds a DuplicateTaskEntity for the presenter, while Draft posts an
 * event and opens the draft dialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_clone_task.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.customview.popupwindow.ListPopup
import vn.com.cyretro.tms.entity.CloneTaskEntity
import vn.com.cyretro.tms.entity.ECloneTask
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.ActionDetail
import vn.com.cyretro.tms.entity.kanban.AutomationType
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.DuplicateTaskEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.CloneTaskEvent
import vn.com.cyretro.tms.eventbus.DraftTaskEvent
import vn.com.cyretro.tms.extension.addTextChange
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.setupViewRecycler
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.dialogs.chooseproject.DialogChooseProjectV2
import vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask.DialogAddDraftTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.adapter.CloneTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectparenttask.SelectTaskParentFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.SelectSubTaskFragment

/**
 * View side of the clone contract. mPresenter is the CloneTaskPresenter built in getPresenter, and
 * its results arrive through the override callbacks below.
 */
class CloneTaskFragment : BaseFragment<CloneTaskPresenter>(), ICloneTaskContact.ICloneTaskView {


    /**
     * The task being cloned, parsed from the arguments. processCloneTask edits it in place,
     * nulling the parts that were not chosen, and then reads the outgoing values from it.
     */
    var taskDetailEntity: TaskDetailEntity? = null
    /**
     * Holds the task picked as the copy's parent. It is seeded from the original's parentID in
     * initView or set by the SelectTaskParentFragment callback, and validation and
     * processCloneTask read it while swTaskParent is on.
     */
    var taskChild: TaskDetailEntity? = null
    /**
     * Separate copy of the original kanban column, taken in initView before anything edits
     * taskDetailEntity.kanbanItem. validateIsAllowsSubTasksDiffer compares against it when no
     * parent is chosen.
     */
    var kanbansItemDefault: KanbansItem? = null
    /**
     * ECloneTask names of the fields to copy. initView seeds it with NAME_TASK, DESCRIPTION and
     * CHECKLIST, the three entries marked selected in getDataDummy, and the adapter's item clicks
     * add or remove keys.
     */
    var listChoose: ArrayList<String> = ArrayList()
    /**
     * ECloneTask values sent with the request. initView adds NAME_TASK, and processCloneTask
     * appends one value for each part being copied.
     */
    var listElementDuplicate: ArrayList<Any> = ArrayList()
    /**
     * Separate copy of the original project, used to tell whether the copy still targets the
     * task's own project.
     */
    var projectDefault: Project? = null
    /**
     * Routes the next kanban response. When true, onSuccessResponseListKanban opens the column
     * picker; when false, it defaults to the first column. Only the column row sets it true.
     */
    var isClickChooseKanban: Boolean = false
    var cloneProject: Project? = null
    /**
     * 1 when the current column has automation settings and 0 otherwise; set by setKanbanAuto.
     */
    var kanbanAutoSetting: Int = 0
    /**
     * Cached user read when the fragment is constructed; its userID, fullName and email go into
     * DuplicateTaskEntity.
     */
    val user: User = MISACommon.getCacheUser()
    /**
     * Whether every subtask is selected. It follows the subtask switch and the
     * SelectSubTaskFragment result, and is handed back to that fragment so it reopens in the same
     * state.
     */
    var isSelectAllChild = true
    /**
     * IDs of child tasks at all levels. getChildTaskAllLevelSuccess fills it first and the subtask
     * picker may narrow it. When cloning with subtasks, it is joined with ';'.
     */
    private var mListChildSubTaskID = ArrayList<Int>()


    /**
     * If the user may add tasks in the task's project, the project is shown as is. Otherwise the
     * copy is retargeted to the user's private project by overwriting the nested project fields,
     * and that project's columns are requested; isClickChooseKanban is false here, so the response
     * selects the first column.
     */
    private fun checkPermissionAddTaskProject() {
        try {
            if (MISACommon.hasProjectPermission(
                    taskDetailEntity?.projectID,
                    ProjectPermissionEnum.AddTask
                )
            ) {
                setUpViewProject()
            } else {
                val user = MISACommon.getCacheUser()
                // Only the nested project changes, not taskDetailEntity.projectID.
                // DuplicateTaskEntity reads project?.projectID first and falls back to the flat
                // field only when the nested one is null.
                taskDetailEntity?.project?.projectID = user.privateProject?.projectID
                taskDetailEntity?.project?.projectName = user.privateProject?.projectName
                taskDetailEntity?.project?.projectIcon = user.privateProject?.icon
                taskDetailEntity?.project?.projectIconColor = user.privateProject?.iconColor
                this.mPresenter.getKanbanByProjectID(taskDetailEntity?.project?.projectID)
                // Shows the new project name right away; the column label is refreshed when the
                // kanban response arrives.
                setUpViewProject()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * get tất cả task con
     */
    private fun getChildSubTaskAll() {
        try {
            // The result arrives in getChildTaskAllLevelSuccess and becomes the default set of
            // subtasks to copy.
            this.mPresenter.getChildTaskAllLevel(taskDetailEntity?.taskID)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Reads the JSON that newBundle stored under KEY_TASK. A missing, empty or unparsable string
     * leaves taskDetailEntity null, which shows an error toast and finishes the activity. initView
     * carries on after this call, and its later steps use null-safe access.
     */
    private fun getDataBundle() {
        try {
            val bundle = arguments
            val json = bundle?.getString(KEY_TASK) ?: ""
            if (json.isNotEmpty()) {
                taskDetailEntity = try {
                    Gson().fromJson(json, TaskDetailEntity::class.java)
                } catch (e: Exception) {
                    null
                }
            }
            if (taskDetailEntity == null) {
                showToastError(getString(R.string.ApplicationError))
                mActivity.finish()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds the field checklist for the adapter. Each key is an ECloneTask name that
     * processCloneTask looks up in listChoose, and the third argument is the entry's starting
     * selection.
     */
    private fun getDataDummy(): ArrayList<CloneTaskEntity> {
        return ArrayList<CloneTaskEntity>().apply {
            add(
                CloneTaskEntity(
                    ECloneTask.NAME_TASK.name,
                    getString(R.string.title_task_name),
                    true
                )
            )
            add(
                CloneTaskEntity(
                    ECloneTask.DESCRIPTION.name,
                    getString(R.string.title_task_description),
                    true
                )
            )
            // This label is a literal rather than a string resource.
            add(CloneTaskEntity(ECloneTask.CHECKLIST.name, "Check list", true))
            add(
                CloneTaskEntity(
                    ECloneTask.ATTACHMENT.name,
                    getString(R.string.approval_attach_file),
                    false
                )
            )
            add(CloneTaskEntity(ECloneTask.TAG.name, getString(R.string.add_tag), false))
            add(
                CloneTaskEntity(
                    ECloneTask.IMPORTANCE.name,
                    getString(R.string.mark_importance),
                    false
                )
            )
            add(
                CloneTaskEntity(
                    ECloneTask.IMPLEMENTER.name,
                    getString(R.string.implementer),
                    false
                )
            )
            add(
                CloneTaskEntity(
                    ECloneTask.PERSON_INVOLVED.name,
                    getString(R.string.title_task_relater),
                    false
                )
            )
            add(CloneTaskEntity(ECloneTask.REPEAT.name, getString(R.string.repeat), false))
            add(CloneTaskEntity(ECloneTask.DEADLINE.name, getString(R.string.due_date), false))
            add(CloneTaskEntity(ECloneTask.REMIND.name, getString(R.string.remind_task), false))
            add(
                CloneTaskEntity(
                    ECloneTask.CUSTOM_FIELD_DATA.name,
                    getString(R.string.custom_field_data),
                    false
                )
            )
        }
    }

    /**
     * Wires every click and change handler. Each handler that can change whether cloning is
     * allowed ends by calling validateIsAllowsSubTasksDiffer.
     */
    private fun listener() {
        try {
            // The empty handler still makes the content container clickable, so taps on it are
            // consumed.
            lnContent.onClick {}
            tvCancel.onClick {
                mActivity.finish()
            }
            tvClone.onClick {
                processCloneTask()
            }
            // Draft path: packs the current choices into a DraftTaskEvent, posts it on EventBus,
            // also passes it as JSON to DialogAddDraftTask, and closes this screen.
            // processCloneTask is not run, so no fields are nulled on this path.
            tvCreateDraft.onClick {
                val eventDraft = DraftTaskEvent()
                eventDraft.taskName = edtTaskName.text.toString()
                eventDraft.idTask = taskDetailEntity?.taskID
                eventDraft.listChoose = listChoose
                eventDraft.isCheckTaskParent = swTaskParent.isChecked
                eventDraft.isCheckTaskChild = swSelectSubTask.isChecked
                eventDraft.taskParent = taskChild
                eventDraft.mListChildSubTaskID = mListChildSubTaskID
                eventDraft.kanbanItem = taskDetailEntity?.kanbanItem
                eventDraft.project = taskDetailEntity?.project
                EventBus.getDefault().post(eventDraft)
                AloneFragmentActivity.with(mActivity)
                    .parameters(DialogAddDraftTask.newBundle(taskJson = eventDraft.toJson()))
                    .start(DialogAddDraftTask::class.java)
                mActivity.finish()
            }
            // Only the left action does anything (closing the screen); the other overrides just
            // call super.
            toolbar.setOnClickListener(object : CustomToolbar.OnClickListener {
                override fun actionClickLeft() {
                    super.actionClickLeft()
                    mActivity.finish()
                }

                override fun actionClickLeftSecond() {
                    super.actionClickLeftSecond()
                }

                override fun actionClickRight() {
                    super.actionClickRight()
                }

                override fun actionClickRightSecond() {
                    super.actionClickRightSecond()
                }

                override fun actionClickTextRight() {
                    super.actionClickTextRight()
                }

                override fun actionClickChooseOption() {
                    super.actionClickChooseOption()
                }
                override fun actionClickCircle() {
                    super.actionClickCircle()
                }
            })
            // Recolors the toolbar title and back icon to match the white status bar set in
            // initView.
            toolbar.findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.textBlack
                )
            )
            toolbar.findViewById<AppCompatImageView>(R.id.ivLeft)
                .setColorFilter(
                    Color.parseColor("#757575")
                )

            // Clears isClickChooseKanban so the kanban load triggered by showChooseProject picks
            // the first column instead of opening the picker.
            clProject.onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                isClickChooseKanban = false
                showChooseProject()
            }

            // Reloads the columns of the current project from the server; the picker itself opens
            // in onSuccessResponseListKanban.
            lnKanbanColumn.onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                isClickChooseKanban = true
                this.mPresenter.getKanbanByProjectID(taskDetailEntity?.project?.projectID)
            }


            // Toggling the switch fires the swTaskParent listener below, which shows or hides the
            // parent row and revalidates.
            rlTaskParent.onClick {
                swTaskParent.isChecked = !swTaskParent.isChecked
            }
            swTaskParent.setOnCheckedChangeListener { view, isChecked ->
                if (isChecked) {
                    rlItemParent.visible()
                } else {
                    rlItemParent.gone()
                }
                validateIsAllowsSubTasksDiffer()
            }
            // Opens the parent picker with the current parent and the original project. The
            // callback may deliver null, in which case taskChild becomes null and the name shows
            // empty.
            rlItemParent.onClick {
                (mActivity as AloneFragmentActivity).addFragment(
                    SelectTaskParentFragment.newInstance(
                        taskChild,
                        projectDefault,
                        { task ->
                            taskChild = task
                            tvTaskName.text = task?.taskName
                            validateIsAllowsSubTasksDiffer()
                        },
                    )
                )
            }
            edtTaskName.addTextChange {
                validateIsAllowsSubTasksDiffer()
            }
            // Setting isChecked also fires the switch's own listener, so visibility and validation
            // run both here and there.
            rlSelectSubTask.onClick {
                swSelectSubTask.isChecked = !swSelectSubTask.isChecked
                tvChooseSubTask.visibility = if (swSelectSubTask.isChecked) View.VISIBLE else View.GONE
                validateIsAllowsSubTasksDiffer()
            }

            // Turning the switch on means all subtasks are selected; the subtask picker can narrow
            // the choice later.
            swSelectSubTask.setOnCheckedChangeListener { button, isChecked ->
                tvChooseSubTask.visibility = if (isChecked) View.VISIBLE else View.GONE
                isSelectAllChild = isChecked
                validateIsAllowsSubTasksDiffer()
            }
            // Opens the subtask picker with the current IDs and select-all state. The callback
            // replaces the list's contents in place, keeping the same list instance, and
            // revalidates.
            tvChooseSubTask.onClick {
                (mActivity as AloneFragmentActivity).addFragment(
                    SelectSubTaskFragment.newInstance(
                        taskDetailEntity?.taskID,
                        mListChildSubTaskID, isSelectAllChild,
                        { listChildSubTaskID, isSelectAll ->
                            mListChildSubTaskID.clear()
                            mListChildSubTaskID.addAll(listChildSubTaskID)
                            isSelectAllChild = isSelectAll
                            validateIsAllowsSubTasksDiffer()
                        },
                    )
                )
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Hàm clone task
     */
    private fun processCloneTask() {
        // For each optional part, if its key is missing from listChoose, the matching
        // taskDetailEntity fields are nulled so they do not reach DuplicateTaskEntity. If the key
        // is present, its ECloneTask value is appended to listElementDuplicate, and some parts
        // also raise a flag. Example: with listChoose [NAME_TASK, DESCRIPTION] and the subtask
        // switch off, the description is kept; checklist, attachments, tags, assignee, people
        // involved, reminders and dates are nulled; and every flag stays false.
        try {
            var isChildTasks = false
            var isAttachments = false
            var isCheckList = false
            var isRepeat = false
            var isRemind = false
            taskDetailEntity?.taskName = taskDetailEntity?.taskName
            if (!listChoose.contains(ECloneTask.DESCRIPTION.name)) {
                taskDetailEntity?.description = null
            } else {
                listElementDuplicate.add(ECloneTask.DESCRIPTION.value)
            }
            // Subtasks are controlled by the switch, not by listChoose.
            if (!swSelectSubTask.isChecked) {
                taskDetailEntity?.taskChilds = null
                taskDetailEntity?.childTasks = ArrayList()
            } else {
                isChildTasks = true
                listElementDuplicate.add(ECloneTask.TASK_CHILD.value)
            }
            if (!listChoose.contains(ECloneTask.ATTACHMENT.name)) {
                taskDetailEntity?.attachments = null
            } else {
                isAttachments = true
                listElementDuplicate.add(ECloneTask.ATTACHMENT.value)
            }

            if (!listChoose.contains(ECloneTask.TAG.name)) {
                taskDetailEntity?.tags = null
                taskDetailEntity?.tags = null

            } else {
                listElementDuplicate.add(ECloneTask.TAG.value)
            }

            // Nothing is cleared when IMPORTANCE, REPEAT or CUSTOM_FIELD_DATA is left out, so
            // markImportance is sent as it stands; only listElementDuplicate records these
            // choices.
            if (listChoose.contains(ECloneTask.IMPORTANCE.name)) {
                listElementDuplicate.add(ECloneTask.IMPORTANCE.value)
            }

            if (!listChoose.contains(ECloneTask.IMPLEMENTER.name)) {
                taskDetailEntity?.assigneeName = null
                taskDetailEntity?.assigneeID = null
            } else {
                listElementDuplicate.add(ECloneTask.IMPLEMENTER.value)
            }

            if (!listChoose.contains(ECloneTask.CHECKLIST.name)) {
                taskDetailEntity?.checkList = null
            } else {
                isCheckList = true
                listElementDuplicate.add(ECloneTask.CHECKLIST.value)
            }
            if (listChoose.contains(ECloneTask.PERSON_INVOLVED.name)) {
                listElementDuplicate.add(ECloneTask.PERSON_INVOLVED.value)
            } else {
                taskDetailEntity?.peopleInvolved = null
            }
            if (listChoose.contains(ECloneTask.REPEAT.name)) {
                isRepeat = true
                listElementDuplicate.add(ECloneTask.REPEAT.value)
            }
            if (listChoose.contains(ECloneTask.REMIND.name)) {
                isRemind = true
                listElementDuplicate.add(ECloneTask.REMIND.value)
            } else {
                taskDetailEntity?.remindTimeBeforeDeadline = null
                taskDetailEntity?.reminderType = null
                taskDetailEntity?.reminderTime = null
            }
            // Leaving the deadline out clears the start, end and finish dates together with both
            // time-selection flags.
            if (listChoose.contains(ECloneTask.DEADLINE.name)) {
                listElementDuplicate.add(ECloneTask.DEADLINE.value)
            } else {
                taskDetailEntity?.endDate = null
                taskDetailEntity?.startDate = null
                taskDetailEntity?.finishDate = null
                taskDetailEntity?.isSelectEndTime = null
                taskDetailEntity?.isSelectStartTime = null
            }

            if (listChoose.contains(ECloneTask.CUSTOM_FIELD_DATA.name)) {
                listElementDuplicate.add(ECloneTask.CUSTOM_FIELD_DATA.value)
            }

            // Arguments are positional apart from listChildTaskid, so their order must match
            // DuplicateTaskEntity's parameters. Project name and ID fall back to the flat fields
            // when the nested project has none. isChildTasks fills several slots. listChildTaskid
            // is the ';'-joined ID string when the subtask switch is on and null otherwise.
            val item = DuplicateTaskEntity(
                true,
                taskDetailEntity?.description,
                taskDetailEntity?.taskID,
                taskDetailEntity?.project?.projectName
                    ?: taskDetailEntity?.projectName,
                taskDetailEntity?.project?.projectID
                    ?: taskDetailEntity?.projectID,
                taskDetailEntity?.assigneeEmail,
                ArrayList(),
                taskDetailEntity?.kanbanName,
                taskDetailEntity?.kanbanID,
                taskDetailEntity?.markImportance,
                ArrayList(),
                null,
                taskDetailEntity?.isExpanded,
                taskDetailEntity?.kanbanSortOrder,
                taskDetailEntity?.peopleInvolved,
                taskDetailEntity?.taskType,
                ArrayList(),
                isChildTasks,
                taskDetailEntity?.departmentID,
                taskDetailEntity?.tags,
                ArrayList(),
                false,
                1,
                taskDetailEntity?.assigneeName,
                0,
                ArrayList(),
                taskDetailEntity?.tagIDs,
                isAttachments,
                false,
                ArrayList(),
                taskDetailEntity?.assigneeID,
                edtTaskName.text.toString(),
                isCheckList,
                isChildTasks,
                isChildTasks,
                isChildTasks,
                taskDetailEntity?.ownerID,
                MISACommon.getCacheUser().fullName,
                MISACommon.getCacheUser().email,
                isChildTasks,
                1,
                taskDetailEntity?.checkList,
                listElementDuplicate,
                isRepeat,
                taskDetailEntity?.isSelectStartTime,
                taskDetailEntity?.isSelectEndTime,
                taskDetailEntity?.reminderTime,
                taskDetailEntity?.reminderType,
                isRemind,
                taskDetailEntity?.remindTimeBeforeDeadline,
                taskDetailEntity?.endDate,
                taskDetailEntity?.startDate,
                taskDetailEntity?.finishDate,
                user.userID,
                user.fullName,
                user.email,
                swTaskParent.isChecked,
                listChildTaskid = if (swSelectSubTask.isChecked)
                    processListChildSubTaskIDDuplicate(mListChildSubTaskID)
                else
                    null,
            )
            // Parent fields come from taskChild only while the switch is on. With the switch on
            // and no parent picked, validateCloneTask keeps Clone disabled, so this branch
            // normally sees a chosen parent.
            if (swTaskParent.isChecked) {
                item.parentID = taskChild?.taskID
                item.parentName = taskChild?.taskName
                item.projectIDParentDuplicate = taskChild?.projectID
                item.kanBanNameParentDuplicate = taskChild?.kanbanName
            } else {
                item.projectIDParentDuplicate = null
                item.parentID = null
                item.parentName = null
                item.kanBanNameParentDuplicate = null
            }
            // The outcome comes back as onSuccessClone or onFailClone.
            this.mPresenter.duplicateTask(item)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Joins the IDs with ';' and no trailing separator. Example: [12, 15, 40] gives "12;15;40",
     * and a null or empty list gives "". Any exception also returns "".
     */
    private fun processListChildSubTaskIDDuplicate(data: ArrayList<Int>?): String {
        return try {
            var listChildSubTaskID = ""
            val stringBuilder = StringBuilder()
            data?.forEachIndexed { index, taskID ->
                stringBuilder.append(taskID)
                // Appends the separator after every element except the one at the last index.
                if ((data.size - 1) != index) {
                    stringBuilder.append(";")
                }
            }
            listChildSubTaskID = stringBuilder.toString()
            listChildSubTaskID
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
            ""
        }
    }

    /**
     * Hàm chọn trạng thái task
     */
    private fun selectKanbanColumn(view: View) {
        // Shows a popup of the project's columns with the current kanbanItem preselected. The
        // chosen index is used directly into project.kanbans, which onSuccessResponseListKanban
        // filled just before calling this.
        try {

            // Reset so that a later kanban load started by a project change defaults to the first
            // column.
            isClickChooseKanban = false
            val popup = this.context?.let { ListPopup(it) }
            popup?.setBackgroundDrawable(
                this.context?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.background_none
                    )
                }
            )
            var objectTemp: ObjectPopup? = null
            val kanbanItem = taskDetailEntity?.kanbanItem
            if (kanbanItem != null) {
                objectTemp = ObjectPopup(
                    title = kanbanItem.columnName ?: "",
                    valueObject = kanbanItem.kanbanID
                )
            }
            popup?.setTitle(this.mActivity.resources.getString(R.string.select_task_group))
            popup?.setData(
                taskDetailEntity?.project?.kanbanListToObjectPopup() ?: ArrayList(),
                objectTemp
            )
            popup?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            popup?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popup?.setOnClickItemTabFilter(object : ListPopup.OnClickItemTabFilter {
                // Switches the copy to the chosen column, updates the label, applies that column's
                // automation, then revalidates, because the column takes part in the parent-column
                // check.
                override fun onClickItemTabFilter(selectItem: String, index: Int) {
                    taskDetailEntity?.kanbanItem =
                        taskDetailEntity?.project?.kanbans?.get(index)
                    taskDetailEntity?.kanbanName = taskDetailEntity?.kanbanItem?.columnName
                    tvProjectStatus.text = taskDetailEntity?.kanbanItem?.columnName ?: ""
                    setKanbanAuto()
                    validateIsAllowsSubTasksDiffer()
                }
            })
            popup?.showAsDropDown(view, 0, 0, Gravity.BOTTOM)
            MISACommon.dimBehind(popup!!)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * No settings on the current column gives kanbanAutoSetting 0. Otherwise it is 1, and each
     * setting's actionDetail JSON is parsed and applied by ActionType: Assign sets the assignee,
     * ChangeStatus sets statusEnum, and AttachTag replaces tags, tagIDs and tagNames. Settings
     * without actionDetail are skipped, and later settings of the same type overwrite earlier
     * ones.
     */
    private fun setKanbanAuto() {
        try {
            if (taskDetailEntity?.kanbanItem?.kanbanSettings == null || taskDetailEntity?.kanbanItem?.kanbanSettings?.isEmpty() == true) {
                kanbanAutoSetting = 0
                return
            }
            kanbanAutoSetting = 1

            // Áp dụng các thiết lập tự động của cột kanban cho task
            taskDetailEntity?.kanbanItem?.kanbanSettings?.forEach {
                val actionDetail = it.actionDetail ?: return@forEach
                // action is nullable, so a null result writes null values into the fields chosen
                // below.
                val action: ActionDetail? = MISACommon.convertJsonToObject(actionDetail, ActionDetail::class.java)

                if (it.ActionType == AutomationType.Assign.code) {
                    taskDetailEntity?.assignee = Member(
                        memberID = action?.assigneeID,
                        fullName = action?.assigneeName,
                        email = action?.email,
                    )
                } else if (it.ActionType == AutomationType.ChangeStatus.code) {
                    taskDetailEntity?.statusEnum = TaskStatusEnum.enumOf(action?.status)
                } else if (it.ActionType == AutomationType.AttachTag.code) {
                    taskDetailEntity?.tags = action?.tags
                    taskDetailEntity?.tagIDs = action?.tagIDs
                    taskDetailEntity?.tagNames = action?.tagNames
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Hides the project row when there is no project. Otherwise it tints a circle behind the icon
     * with the project color (nested first, then the flat field), loads the icon with a
     * placeholder, tints the icon white, and shows the project and column names.
     */
    private fun setUpViewProject() {
        try {
            if (taskDetailEntity?.project == null) {
                llProject.gone()
            } else {
                llProject.visible()
                var drawable =
                    ContextCompat.getDrawable(mActivity, R.drawable.circle_red)?.apply {
                        // A color that cannot be parsed is handled here, so the icon and labels
                        // below are still set.
                        try {
                            setColorFilter(
                                MISACommon.parseColor(
                                    taskDetailEntity?.project?.iconColor ?: taskDetailEntity?.projectIconColor
                                ), PorterDuff.Mode.SRC_ATOP
                            )
                        } catch (ex: Exception) {
                            MISACommon.handleException(ex)
                        }
                    }
                ivProject.background = drawable
                val iconUrl: String? =
                    taskDetailEntity?.project?.projectIcon ?: taskDetailEntity?.projectIcon

                Glide.with(mActivity).load(
                    iconUrl?.let {
                        MISACommon.getLinkIcon(it)
                    }
                ).placeholder(R.drawable.ic_project_24).into(ivProject)
                if (iconUrl != null) {
                    Log.e("link_icon", iconUrl)
                }
                ivProject.setColorFilter(
                    ContextCompat.getColor(
                        mActivity, R.color.white
                    )
                )
                tvProject.text = taskDetailEntity?.project?.projectName ?: ""
                tvProjectStatus.text = taskDetailEntity?.kanbanItem?.columnName ?: ""
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Replaces the project's kanbans with the response. The picker opens when the column row asked
     * for it; otherwise the copy defaults to the first column. With an empty list, firstOrNull
     * gives null, so both the column ID and the column name become null.
     */
    override fun onSuccessResponseListKanban(response: ArrayList<KanbansItem>?) {
        try {
            taskDetailEntity?.project?.kanbans = ArrayList()
            taskDetailEntity?.project?.kanbans?.addAll(response as ArrayList<KanbansItem>)
            if (isClickChooseKanban) {
                selectKanbanColumn(lnKanbanColumn)
            } else {
                val item = response?.firstOrNull()
                // Edits the existing kanbanItem in place instead of replacing it, so its
                // kanbanSettings stay as they were. If kanbanItem is null, only the flat kanbanID
                // and kanbanName change.
                taskDetailEntity?.kanbanItem?.kanbanID = item?.kanbanID
                taskDetailEntity?.kanbanItem?.columnName = item?.columnName
                taskDetailEntity?.kanbanID = item?.kanbanID
                taskDetailEntity?.kanbanName = item?.columnName
                setUpViewProject()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onSuccessClone(taskId: Int) {
        try {
            // Broadcasts the new task's ID to EventBus subscribers before closing.
            EventBus.getDefault().post(CloneTaskEvent(taskId))
            mActivity.finish()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Failure closes the screen; no message is shown in this code.
     */
    override fun onFailClone() {
        try {
            mActivity.finish()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Hàm show chọn project
     */
    private fun showChooseProject() {
        // Opens the project dialog with the current project preselected. On a pick, it sets the
        // project, clears the assignee, requests the columns (the first one is chosen because
        // clProject cleared isClickChooseKanban), refreshes the header and reapplies automation.
        try {
            val dialog = DialogChooseProjectV2()
            dialog.setCurrentProject(taskDetailEntity?.project)
                .setConsumer { project ->
                    MISACommon.hideSoftKeyboard(mActivity)
                    taskDetailEntity?.project = project
                    taskDetailEntity?.assignee = null
                    this@CloneTaskFragment.mPresenter.getKanbanByProjectID(taskDetailEntity?.project?.projectID)
                    setUpViewProject()
                    // Runs straight away, before the column response arrives, so it works on
                    // kanbanItem as it stands at that moment.
                    setKanbanAuto()
                }.show(parentFragmentManager, null)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Hàm validate xem có nên cho phép enanle lên tăng button hay ko
     */
    internal fun validateCloneTask() {
        if (swTaskParent.isChecked) {
            rlItemParent.visible()
            if (edtTaskName.text.isNullOrEmpty() || taskChild == null) {
                tvClone.isEnabled = false
                tvClone.alpha = 0.5f

                tvCreateDraft.isEnabled = false
                tvCreateDraft.alpha = 0.5f
            } else {
                tvClone.isEnabled = true
                tvClone.alpha = 1f
                tvCreateDraft.isEnabled = true
                tvCreateDraft.alpha = 1f
            }
        } else if (swSelectSubTask.isChecked) {
            if (edtTaskName.text.isNullOrEmpty() || mListChildSubTaskID.isEmpty()) {
                tvClone.isEnabled = false
                tvClone.alpha = 0.5f

                tvCreateDraft.isEnabled = false
                tvCreateDraft.alpha = 0.5f
            } else {
                tvClone.isEnabled = true
                tvClone.alpha = 1f
                tvCreateDraft.isEnabled = true
                tvCreateDraft.alpha = 1f
            }
        } else {
            if (edtTaskName.text.isNullOrEmpty()) {
                tvClone.isEnabled = false
                tvClone.alpha = 0.5f

                tvCreateDraft.isEnabled = false
                tvCreateDraft.alpha = 0.5f
            } else {
                tvClone.isEnabled = true
                tvClone.alpha = 1f
                tvCreateDraft.isEnabled = true
                tvCreateDraft.alpha = 1f
            }
            rlItemParent.gone()
        }
    }


    /**
     * Hàm Validate task đích danh cho phép subtask khác Board, Project phải tick
     */
    internal fun validateIsAllowsSubTasksDiffer() {
        try {
            if (swTaskParent.isChecked) {
                if (taskChild != null) {
                    val isAllowsSubTasksDifferProject =
                        taskDetailEntity?.project?.projectID != taskChild?.project?.projectID
                    if (isAllowsSubTasksDifferProject) {
                        validateCloneTask()
                    } else {
                        if (taskDetailEntity?.isAllowsSubTasksDiffer == false && projectDefault?.projectID == taskDetailEntity?.project?.projectID) {
                            val isAllowsSubTasksDifferKanBan =
                                taskChild?.kanbanID != taskDetailEntity?.kanbanItem?.kanbanID
                            if (isAllowsSubTasksDifferKanBan) {
                                tvClone.isEnabled = false
                                tvClone.alpha = 0.5f

                                tvCreateDraft.isEnabled = false
                                tvCreateDraft.alpha = 0.5f
                            } else {
                                validateCloneTask()
                            }
                        } else {
                            validateCloneTask()
                        }

                    }
                } else {
                    if (taskDetailEntity?.isAllowsSubTasksDiffer == false && projectDefault?.projectID == taskDetailEntity?.project?.projectID) {
                        val isAllowsSubTasksDifferKanBan =
                            kanbansItemDefault?.kanbanID != taskDetailEntity?.kanbanItem?.kanbanID
                        if (isAllowsSubTasksDifferKanBan) {
                            tvClone.isEnabled = false
                            tvClone.alpha = 0.5f

                            tvCreateDraft.isEnabled = false
                            tvCreateDraft.alpha = 0.5f
                        } else {
                            validateCloneTask()
                        }
                    } else {
                        validateCloneTask()
                    }
                }
            } else {
                validateCloneTask()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Order matters. Arguments are parsed first, and the column and project copies are taken
     * before any step edits them. The parent is seeded from the original, listeners are wired, and
     * the permission check may retarget the project. Then the automation is applied, the name is
     * prefilled, the defaults for listChoose are set, the checklist is built, and the child IDs
     * are requested.
     */
    override fun initView(view: View) {
        try {
            this.mActivity.window.statusBarColor = Color.parseColor("#ffffff")
            getDataBundle()
            // The Gson round trip yields a separate object, so later edits to kanbanItem leave
            // this copy unchanged.
            kanbansItemDefault = taskDetailEntity?.kanbanItem?.let {
                Gson().fromJson(Gson().toJson(it), KanbansItem::class.java)
            }
            projectDefault = taskDetailEntity?.project?.let {
                Gson().fromJson(Gson().toJson(it), Project::class.java)
            }
            // When the original has a parent, the copy starts linked to the same parent, built
            // from the original's flat fields.
            if (taskDetailEntity?.parentID != null) {
                taskChild = TaskDetailEntity()
                taskChild?.taskID = taskDetailEntity?.parentID
                taskChild?.taskName = taskDetailEntity?.parentName
                taskChild?.projectID = taskDetailEntity?.projectID
                taskChild?.kanbanName = taskDetailEntity?.kanbanName
                taskChild?.kanbanID = taskDetailEntity?.kanbanID
                tvTaskName.text = taskChild?.taskName
            }
            // Runs before the listeners and the name are set; later events recompute the button
            // state.
            validateIsAllowsSubTasksDiffer()
            listener()
            checkPermissionAddTaskProject()
            setKanbanAuto()
            tvTitleTaskName.text = Html.fromHtml(getString(R.string.title_task_name_require))
            // Prefills the copy name as the original name followed by " - Copy".
            edtTaskName.setText("${taskDetailEntity?.taskName} - Copy")
            listElementDuplicate.add(ECloneTask.NAME_TASK.value)
            cloneProject = taskDetailEntity?.project
            listChoose.add(ECloneTask.NAME_TASK.name)
            listChoose.add(ECloneTask.DESCRIPTION.name)
            listChoose.add(ECloneTask.CHECKLIST.name)
            rcvData.setupViewRecycler(this.context)
            rcvData.adapter = context?.let {
                CloneTaskAdapter(it).apply {
                    setOnClickItem(object : CloneTaskAdapter.OnClickItem {
                        override fun onClickItem(item: CloneTaskEntity) {
                            // The adapter passes the item with its new selection state, so its key
                            // is added when it is selected and removed otherwise.
                            if (item.isSelect) {
                                item.key?.let { listChoose.add(it) }
                            } else {
                                item.key?.let { listChoose.remove(it) }
                            }
                        }
                    })
                    setTaskDetailEntity(taskDetailEntity)
                    setData(getDataDummy())
                }
            }
            // The response replaces whatever mListChildSubTaskID holds when it arrives.
            getChildSubTaskAll()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_clone_task

    /**
     * The presenter gets this fragment as its view and the fragment's composite disposable.
     */
    override fun getPresenter(): CloneTaskPresenter {
        return CloneTaskPresenter(this, getCompositeDisposable())
    }

    companion object {

        const val KEY_TASK = "KEY_TASK"

        /**
         * Serializes the task to JSON under KEY_TASK for getDataBundle. A null task becomes the
         * JSON null, which parses back to null and leads to the error toast and finish.
         */
        fun newBundle(taskDetail: TaskDetailEntity?): Bundle {
            return bundleOf(
                KEY_TASK to Gson().toJson(taskDetail),
            )
        }
    }

    /**
     * Replaces the contents in place, keeping the same list instance that the picker callback and
     * the draft event also use.
     */
    override fun getChildTaskAllLevelSuccess(listChildSubTaskID: ArrayList<Int>) {
        try {
            mListChildSubTaskID.clear()
            mListChildSubTaskID.addAll(listChildSubTaskID)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
