package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.os.Bundle
import android.widget.EditText
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.FileUpLoadEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime.ChooseTimeFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DialogFileUpload

class DialogAddTask : BaseFragment<AddTaskPresenter>(), IAddTaskContract.IAddTaskView {

    var taskItem: TaskDetailEntity = TaskDetailEntity()

    private var currentRelatePeople: ArrayList<Member>? = null

    private var imageCount = 0

    private val hasMapUsersOfProject: HashMap<Int, ArrayList<Member>> = hashMapOf()

    private var assignUserProject: ArrayList<Member>? = null

    /**
     * Danh sách custom field có dữ liệu cập nhật
     */
    var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = null

    /**
     * Hàm điều hướng sang fragment chọn  ngày, giờ
     */
    private fun navigateChooseDate(chooseHour: Boolean, customField: CustomField) {
        // An empty value opens the picker at now. The value is parsed as date-only here and
        // re-parsed with hours for datetime fields, so each must match the format written back in
        // onDone.
        var currentTimeSelected: Date? =
            if (customField.customFieldValue.isNullOrEmpty()) Date() else DateTimeUtil.convertStringToDate(
                customField.customFieldValue ?: "",
                pattern = "dd/MM/yyyy"
            )

        if (mPresenter.isTypeDateTime(customField)) {
            currentTimeSelected = if (customField.customFieldValue.isNullOrEmpty()) Date() else DateTimeUtil.convertStringToDate(
                customField.customFieldValue ?: "",
                pattern = "dd/MM/yyyy HH:mm"
            )
        }

        // If parsing returned null, the current time is used. The same instant is passed as both
        // range start and end.
        addFragment(
            ChooseTimeFragment.newInstance(
                currentTimeSelected ?: Calendar.getInstance().time,
                currentTimeSelected ?: Calendar.getInstance().time,
                chooseHour,
                object : ChooseTimeFragment.IChooseTimeListener {
                    override fun onDone(fromDate: Calendar?, endDate: Calendar?) {

                        //Nếu là kiểu datetime
                        val customFieldValue: String = DateTimeUtil.convertDateToString(
                            time = fromDate?.time,
                            formatStr = if (mPresenter.isTypeDateTime(customField)) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
                        )

                        val customFieldUpdate = CustomFieldUpdate(
                            customFieldID = customField.customFieldID ?: 0,
                            customFieldName = customField.customFieldName,
                            customFieldDataType = customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                            taskValue = customFieldValue
                        )

                        // The field is changed in place, which is why the adapter is refreshed
                        // below.
                        customField.customFieldValue = customFieldValue
                        if (listCustomFieldWithDataForUpdate == null) {
                            listCustomFieldWithDataForUpdate = arrayListOf()
                        }

                        if (listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
                            listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
                        } else {
                            // Merge by customFieldID. A matching entry gets the new taskValue.
                            // Otherwise the update is appended only when isExist returns false,
                            // and the loop stops at once, since adding to an ArrayList during
                            // for-each iteration would throw ConcurrentModificationException.
                            for (it in listCustomFieldWithDataForUpdate!!) {
                                if (it.customFieldID == customFieldUpdate.customFieldID) {
                                    it.taskValue = customFieldUpdate.taskValue
                                } else if (!isExist(customFieldUpdate, listCustomFieldWithDataForUpdate)) {
                                    listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
                                    break
                                }
                            }
                        }

                        // Every entry is re-normalized each time a date is confirmed, not just the
                        // one edited, and the choice rests on currentDataType. For text, one outer
                        // pair of double quotes is stripped before toJson, so "\"abc\"" becomes
                        // abc first. For decimals, grouping dots are dropped and the comma becomes
                        // the decimal point, so "1.234,5" becomes "1234.5".
                        listCustomFieldWithDataForUpdate?.forEach {
                            if (it.currentDataType == EnumCustomFieldDataType.TEXT.value) {
                                it.taskValue = it.taskValue?.replace("\"(.+)\"".toRegex(), "$1")?.toJson()
                            } else if (it.currentDataType == EnumCustomFieldDataType.DECIMAL.value) {
                                it.taskValue = it.taskValue?.replace(oldValue = ".", newValue = "")?.replace(oldValue = ",", newValue = ".")
                            }
                        }

                        // Rebuilds the custom field list so the changed value shows.
                        customFieldAdapter.notifyDataSetChanged()
                    }
                }
            ))
    }

