package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chinalwb.are.AREditor
import com.google.android.gms.location.LocationRequest
import com.google.gson.Gson
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ChooseKanbanDialog

class DialogAddTask : BaseFragment<AddTaskPresenter>(), IAddTaskContract.IAddTaskView {

    companion object {
        val IS_MAIN_SCREEN = "IS_MAIN_SCREEN"
        val PROJECT = "PROJECT"
    }

    private var listProject: ArrayList<Project>? = null
    private var listDepartmentAndProjects : ArrayList<DataDepartmentEntity>? = null
    var taskItem: TaskDetailEntity = TaskDetailEntity()
    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>
    private var assignUserProject: ArrayList<Member>? = null
    private var isMainScreen: Boolean? = null
    private var currentRelatePeople: ArrayList<Member>? = null
    private var fileCount : Int = 0
    private var cameraCount : Int = 0
    private var imageCount : Int = 0
    private var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = null
    /**
     * permission location => có hay ko user cho trừ vị trí vào add task
     */
    private var isPermissionLocation = false
    /**
     * thiết lập task tự động vào kanban
     */
    private var kanbanAutoSetting: Int = 0

    private fun checkProjectCustomField() {
        try {
            listDepartmentAndProjects?.forEach { department ->
                if (taskItem.departmentID == department?.departmentID && department != null) {
                    if (department.listProject != null) {
                        department.listProject?.forEach { project ->
                            if (project?.projectID == taskItem.project?.projectID) {
                                if (!project?.projectCustomField.isNullOrEmpty()) {
                                    requireView().findViewById<LinearLayout>(R.id.frCustomField).visible()
                                    if (project != null) {
                                        project.projectCustomField?.let { updateCustomField(it, null) }
                                    }
                                    // This return leaves checkProjectCustomField itself, not just
                                    // the forEach, so this path shows custom fields for at most
                                    // one project.
                                    return
                                }
                            }
                        }
                    }
                }
                var projectCustomField: Project? = null
                if (department != null) {
                    if (department.listProject != null) {
                        // This lookup matches by project ID alone, without comparing departmentID.
                        projectCustomField =
                            department.listProject?.firstOrNull { it?.projectID == taskItem.project?.projectID }
                    }
                }
                // tìm thấy project
                if (projectCustomField?.projectID == taskItem.project?.projectID) {
                    if(!projectCustomField?.projectCustomField.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.frCustomField).visible()
                        if (projectCustomField != null) {
                            projectCustomField.projectCustomField?.let { updateCustomField(it, null) }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    /**
     * kiem tra xem layout attachment co hien thi hay ko
     */
    private fun checkVisibleLayoutAttachment() {
        // The section is hidden only when all three counts are zero or below.
        if(fileCount<=0 && cameraCount<=0 && imageCount<=0){
            requireView().findViewById<LinearLayout>(R.id.lnAttachment).gone()
        }else{
            requireView().findViewById<LinearLayout>(R.id.lnAttachment).visible()
        }
    }
    /**
     * thiết lập cột kanbans
     */
    internal fun chooseKanban() {
        val chosenKanban: ObjectPopup? = if (taskItem.kanbanItem != null) {
            ObjectPopup(
                taskItem.kanbanItem?.columnName ?: "",
                id = taskItem.kanbanItem?.kanbanID
            )
        } else {
            null
        }
        Log.e("chooseKanban", taskItem.project?.toJson() ?: "")
        // tạo ds kanban để đẩy về dialog chọn
        val listColumnKanban = taskItem.project?.kanbanListToObjectPopup()?: arrayListOf()

        val dialog = ChooseKanbanDialog(listColumnKanban, chosenKanban) { selectedKanban: String, position: Int ->
            val idKanban = taskItem.project?.kanbans?.get(position)?.kanbanSettings
            taskItem.kanbanItem = taskItem.project?.kanbans?.get(position)

            // Covers both null and empty settings. Clearing a null list does nothing.
            if(idKanban.isNullOrEmpty()){
                taskItem.kanbanItem?.kanbanSettings?.clear()
            }

            requireView().findViewById<TextView>(R.id.tvProjectStatus).text =
                taskItem.kanbanItem?.columnName?: ""

            // Runs only after kanbanItem has been replaced, so it reads the newly chosen column.
            setKanbanAuto()
        }
        dialog.show(parentFragmentManager)
    }
    /**
     * tạo yêu cầu lấy vị trí hiện tại người dùng
     */
    private fun createLocationRequest(): LocationRequest {
        val request = LocationRequest.create()
        // Updates are requested every 30 s, never faster than every 10 s, and only after the user
        // moves at least 30 m.
        request.interval = 30000L
        request.fastestInterval = 10000L
        // thiết lập khoảng cách mới dc sẽ cập nhật lại vị trí người dùng
        request.smallestDisplacement = 30f
        request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        return request
    }

    private fun createTask() {
        try {
            // The same kanbanAutoSetting goes to the presenter and to taskItem.automation, so both
            // agree.
            mPresenter.setAutomationKanbanSetting(kanbanAutoSetting)

            taskItem.departmentID = taskItem.project?.departmentID
            taskItem.projectID = taskItem.project?.projectID
            taskItem.kanbanID = taskItem.kanbanItem?.kanbanID
            taskItem.taskName = requireView().findViewById<EditText>(R.id.edtTaskName).text.toString()
            taskItem.kanbanSortOrder = 1 // tạo mới trường hợp sortorder mặc định toàn đều là  1
            taskItem.kanbanName = taskItem.kanbanItem?.columnName
            taskItem.automation = kanbanAutoSetting

            // Each field copies permissions from the display config with the same customFieldID.
            // If there is no match, permissions becomes null.
            listCustomFieldWithDataForUpdate?.forEach { itemUpdate ->
                val itemCheckPermission = listConfigCustomViewForDisplay.filter {
                    it.customFieldID == itemUpdate.customFieldID
                }.getOrNull(0)

                itemUpdate.permissions = itemCheckPermission?.permissions
            }
            // active du lieu custom field
            if (listCustomFieldWithDataForUpdate != null && listCustomFieldWithDataForUpdate!!.isNotEmpty()) {
                taskItem.customFieldValue = Gson().toJson(listCustomFieldWithDataForUpdate)
            }
            // thiết lập lại ngày dến hạn
            setupDueDateForTask(taskItem)
            // xóa nội dung khoảng lặng khi có html trong task
            taskItem.description = requireView().findViewById<AREditor>(R.id.avDesc).mAre.html
            // Removes every newline from the editor's HTML. Line breaks kept as tags stay.
            taskItem.description =
                taskItem.description?.replace("\n", "")
            // kiem tra xem task con co rong hay ko
            if (subTaskAdapter.itemCount > 0) {
                val lastItem = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)
                if (lastItem?.editText != null && lastItem?.editText!!.text != null && lastItem?.editText!!.text!!.isNotEmpty()) {
                    subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)?.taskName =
                        lastItem?.editText!!.text?.toString() ?: null
                }
            }
            // có người được gán trong dự án sẽ vô đầy , ngược lại sẽ không gán
            if (assignUserProject != null && assignUserProject!!.isNotEmpty()) {
                mPresenter.createTask(
                    taskItem,
                    subTaskAdapter.getListTask(),
                    fileAdapter.getItems(),
                    currentRelatePeople,
                    true
                )
            } else {
                mPresenter.createTask(
                    taskItem,
                    subTaskAdapter.getListTask(),
                    fileAdapter.getItems(),
                    currentRelatePeople,
                    false
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * xóa task con
     */
    private fun deleteTaskChild() {
        // Removes only the last row, and only when its name is null or blank. Earlier blank rows
        // stay.
        if (subTaskAdapter.getItems()?.lastOrNull()?.taskName.isNullOrBlank()) {
            subTaskAdapter.getItems()?.remove(subTaskAdapter.getItems()?.lastOrNull())
        }
        subTaskAdapter.notifyDataSetChanged()
    }
    /**
     * cho phép click vào button nhấn tên task được click đc hay ko
     */
    private fun enableBtnCreate(isEnable: Boolean) {
        try {
            if (isEnable) {
                requireView().findViewById<TextView>(R.id.tvSave).isClickable = true
                requireView().findViewById<TextView>(R.id.tvSave).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvSave).alpha = 1f
            } else {
                requireView().findViewById<TextView>(R.id.tvSave).isClickable = false
                requireView().findViewById<TextView>(R.id.tvSave).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvSave).alpha = 0.5f
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun fetchLastLocation() {
        // The alert appears only when both fine and coarse location are denied. If either is
        // granted, isPermissionLocation is left as it was.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            isPermissionLocation = false
            showPermissionAlert()
        }
    }

    private fun getBundleData() {
        val data = arguments?.getString(PROJECT).orEmpty()
        // A missing key gives true. Missing arguments give null, so isMainScreen can stay null.
        val projectStatus = arguments?.getBoolean(IS_MAIN_SCREEN, true)
        // A missing or empty PROJECT leaves taskItem.project unchanged.
        if (data.isNotEmpty()) {
            taskItem.project = MISACommon.convertJsonToObject(
                data,
                Project::class.java
            )
        }
        isMainScreen = projectStatus
    }
}
