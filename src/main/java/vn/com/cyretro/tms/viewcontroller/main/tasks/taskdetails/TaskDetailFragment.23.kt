package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.EvenTakePictureDontCrop
import vn.com.cyretro.tms.eventbus.EventCheckShowNPS
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    /**
     * Stays -1 until it is set; getTaskDetail sends whatever value it holds.
     */
    var taskID = -1
    private var mlocationCallback: LocationCallback? = null
    var isAttachComment = false
    private var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = arrayListOf()
    private var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()
    private var taskId: Int? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var itemsLocationCustomField: ArrayList<CustomField> = arrayListOf()
    var adapterLocationCustomField = MultiTypeAdapter()
    /**
     * This dialog field is shared by every instance of this fragment. Each picker call replaces
     * it.
     */
    companion object {
        // dialog chose image
        private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null
    }

    /**
     * load custom field
     */
    override fun updateCustomField(
        listCustomField: MutableList<CustomField>,
        customFieldValue: String?,
    ) {
        // All three lists are cleared and rebuilt on every call. If an exception is caught below,
        // they are left partly rebuilt.
        try {
            listCustomFieldItemInList?.clear()
            listCustomFieldWithDataForUpdate?.clear()
            listConfigCustomViewForDisplay.clear()

            if (listCustomField.isNotEmpty()) {
                for (item in listCustomField) {
                    if (item.isShow == true) {
                        if (MISACommon.checkPerViewCustomFieldInTask(
                                mPresenter.listProject?.firstOrNull { it?.projectID == mPresenter.taskDetail?.projectID },
                                item,
                                mPresenter.responseDataDetail
                            )
                        ) {
                            // Only top-level fields are displayed. Fields with a parentID are
                            // shown only as column headers of their TABLE parent.
                            if (item.parentID == null) {
                                val itemParent = item
                                if (itemParent.dataType == EnumCustomFieldDataType.TABLE.value) {
                                    // The header list is reset first, so calling this again does
                                    // not duplicate the columns.
                                    itemParent.listHeader = arrayListOf()
                                    listCustomField.filter { it.parentID == itemParent.customFieldID }
                                        .forEach {
                                            itemParent.listHeader?.add(it)
                                        }
                                }
                                // Keeps only the first field with a given customFieldID, so
                                // duplicate entries are not displayed twice.
                                if (listConfigCustomViewForDisplay.firstOrNull { it.customFieldID == itemParent.customFieldID } == null) {
                                    if (itemParent.dataType == EnumCustomFieldDataType.TABLE.value) {
                                        // This match includes the parent itself. The last entry
                                        // with the same ID supplies the customFieldTaskDetailID.
                                        val listItemChild =
                                            listCustomField.filter { it.customFieldID == itemParent.customFieldID }
                                        if (listItemChild.isNotEmpty()) {
                                            itemParent.customFieldTaskDetailID =
                                                listItemChild.lastOrNull()?.customFieldTaskDetailID
                                        }
                                    }
                                    listConfigCustomViewForDisplay.add(itemParent)
                                }
                            }
                        }
                    }
                }
                // This loop never goes past the first shown field because of the break below. The
                // JSON is therefore parsed once, and its values are copied onto every field in
                // listCustomField, shown or not.
                for (item in listCustomField) {
                    if (item.isShow == true) {
                        if (customFieldValue != null) {
                            listCustomFieldWithDataForUpdate =
                                MISACommon.convertJsonToList(
                                    customFieldValue,
                                    object :
                                        TypeToken<ArrayList<CustomFieldUpdate?>?>() {}.type
                                )
                            listCustomFieldWithDataForUpdate?.forEach { customFieldUpdate ->
                                listCustomField.forEach {
                                    if (it.customFieldID == customFieldUpdate.customFieldID) {
                                        when (it.dataType) {
                                            EnumCustomFieldDataType.DECIMAL.value -> {
                                                // Trailing zeros are trimmed from decimals, for
                                                // example "12.000" becomes "12" and "12.500" becomes
                                                // "12.5".
                                                it.customFieldValue =
                                                    customFieldUpdate.taskValue?.replace(
                                                        Regex("\\.0+$|(?<=\\.[0-9])0+$"),
                                                        "",
                                                    )
                                            }

                                            // Multi-select fields take the list of selected IDs,
                                            // not the text value.
                                            EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                                                it.taskValueMultiID = customFieldUpdate.taskValueMultiID
                                            }

                                            else -> it.customFieldValue = customFieldUpdate.taskValue
                                        }
                                    }
                                }
                            }
                        }
                        // Leaves after the first shown field, so the parse above runs at most once
                        // per call.
                        break
                    }
                }
                processCustomFieldNotInProject()
                requireView().findViewById<LinearLayout>(R.id.frCustomField).visible()
            }
            // Also hides the section when listCustomField is empty, because the visible() call
            // above runs only for a non-empty list.
            if (listConfigCustomViewForDisplay.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.frCustomField).gone()
            }
            // Runs 500 ms later on this thread's looper, so it sees the lists as they are after
            // this method finishes.
            Handler().postDelayed(
                fun() {
                    this.setupDataCustomFieldNotLocal()
                },
                500L,
            )
            // The location adapter reads this list. It is derived from the display list and
            // rebuilt here so it stays in step with it.
            itemsLocationCustomField.clear()
            listConfigCustomViewForDisplay.forEach {
                if (it.dataType == EnumCustomFieldDataType.LOCATION.value)
                    itemsLocationCustomField.add(it)
            }
            adapterLocationCustomField.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getPresenter() = TaskDetailPresenter(this, compositeDisposable)


    @Subscribe
    fun uploadImageByTakeCameraSuccess(event: EvenTakePictureDontCrop) {
        try {
            // The event bus delivers to every subscriber, so this only reacts to photos taken for
            // this task from the task detail screen.
            if (mPresenter.taskDetail?.taskID == event.taskID &&
                event.navigateScreen == EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
            ) {
                // A missing or empty file name is ignored without a message. Only a non-empty name
                // that fails validation shows the error toast.
                if (event.fileModel?.fileName.isNullOrEmpty() == false) {
                    if (MISACommon.isValidateFile(event.fileModel?.fileName!!)) {
                        // check hide/visible list file or file comment
                        if (isAttachComment) {
                            if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE) {
                                requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
                            }
                            mPresenter.uploadFile(
                                mPresenter.taskDetail,
                                arrayListOf(event.fileModel),
                                true)
                        } else {
                            if (requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility != View.VISIBLE) {
                                requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.VISIBLE
                            }
                            mPresenter.uploadFile(
                                mPresenter.taskDetail,
                                arrayListOf(event.fileModel),
                                false)
                        }
                    } else {
                        showToastError(mActivity.resources.getString(R.string.invalid_file))
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun checkShowNPS(event: EventCheckShowNPS) {
        try {
            activity?.let {
                MISACommon.checkShowNPS(it.supportFragmentManager, true)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun setCommentInfo() {
        // Falls back to 0 when the task detail has not loaded.
        taskId = mPresenter.taskDetail?.taskID ?: 0
    }

    /**
     * show chose image
     */
    private fun showChooseImage(mode: Int?) {
        // The picker is only created and shown after camera or file permission is granted.
        mActivity.requestPermissionCamerasOrFile {
            mChooseImageDialogFragment =
                ChooseImageDialogFragment.newInstance(
                    arrayListOf(),
                    mode = mode,
                    navigateScreen = EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
                )
            mChooseImageDialogFragment?.setDoneConsumer {
                try {
                    // Results that are not a List are ignored. Lists are cast to FileModel lists
                    // without checking their elements.
                    if (it is List<*>) {
                        if (isAttachComment) {
                            // Kiem tra RecyclerView hien thi hay khong de update visible cho dung
                            if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE) {
                                requireView().findViewById<RecyclerView>(R.id.rvFileComment).visible()
                            }
                            mPresenter.uploadFile(
                                mPresenter.taskDetail, it as ArrayList<FileModel?>, true
                            )
                        } else {
                            if (requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility != View.VISIBLE) {
                                requireView().findViewById<LinearLayout>(R.id.lnDocument).visible()
                            }
                            mPresenter.uploadFile(
                                mPresenter.taskDetail, it as ArrayList<FileModel?>, false
                            )
                        }
                    }
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }
            mChooseImageDialogFragment?.show(parentFragmentManager, null)
        }
    }

    /**
     * show chose image de upload chu ky
     */
    internal fun showChooseImageUploadSign() {
        mActivity.requestPermissionCamerasOrFile {
            mChooseImageDialogFragment =
                ChooseImageDialogFragment.newInstance(
                    arrayListOf(),
                    navigateScreen = EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
                )
            // Signature files always go to the document list, and lnDocument visibility is not
            // changed here.
            mChooseImageDialogFragment?.setDoneConsumer {
                try {
                    if (it is List<*>) {
                        mPresenter.uploadFile(
                            mPresenter.taskDetail, it as ArrayList<FileModel?>, false
                        )
                    }
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }
            mChooseImageDialogFragment?.show(parentFragmentManager, null)
        }
    }

    /**
     * Khi bam vao chuc nang them subtask
     * Neu subtask cuoi co editText focus duoc thi show keyboard cho editText do
     * Neu khong thi mo rv subtask (neu dang an) va them subtask moi
     * Moi them subtask xong thi show keyboard cho editText
     */
    internal fun addSubTask() {
        checkPermissionTask(TaskPermissionEnum.EditTaskChilds) {
            // After 200 ms, if the last subtask still has a focusable editor, focus moves there
            // instead of adding another empty row.
            Handler().postDelayed({
                val editText = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)?.editText
                if (editText != null && editText.isFocusable) {
                    requireView().findViewById<RecyclerView>(R.id.rvSubTask).visibility = View.VISIBLE
                    MISACommon.showKeyboardWithEditText(editText)
                } else {
                    if (requireView().findViewById<RecyclerView>(R.id.rvSubTask).visibility == View.GONE) {
                        requireView().findViewById<RecyclerView>(R.id.rvSubTask).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.rlSubTask).visibility = View.VISIBLE
                    }
                    val newSubTask = TaskDetailEntity()
                    subTaskAdapter.addItem(newSubTask)
                    // editText is read after a delay so the new row has had time to bind its view.
                    // If it is still null, no keyboard is shown.
                    subscribeWithDelay {
                        newSubTask.editText?.let {
                            MISACommon.showKeyboardWithEditText(it)
                        }
                    }
                }
            }, 200L)
        }
    }

    internal fun getAllByProject(projectId: Int?) {
        // danh sach duing chung
        mPresenter.getAllByProject(projectId)
    }


    /**
     * Gọi API chi tiết task
     */
    private fun getTaskDetail(isShowDialogLoading: Boolean) {
        mPresenter.getTaskDetail(taskID, isShowDialogLoading)
    }

    override fun addCommentSuccess(comment: TaskActivityLogEntity) {
    }


    /**
     * Dung lang nghe cap nhat vi tri
     */
    private fun stopLocationUpdates() {
        // Does nothing when fusedLocationClient is null.
        fusedLocationClient?.removeLocationUpdates(mlocationCallback)
    }
}
