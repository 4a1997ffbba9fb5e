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

/**
 * The constructor flag defaults to true and is copied into the property in init, so newInstance
 * can still overwrite it afterwards.
 */
class DialogAddTask(isMainScreen: Boolean? = true) : BaseFragment<AddTaskPresenter>(),
    IAddTaskContract.IAddTaskView {

    var isMainScreen: Boolean?
    private var isStartDetailTask = false
    private var cameraCount = 0

    private var listDepartmentAndProjects: ArrayList<DataDepartmentEntity>? = null

    lateinit var toolAre: ARE_Toolbar
    private var mlocationCallback: LocationCallback? = null

    private var mLocationRequest: LocationRequest? = null

    private var builder: LocationSettingsRequest.Builder? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null

    private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null

    var taskItem = TaskDetailEntity.createDefaultTask()

    private var listProject = AppPreferences.getCacheProjectsOfUser()

    private val hasMapUsersOfProject = HashMap<Int, ArrayList<Member>>()

    @JvmField
    var dirPath: String? = null

    private var assignUserProject: ArrayList<Member>? = arrayListOf()

    var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()

    private var kanbanAutoSetting = 0

    private var kabansSetting: ArrayList<KanbansItem> = arrayListOf()

    private var currentRelatePeople: ArrayList<Member>? = null

    private var adapterPeopleRelate: PeopleRelateAdapter? = null

    lateinit var subTaskAdapter: SubTaskAdapter

    private var imageCount = 0
    private var fileCount = 0
    private var captureImageFile: File? = null

    /**
     * Request code for the settings resolution; the result comes back through the activity with
     * this code.
     */
    private val REQUEST_CHECK_SETTINGS = 102

    private var adapterLocationCustomField = MultiTypeAdapter()

    private var itemsLocationCustomField: ArrayList<CustomField> = arrayListOf()

    lateinit var fileAdapter: FileChooserAdapter

    private var isPermissionLocation = true

    var customFieldLocation: CustomField? = null

    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>
    lateinit var customFieldAdapter: CustomFieldAdapter

    private var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = arrayListOf()

    private var isHideKeyBroadWhenTouchOutSiteEditext = true

    /**
     * Both launchers are registered as field initializers because registerForActivityResult must
     * be called before the fragment is created. Their result callbacks do nothing.
     */
    private val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private val startForResultFile: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    init {
        this.isMainScreen = isMainScreen
    }

    companion object{
        const val PROJECT = "PROJECT"
        const val IS_MAIN_SCREEN = "IS_MAIN_SCREEN"
        /**
         * The project is stored as a Gson JSON string under PROJECT. A null isMainScreen is stored
         * as true, matching the constructor default.
         */
        fun newBundle(project: Project?, isMainScreen: Boolean?): Bundle {
            val bundle = Bundle()
            val projectStr = Gson().toJson(project)
            bundle.putString(PROJECT, projectStr)
            bundle.putBoolean(IS_MAIN_SCREEN, isMainScreen ?: true)
            return bundle
        }

        /**
         * The project and screen flag are set directly on the instance, not passed through
         * arguments, so they are not kept if the fragment is recreated from saved state.
         */
        fun newInstance(project: Project?, isMainScreen: Boolean?): DialogAddTask {
            val fragment = DialogAddTask()
            fragment.taskItem.project = project
            fragment.isMainScreen = isMainScreen
            return fragment
        }
    }

    private fun addSubTask() {
        try {
            // The add-subtask row is disabled for the duration of each tap.
            MISACommon.disableView(view!!.findViewById<RelativeLayout>(R.id.rlAddSubTask))
            val subTaskHolder = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)
            val et = subTaskHolder?.editText
            // If the last subtask's text is still empty, focus it and open the keyboard instead of
            // adding another blank row. When there is no last holder or no edit text, this falls
            // through and a row is added.
            if (et != null && (et.text == null || et.text!!.isEmpty())) {
                MISACommon.showKeyboardWithEditText(et)
                return
            }
            if (subTaskAdapter.itemCount > 0) {
                if (subTaskAdapter.items != null) {
                    // Typed text is copied into taskName before notifyDataSetChanged rebinds the
                    // rows, so unsaved input is not lost.
                    for (item in subTaskAdapter.items!!) {
                        item?.taskName = item?.editText?.text.toString()
                    }
                }
                subTaskAdapter.notifyDataSetChanged()
            }
            // The new subtask takes the parent's project and kanban IDs, and its name can be
            // edited in place.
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
            // The flag is cleared at once, so each set flag triggers only one location request.
            if (customField.isCheckLocation == true) {
                customField.isCheckLocation = false
                showDialogLoading()
                fusedLocationClient =
                    context?.let { LocationServices.getFusedLocationProviderClient(it) }
                fetchLastLocation()
                // The loading dialog is hidden after 5000 ms even if no location ever arrives.
                Handler().postDelayed({ hideDialogLoading() }, 5000)
                // Appends the received location to the custom field's stored location list
                mlocationCallback = object : LocationCallback() {
                    override fun onLocationResult(p0: LocationResult?) {
                        super.onLocationResult(p0)
                        // A null result is ignored, and loading then stays visible until the 5 s
                        // timeout.
                        if (p0 == null) {
                            return
                        }
                        hideDialogLoading()
                        val employeeID = MISACommon.getCacheUser().userID
                        val fullName = MISACommon.getCacheUser().fullName
                        // Only the first location in the result is used. Latitude and longitude
                        // are null if the list is empty.
                        val longitude = p0.locations.getOrNull(0)?.longitude
                        val latitude = p0.locations.getOrNull(0)?.latitude
                        val createDate =
                            DateTimeUtil.convertServerTime(
                                DateTime.now().toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )

                        val locationItem = TaskValueEntity(
                            taskName = fullName,
                            latitude = latitude,
                            longitude = longitude,
                            createDate = createDate,
                            employeeID = employeeID
                        )

                        val listData = arrayListOf<TaskValueEntity>()
                        // With no stored value, the list holds just the new point. Otherwise the
                        // stored JSON array is parsed and the new point is appended at its end.
                        // For example, two saved points become three, with the newest last.
                        if (customField.customFieldValue == null || customField.customFieldValue?.isBlank() == true) {
                            listData.add(locationItem)
                        } else {
                            listData.clear()

                            val listDataResult =
                                if (customField.customFieldValue != null) MISACommon.convertJsonToList<TaskValueEntity>(
                                    customField.customFieldValue,
                                    object : TypeToken<ArrayList<TaskValueEntity>>() {}.type
                                ) else null
                            listDataResult?.add(locationItem)
                            if (listDataResult != null) {
                                listData.addAll(listDataResult)
                            }
                        }
                        // The update list keeps one entry per customFieldID. An existing entry has
                        // its taskValue replaced; otherwise a new entry is added, with 0 or "" for
                        // missing ID, name and type.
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
                                    dataType = customField.dataType ?: 0,
                                    taskValue = listData.toJson(),
                                    permissions = customField.permissions
                                )

                            )
                        }
                        // The field's own value is read back from the update entry, so the next
                        // location is appended to the full list.
                        customField.customFieldValue =
                            listCustomFieldWithDataForUpdate?.filter { it.customFieldID == customField.customFieldID }
                                ?.getOrNull(0)?.taskValue

                        adapterLocationCustomField.notifyDataSetChanged()
                        customFieldLocation = null
                    }
                }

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
            // Updates are started on completion whether the settings check succeeded or failed.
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

}
