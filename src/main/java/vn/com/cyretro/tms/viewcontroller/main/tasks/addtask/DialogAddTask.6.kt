package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import java.io.File
import java.util.Calendar
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.ICallback
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ErrorApi
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.extension.setupViewRecycler
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.SwipeAndDragHelper
import vn.com.cyretro.tms.viewcontroller.main.dialogs.SelectEmployeeDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.chooseproject.DialogChooseProjectV2
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.adapters.FileChooserAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldLocationViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.SubTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.decorations.HorizSpaceLayoutDecorationForFileList
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity

/**
 * Fragment for creating a task. The task's project, assignee, related people, attachments,
 * subtasks, due date and location custom fields are all edited here before saving.
 */
class DialogAddTask(var isMainScreen: Boolean? = null) :
    BaseFragment<AddTaskPresenter>(), IAddTaskContract.IAddTaskView {
    lateinit var taskItem: TaskDetailEntity
        private set
    private var fileCount = 0
    private var cameraCount = 0
    private var imageCount = 0
    internal var dirPath: String? = null
    lateinit var fileAdapter: FileChooserAdapter
    private var currentRelatePeople: ArrayList<Member>? = null
    private var assignUserProject: ArrayList<Member>? = null
    lateinit var subTaskAdapter: SubTaskAdapter
    var customFieldLocation: CustomField? = null
    private var builder: LocationSettingsRequest.Builder? = null

    companion object {
        /**
         * The project is stored as Gson JSON under "PROJECT". A null isMainScreen is stored as
         * true.
         */
        fun newBundle(project: Project?, isMainScreen: Boolean?): Bundle {
            val bundle = Bundle()
            bundle.putString("PROJECT", Gson().toJson(project))
            bundle.putBoolean("IS_MAIN_SCREEN", isMainScreen ?: true)
            return bundle
        }

        fun newInstance(project: Project?, isMainScreen: Boolean?): DialogAddTask {
            val task = DialogAddTask()
            task.taskItem.project = project
            task.isMainScreen = isMainScreen
            return task
        }
    }

    private fun setupAttachView() {
        try {
            fileAdapter = FileChooserAdapter(mActivity, null,
                { item: FileModel? ->
                    val lstData = fileAdapter.items
                    // The position is -1 when the adapter has no list or the tapped item is no
                    // longer in it. The range check below then ignores the tap.
                    val position = lstData?.indexOf(item) ?: -1
                    if (position >= 0 && position < (lstData?.size ?: 0)) {
                        if (item?.fileMimeType == FileMimeTypeEnum.IMAGE) {
                            // Nếu là file ảnh thì mở view image full
                            ViewImageFullActivity.start(mActivity, item, lstData, position, true)
                        } else {
                            //Nếu là file khác thì mở bằng app ngoài
                            val file = File(this.dirPath.toString() + "/" + item?.fileId)
                            if (MISACommon.isFileExist(file) == true) {
                                val target = MISACommon.getIntentViewFile(mActivity, file)
                                startActivity(target)
                            } else {
                                //nếu file chưa tải thì tải về
                                try {
                                    // Storage permission is checked on every tap, so a grant given
                                    // in system settings applies at once.
                                    val permissionCheck: Int = mActivity.checkSelfPermission(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                    when {
                                        permissionCheck == PackageManager.PERMISSION_GRANTED -> {
                                            if (item != null) {
                                                startDownload(item)
                                            }
                                        }

                                        else -> {
                                            ActivityCompat.requestPermissions(
                                                mActivity,
                                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                                ViewImageFullActivity.REQUEST_DOWNLOAD
                                            )
                                            if (item != null) {
                                                startDownload(item)
                                            }
                                        }
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }

                            }
                        }
                    }
                },
                {
                    // Removing a file decrements the counter for its type. Any type other than
                    // FILE or CAMERA_IMAGE is counted as an image. setFileCount then refreshes the
                    // shown totals.
                    item ->
                    if (item != null) {
                        if (item.fileType == EFileType.FILE.code) fileCount--
                        else if (item.fileType == EFileType.CAMERA_IMAGE.code) cameraCount--
                        else imageCount --
                        setFileCount()
                    }
                })
            val rvFile = requireView().findViewById<RecyclerView>(R.id.rvFile)
            rvFile.adapter = fileAdapter
            // Attachments scroll horizontally in a single row.
            rvFile.layoutManager =
                androidx.recyclerview.widget.LinearLayoutManager(
                    context,
                    androidx.recyclerview.widget.RecyclerView.HORIZONTAL,
                    false
                )
            rvFile.addItemDecoration(HorizSpaceLayoutDecorationForFileList(mActivity))
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Combines each picked day with its picked hour and minute into a server-format time. A
     * missing hour or minute becomes 0. For example, a start day with startHour 9 and startMinutes
     * null gives 09:00 on that day. Calendar.set changes only hour and minute, so seconds and
     * milliseconds stay as they were in the picked date.
     */
    internal fun setupDueDateForTask(itemTask: TaskDetailEntity?) {
        try {

            itemTask?.timeRange?.let { timerange->
                if (timerange.startDate != null) {
                    val startCalendar = Calendar.getInstance()
                    startCalendar.time = timerange.startDate!!.time
                    startCalendar.set(Calendar.HOUR_OF_DAY, timerange.startHour ?: 0)
                    startCalendar.set(Calendar.MINUTE, timerange.startMinutes ?: 0)
                    itemTask.startDate = DateTimeUtil.convertServerTime(startCalendar.time)
                }
            }

            itemTask?.timeRange?.let { timerange->
                if (timerange.endDate != null) {
                    val endCalendar = Calendar.getInstance()
                    endCalendar.time = timerange.endDate!!.time
                    endCalendar.set(Calendar.HOUR_OF_DAY, timerange.endHour ?: 0)
                    endCalendar.set(Calendar.MINUTE, timerange.endMinutes ?: 0)
                    itemTask.endDate = DateTimeUtil.convertServerTime(endCalendar.time)
                }
            }
            itemTask?.isSelectStartTime =
                (itemTask?.timeRange?.startDate != null
                        && itemTask.timeRange?.startHour != null
                        && itemTask.timeRange?.endMinutes != null)
            // An end time counts as chosen only when both endDate and endHour are set.
            itemTask?.isSelectEndTime =
                (itemTask?.timeRange?.endDate != null
                        &&
                        itemTask.timeRange?.endHour != null)

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds the due-date text as "dd/MM/yyyy [time] - dd/MM/yyyy [time]". The start part and each
     * time part appear only when set. Without an end date the no-data row is shown, even if a
     * start date exists. When timeRange is null, neither row's visibility is changed.
     */
    private fun setViewDueDate() {
        try {
            taskItem.timeRange?.let { timeRange ->
                if (timeRange.endDate != null) {
                    val builder = StringBuilder()
                    if (timeRange.startDate != null) {
                        builder.append(
                            DateTimeUtil.convertDateToString(
                                timeRange.startDate?.time,
                                "dd/MM/yyyy"
                            ) ?: ""
                        )
                        if (timeRange.isSelectStartHour) {
                            builder.append(" ")
                            builder.append(
                                MISACommon.getTextHourFormat(
                                    timeRange.startHour,
                                    timeRange.startMinutes
                                )
                            )
                        }

                        builder.append(" - ")
                    }
                    builder.append(
                        DateTimeUtil.convertDateToString(
                            timeRange.endDate?.time,
                            "dd/MM/yyyy"
                        ) ?: ""
                    )

                    if (timeRange.isSelectEndHour) {
                        builder.append(" ")
                        builder.append(
                            MISACommon.getTextHourFormat(
                                timeRange.endHour,
                                timeRange.endMinutes
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.tvDueDate).text = builder
                    requireView().findViewById<RelativeLayout>(R.id.rlDueDateNoData).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlDueDate).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlDueDateNoData).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlDueDate).visibility = View.GONE
                }

            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Both properties must be assigned before setupLocationCustomField runs. Otherwise the access
     * throws, and the exception is only passed to handleException.
     */
    private lateinit var adapterLocationCustomField: MultiTypeAdapter
    private lateinit var itemsLocationCustomField: ArrayList<CustomField>

    private fun setupLocationCustomField() {
        try {
            val rcvLocation = requireView().findViewById<RecyclerView>(R.id.rcvLocation)
            rcvLocation.setupViewRecycler(context)
            val customFieldHolder = CustomFieldLocationViewHolder()
            // Tapping a location field marks it as checked and keeps it in customFieldLocation
            // before the location check starts. That way the checked field is still known once the
            // check finishes.
            customFieldHolder.setConsumer { customField, view ->
                MISACommon.unHideSoftKeyboardWhenTouchOut(mActivity, view)
                customField.isCheckLocation = true
                customFieldLocation = customField
                checkLocation(customField)
            }
            adapterLocationCustomField.register(CustomField::class.java, customFieldHolder)
            adapterLocationCustomField.items = itemsLocationCustomField
            rcvLocation.adapter = adapterLocationCustomField
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun setupSubTaskView() {
        try {
            subTaskAdapter = SubTaskAdapter(mActivity, null,
                { item, actionSubTask, position ->
                    when (actionSubTask) {
                        SubTaskActionEnum.CLICK_ITEM -> {
                            item?.taskID?.let {
                                AloneFragmentActivity.with(mActivity)
                                    .parameters(TaskDetailFragment.newBundle(it))
                                    .start(TaskDetailFragment::class.java)
                            }
                        }
                        SubTaskActionEnum.ACTION_IME_DONE -> {
                            // The last row is refreshed first, so its typed name is redrawn before
                            // a new empty subtask is appended.
                            subTaskAdapter.notifyItemChanged(subTaskAdapter.itemCount - 1)
                            addSubTask()
                        }
                        SubTaskActionEnum.CHOOSE_IMPLEMENTER -> {
                            selectImplementerForSubTask(item, position)
                        }
                        SubTaskActionEnum.CHOOSE_DUE_DATE -> {
                            selectDueDateForSubTask(item, position)
                        }
                        else -> {
                        }
                    }
                },
                {
                    // Copies the text typed in the last row's EditText into its taskName. With one
                    // item or fewer, nothing is copied.
                    if (subTaskAdapter.itemCount > 1) {
                        val lastItem = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)
                        lastItem?.taskName = lastItem?.editText?.text.toString()
                        subTaskAdapter.notifyItemChanged(subTaskAdapter.itemCount - 1)
                    }
                })
            val rvSubTask = requireView().findViewById<RecyclerView>(R.id.rvSubTask)
            rvSubTask.layoutManager =
                androidx.recyclerview.widget.LinearLayoutManager(
                    context,
                    androidx.recyclerview.widget.RecyclerView.VERTICAL,
                    false
                )
            val swipeAndDragHelper = SwipeAndDragHelper(subTaskAdapter, false, true)
            val itemTouchHelper = ItemTouchHelper(swipeAndDragHelper)
            // The adapter keeps the ItemTouchHelper so it can use the same helper that is attached
            // to this list.
            subTaskAdapter.touchHelper = itemTouchHelper
            itemTouchHelper.attachToRecyclerView(rvSubTask)
            rvSubTask.adapter = subTaskAdapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Hiện dialog dự án
     */
    private fun showChooseProject() {
        try {
            val dialog = DialogChooseProjectV2()
            dialog.setCurrentProject(taskItem.project)
            // Switching project clears the assignee, related people and subtask assignees chosen
            // under the previous project. The views are redrawn, then kanban columns and custom
            // fields are reloaded for the new project ID. A null project passes a null ID to both
            // loads.
            dialog.setConsumer { projectResponse ->
                getMPresenter().getKanbanByProjectId(projectResponse?.projectID)
                taskItem.project = projectResponse
                taskItem.assignee = null
                currentRelatePeople = null
                assignUserProject = null
                subTaskAdapter.clearAssignMembers()
                subTaskAdapter.notifyDataSetChanged()
                setRelatePeopleView(ArrayList())
                setUpViewImplementer()
                setUpViewProject()
                setKanbanAuto()
                getMPresenter().getCustomFieldByTaskID(projectResponse?.projectID)
            }.show(parentFragmentManager, null)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    internal fun showDialogChooseEmployee(
        listMember: ArrayList<Member>?,
        customField: CustomField?,
        position: Int,
        isEdit: Boolean
    ) {
        val dialog = SelectEmployeeDialog()
        dialog.isEdit = isEdit
        dialog.customField = customField
        dialog.selectedListMember = listMember
        // The handler is given this fragment so the selection can update its fields after the
        // dialog returns.
        dialog.consumer = MemberSelectionHandler(
            customField = customField, this@DialogAddTask
        )
        dialog.show(parentFragmentManager, dialog.tag)
    }

    /**
     * Receives the employee dialog's result. A null custom field in the result means the
     * related-people list was being edited. Otherwise the members go into the custom field
     * captured at construction, not the one passed to invoke.
     */
    class MemberSelectionHandler(
        private val customField: CustomField?,
        private val dialogAddTask: DialogAddTask
    ) : ((ArrayList<Member>?, CustomField?) -> Unit?) {
        override fun invoke(st: ArrayList<Member>?, custom: CustomField?) {
            if (custom == null) {
                // The same list becomes both the related people and the project assignees, and the
                // view is redrawn with it.
                dialogAddTask.setRelatePeopleView(st)
                val currentRelatePeople = st
                dialogAddTask.currentRelatePeople = st
                dialogAddTask.assignUserProject = currentRelatePeople

            } else {
                // A null selection is stored as an empty list, so arrayValue is never set to null
                // here.
                customField?.arrayValue = st ?: ArrayList()
            }
        }
    }

    /**
     * Asks for both location permissions only when neither is granted. Holding either one skips
     * the request. The result comes back with request code 123.
     */
    private fun showPermissionAlert() {
        if (ContextCompat.checkSelfPermission(
                mActivity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                mActivity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mActivity!!, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), 123
            )
        }
    }

    /**
     * Requests a download token for one file, using the tenant code of the cached signed-in user.
     */
    private fun startDownload(item: FileModel) {
        try {
            getMPresenter().getToken(
                TokenDownloadPublicMultipleParam(
                    fileId = item.fileId,
                    tenantCode = AppPreferences.cacheUser.tenantCode
                ),
                object :
                    ICallback<TokenDownloadPublicMultipleResponse> {
                    override fun onSuccess(data: TokenDownloadPublicMultipleResponse) {
                    }

                    override fun onFailed(data: ErrorApi) {

                    }
                }
            )
        } catch (ex: java.lang.Exception) {
            // Failures while starting the request go to handleException and do not reach the
            // caller.
            MISACommon.handleException(ex)
        }
    }
}
