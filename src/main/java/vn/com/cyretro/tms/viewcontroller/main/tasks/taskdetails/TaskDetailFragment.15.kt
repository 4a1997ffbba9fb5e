package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.widget.TextView
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseAssigner
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.SelectEmployeeDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.reasondelaytime.ReasonDelayDialog

// Static, shared by all fragment instances
private var mIsShowToastDoNotAllowEditing = false

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    private var subTaskSelected: TaskDetailEntity? = null
    
    private fun showChooseDueDate() {
        FormDateDialog()
            .setCurrentTimeSelected(mPresenter.taskDetail?.getTimeRange())
            .setTaskDetail(mPresenter.taskDetail)
            .setConsumer { rangeDateTimeEntity: RangeDateTimeEntity?, _: ESelectDateType ->
                TaskBusiness.processHasDelayTime(
                    rangeDateTimeEntity, parentFragmentManager, mPresenter.taskDetail
                ) {
                    // Nhập lý do
                    if (it is ReasonDelayTime) {
                        // The reason is attached to the range before the update is sent.
                        rangeDateTimeEntity?.apply {
                            reasonDelayTime = it
                        }
                        mPresenter.updateTaskDueDate(rangeDateTimeEntity?.getDueDate(), it)
                    } else { // Cập nhật bình thường
                        mPresenter.updateTaskDueDate(rangeDateTimeEntity?.getDueDate())
                        rangeTime = null
                    }
                    // Cập nhật view
                    val startDate = rangeDateTimeEntity?.getStartDate()?.time
                    val endDate = rangeDateTimeEntity?.getEndDate()?.time
                    // The local task copy and the timeline are refreshed on both paths. With a
                    // null range, both hour flags become false.
                    mPresenter.taskDetail?.apply {
                        this.startDate = DateTimeUtil.convertDateToString(startDate)
                        this.endDate = DateTimeUtil.convertDateToString(endDate)
                        this.isSetStartHour = rangeDateTimeEntity?.isSelectStartHour() ?: false
                        this.isSetDueHour = rangeDateTimeEntity?.isSelectEndHour() ?: false
                        refreshTimeline(this)
                    }
                }
            }
            .show(parentFragmentManager)
    }

    private fun showChooseDueDateForSubTask() {
        try {
            val listTask = ArrayList<TaskDetailEntity>()
            var isShowError = false
            mPresenter.taskDetail?.childTasks?.forEach {
                // The code after this loop reads listTask and isShowError straight away, so it
                // only sees results this callback has already delivered.
                TaskBusiness.getHasEditPermissionDetail(it, mActivity)
                { taskDetailEntity: TaskDetailEntity?, hasPermission: Boolean, _ ->
                    if (hasPermission && taskDetailEntity != null) {
                        listTask.add(taskDetailEntity)
                    } else {
                        isShowError = true
                    }
                }
            }
            // The flag lives at file level and nothing here sets it back to false, so this toast
            // appears at most once across every fragment instance.
            if (isShowError && !mIsShowToastDoNotAllowEditing) {
                mIsShowToastDoNotAllowEditing = true
                showToastError(getString(R.string.do_not_allow_editing))
            }

            if (listTask.isNotEmpty()) {
                this.showDialogChooseDate(null) { rangeDateTimeEntity: RangeDateTimeEntity? ->
                    this.rangeTime = rangeDateTimeEntity
                    val listUpdateMulti = ArrayList<UpdateMultipleDueDateParam>()
                    var isHasDelayTime = false
                    listTask.forEach {
                        // Once one child is found to be delayed, later children are not checked. A
                        // child is delayed when the new end date is after its current end date:
                        // with a child ending on the 10th and a new end on the 12th, this gives
                        // true. A child with no end date never counts.
                        if (!isHasDelayTime) {
                            isHasDelayTime =
                                it.endDate?.let { it1 -> DateTimeUtil.convertStringToDate(it1) }
                                    ?.let { it1 -> rangeDateTimeEntity?.getEndDate()?.time?.after(it1) } == true
                        }
                        // Every editable child gets the same start and due dates. IsHasDelayTime
                        // carries each child's own flag, not the result computed above.
                        listUpdateMulti.add(
                            UpdateMultipleDueDateParam(
                                DueDate = DateTimeUtil.convertDateToString(rangeDateTimeEntity?.getEndDate()?.time),
                                TaskID = it.taskID,
                                IsHasDelayTime = it.isHasDelayTime,
                                IsSetDueHour = rangeDateTimeEntity?.isSelectEndHour() == true,
                                IsSetStartHour = rangeDateTimeEntity?.isSelectStartHour() == true,
                                StartDate = DateTimeUtil.convertDateToString(rangeDateTimeEntity?.getStartDate()?.time)
                            )
                        )
                    }
                    // A delay reason is asked for only when some child already has isHasDelayTime
                    // set and the new end date is later than at least one child's end date. These
                    // two conditions may be met by different children.
                    if (listTask.firstOrNull { it.isHasDelayTime == true } != null && isHasDelayTime) {
                        ReasonDelayDialog
                            .newInstance(DelayReasonHandler(this, listUpdateMulti))
                            .show(parentFragmentManager)
                    } else {
                        mPresenter.updateMultipleDueDate(
                            UpdateMultiTaskParam(
                                listUpdateMulti
                            )
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun showChooseImplementer() {
        // Clearing the selection makes later member choices apply to the parent task.
        subTaskSelected = null
        // Members are loaded only when none are cached. Otherwise the success path runs at once
        // with the cached list.
        if (mPresenter.listMember.isNullOrEmpty()) {
            mPresenter.getUserProject()
        } else {
            getUserProjectSuccess()
        }
    }

    private fun showChooseRelate() {
        try {
            var task = mPresenter.taskDetail
            // A selected subtask takes the place of the parent task as the dialog's target.
            if (subTaskSelected != null) {
                task = subTaskSelected
            }
            val dialog = ImplementAndRelateDialog()
            dialog.setChooseImplementerMode(false)
            dialog.setTaskDetail(task)
            // Permission is always checked against the parent task, even when a subtask is the
            // target.
            dialog.setEnableImplementer(
                MISACommon.hasTaskPermissionV2(mPresenter.taskDetail, TaskPermissionEnum.EditAssignee, context)
            )
            dialog.setTaskDetail(mPresenter.taskDetail)
            dialog.setListMember(mPresenter.listMember)
            dialog.setCurrentMember(task?.assignee)
            dialog.setRelatePeopleList(task?.peopleRelate)
            dialog.setProjectId(task?.projectID)
            dialog.setSelectImplementerConsumer {
                // A choice with a null or empty userID is ignored.
                if (it?.userID.isNullOrEmpty()) {
                    return@setSelectImplementerConsumer
                }
                if (subTaskSelected == null) { // Đang chọn cho task cha
                    // Picking the current assignee again does nothing.
                    if (task?.assignee?.userID == it?.userID) { // Không có thay đổi
                        return@setSelectImplementerConsumer
                    }
                    task?.assignee = it
                    setViewImplementer()
                    mPresenter.updateAssignee(task)
                    mPresenter.setTaskPeopleRelate(task)
                } else { // Đang chọn cho task con
                    if (task?.assignee?.userID == it?.userID) { // Không có thay đổi
                        return@setSelectImplementerConsumer
                    }
                    // The subtask branch only updates the entity and its adapter row. No presenter
                    // call is made here.
                    task?.assignee = it
                    subTaskAdapter.notifyItemChanged(task)
                }
            }
            dialog.setSelectRelatePeopleConsumer(PeopleRelateHandler(task, this))
            dialog.setSelectBatchDeliveryConsumer { listSelectBatchDelivery ->
                DialogConfimrMessage.newInstance(
                    null,
                    getString(
                        vn.com.cyretro.tms.R.string.popup_warning_batch_delivery,
                        listSelectBatchDelivery?.size.toString(),
                        listSelectBatchDelivery?.size.toString()
                    ),
                    getString(R.string.accept),
                    getString(R.string.cancel_button),
                    AssignMembersConfirm(this, listSelectBatchDelivery, dialog),
                    resIdButtonAccept = R.drawable.bg_accept_blue_selector
                ).show(parentFragmentManager)
            }
            dialog.show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun showDialogChooseAssigner() {
        val dialog = DialogChooseAssigner.newInstance()
        dialog.setProjectID(mPresenter.taskDetail?.projectID)
        dialog.setCurrentMember(
            Assigner(
                assignerID = mPresenter.taskDetail?.assignerID,
                assignerName = mPresenter.taskDetail?.assignerName,
                assignerEmail = mPresenter.taskDetail?.assignerEmail
            )
        )
        dialog.setSelectMember {
            // A null current assignerID never equals a picked userID, so any pick replaces an
            // unset assigner.
            if (it != null
                && !(it.userID.equals(
                    mPresenter.taskDetail?.assignerID
                ))
            ) {
                // The label falls back to an empty string when the chosen member has no name.
                requireView().findViewById<TextView>(R.id.tvAssigner).text = it.fullName ?: ""
                mPresenter.taskDetail?.assignerID = it.userID
                mPresenter.taskDetail?.assignerName = it.fullName
                mPresenter.taskDetail?.assignerEmail = it.email
                mPresenter.changeAssigner(it)
            }
        }
        dialog.show(parentFragmentManager)
    }
    
    private fun showDialogChooseDate(
        taskDetailEntity: TaskDetailEntity?,
        consumer: ((RangeDateTimeEntity?) -> Unit)?
    ) {
        try {
            // Any failure while building or showing the dialog is passed to handleException
            // instead of being thrown.
            FormDateDialog()
                .setTaskDetail(taskDetailEntity)
                .setCurrentTimeSelected(taskDetailEntity?.getTimeRange())
                .setConsumer { rangeDateTimeEntity: RangeDateTimeEntity?, _ ->
                    consumer?.invoke(rangeDateTimeEntity)
                }
                .show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun showDialogChooseEmployee(
        listMember: ArrayList<Member>,
        customField: CustomField?,
        adapterPosition:Int,
        isEdit : Boolean
    ) {
        val dialog = SelectEmployeeDialog()
        dialog.setEdit(isEdit)
        dialog.setCustomField(customField)
        dialog.setSelectedListMember(listMember)
        dialog.setConsumer(CustomFieldUpdateCallback(customField, this,adapterPosition))
        dialog.show(parentFragmentManager, dialog.tag)
    }


    private fun showDialogMutilSelect(customField: CustomField?, pos: Int) {
        // A null value is parsed as an empty string, and the resulting list may be null. In that
        // case the dialog opens with no items.
        val listItemInList: ArrayList<CustomFieldItemInList>? = MISACommon.convertJsonToList(
            customField?.value ?: "",
            object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
        )
        // Selected IDs are stored as one ";"-separated string. For example, "3;7" checks the items
        // whose iD prints as 3 and 7.
        val listIDSelected = customField?.taskValueMultiID?.split(";")
        if (!listIDSelected.isNullOrEmpty()) {
            listItemInList?.forEach { data ->
                listIDSelected.forEach { id ->
                    if (data?.iD.toString() == id) {
                        data?.check = true
                    }
                }
            }
        }
        // The dialog is shown only while the fragment has a context.
        context?.apply {
            CustomFieldSelectListDialog(
                this,
                listItemInList,
                customField?.customFieldName ?: "",
                MultiSelectFieldHandler(customField, this@TaskDetailFragment, pos)
            ).show(parentFragmentManager)
        }
    }

}
