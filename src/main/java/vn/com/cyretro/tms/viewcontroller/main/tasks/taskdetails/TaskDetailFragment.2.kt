package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.IntentSender
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.tasks.TaskValueEntity
import vn.com.cyretro.tms.entity.tasks.UpdateCustomFieldParam
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ItemTagTaskDetail

// This file shows part 2 of 24 of the TaskDetailFragment class. It covers tags, project
// changes, location handling, attachment comments and subtask permission checks.
// Members used here, declared in other parts:
//   private fun createLocationRequest(): LocationRequest
//   private fun fetchLastLocation()
//   private fun setViewProject()
//   private fun startLocationUpdates()
//   adapterLocationCustomField
//   fileCommentAdapter
//   customFieldLocation
class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(),
    ITaskDetailView {

    private var isHaveCacheComment = false
    var listAttachEdit: ArrayList<FileModel>? = null
    private  var isPermissionLocation: Boolean = true
    private var mLocationRequest: LocationRequest? = null
    private var mlocationCallback: LocationCallback? = null
    private var builder: LocationSettingsRequest.Builder? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()
    private val userLogin: User = MISACommon.getCacheUser()
    var taskID: Int = -1

    private fun addTag(entity: TaskTagEntity?, index: Int) {
        try {
            val view = ItemTagTaskDetail(mActivity, entity) { }
            // An index that is negative or not below the current tag count appends the tag at the
            // end. With 3 tags, index 5 appends and index 1 inserts before the second tag.
            if (index < 0 || index >= requireView().findViewById<FlexboxLayout>(R.id.flTag).flexItemCount) {
                requireView().findViewById<FlexboxLayout>(R.id.flTag).addView(view)
            } else {
                requireView().findViewById<FlexboxLayout>(R.id.flTag).addView(view, index)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun changeProject(mProject: Project?) {
        if (mProject == null) return
        // The kanban item is rebuilt from the new project's kanbanID and kanbanName, so the task
        // does not keep a kanban from the previous project.
        getMPresenter().taskDetail?.project = mProject
        getMPresenter().taskDetail?.kanbanItem = KanbansItem(kanbanID = getMPresenter().taskDetail?.project?.kanbanID,
            kanbanName = getMPresenter().taskDetail?.project?.kanbanName)
        // Members of the old project are dropped before the update. Mention users are then
        // reloaded for the new project.
        getMPresenter().listMember?.clear()
        getMPresenter().updateProject(isChangeProject = true)
        setViewProject()
        // A missing project ID or task ID is sent as 0, and a missing user ID is sent as an empty
        // string.
        getMPresenter().getMentionUsers(mProject?.projectID ?: 0, userLogin.userID
                ?: "", getMPresenter().taskDetail?.taskID ?: 0)
    }

    private fun checkAttachComment() {
        try {
            // A non-empty attachment list is shown. An empty list hides the view only when there
            // is no cached comment; otherwise the view is left as it is.
            if (!this.listAttachEdit.isNullOrEmpty()) {
                fileCommentAdapter.setItems(this.listAttachEdit as List<FileModel>?)
                if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE)
                    requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
            } else if (!isHaveCacheComment) {
                fileCommentAdapter.setItems(arrayListOf())
                requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun checkLocation(customfield: CustomField) {
        try {
            if (customfield.isCheckLocation == true) {
                // The flag is cleared before any work starts, so a second call for the same field
                // does nothing until the flag is set again.
                customfield.isCheckLocation = false
                showDialogLoading()
                fusedLocationClient = context?.let {
                    LocationServices.getFusedLocationProviderClient(
                        it
                    )
                }
                fetchLastLocation()
                // Hide the loading dialog if no location arrives within five seconds
                Handler().postDelayed({
                    hideDialogLoading()
                }, 5000)
                mlocationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult?) {
                        super.onLocationResult(locationResult)
                        // A null result is ignored, and the loading dialog is then closed only by
                        // the delayed hide above.
                        if (locationResult == null)
                            return
                        try {
                            hideDialogLoading()
                            val userID = MISACommon.getCacheUser().userID
                            val fullName = MISACommon.getCacheUser().fullName
                            // Only the first location in the result is stored. If the list is
                            // empty, latitude and longitude stay null.
                            val locationCustomValue = TaskValueEntity(
                                locationName = fullName,
                                latitude = locationResult?.locations?.getOrNull(0)?.latitude,
                                longitude = locationResult?.locations?.getOrNull(0)?.longitude,
                                correspondingDate = DateTimeUtil.convertServerTime(
                                    DateTime.now().toDate(),
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                ),
                                locationId = userID
                            )
                            val listValueJson = ArrayList<TaskValueEntity>()
                            // With no stored value, the list holds just the new entry. Otherwise
                            // the stored JSON list is parsed and the new entry appended, so two
                            // stored locations become three.
                            if (customfield?.customFieldValue.isNullOrBlank()) {
                                listValueJson.add(locationCustomValue)
                            } else {
                                listValueJson.clear()
                                val historyCustomTaskValue =
                                    customfield?.customFieldValue?.let { value ->
                                        MISACommon.convertJsonToList(
                                            value,
                                            object : TypeToken<ArrayList<TaskValueEntity>>() {}.type
                                        )
                                    }
                                historyCustomTaskValue?.add(locationCustomValue)
                                listValueJson.addAll(historyCustomTaskValue ?: arrayListOf())
                            }

                            // Pending updates hold at most one entry per customFieldID. An
                            // existing entry gets its taskValue replaced instead of a second entry
                            // being added.
                            if (listCustomFieldWithDataForUpdate?.any { it.customFieldID == customfield.customFieldID } == true) {
                                listCustomFieldWithDataForUpdate?.filter { it.customFieldID == customfield.customFieldID }
                                    ?.getOrNull(0)?.taskValue = listValueJson.toJson()
                            } else {
                                // The pending list may be null at this point, so it is recreated
                                // before the add.
                                if (listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
                                    listCustomFieldWithDataForUpdate = arrayListOf()
                                }
                                listCustomFieldWithDataForUpdate?.add(
                                    CustomFieldUpdate(
                                        customFieldID = customfield.customFieldID ?: 0,
                                        customFieldName = customfield.customFieldName ?: "",
                                        dataType = customfield.dataType ?: 0,
                                        taskValue = listValueJson.toJson(),
                                        permissions = customfield.permissions,
                                        value = customfield.value,
                                        returnFormulaType = customfield.returnFormulaType,
                                        permissionsView = customfield.permissionsView ?: "",
                                        taskValueMultiID = customfield.taskValueMultiID
                                    )
                                )
                            }
                            // The field takes back the JSON just queued, so the next check on this
                            // field appends to it instead of to the older value.
                            customfield.customFieldValue =
                                listCustomFieldWithDataForUpdate?.filter { it.customFieldID == customfield.customFieldID }
                                    ?.getOrNull(0)?.taskValue

                            // The whole pending list is sent, including fields queued by earlier
                            // edits, not only this one.
                            getMPresenter().updateField(
                                getMPresenter().taskDetail, UpdateCustomFieldParam(
                                    Gson().toJson(listCustomFieldWithDataForUpdate)
                                )
                            )
                            adapterLocationCustomField.notifyDataSetChanged()
                            customFieldLocation = null
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                    }
                }
                // The callback is assigned before the settings check starts, because the check's
                // completion listener starts location updates.
                mLocationRequest = createLocationRequest()
                builder = mLocationRequest?.let {
                    LocationSettingsRequest.Builder()
                        .addLocationRequest(it)
                }
                builder?.let { checkLocationSetting( it ) }

            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun checkLocationSetting(builder: LocationSettingsRequest.Builder) {
        val client: SettingsClient = LocationServices.getSettingsClient(mActivity)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        // The completion listener runs on success and on failure alike, so location updates are
        // started even when the settings check fails.
        task.addOnCompleteListener { startLocationUpdates() }
        task.addOnSuccessListener(OnSuccessListener<LocationSettingsResponse> { response ->
            val states = response.locationSettingsStates
        })
        // Only a resolvable failure shows the dialog. Other failures rely on the completion
        // listener alone.
        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                with(AlertDialog.Builder(mActivity)) {
                    setTitle("Continious Location Request")
                    setMessage("This request is essential to get location update continiously")
                    create()
                    setPositiveButton("OK") { dialog, id ->
                        try {
                            // The flag is cleared before the system resolution screen opens.
                            // Request code 102 identifies its result when it comes back to the
                            // activity.
                            isPermissionLocation = false
                            e.startResolutionForResult(mActivity, 102)
                        } catch (sendEx: IntentSender.SendIntentException) {
                            sendEx.printStackTrace()
                        }
                    }
                    setNegativeButton("Cancel") { dialog, id ->
                        Toast.makeText(mActivity, "Location update permission not granted", Toast.LENGTH_LONG).show()
                    }
                    show()
                }
            }
        }
    }

    private fun checkPermissionSubTaskAssigner(isAssigner: (isAssigner: Boolean) -> Unit) {
        try {
            var isAssignerLocal = false
            var hasErrorSubTask = false
            getMPresenter().taskDetail?.childTasks?.forEach {
                TaskBusiness.getHasEditPermissionDetail(taskDetail = it, mActivity = mActivity, object: IHasAllowEditListenner{
                    override fun hasAllowEdit(
                        isAllowed: Boolean,
                        messageError: String,
                        status: String,
                        statusName: String
                    ) {
                        if (!isAllowed) {
                            hasErrorSubTask = true
                            return
                        }
                        if (status != EnumTaskStatus.IN_PROGRESS.value
                            && status != EnumTaskStatus.READY_TO_COMPLETE.value
                            && status != EnumTaskStatus.REQUESTED.value && status != EnumTaskStatus.TODO.value
                        ) {
                            isAssignerLocal = true
                            isAssigner(false)
                        }
                    }
                })
            }
            // The error toast is shown once while the shared flag stays set, even when several
            // subtasks fail.
            if (hasErrorSubTask && !mIsShowToastDoNotAllowEditing) {
                mIsShowToastDoNotAllowEditing = true
                showToastError(getString(R.string.do_not_allow_editing))
            }
            if (!isAssignerLocal) {
                isAssigner(false)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Same walk over child tasks as the assigner check, but only completed or cancelled subtasks
     * trigger the callback here.
     */
    private fun checkPermissionSubTaskDueDate(isAssigner: (isAssigner: Boolean) -> Unit) {
        try {
            var isAssignerLocal = false
            var hasErrorSubTask = false
            getMPresenter().taskDetail?.childTasks?.forEach {
                TaskBusiness.getHasEditPermissionDetail(taskDetail = it, mActivity = mActivity, object: IHasAllowEditListenner{
                    override fun hasAllowEdit(
                        isAllowed: Boolean,
                        messageError: String,
                        status: String,
                        statusName: String
                    ) {
                        if (!isAllowed) {
                            hasErrorSubTask = true
                            return
                        }
                        if (status == EnumTaskStatus.COMPLETED.value || status == EnumTaskStatus.CANCEL.value) {
                            isAssignerLocal = true
                            isAssigner(false)
                        }
                    }
                })
            }
            // The same shared flag limits this toast to a single showing.
            if (hasErrorSubTask && !mIsShowToastDoNotAllowEditing) {
                mIsShowToastDoNotAllowEditing = true
                showToastError(getString(R.string.do_not_allow_editing))
            }

            if (!isAssignerLocal) {
                isAssigner(false)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        /**
         * The flag lives in the companion object, so it is shared by every instance of this
         * fragment.
         */
        private var mIsShowToastDoNotAllowEditing = false
    }


}