    fun onChooseImageDone(listImages: ArrayList<FileModel?>) {
        try {
            // Only entries whose type is IMAGE are counted. Null entries and other files are not.
            imageCount = listImages.count { model -> model?.fileType == EFileType.IMAGE.code }
            setFileCount()
            //add list file liên tục
            fileAdapter.addItems(listImages)
            mPresenter.uploadFile(listImages) {
                // The loading indicator is hidden whatever the outcome. A false result also shows
                // an error toast.
                hideDialogLoading()
                if (!it) {
                    showToastError(getString(R.string.ApplicationError))
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun hideKeyboardOnDestroyView(dialog: DialogAddTask) {
        MISACommon.hideSoftKeyboard(activity = dialog.mActivity)
    }

    private fun showKeyboardOnViewCreated(dialog: DialogAddTask) {
        val edtTmpTaskName = dialog.requireView().findViewById<EditText>(R.id.edtTaskName)
        MISACommon.showKeyboardWithEditText(edtTmpTaskName)
    }

    // upload file lên màn thêm mới task
    private fun processOpenFile() {
        DialogFileUpload(getString(R.string.add_document)).setConsumer { fule ->
            when (fule) {
                FileUpLoadEnum.CAMERA -> {
                    MISACommon.hideSoftKeyboard((mActivity))
                    mActivity.requestPermissionCamerasOrFile(CameraCaptureAction(this))
                }

                FileUpLoadEnum.GALLERY -> {
                    MISACommon.hideSoftKeyboard((mActivity))
                    showChooseImage()
                }

                FileUpLoadEnum.DOCUMENT -> {
                    mActivity.requestPermissionCamerasOrFile(OpenFileChooser(this))
                }

                else -> {}
            }
            // Runs after every choice, including unhandled ones, so the attachment area visibility
            // is rechecked.
            checkVisibleLayoutAttachment()
        }.show(childFragmentManager)
    }

    private fun selectDueDate() {
        try {
            val formDateDialog = FormDateDialog().setCurrentTimeSelected(taskItem.timeRange ?: RangeDateTimeEntity())
                .setConsumer { dateValue, selectType ->
                    taskItem.timeRange = dateValue
                    // A single date clears startDate so no earlier start remains beside the new
                    // due date.
                    if (selectType == ESelectDateType.SINGLE_DATE) {
                        taskItem.startDate = null
                    }
                    setViewDueDate()
                }
            formDateDialog.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun selectDueDateForSubTask(item: TaskDetailEntity?, adapterPos: Int) {
        try {
            val formDateDialog = FormDateDialog().setCurrentTimeSelected(item?.timeRange ?: RangeDateTimeEntity())
                .setConsumer(DateRangeSelectListener(item, this@DialogAddTask, adapterPos))
            formDateDialog.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun selectImplementer() {
        try {
            val dialog = ImplementAndRelateDialog().apply {
                setChooseImplementerMode(true)
                setTaskDetail(taskItem)
                // projectID!! throws when the project or its ID is null. The catch below then
                // handles it and the dialog is not shown. Members come from the per-project cache
                // when present.
                setListMember(MISACommon.cloneMemberList(hasMapUsersOfProject[taskItem.project?.projectID!!] ?: arrayListOf()))
                setCurrentMember(taskItem.assignee)
                setProjectId(taskItem.project?.projectID)
                setRelatePeopleList(currentRelatePeople)
                setCurrentAssigneeUserProject(assignUserProject)
                setSelectImplementerConsumer { member ->
                    taskItem.assignee = member
                    setUpViewImplementer()
                }
                setSelectRelatePeopleConsumer { selectedRelatePeople ->
                    this@DialogAddTask.currentRelatePeople = selectedRelatePeople
                    setRelatePeopleView(selectedRelatePeople)
                }
                setGetListMemberSuccess { users ->
                    if (users != null) {
                        // Only non-null results are cached, keyed by the task's project ID, so
                        // later openings reuse them.
                        hasMapUsersOfProject[taskItem.project?.projectID!!] = users
                    }
                }
                setSelectBatchDeliveryConsumer { dataUserProject ->
                    this@DialogAddTask.assignUserProject = dataUserProject
                    setUpViewImplementer()
                    // Inside apply, dismiss resolves to the implementer dialog, which is the
                    // receiver.
                    dismiss()
                }

            }
            dialog.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun selectImplementerForSubTask(item: TaskDetailEntity?, adapterPos: Int) {
        try {
            // add function chọn người thực hiện cho subtask
            val dialog = ImplementAndRelateDialog().apply {
                setChooseImplementerMode(true)
                setTaskDetail(item)
                // The subtask uses the parent task's project member cache.
                setListMember((MISACommon.cloneMemberList(hasMapUsersOfProject[taskItem.project?.projectID!!] ?: arrayListOf())))
                // The current member is built from the subtask's own assignee fields.
                setCurrentMember(Member(assigneeID = item?.assigneeID, assigneeName = item?.assigneeName))
                setProjectId(taskItem.project?.projectID)
                setRelatePeopleList(item?.peopleRelate)
                // Batch assignment is shared with the parent task. Choosing it here refreshes the
                // parent's implementer view.
                setCurrentAssigneeUserProject(assignUserProject)
                setSelectImplementerConsumer(AssigneeSelectListener(item = item, fragment = this@DialogAddTask, adapterPos = adapterPos))
                setSelectRelatePeopleConsumer(RelatedPeopleSelectListener(item = item))
                setGetListMemberSuccess { users ->
                    if (users != null) {
                        hasMapUsersOfProject[taskItem.project?.projectID!!] = users
                    }
                }
                setSelectBatchDeliveryConsumer { dataUserProject ->
                    this@DialogAddTask.assignUserProject = dataUserProject
                    setUpViewImplementer()
                    dismiss()
                }
            }
            dialog.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {

        fun newBundle(
            project: Project?,
            isMainScreen: Boolean?
        ): Bundle {
            val bundle = Bundle()
            // The project travels as JSON under "PROJECT". A null isMainScreen defaults to true.
            bundle.putString("PROJECT", Gson().toJson(project))
            bundle.putBoolean("IS_MAIN_SCREEN", isMainScreen ?: true)
            return bundle
        }

        fun newInstance(
            project: Project?,
            isMainScreen: Boolean?
        ): DialogAddTask {
            val fragment = DialogAddTask()
            // Unlike newBundle, this sets the project and flag directly on the instance.
            fragment.taskItem.project = project
            fragment.setMainScreen(isMainScreen)
            return fragment
        }
    }
}
