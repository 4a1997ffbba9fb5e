/*
 * Runs the create-task form. It gathers a project, kanban column, assignee or batch assignees,
 * related people, due date, rich-text description, subtasks, attachments and custom-field values
 * into the single taskItem, then passes them to AddTaskPresenter. onViewCreated calls initView,
 * which reads the arguments, builds the adapters and starts the kanban, project and custom-field
 * loads. The presenter reports back through the onSuccess callbacks, which refill taskItem and
 * redraw the project row. Custom-field edits from date pickers, employee dialogs and the location
 * callback all collect in listCustomFieldWithDataForUpdate, which createTask serializes into the
 * task. Attachments reach fileAdapter from activity results and EventBus events, and onSuccessAll
 * closes the screen once the presenter's request counter is back at zero.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.chinalwb.are.styles.toolbar.ARE_Toolbar
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskValueEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.SubTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.adapters.FileChooserAdapter
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chinalwb.are.AREditor
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ChooseKanbanDialog
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.extension.hideKeyboard
import vn.com.cyretro.tms.extension.onClick
import java.util.Calendar
import java.util.Date
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.FileUpLoadEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime.ChooseTimeFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DialogFileUpload
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.ActionDetail
import vn.com.cyretro.tms.entity.project.member.EMemberType
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.ItemTouchHelper
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.extension.setupViewRecycler
import vn.com.cyretro.tms.utils.SwipeAndDragHelper
import vn.com.cyretro.tms.viewcontroller.main.dialogs.SelectEmployeeDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.chooseproject.DialogChooseProjectV2
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldLocationViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.decorations.HorizSpaceLayoutDecorationForFileList
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity
import android.app.Activity.RESULT_OK
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import de.greenrobot.event.EventBus
import java.util.UUID
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.takepicture.ConfirmCropImagePreviewFragment
import android.annotation.SuppressLint
import android.location.Location
import android.provider.MediaStore
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.OnTokenCanceledListener
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.common.CommonVariable
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.eventbus.EventCropImageByAddTaskScreen
import vn.com.cyretro.tms.eventbus.EventTakePictureAgain
import vn.com.cyretro.tms.eventbus.OnAddTaskSuccess
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.TasksRepository
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import android.app.Activity
import android.os.Looper
import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.eventbus.EvenTakePictureDontCrop

/**
 * Screen for creating a task: project, kanban column, assignee, related people, due date,
 * description, subtasks, attachments and custom fields, saved through AddTaskPresenter.
 */
class DialogAddTask(private var isMainScreen: Boolean? = true) : BaseFragment<AddTaskPresenter>(),
    IAddTaskContract.IAddTaskView {
    /**
     * Set the first time onSuccessAll opens the detail screen for the new task, so later calls
     * that also see countApi at zero do not open a second detail screen.
     */
    private var isStartDetailTask = false
    /**
     * Counts attached camera photos. Together with imageCount and fileCount below it decides
     * whether the attachment strip is visible: checkVisibleLayoutAttachment hides it only while
     * all three are zero or less. The file adapter's remove callback lowers whichever counter
     * matches the removed file's type.
     */
    private var cameraCount = 0

    /**
     * Departments with their projects, as delivered to onSuccessCustomField.
     * checkProjectCustomField searches this list for the selected project's custom-field
     * configuration, and it does nothing while the list is still null.
     */
    private var listDepartmentAndProjects: ArrayList<DataDepartmentEntity>? = null

    /**
     * Rich-text toolbar taken from the description editor in setUpDescRow. initEvents reads its
     * attach, subtask and related-people buttons first, so setUpDescRow must run before
     * initEvents; otherwise the lateinit access throws, the catch swallows it, and no click
     * handler in initEvents gets wired.
     */
    lateinit var toolAre: ARE_Toolbar
    /**
     * A new callback is created on every checkLocation call. startLocationUpdates registers
     * whichever callback is current, and stopLocationUpdates removes it, so the field must be
     * replaced only after the old one's updates have been stopped.
     */
    private var mlocationCallback: LocationCallback? = null

    /**
     * The location request built by the most recent checkLocation call. startLocationUpdates
     * dereferences it with !!, so updates can only be requested after checkLocation has run at
     * least once.
     */
    private var mLocationRequest: LocationRequest? = null

    /**
     * The settings builder from the most recent checkLocation call. onActivityResult reuses it to
     * run the settings check again whenever the resolution dialog comes back with anything other
     * than OK.
     */
    private var builder: LocationSettingsRequest.Builder? = null

    /**
     * Created in checkLocation from the fragment's context. onDestroy stops location updates only
     * when this client exists, and startLocationUpdates dereferences it with !!.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * The gallery picker is kept here so that a crop event coming from the gallery path can
     * dismiss it once the cropped images have been added.
     */
    private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null

    /**
     * The task being built. Every picker writes into it, and createTask copies the derived
     * department, project and kanban IDs into it just before sending. newInstance sets its project
     * directly, while getBundleData replaces the project from the arguments whenever a project
     * string is present.
     */
    var taskItem = TaskDetailEntity.createDefaultTask()

    private var listProject: ArrayList<Project>? = null

    /**
     * Member lists cached per project ID. The implementer and related-people dialogs fill it once
     * they load members, so reopening a dialog for the same project starts from a clone of the
     * cached list instead of an empty one. The key is read with !!, so these dialogs need a
     * selected project.
     */
    private val hasMapUsersOfProject = HashMap<Int, ArrayList<Member>>()

    /**
     * Local folder set in initView. A non-image attachment is looked up there as dirPath/fileId
     * before the code decides whether it must be downloaded first.
     */
    @JvmField
    var dirPath: String? = null

    /**
     * Batch assignees chosen in the implementer dialogs. When the list is non-empty, createTask
     * passes true as the presenter's last argument and onSuccessAll assigns these users through
     * TaskBusiness before closing. showChooseProject resets it to null.
     */
    private var assignUserProject: ArrayList<Member>? = arrayListOf()

    /**
     * Pending custom-field values to send with the task. The writers check for an existing entry
     * by customFieldID, so each field holds one entry. createTask serializes the list only when it
     * is non-empty, and updateCustomField clears it whenever a project's field set is loaded.
     */
    var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()

    /**
     * Set to 1 when the chosen kanban column carries any kanbanSettings and to 0 otherwise.
     * setKanbanAuto sets it, and createTask copies it into both the presenter and
     * taskItem.automation.
     */
    private var kanbanAutoSetting = 0

    /**
     * Kanban columns of a project passed in at start. onSuccessKanbanProject copies their
     * kanbanSettings onto the freshly loaded columns with the same kanbanID. It stays empty when
     * no project was supplied.
     */
    private var kabansSetting: ArrayList<KanbansItem> = arrayListOf()

    /**
     * Related people for the main task, passed to the presenter as they are; null when none have
     * been picked or after a project change.
     */
    private var currentRelatePeople: ArrayList<Member>? = null

    /**
     * Stays null if the fragment had no context while initRecyclerViewPeopleRelate ran, and every
     * later use goes through the safe-call operator.
     */
    private var adapterPeopleRelate: PeopleRelateAdapter? = null

    /**
     * Holds the subtask rows. The last row is the one being typed, and its text lives only in the
     * row's EditText until addSubTask, createTask or the adapter's second callback copies it into
     * taskName.
     */
    lateinit var subTaskAdapter: SubTaskAdapter

    private var imageCount = 0
    private var fileCount = 0
    /**
     * Target file handed to the camera intent in onTakePictureAgain. startForResult attaches it to
     * the FileModel built from the capture result.
     */
    var captureImageFile: File? = null

    /**
     * Request code for the location-settings resolution. In onActivityResult an OK result restarts
     * location updates, and any other result repeats the settings check.
     */
    private val REQUEST_CHECK_SETTINGS = 102

    /**
     * Adapter for fields of the LOCATION type only. Its items are the itemsLocationCustomField
     * list itself, so updateCustomField refills that list and then notifies this adapter.
     */
    private var adapterLocationCustomField = MultiTypeAdapter()

    private var itemsLocationCustomField: ArrayList<CustomField> = arrayListOf()

    lateinit var fileAdapter: FileChooserAdapter

    /**
     * Gate for onResume. While it is false and both location permissions are granted, onResume
     * restarts the location check for customFieldLocation. checkLocationSetting and
     * fetchLastLocation set it back to false.
     */
    private var isPermissionLocation = false

    /**
     * The location field whose button was tapped last. onResume retries it after the user returns
     * from the permission or settings screens, and the location callback clears it once a reading
     * has been stored.
     */
    var customFieldLocation: CustomField? = null

    /**
     * Visible custom fields, those with isShow true. The list is shared by reference with
     * customFieldAdapter, so updateCustomField clears and refills this same list instead of
     * replacing it. createTask also reads each field's permissions from it.
     */
    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>
    lateinit var customFieldAdapter: CustomFieldAdapter

    /**
     * Values of list-type fields grouped by customFieldId. updateCustomField clears it together
     * with the rest of the custom-field state.
     */
    var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = arrayListOf()


    /**
     * Two ways to start the screen. newBundle stores the project as Gson JSON in arguments that
     * getBundleData reads back in initView, while newInstance sets the instance fields directly,
     * so nothing it sets survives the fragment being recreated.
     */
    companion object{
        const val PROJECT = "PROJECT"
        const val IS_MAIN_SCREEN = "IS_MAIN_SCREEN"
        fun newBundle(project: Project?, isMainScreen: Boolean?): Bundle {
            val bundle = Bundle()
            // Gson writes a null project as the text null, which is not empty, so getBundleData
            // still passes that text to the JSON parser.
            val projectStr = Gson().toJson(project)
            bundle.putString(PROJECT, projectStr)
            // A null flag is stored as true, which matches the constructor's default.
            bundle.putBoolean(IS_MAIN_SCREEN, isMainScreen ?: true)
            return bundle
        }

        fun newInstance(project: Project?, isMainScreen: Boolean?): DialogAddTask {
            val fragment = DialogAddTask()
            fragment.taskItem.project = project
            fragment.isMainScreen = isMainScreen
            return fragment
        }
    }

    private fun addSubTask() {
        try {
            // The add-subtask row is handed to the shared disable helper first, so a quick second
            // tap does not run the rest of this method again.
            MISACommon.disableView(view!!.findViewById<RelativeLayout>(R.id.rlAddSubTask))
            // If the last row is still empty, that row gets the focus and the keyboard instead of
            // another blank row being stacked under it.
            val subTaskHolder = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)
            val et = subTaskHolder?.editText
            if (et != null && (et.text == null || et.text!!.isEmpty())) {
                MISACommon.showKeyboardWithEditText(et)
                return
            }
            // Each row's typed text is copied into taskName before notifyDataSetChanged rebinds
            // the rows, so the names typed so far survive the rebind.
            if (subTaskAdapter.itemCount > 0) {
                if (subTaskAdapter.getItems() != null) {
                    for (item in subTaskAdapter.getItems()!!) {
                        item?.taskName = item?.editText?.text.toString()
                    }
                }
                subTaskAdapter.notifyDataSetChanged()
            }
            // New rows take the current project and kanban column and start out editable; their
            // assignee and due date are set later through the row's own callbacks.
            val newTask = TaskDetailEntity.createDefaultTask()
            newTask.projectID = taskItem.project?.projectID
            newTask.kanbanID = taskItem.kanbanItem?.kanbanID
            newTask.canEditableTaskName = true
            subTaskAdapter.addItem(newTask)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    private fun checkLocation(customField: CustomField) {
        try {
            // Runs only for a field flagged by the tap handler or by onResume. The flag is cleared
            // at once, so a repeated call does nothing until one of those sets it again.
            if (customField.isCheckLocation == true) {
                customField.isCheckLocation = false
                // The previous callback's updates are removed before the new callback replaces it,
                // so the old callback does not stay registered alongside the new one.
                stopLocationUpdates()
                showDialogLoading()
                fusedLocationClient =
                    context?.let { LocationServices.getFusedLocationProviderClient(it) }
                // Despite its name, fetchLastLocation only checks the permissions and asks for
                // them when both are missing; the location itself comes from the callback below.
                fetchLastLocation()
                // The loading dialog is hidden after 5 seconds even if no reading arrives; a
                // reading that arrives earlier hides it sooner.
                Handler().postDelayed({ hideDialogLoading() }, 5000)
                // Appends the received location to the custom field's stored location list
                mlocationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        if (locationResult == null) {
                            return
                        }
                        hideDialogLoading()
                        val employeeID = MISACommon.getCacheUser().userID
                        val fullName = MISACommon.getCacheUser().fullName
                        // Only the first location in the batch is used. With an empty batch both
                        // coordinates are null, yet an entry with the user and the time is still
                        // stored.
                        val longitude = locationResult.locations.getOrNull(0)?.longitude
                        val latitude = locationResult.locations.getOrNull(0)?.latitude
                        // Timestamp of this reading, produced by the shared date helper from the
                        // current time with milliseconds and a zone offset in the pattern.
                        val createDate =
                            DateTimeUtil.convertServerTime(
                                DateTime.now().toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )

                        val locationItem = TaskValueEntity(
                            fullName = fullName,
                            latitude = latitude,
                            longitude = longitude,
                            time = createDate,
                            userID = employeeID
                        )

                        // An empty or blank stored value starts a new list. Otherwise the stored
                        // JSON array is parsed and the new reading is appended to its end, so each
                        // tap adds one entry: a field holding two readings ends up holding three.
                        val listData = arrayListOf<TaskValueEntity>()
                        if (customField.customFieldValue == null || customField.customFieldValue?.isBlank() == true) {
                            listData.add(locationItem)
                        } else {
                            listData.clear()

                            val listDataResult =
                                if (customField.customFieldValue != null) MISACommon.convertJsonToList<TaskValueEntity>(
                                    customField.customFieldValue ?: "",
                                    object : TypeToken<ArrayList<TaskValueEntity>>() {}.type
                                ) else null
                            listDataResult?.add(locationItem)
                            if (listDataResult != null) {
                                listData.addAll(listDataResult)
                            }
                        }
                        // The existing pending entry for this field has its value replaced; if
                        // there is none, a new entry is added, and only a new entry has the
                        // field's permissions copied from the field.
                        val isContainCustomField = listCustomFieldWithDataForUpdate?.any {
                            it.customFieldID == customField.customFieldID
                        }
                        if (isContainCustomField == true) {
                            listCustomFieldWithDataForUpdate?.filter { it.customFieldID == customField.customFieldID }
                                ?.getOrNull(
                                    0
                                )?.taskValue = listData.toJson()
                        } else {
                            listCustomFieldWithDataForUpdate?.add(

                                CustomFieldUpdate(
                                    customFieldID = customField.customFieldID ?: 0,
                                    customFieldName = customField.customFieldName ?: "",
                                    currentDataType = customField.dataType ?: 0,
                                    taskValue = listData.toJson(),
                                    permissions = customField.permissions
                                )

                            )
                        }
                        // The field shows exactly what was just written into the pending list,
                        // which keeps the location row and the value sent on save in step.
                        customField.customFieldValue =
                            listCustomFieldWithDataForUpdate?.filter { it.customFieldID == customField.customFieldID }
                                ?.getOrNull(0)?.taskValue

                        adapterLocationCustomField.notifyDataSetChanged()
                        // Clearing customFieldLocation stops onResume from re-running the check
                        // for this field once its reading has been stored.
                        customFieldLocation = null
                    }
                }

                // The settings check starts only after the callback exists, because its completion
                // listener calls startLocationUpdates, which dereferences mlocationCallback with
                // !!.
                mLocationRequest = createLocationRequest()
                builder = mLocationRequest?.let {
                    LocationSettingsRequest.Builder().addLocationRequest(
                        it
                    )
                }
                builder?.let { checkLocationSetting(it) }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun checkLocationSetting(builder: LocationSettingsRequest.Builder) {
        // Initialize
        // Settings Client
        val client: SettingsClient = LocationServices.getSettingsClient(mActivity)
        // Initialize
        // Location Settings
        // Response
        val task: Task<LocationSettingsResponse> =
            client.checkLocationSettings(builder.build())
        // add on complete listener
        task.addOnCompleteListener {
            // The complete listener fires after success and after failure alike, so updates are
            // requested whenever the check finishes; startLocationUpdates itself returns early
            // when neither location permission is granted.
            startLocationUpdates()
        }
        // on success listener
        task.addOnSuccessListener { locationSettingsResponse ->
        }
        // on failure listener
        task.addOnFailureListener { e ->

            // check if exception is instance of ResolvableApiException or not
            if (e is ResolvableApiException) {
                // when exception instance is ResolvableApiException
                // create alert builder
                val builder = AlertDialog.Builder(mActivity)
                // set title
                builder.setTitle("Continious Location Request")
                // set message
                builder.setMessage("This request is essential to get location update continiously")
                builder.create()
                // set positive button
                builder.setPositiveButton(
                    "OK"
                ) { _, _ ->

                    // on click of yes button
                    try {
                        // start resolution to activity for result
                        isPermissionLocation = false
                        // Clearing isPermissionLocation lets onResume retry the pending location
                        // field once the user comes back from the settings resolution screen.
                        e.startResolutionForResult(
                            mActivity,
                            REQUEST_CHECK_SETTINGS
                        )
                    } catch (ex: IntentSender.SendIntentException) {

                        // when got exception
                        ex.printStackTrace()
                    }
                }

                // set negative button
                builder.setNegativeButton(
                    "Cancel"
                ) { _, _ ->

                    // on click of cancel button
                    Toast.makeText(
                        mActivity,
                        "Location update permission not granted",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // show alert
                builder.show()
            }
        }
    }

    private fun checkProjectCustomField() {
        try {
            // First pass: inside the department whose ID equals taskItem.departmentID, the
            // selected project is looked up. If it has custom fields, the section is shown,
            // updateCustomField fills it with no saved values, and the method returns at once.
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
                                    return
                                }
                            }
                        }
                    }
                }
                // Fallback pass, reached for every department: the project is looked up by ID
                // without regard to departmentID. Each department whose matching project has
                // fields calls updateCustomField again, and since that method clears its state
                // first, the last match wins. When none has fields, the section keeps whatever
                // visibility it had.
                var projectCustomField: Project? = null
                if (department != null) {
                    if (department.listProject != null) {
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
        // Any of the three counters above zero shows the strip. Values pushed below zero by extra
        // removals count the same as zero.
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
        // The current column becomes the dialog's preselection, matched by kanbanID and labelled
        // with its column name.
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

        // The dialog returns the index within the list it was given, and that index is used
        // directly on project.kanbans, so this relies on kanbanListToObjectPopup keeping the same
        // order and length.
        val dialog = ChooseKanbanDialog(listColumnKanban, chosenKanban) { selectedKanban: String, position: Int ->
            val idKanban = taskItem.project?.kanbans?.get(position)?.kanbanSettings
            taskItem.kanbanItem = taskItem.project?.kanbans?.get(position)

            // A column whose settings are null or empty gets its settings list emptied, so
            // setKanbanAuto treats it as having no automation.
            if(idKanban.isNullOrEmpty()){
                taskItem.kanbanItem?.kanbanSettings?.clear()
            }

            requireView().findViewById<TextView>(R.id.tvProjectStatus).text =
                taskItem.kanbanItem?.columnName?: ""

            // Re-evaluates automation for the new column, which also resets the status, tag and
            // assignee fields on the task.
            setKanbanAuto()
        }
        dialog.show(parentFragmentManager)
    }
    /**
     * tạo yêu cầu lấy vị trí hiện tại người dùng
     */
    private fun createLocationRequest(): LocationRequest {
        val request = LocationRequest.create()
        // Updates arrive about every 30 seconds, never faster than every 10 seconds, and only
        // after the device has moved at least 30 metres, at high accuracy.
        request.interval = 30000L
        request.fastestInterval = 10000L
        // thiết lập khoảng cách mới dc sẽ cập nhật lại vị trí người dùng
        request.smallestDisplacement = 30f
        request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        return request
    }

    private fun createTask() {
        try {
            // The automation flag is copied into the presenter as well as into taskItem.automation
            // below.
            mPresenter.automationKanbanSetting = kanbanAutoSetting

            taskItem.departmentID = taskItem.project?.departmentID
            taskItem.projectID = taskItem.project?.projectID
            taskItem.kanbanID = taskItem.kanbanItem?.kanbanID
            taskItem.taskName = requireView().findViewById<EditText>(R.id.edtTaskName).text.toString()
            taskItem.kanbanSortOrder = 1 // tạo mới trường hợp sortorder mặc định toàn đều là  1
            taskItem.kanbanName = taskItem.kanbanItem?.columnName
            taskItem.automation = kanbanAutoSetting

            // Permissions are refreshed from the displayed configuration by customFieldID before
            // serializing; an entry whose field is not in the display list gets null permissions.
            listCustomFieldWithDataForUpdate?.forEach { itemUpdate ->
                val itemCheckPermission = listConfigCustomViewForDisplay.filter {
                    it.customFieldID == itemUpdate.customFieldID
                }.getOrNull(0)

                itemUpdate.permissions = itemCheckPermission?.permissions
            }
            // active du lieu custom field
            if (listCustomFieldWithDataForUpdate != null && listCustomFieldWithDataForUpdate!!.isNotEmpty()) {
                // With no pending values the task's customFieldValue is left as it was.
                taskItem.customFieldValue = Gson().toJson(listCustomFieldWithDataForUpdate)
            }
            // thiết lập lại ngày dến hạn
            setupDueDateForTask(taskItem)
            // xóa nội dung khoảng lặng khi có html trong task
            taskItem.description = requireView().findViewById<AREditor>(R.id.avDesc).mAre.html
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
        // Only the last row is dropped, and only when its taskName is null or blank, so touching
        // outside removes an unfinished trailing row while filled rows stay. On an empty list
        // lastOrNull gives null and removing null removes nothing.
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
            // Save is disabled and dimmed to half opacity until the task name has text. initView
            // starts it disabled and the name watcher in initEvents switches it.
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
        // The permission request runs only when fine and coarse location are both denied; having
        // either one is enough to skip it.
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
        val projectStatus = arguments?.getBoolean(IS_MAIN_SCREEN, true)
        // The project is read only when the argument string is non-empty; otherwise a project set
        // by newInstance stays in place.
        if (data.isNotEmpty()) {
            taskItem.project = MISACommon.convertJsonToObject(
                data,
                Project::class.java
            )
        }
        isMainScreen = projectStatus
    }

    /**
     * hàm khởi tạo các sự kiện click nút
     */
    private fun initEvents() {
        try {
            // The attach button on the editor toolbar opens the upload-type chooser.
            toolAre.ivAttach.setOnClickListener {
                MISACommon.disableView(toolAre)
                processOpenFile()
            }
            toolAre.ivSubTask.onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                addSubTask()
                view!!.findViewById<LinearLayout>(R.id.rlSubTask).visible()
            }
            toolAre.ivPeopleRelate.onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectRelatePeople()
            }
            view!!.findViewById<AppCompatImageView>(R.id.ivClose).onClick {
                mActivity.onBackPressed()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlImplementerNoData).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectImplementer()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlImplementer).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectImplementer()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlDueDate).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectDueDate()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlDueDateNoData).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectDueDate()
            }
            view!!.findViewById<LinearLayout>(R.id.clProject).setOnClickListener {
                MISACommon.disableView(it)
                MISACommon.hideSoftKeyboard(mActivity)
                showChooseProject()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlProjectNoData).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                showChooseProject()
            }
            view!!.findViewById<LinearLayout>(R.id.lnKanbanColumn).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                // When the project has no columns yet, they are fetched through the presenter and
                // delivered to KanbanListCallback; otherwise the chooser opens at once.
                if (taskItem.project?.kanbans.isNullOrEmpty()) {
                    mPresenter.getKanbanByProjectIdCallBack(
                        taskItem.project?.projectID,
                        KanbanListCallback(this)::onKanbansSelected
                    )
                } else chooseKanban()

            }
            view!!.findViewById<RelativeLayout>(R.id.rlAddSubTask).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                addSubTask()
                view!!.findViewById<LinearLayout>(R.id.rlSubTask).visible()
            }
            view!!.findViewById<AppCompatImageView>(R.id.ivRelationPerson).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectRelatePeople()
            }
            view!!.findViewById<TextView>(R.id.tvSave).setOnClickListener {
                MISACommon.disableView(it)
                MISACommon.hideSoftKeyboard(mActivity)
                view!!.findViewById<RelativeLayout>(R.id.bottomSheetContainer).clearFocus()
                // Saving needs a kanban column. It is refused only when both the column's ID and
                // its name are null, which also covers having no column at all.
                if (taskItem.kanbanItem?.kanbanID == null && taskItem.kanbanItem?.columnName == null) {
                    showToastError(getString(R.string.you_have_not_selected_task_group))
                    return@setOnClickListener
                }
                createTask()
            }
            view!!.findViewById<EditText>(R.id.edtTaskName).addTextChangedListener(object : TextWatcher {
                // beforeTextChanged sees the old text and onTextChanged the new text, so the final
                // typeface follows the new text: bold when it is non-empty, normal when it is
                // empty.
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    view!!.findViewById<EditText>(R.id.edtTaskName)
                        .setTypeface(null, if (s.toString().isEmpty()) Typeface.NORMAL else Typeface.BOLD)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    view!!.findViewById<EditText>(R.id.edtTaskName)
                        .setTypeface(null, if (s.toString().isEmpty()) Typeface.NORMAL else Typeface.BOLD)
                    // Any character, whitespace included, enables the save button.
                    val isEnable = s.toString().length > 0
                    enableBtnCreate(isEnable)

                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
            // Touching the scroll area or the sheet hides the keyboard, drops an empty trailing
            // subtask and clears focus. Returning false leaves the touch to normal scrolling and
            // clicks.
            view!!.findViewById<NestedScrollView>(R.id.nsScroll).setOnTouchListener { v, event ->
                v.hideKeyboard()
                deleteTaskChild()
                v.clearFocus()
                false
            }
            view!!.findViewById<RelativeLayout>(R.id.bottomSheetContainer).setOnTouchListener { v, event ->
                v.hideKeyboard()
                deleteTaskChild()
                v.clearFocus()
                false
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Khởi tạo recyclerview customfield
     */
    private fun initRcvCustomField() {
        listConfigCustomViewForDisplay = ArrayList()
        // The adapter receives the display list by reference together with a
        // DialogAddTaskCustomFieldCallback wrapping this screen.
        customFieldAdapter = CustomFieldAdapter(
            null,
            true,
            listConfigCustomViewForDisplay,
            DialogAddTaskCustomFieldCallback(this)
        )
        view!!.findViewById<RecyclerView>(R.id.rcvCustomField).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rcvCustomField).adapter = customFieldAdapter
    }

    /**
     * Khởi tạo recyclerview là các dữ liệu
     */
    private fun initRecyclerViewPeopleRelate() {
        view!!.findViewById<RecyclerView>(R.id.rvPeopleRelate).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapterPeopleRelate =
            context?.let { PeopleRelateAdapter(it) }
        // Starts with an empty list; setRelatePeopleView replaces the data after each selection.
        adapterPeopleRelate?.setNewData(arrayListOf())
        view!!.findViewById<RecyclerView>(R.id.rvPeopleRelate).adapter = adapterPeopleRelate
        view!!.findViewById<AppCompatImageView>(R.id.ivAddRelateLayout).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectRelatePeople()
        }
    }

    /**
     * Hàm điều hướng sang fragment chọn  ngày, giờ
     */
    internal fun navigateChooseDate(chooseHour: Boolean, customField: CustomField) {
        // The preselected date is now when the field is empty; otherwise the stored value is
        // parsed as day/month/year, and fields of the datetime type are parsed again with hours
        // and minutes added to the pattern.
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

        // If parsing yields null, the picker opens on the current time for both its start and end.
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
                        ) ?: ""

                        // The new pending entry carries no permissions; createTask fills them in
                        // from the displayed configuration before sending.
                        val customFieldUpdate = CustomFieldUpdate(
                            customFieldID = customField.customFieldID ?: 0,
                            customFieldName = customField.customFieldName,
                            currentDataType = customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                            taskValue = customFieldValue
                        )

                        customField.customFieldValue = customFieldValue
                        // The entry with the same customFieldID has its value replaced; when no
                        // entry matches, the new one is added once and the loop stops.
                        if (listCustomFieldWithDataForUpdate == null) {
                            listCustomFieldWithDataForUpdate = arrayListOf()
                        }

                        if (listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
                            listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
                        } else {
                            for (it in listCustomFieldWithDataForUpdate!!) {
                                if (it.customFieldID == customFieldUpdate.customFieldID) {
                                    it.taskValue = customFieldUpdate.taskValue
                                } else if (!isExist(customFieldUpdate, listCustomFieldWithDataForUpdate)) {
                                    listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
                                    break
                                }
                            }
                        }

                        // Entries are re-normalized each time a date is confirmed, not just the
                        // one edited, and the choice rests on currentDataType. For text, one outer
                        // pair of double quotes is stripped before toJson, so "\"abc\"" becomes
                        // abc first. For decimals that still hold a comma, grouping dots are
                        // dropped and the comma becomes the decimal point, so "1.234,5" becomes
                        // "1234.5".
                        listCustomFieldWithDataForUpdate?.forEach {
                            if (it.currentDataType == EnumCustomFieldDataType.TEXT.value) {
                                it.taskValue = it.taskValue?.replace("\"(.+)\"".toRegex(), "$1")?.toJson()
                            } else if (it.currentDataType == EnumCustomFieldDataType.DECIMAL.value && it.taskValue?.contains(",") == true) {
                                it.taskValue = it.taskValue?.replace(oldValue = ".", newValue = "")?.replace(oldValue = ",", newValue = ".")
                            }
                        }

                        customFieldAdapter.notifyDataSetChanged()
                    }
                }
            ))
    }

    fun onChooseImageDone(listImages: ArrayList<FileModel>) {
        try {
            // Only entries of the IMAGE type raise imageCount; entries of any other type are added
            // without changing a counter.
            imageCount += listImages.count { model -> model?.fileType == EFileType.IMAGE.code }
            setFileCount()
            //add list file liên tục
            fileAdapter.addItems(listImages)
            // Only the new images are passed to the upload, while the other attachment paths pass
            // the adapter's whole list. The callback hides the loading dialog and shows an error
            // when the result is false.
            mPresenter.uploadFile(listImages) {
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
        // Camera and document choices go through the activity's permission request with a callback
        // object. The gallery choice goes through showChooseImage, which requests the same
        // permissions itself.
        DialogFileUpload(getString(R.string.add_document)).setConsumer { uploadType ->
            when (uploadType) {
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
            // This runs right after the choice, before the chosen source has returned anything, so
            // it only reflects attachments that were already counted.
            checkVisibleLayoutAttachment()
        }.show(childFragmentManager)
    }

    private fun selectDueDate() {
        try {
            // The dialog opens on the task's current range, or on an empty range when none is set
            // yet.
            val formDateDialog = FormDateDialog().setCurrentTimeSelected(taskItem.timeRange ?: RangeDateTimeEntity())
                .setConsumer { dateValue, selectType ->
                    taskItem.timeRange = dateValue
                    // A single-date choice clears taskItem.startDate. At save time
                    // setupDueDateForTask only writes startDate back when the range itself has a
                    // start date.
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
            // The listener gets the row's item and its adapter position, so the chosen range is
            // applied to that subtask and the right row can be redrawn.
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
                // The dialog gets a clone of the cached members, so its changes do not touch the
                // cache. The project ID is read with !!, so a missing project throws and the catch
                // below handles it.
                setListMember(MISACommon.cloneMemberList(hasMapUsersOfProject[taskItem.project?.projectID!!] ?: arrayListOf()))
                setCurrentMember(taskItem.assignee)
                setProjectId(taskItem.project?.projectID)
                setRelatePeopleList(currentRelatePeople)
                setCurrentAssigneeUserProject(assignUserProject)
                // Choosing a single implementer keeps any batch assignees; setUpViewImplementer
                // shows both when both are set.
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
                        hasMapUsersOfProject[taskItem.project?.projectID!!] = users
                    }
                }
                // Batch delivery replaces assignUserProject, redraws the implementer row and
                // closes the dialog.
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

    private fun selectImplementerForSubTask(item: TaskDetailEntity?, adapterPos: Int) {
        try {
            // add function chọn người thực hiện cho subtask
            val dialog = ImplementAndRelateDialog().apply {
                setChooseImplementerMode(true)
                setTaskDetail(item)
                setListMember((MISACommon.cloneMemberList(hasMapUsersOfProject[taskItem.project?.projectID!!] ?: arrayListOf())))
                setCurrentMember(Member(userID = item?.assigneeID, fullName = item?.assigneeName))
                setProjectId(taskItem.project?.projectID)
                setRelatePeopleList(item?.peopleRelate)
                setCurrentAssigneeUserProject(assignUserProject)
                setSelectImplementerConsumer(AssigneeSelectListener(item, this@DialogAddTask, adapterPos))
                setSelectRelatePeopleConsumer(RelatedPeopleSelectListener(item))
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

    private fun selectRelatePeople() {
        try {
            // The same dialog in related-people mode. It can still change the assignee and the
            // batch assignees, and those changes apply to the main task.
            ImplementAndRelateDialog().apply {
                setChooseImplementerMode(false)
                setTaskDetail(taskItem)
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
                        hasMapUsersOfProject[taskItem.project?.projectID!!] = it
                    }

                }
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

    private fun setKanbanAuto() {
        try {
            // Each column change resets the task to NEW and clears tags, assignee, progress and
            // status, so whatever was set before the change is dropped.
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
            // A column with no settings means no automation.
            if (list.isNullOrEmpty()) {
                kanbanAutoSetting = 0
                return
            }
            // Any setting present switches automation on for the task.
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

    // Ham load LL
    private fun setRelatePeopleView(list: ArrayList<Member>?){
        // The related-people row is hidden for a null or empty list.
        requireView().findViewById<LinearLayout>(R.id.lnRelate).visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        adapterPeopleRelate?.setNewData(list)
    }
    private fun setUpDescRow() {
        try {
            requireView().findViewById<AREditor>(R.id.avDesc).mAre.setHint(R.string.title_task_description)
            requireView().findViewById<AREditor>(R.id.avDesc).getARE()
                .setHintTextColor(Color.parseColor("#b7b7b7"))
            requireView().findViewById<AREditor>(R.id.avDesc).getARE().textSize = 16f
            // The editor's own toolbar is added into lnContainer and kept without styles until the
            // description editor gains focus.
            toolAre = requireView().findViewById<AREditor>(R.id.avDesc).getmToolbar()
            toolAre.useNormalStyle()
            requireView().findViewById<LinearLayout>(R.id.lnContainer).addView(toolAre)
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
            // Four displays. No assignee and no batch shows the placeholder. A batch alone shows
            // the multi-assignee icon with the first name and the count of the others. An assignee
            // of type MEMBER_NOTHING shows the unassigned label. A real assignee shows their
            // avatar, or, when batch users also exist, the multi-assignee icon with the assignee's
            // name and the full batch size.
            if (taskItem.assignee == null) {
                if (assignUserProject.isNullOrEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementer).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlImplementerNoData).visibility =
                        View.VISIBLE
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
                    // A batch of one shows just that user's name; with three users the text is
                    // built from the first name and 2.
                    if (assignUserProject!!.size == 1) {
                        requireView().findViewById<TextView>(R.id.tvImplementer).text =
                            assignUserProject!!.get(0)?.fullName ?: ""
                        requireView().findViewById<TextView>(R.id.tvTitleImplementer).text =
                            getString(R.string.batch_assignments_to)
                    } else {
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
                        // Here the count passed is the whole batch size, not size minus one,
                        // because the assignee's name fills the first slot: an assignee plus a
                        // batch of three is formatted with 3.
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
            // The background is tinted with the project colour; a parse failure is handled right
            // here, so the rest of the row still draws.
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
            // Without a project the placeholder row is shown instead of the project row.
            if (taskItem.project == null) {
                requireView().findViewById<LinearLayout>(R.id.llProject).gone()
                requireView().findViewById<RelativeLayout>(R.id.rlProjectNoData).visible()
            } else if (taskItem.project?.isProjectArchive == true) {
                requireView().findViewById<AppCompatImageView>(R.id.ivProject)
                    .setBackgroundResource(R.drawable.ic_luutru_chitiet)
                requireView().findViewById<AppCompatImageView>(R.id.ivProject)
                    .setImageResource(0)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivProject)
                    .setBackground(background)
                Glide.with(mActivity)
                    .load(taskItem.project!!.icon?.let { MISACommon.getLinkIcon(it) })
                    .placeholder(
                        R.drawable.ic_project_24
                    )
                    .into(requireView().findViewById<AppCompatImageView>(R.id.ivProject))
                requireView().findViewById<AppCompatImageView>(R.id.ivProject)
                    .setColorFilter(ContextCompat.getColor(mActivity, R.color.white))
            }
            requireView().findViewById<TextView>(R.id.tvProject).text =
                taskItem.project?.projectName ?: ""

            Log.e("name_kanban", taskItem.kanbanItem?.toJson() ?: "taskitem null")
            // The column label is overwritten only when the current column has a name; otherwise
            // the previous label stays.
            if (!taskItem.kanbanItem?.columnName.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvProjectStatus).text =
                    taskItem.kanbanItem?.columnName ?: ""
            }
            // The custom-field section is hidden first and shown again by checkProjectCustomField
            // only when the project has fields.
            requireView().findViewById<LinearLayout>(R.id.frCustomField).visibility = View.GONE
            checkProjectCustomField()

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setupAttachView() {
        try {
            fileAdapter = FileChooserAdapter(mActivity, null,
                { item: FileModel? ->
                    val lstData = fileAdapter.getItems()
                    // The tapped item's index in the adapter list goes to the full-screen viewer,
                    // so it can open on that image and page through the others.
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
                    // Removal callback: the counter matching the file type is lowered, with any
                    // type other than FILE and CAMERA_IMAGE counted as a gallery image, and the
                    // strip visibility is refreshed.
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

    internal fun setupDueDateForTask(itemTask: TaskDetailEntity?) {
        try {

            // Start and end are each built from the picked day plus hour and minute, missing parts
            // defaulting to 0, and converted to server time. An end day with endHour 17 and no
            // minutes becomes 17:00 that day; with no hour it becomes midnight.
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
            // A start time counts as chosen only when the day, hour and minutes are all set; an
            // end time needs only the day and the hour.
            itemTask?.isSelectStartTime =
                (itemTask?.timeRange?.startDate != null
                        && itemTask.timeRange?.startHour != null
                        && itemTask.timeRange?.startMinutes != null)
            itemTask?.isSelectEndTime =
                (itemTask?.timeRange?.endDate != null
                        &&
                        itemTask.timeRange?.endHour != null)

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun setViewDueDate() {
        try {
            // With no time range at all, neither row is touched.
            taskItem.timeRange?.let { timeRange ->
                if (timeRange.endDate != null) {
                    // The text reads start date, optional start time, a dash, end date and
                    // optional end time. The start part appears only when a start date exists, and
                    // each time only when its selected flag is set.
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

    private fun setupLocationCustomField() {
        try {
            val rcvLocation = requireView().findViewById<RecyclerView>(R.id.rcvLocation)
            rcvLocation.setupViewRecycler(context)
            val customFieldHolder = CustomFieldLocationViewHolder()
            // Tapping a location row flags the field and remembers it before calling
            // checkLocation, so onResume can retry it if a permission or settings screen
            // interrupts the check.
            customFieldHolder.setConsumer { customField, view ->
                MISACommon.unHideSoftKeyboardWhenTouchOut(mActivity, view, null)
                customField.isCheckLocation = true
                customFieldLocation = customField
                checkLocation(customField)
            }
            // Registered for CustomField, so every item in itemsLocationCustomField is drawn with
            // this holder.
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
                        // Tapping a row with a taskID opens its detail screen; rows not yet saved
                        // have no taskID and do nothing.
                        SubTaskActionEnum.CLICK_ITEM -> {
                            item?.taskID?.let {
                                AloneFragmentActivity.with(mActivity)
                                    .parameters(TaskDetailFragment.newBundle(it))
                                    .start(TaskDetailFragment::class.java)
                            }
                        }
                        // The done key on the keyboard refreshes the last row and starts the next
                        // one through addSubTask.
                        SubTaskActionEnum.ACTION_IME_DONE -> {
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
                    // Second callback: copies the last row's typed text into taskName, but only
                    // when there is more than one row.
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
            subTaskAdapter.touchHelper = itemTouchHelper
            // The helper is attached to the list and also stored in the adapter as its
            // touchHelper.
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
            // A new project resets everything tied to the old one: the assignee, related people,
            // batch assignees and subtask assignees. The kanban columns and custom fields are then
            // requested again for the new project ID.
            dialog.setConsumer { projectResponse ->
                mPresenter.getKanbanByProjectId(projectResponse?.projectID)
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
                mPresenter.getCustomFieldByTaskID(projectResponse?.projectID)
            }.show(parentFragmentManager, null)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    internal fun showDialogChooseEmployee(
        listMember: ArrayList<Member>?,
        customField: CustomField,
        position: Int,
        isEdit: Boolean
    ) {
        val dialog = SelectEmployeeDialog()
        dialog.isEdit = isEdit
        dialog.customField = customField
        dialog.selectedListMember = listMember
        // The selection is handled by a MemberSelectionHandler built for this field and this
        // screen.
        dialog.consumer = MemberSelectionHandler(
            customField = customField, this@DialogAddTask
        )
        dialog.show(parentFragmentManager, dialog.tag)
    }

    private fun showPermissionAlert() {
        // Requests both location permissions under code 123, which onRequestPermissionsResult
        // handles; nothing is asked when either permission is already granted.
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

    private fun startDownload(item: FileModel) {
        try {
            // Asks for a public download token for this file in the cached user's tenant;
            // StartDownloadCallback continues with the item once the token arrives.
            mPresenter.getToken(
                TokenDownloadPublicMultipleParam(
                    fileId = item.fileId,
                    tenantCode = AppPreferences.cacheUser.tenantCode
                ),
                StartDownloadCallback(item, this)
            )
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    // Result of the camera capture
    val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                // The capture gets a random .jpg name; when the model yields a bitmap, it is
                // written to a new image file under that name. cameraCount rises before
                // uploadFile, which sends camera images to the crop preview instead of uploading
                // them.
                val fileModel = FileModel()
                fileModel.fileName = UUID.randomUUID().toString() + ".jpg"
                fileModel.file = captureImageFile
                fileModel.fileType = EFileType.CAMERA_IMAGE.code
                val bitmap = fileModel.bitmapImage
                bitmap?.let {
                    fileModel.file = FileUtility.bitmapToImageFile(it, fileModel.fileName ?: "")
                }
                cameraCount += 1
                uploadFile(fileModel)
            }
        }

    // Result of the file picker; files over 25 MB are rejected
    val startForResultFile =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val fileModel = FileModel()
                val uri: Uri? = result.data?.data
                if (uri != null) {
                    val file: File? = try {
                        FileUtility.getFile(mActivity, uri)
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                        null
                    }
                    if (file != null) {
                        // 1048576 bytes make one MiB, so a file of exactly 26,214,400 bytes
                        // measures 25.0 and passes, while one more byte is rejected with a toast
                        // and nothing is counted.
                        if (file.length().toDouble() / 1048576 > 25.0) {
                            MisaToast(
                                requireContext(),
                                getString(R.string.request_maxsize_video_upload),
                                0
                            ).show()
                        } else {
                            fileModel.file = file
                            fileCount += 1
                            // When the provider's display name has no dot, the local file's name
                            // is used instead.
                            if (!FileUtility.getFileName(uri, mActivity).contains(".")) {
                                fileModel.fileName = file.name
                            } else {
                                fileModel.fileName = FileUtility.getFileName(uri, mActivity)
                            }
                            fileModel.fileType = EFileType.FILE.code
                            uploadFile(fileModel)
                        }
                    }
                }
            }
        }

    fun setMainScreen(isMainScreen: Boolean?) {
        // A null argument becomes true.
        this.isMainScreen = isMainScreen ?: true
    }

    fun isExist(item: CustomFieldUpdate, listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>?): Boolean {
        // Two entries match on customFieldID alone, whatever values they hold; a null list never
        // contains anything.
        if (listCustomFieldWithDataForUpdate == null) return false
        listCustomFieldWithDataForUpdate.forEach {
            if (item.customFieldID == it.customFieldID) {
                return true
            }
        }
        return false
    }

    override fun initView(rootView: View) {
        try {
            // The guard keeps the screen from registering with EventBus twice, which greenrobot
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }

            // The arguments are read first, because the branch below depends on whether a project
            // arrived.
            getBundleData()

            mActivity.window.statusBarColor = Color.parseColor("#ffffff")
            dirPath = context?.let { MISACommon.getExternalPath(it) }
            mActivity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            enableBtnCreate(false)
            setUpViewImplementer()
            //init danh sách các trường tùy biến và location
            initRcvCustomField()
            initRecyclerViewPeopleRelate()
            setupLocationCustomField()

            // Without a project the user's private project fills the IDs and names while
            // taskItem.project stays null; the user's projects are then loaded, and kanbans are
            // fetched for that private project ID.
            if (taskItem.project == null) {
                val privateProject = MISACommon.cacheUser.privateProject
                taskItem.projectID = privateProject?.projectID
                taskItem.projectName = privateProject?.projectName
                taskItem.projectIcon = privateProject?.icon
                taskItem.projectIconColor = privateProject?.iconColor

                mPresenter.getProjectOfUsers()
                showDialogLoading()
                mPresenter.getKanbanByProjectId(taskItem.projectID)
            } else {
                // With a project, its column settings are kept for onSuccessKanbanProject before
                // the kanban load starts.
                kabansSetting = taskItem.project?.kanbans ?: arrayListOf()

                showDialogLoading()
                mPresenter.getKanbanByProjectId(taskItem.projectID)

                setKanbanAuto()
            }

            // Both custom-field loads run in either case; onSuccessCustomField then searches the
            // department list they return.
            mPresenter.getCustomFieldByTaskID(taskItem.projectID)
            mPresenter.getProjectAndCustomFieldForAddTask()

            setUpViewProject()

            setupSubTaskView()

            setupAttachView()

            // setUpDescRow must come before initEvents, because initEvents reads the toolbar this
            // call assigns.
            setUpDescRow()

            initEvents()
            activity?.let {
                MISACommon.setFirebaseCurrentScreen(it, DialogAddTask::class.java)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK results build an attachment; the settings request code is handled separately
        // below, whatever the result.
        if (resultCode == RESULT_OK) {

            val fileModel = FileModel()

            when (requestCode) {
                // Request code 100: the picked document is copied to a local file and named from
                // the provider. Image names also get a decoded bitmap, and either way the model
                // counts as FILE.
                100 -> {
                    val uri: Uri? = data?.data
                    var file: File? = null

                    uri?.let {
                        try {
                            file = FileUtility.getFile(mActivity, uri)
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }

                        file?.let {
                            fileModel.file = file
                        }

                        fileModel.fileName = FileUtility.getFileName(it, mActivity)

                        if (FileUtility.isImageType(fileModel.fileName ?: "")) {
                            fileModel.fileType = EFileType.FILE.code
                            fileCount += 1
                            fileModel.bitmapImage =
                                mActivity.contentResolver.openInputStream(it)?.use { stream -> BitmapFactory.decodeStream(stream) }
                        } else {
                            fileModel.fileType = EFileType.FILE.code
                            fileCount += 1
                        }
                    }
                }
                // Request code 300: the model gets a random .jpg name and counts as a camera
                // image.
                300 -> {
                    fileModel.fileName = UUID.randomUUID().toString() + ".jpg"

                    fileModel.fileType = EFileType.CAMERA_IMAGE.code

                    val bitmap = fileModel.bitmapImage

                    bitmap?.let {
                        fileModel.file = FileUtility.bitmapToImageFile(it, fileModel.fileName ?: "")
                    }

                    cameraCount += 1
                }
            }
            //Kiểm tra name của file không bị rỗng
            if (!fileModel.fileName.isNullOrEmpty()) {
                if (fileModel.fileType == EFileType.CAMERA_IMAGE.code) {
                    context?.let {
                        AloneFragmentActivity.with(it)
                            .parameters(
                                ConfirmCropImagePreviewFragment.newBundle(
                                    fileModel,
                                    EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen
                                )
                            )
                            .start(ConfirmCropImagePreviewFragment::class.java)
                    }
                } else {
                    if (MISACommon.isValidateFile(fileModel.fileName!!)) {
                        setFileCount()

                        fileAdapter.addItem(fileModel)

                        var files = fileAdapter.getItems()

                        mPresenter.uploadFile(files) {
                            hideDialogLoading()
                            if (!it) {
                                showToastError(getString(R.string.ApplicationError))
                            }
                        }
                    } else {
                        MISACommon.showToastError(
                            mActivity,
                            mActivity.resources.getString(R.string.invalid_file),
                            0
                        )
                    }
                }
            }
        }

        if (requestCode === REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                RESULT_OK -> startLocationUpdates()
                else -> {
                    builder?.let {
                        checkLocationSetting(it)
                    }
                }
            }
        }
    }


    private fun startLocationUpdates() {
        // Returns when neither location permission is granted; otherwise updates go to the current
        // callback using the current request.
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            return
        }
        fusedLocationClient!!.requestLocationUpdates(
            mLocationRequest!!,
            mlocationCallback!!, null
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Location updates are stopped only when a client was ever created, while the EventBus
        // registration is removed every time.
        if (fusedLocationClient != null) {
            stopLocationUpdates()
        }
        EventBus.getDefault().unregister(this)
    }


    private fun stopLocationUpdates() {
        if (mlocationCallback != null && fusedLocationClient != null) {
            fusedLocationClient?.removeLocationUpdates(mlocationCallback!!)
        }
    }


    private fun updateCustomField(listCustomField: ArrayList<CustomField>, data: String?) {
        try {
            // All custom-field state is rebuilt from scratch: pending values, list data and the
            // display list are cleared before refilling, so switching projects drops the values
            // entered for the old one.
            listCustomFieldItemInList?.clear()
            listCustomFieldWithDataForUpdate?.clear()
            listConfigCustomViewForDisplay.clear()

            if (listCustomField.isNotEmpty()) {
                //1.Lặp lấy ra các trường tùy biến được hiển thị trên app
                listCustomField.forEach { item ->

                    if (item.isShow == true) {
                        listConfigCustomViewForDisplay.add(item)
                    }
                }

                //2.lặp để gán lại giá trị từ người dùng trước đó lưu xuống
                data?.let {
                    // When data is given, the pending list is replaced by the parsed JSON and each
                    // value is copied onto the field with the same customFieldID.
                    val turnsType = object : TypeToken<ArrayList<CustomFieldUpdate?>?>() {}.type
                    listCustomFieldWithDataForUpdate =
                        MISACommon.convertJsonToList(it, turnsType)
                    listCustomFieldWithDataForUpdate?.forEach { updateItem ->
                        listCustomField.forEach { confiItem ->
                            if (confiItem.customFieldID == updateItem.customFieldID) {
                                confiItem.customFieldValue = updateItem.taskValue
                            }
                        }
                    }
                }
                //3. sắp xếp lại custom theo listPosition
                listConfigCustomViewForDisplay.sortByDescending { it.listPosition }

                //4.show textview trường tùy biến lên
                view!!.findViewById<LinearLayout>(R.id.frCustomField).visibility = View.VISIBLE
            }
            //nếu ô tùy biến ko có thì ẩn đi
            else {
                view!!.findViewById<LinearLayout>(R.id.frCustomField).visibility = View.GONE
            }

            // The section is also hidden when fields exist but none is marked for display.
            if (listConfigCustomViewForDisplay.isEmpty()) view!!.findViewById<LinearLayout>(R.id.frCustomField).gone()

            //5.notify pót trường tùy biến
            customFieldAdapter.notifyDataSetChanged()

            //6. lặp để lấy ra các trường customField dành riêng cho Location
            itemsLocationCustomField.clear()
            // Location fields stay in the main display list as well; they are additionally copied
            // into the list used by the location adapter.
            listConfigCustomViewForDisplay.forEach {
                if (it.dataType != null && it.dataType == EnumCustomFieldDataType.LOCATION.value) {
                    itemsLocationCustomField.add(it)
                }
            }
            adapterLocationCustomField.notifyDataSetChanged()

        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        Handler().postDelayed({
            mPresenter.onDetach()
        }, 400L)
    }

    private fun uploadFile(fileModel: FileModel) {
        // Models without a name are ignored. Camera images go to the crop preview instead of
        // uploading, and other files must pass the name check before the adapter's whole list is
        // uploaded.
        if (!fileModel.fileName.isNullOrEmpty()) {
            if (fileModel.fileType == EFileType.CAMERA_IMAGE.code) {
                context?.let {
                    AloneFragmentActivity.with(it)
                        .parameters(
                            ConfirmCropImagePreviewFragment.newBundle(
                                fileModel,
                                EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen
                            )
                        )
                        .start(ConfirmCropImagePreviewFragment::class.java)
                }
            } else if (MISACommon.isValidateFile(fileModel.fileName!!)) {
                setFileCount()
                fileAdapter.addItem(fileModel)

                mPresenter.uploadFile(fileAdapter.getItems()) {
                    hideDialogLoading()
                    if (!it) {
                        showToastError(getString(R.string.ApplicationError))
                    }
                }
            } else {
                MISACommon.showToastError(
                    mActivity,
                    mActivity.resources.getString(R.string.invalid_file),
                    0
                )
            }
        }
    }

    fun addFragment(f: Fragment) {
        val ft =
            parentFragmentManager.beginTransaction()
        // Adds the fragment over frmContainer with slide animations and a back-stack entry, so
        // back returns here; state loss is allowed, so a commit after the state has been saved
        // does not throw.
        ft.setCustomAnimations(
            R.anim.slide_right_in,
            R.anim.slide_left_out,
            R.anim.slide_left_in,
            R.anim.slide_right_out
        )
            .add(R.id.frmContainer, f)
            .addToBackStack(DialogAddTask::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     *
     * hành động sau khi tạo thành công 1 công việc
     */
    override fun onSuccessAll() {
        try {
            // countApi at zero is taken as every presenter request having finished; until then
            // this method changes nothing.
            if (assignUserProject.isNullOrEmpty()) {
                if (mPresenter.countApi == 0) {
                    hideDialogLoading()
                    mActivity.onBackPressed()
                }
            } else {
                if (mPresenter.countApi == 0) {
                    showDialogLoading()
                    // With batch assignees the screen stays open until the assignment call
                    // returns. Success posts OnAddTaskSuccess with isMultiAssignee true and shows
                    // the count from the response; failure only closes the screen.
                    TaskBusiness.assignProjectUsers(mPresenter.taskID, assignUserProject, object : ICallbackResponse<Int> {
                        override fun onSuccess(response: Int?) {
                            mActivity.onBackPressed()
                            EventBus.getDefault().post(
                                OnAddTaskSuccess(
                                    entity = mPresenter.taskEntity
                                        ?: TaskDetailEntity(), isMultiAssignee = true
                                )
                            )
                            // Context can be null here if the fragment was detached before the
                            // reply came.
                            context?.let {
                                MISACommon.showToastError(
                                    it, getString(
                                        R.string.success_assign_project_user,
                                        response.toString()
                                    ), 0
                                )
                            }
                            hideDialogLoading()
                        }

                        override fun onFail(error: String?) {
                            mActivity.onBackPressed()
                            hideDialogLoading()
                        }
                    })
                }
            }
            // The detail screen opens once, whichever branch ran above, even while the batch call
            // may still be running.
            if (isStartDetailTask == false && mPresenter.countApi == 0) {
                isStartDetailTask = true
                context?.let {
                    AloneFragmentActivity.with(it)
                        .parameters(TaskDetailFragment.newBundle(mPresenter.taskID))
                        .start(TaskDetailFragment::class.java)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Kịch bản khi tải custom field của công việc thất bại
     */
    override fun onFailCustomField() {
        try {
            // On failure the custom-field section is simply hidden.
            requireView().findViewById<LinearLayout>(R.id.frCustomField).visibility = View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Kịch bản khi tải custom field của công việc thành công
     */
    override fun onSuccessCustomField(listDepartmentAndProjects: ArrayList<DataDepartmentEntity>?) {
        try {
            // The department list is kept and the search is rerun; the section stays hidden unless
            // the current project has fields.
            this.listDepartmentAndProjects = listDepartmentAndProjects
            requireView().findViewById<LinearLayout>(R.id.frCustomField).gone()
            checkProjectCustomField()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Kịch bản cập nhật kanban khi tải thành công
     */
    override fun onSuccessKanbanProject(dataKanbanItems: ArrayList<KanbansItem>) {
        try {
            hideDialogLoading()
            taskItem.project?.kanbans = dataKanbanItems
            // Column settings are copied from kabansSetting by kanbanID; columns that are not in
            // it get null settings.
            taskItem.project?.kanbans?.forEach { item ->
                val model = kabansSetting.firstOrNull {
                    it.kanbanID == item.kanbanID
                }
                item.kanbanSettings = model?.kanbanSettings
            }
            // The first column is preselected, replacing any earlier choice; an empty reply leaves
            // no column, which blocks saving.
            taskItem.kanbanItem = dataKanbanItems.firstOrNull()
            setUpViewProject()
            setKanbanAuto()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Hiển thị cảnh báo giấy phép khi nhận kết quả tải lên
     */
    override fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {
        super.onSuccessLicenseUpload(responseLicense)
        try {
            // Returns early, without a dialog, when the response carries no data.
            val dialogMessageAlert = DialogMessageAlertLicense.newInstance(responseLicense.data ?: return)
            dialogMessageAlert.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * tải dữ liệu projects thành công
     */
    override fun onSuccessProjectUsers(response: ArrayList<DataDepartmentEntity>?) {
        try {
            // On the main screen, a cached project ID above 0 replaces taskItem.projectID, and its
            // kanbans and fields are loaded.
            if (isMainScreen == true) {
                if (AppPreferences.getInt("CACHE_PROJECT_ID_CREATE", 0) > 0) {
                    taskItem.projectID = AppPreferences.getInt("CACHE_PROJECT_ID_CREATE", 0)
                    mPresenter.getKanbanByProjectId(taskItem.projectID)
                    mPresenter.getCustomFieldByTaskID(taskItem.projectID)
                }
            }
            Log.e("onSuccessProjectUsers", taskItem.project?.toJson().orEmpty())
            // When personal tasks are off, the first project of the first department is taken and
            // the search below is skipped.
            if (AppPreferences.cacheUser.userOptions?.isEnabledPersonal == false) {
                taskItem.project = response?.firstOrNull()?.listProject?.firstOrNull()
                taskItem.projectID = response?.firstOrNull()?.listProject?.firstOrNull()?.projectID
                taskItem.projectName = response?.firstOrNull()?.listProject?.firstOrNull()?.projectName
                taskItem.projectIcon = response?.firstOrNull()?.listProject?.firstOrNull()?.projectIcon
                taskItem.projectIconColor = response?.firstOrNull()?.listProject?.firstOrNull()?.projectIconColor
                setUpViewProject()
                return
            }
            // Otherwise every department is searched for the project whose ID equals
            // taskItem.projectID. If several match, the last one wins, and with no match
            // taskItem.project is left as it was.
            response?.forEach { itemDepartment ->
                itemDepartment.listProject?.forEach { item ->
                    if (item?.projectID == taskItem.projectID) {
                        taskItem.project = item
                        taskItem.projectID = item?.projectID
                        taskItem.projectName = item?.projectName
                        taskItem.projectIcon = item?.projectIcon
                        taskItem.projectIconColor = item?.projectIconColor
                    }
                }
            }
            setUpViewProject()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * sự kiện khi crop hình ảnh thành công
     */
    @Subscribe
    fun onUploadImageCropSuccess(event: EventCropImageByAddTaskScreen) {
        try {
            // Cropped images are added as chosen images; only the gallery path also closes the
            // picker.
            event.arrFileFolder?.let { onChooseImageDone(it) }
            if (event.typeScreen == EnumCropByTypeScreen.FROM_GALLERY.type) {
                mChooseImageDialogFragment?.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * sự kiến khi nhấn chụp ảnh giao diện
     */
    @Subscribe
    fun onTakePictureAgain(event: EventTakePictureAgain) {
        try {
            // Only events aimed at this screen take a new picture; the photo is written to
            // captureImageFile and the result arrives at startForResult.
            if (event.navigateScreen != null && event.navigateScreen == EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen) {
                MISACommon.hideSoftKeyboard(mActivity)
                mActivity.requestPermissionCamerasOrFile {
                    captureImageFile = MISACommon.imageUrlPng
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    val photoURI = context?.let { MISACommon.getUriFromFileProvider(it, captureImageFile!!) }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startForResult.launch(takePictureIntent)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Đợi layout render yêu cầu quyền truy cập vị trí
     */
    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // The presenter gets its context before initView starts the first loads.
            mPresenter.setContext(mActivity)
            initView(view)
            // Work that depends on the user's settings runs 100 ms later, after initView. On the
            // main screen in the projects app the user's projects are loaded and location
            // permission is asked.
            Handler().postDelayed({
                /**
                 * call api nếu là màn hinh master
                 */
                if (isMainScreen == true &&
                    AppPreferences.cacheUser.userOptions?.apps == CommonVariable.PROJECTS) {
                    showDialogLoading()
                    TasksRepository.getProjectOfCurrentUser {
                        onSuccessProjectUsers(it)
                    }
                    /**
                     * yêu cầu quyền truy cập
                     */
                    mActivity.requestPermissionGetLocation {

                    }
                } else {
                    /**
                     * set projectID theo phòng ban nếu thêm trong module phòng ban
                     */
                    taskItem.projectID = AppPreferences.projectID
                    // In the other branch the project ID was just taken from preferences,
                    // overriding the one initView set. The row is redrawn only when a project
                    // object exists, kanbans load only when the ID is above 0, and custom fields
                    // always load.
                    taskItem.project?.let { setUpViewProject() }
                    setKanbanAuto()
                    /**
                     * lấy ra custom field áp dụng dụng cho tác vụ
                     */
                    if (AppPreferences.projectID > 0) {
                        mPresenter.getKanbanByProjectId(taskItem.projectID)
                    }
                    mPresenter.getCustomFieldByTaskID(projectId = taskItem.projectID)
                    /**
                     * yêu cầu quyền truy cập
                     */
                    mActivity.requestPermissionGetLocation {

                    }
                }
            }, 100)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * xử lý kết quả yêu cầu quyền truy xuất vị trí của người dùng
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            123 -> {
                // yêu cầu bị hủy thì kết quả rỗng
                if (grantResults.isEmpty()) {
                    return
                }
                // Only the first result is inspected; a denial of it asks for both permissions
                // again.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showPermissionAlert()
                } else if (context?.let {
                        ContextCompat.checkSelfPermission(
                            it,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    } == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    fetchLastLocation()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes a pending location check when the user returns with both permissions. The flag
        // is set again because checkLocation clears it on entry.
        if (!isPermissionLocation) {
            if (context?.let {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                } == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                /**
                 * update hiển thị button location
                 */
                customFieldLocation?.isCheckLocation = true
                customFieldLocation?.let { it1 -> checkLocation(it1) }
            }
        }
    }

    /**
     * Pairs a field's list items with its customFieldId; isExist compares these entries by
     * customFieldId only.
     */
    data class CustomFieldListWithListData(
        var list: ArrayList<CustomFieldItemInList>?,
        var customFieldId: Int
    )
    @Subscribe
    fun uploadImageByTakeCameraSuccess(event: EvenTakePictureDontCrop) {
        try {
            // An uncropped camera photo for this screen. A null or empty name is skipped, an
            // invalid name shows a toast, and otherwise the photo is added and the adapter's whole
            // list is uploaded; startForResult has already raised the counter.
            if (event.navigateScreen == EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen) {
                if (event.fileModel?.fileName ?: "" != "") {
                    if (MISACommon.isValidateFile(event.fileModel?.fileName!!)) {
                        setFileCount() // số lượng file chọn hiển thị
                        fileAdapter.addItem(event.fileModel)//add vào danh sách hiển thị trong quick action
                        mPresenter.uploadFile(fileAdapter.getItems()){// call API tải file lên hệ thống
                            hideDialogLoading()
                            if(!it) showToastError(getString(R.string.ApplicationError))
                        }
                    } else MISACommon.showToastError(mActivity, mActivity.resources.getString(R.string.invalid_file), 0)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Two entries match on customFieldId alone, whatever their lists hold. A null list never
     * contains anything.
     */
    fun isExist(item: CustomFieldListWithListData, list: ArrayList<CustomFieldListWithListData>?):Boolean{
        list ?: return false
        list.forEach {
            if(item.customFieldId==it.customFieldId) return true
        }
        return false
    }

    private fun setFileCount() {
        // Only refreshes the strip's visibility; the callers change the counters.
        checkVisibleLayoutAttachment()
    }

    override var isHideKeyBroadWhenTouchOutSiteEditext: Boolean = false

    /**
     * @return đối tượng presenter put vào Dialog
     */
    override fun getPresenter(): AddTaskPresenter {
        // A new presenter bound to this view and to the base fragment's disposable container.
        return AddTaskPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_add_task
    }

    /**
     * hiển thị dialog chọn ảnh sau khi được cấp quyền camera hoặc file
     */
    private fun showChooseImage(){
        // The picker opens with no preselected images and the IMAGE_NO_COMMENT crop mode for this
        // screen; crops return through EventBus and plain picks through ChooseImageCallback.
        mActivity.requestPermissionCamerasOrFile {
        val navigateScreen = EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen
        mChooseImageDialogFragment = ChooseImageDialogFragment.newInstance(
            images = arrayListOf(),
            cropEnable = EnumEnableCropImage.IMAGE_NO_COMMENT.type,
            navigateScreen = navigateScreen
        )
        // lắng nghe sự kiện lưu lại hình ảnh
        mChooseImageDialogFragment?.setDoneConsumer(ChooseImageCallback(this)::onImagesChosen)
        mChooseImageDialogFragment?.show(parentFragmentManager, null)

        }
    }

    override fun showToastError(error: String?) {
        // A null message is shown as an empty toast.
        MISACommon.showToastError(mActivity, error ?: "", 0)
    }

    override fun onFailKanbanProject() {
        // A failed kanban load only hides the loading dialog; the column keeps its current value.
        hideDialogLoading()
    }

    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }
    override fun onSuccessCustomFieldDetail(response: ArrayList<CustomField>?) {
        // Fields loaded per project are shown directly with no saved values; a null response
        // changes nothing.
        response?.let {
            updateCustomField(it, null)
        }
    }
}
