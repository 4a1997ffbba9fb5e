package vn.com.cyretro.tms.common

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import vn.com.cyretro.ms_system_error_notification_library.SystemErrorNotification
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.EPermissionCustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.nps.NPSCommon

object MISACommon {
    fun checkPerViewCustomFieldInTask(
        project: Project?,
        customField: CustomField,
        taskData: TaskDetailResponse?
    ): Boolean {
        // Kiểm tra người có quyền tiến trình
        if (checkFullPermission(taskData?.taskData?.projectID)) {
            return true
        }
        // Xem quyền người xem của trường
        val permissionProject = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it != null && it.subSystemCode == "Project" && it.areaID == 0 && it.isPrivateProject == false
        }
        val permissionPrivateProject =
            TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                it != null && it.subSystemCode == "Project" && it.areaID == taskData?.taskData?.projectID && it.isPrivateProject == true
            }
        // If a project-wide permission list exists and no private entry is found for this task's
        // project, the field is visible.
        if (!permissionProject?.listPermission.isNullOrEmpty() && permissionPrivateProject?.listPermission.isNullOrEmpty()) {
            return true
        }
        // Xem quyền chỉnh sửa tiến trình
        val user = AppPreferences.cacheUser
        // This takes the first "Project" entry for area 0 or this project, so the list order
        // decides which entry is checked.
        val permissionItemEntity = TMSApplication.permissionItemEntity?.permissionDetails
            ?.filter { it?.subSystemCode == "Project" }
            ?.firstOrNull { it?.areaID == 0 || it?.areaID == taskData?.taskData?.projectID }
        if (permissionItemEntity?.listPermission?.contains(ProjectPermissionEnum.EditProject.name) == true) {
            return true
        }

        // Kiểm tra quyền full phòng ban
        if (hasDepartmentPermissionV2(
                project?.departmentID,
                arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment)
            )
        ) {
            return true
        }
        // Only entries with the same customFieldID are checked. The loop goes on past entries that
        // do not match.
        taskData?.projectCustomField?.forEach {
            if (it.customFieldID == customField.customFieldID) {
                // Kiểm tra người xem user cụ thể của 1 cột
                if (!it.permissionViewUser.isNullOrEmpty()) {
                    // permissionViewUser holds a JSON array of users. A match on userID grants
                    // view.
                    val listView = convertJsonToList<User>(
                        it.permissionViewUser!!,
                        object : TypeToken<ArrayList<User>>() {}.type
                    )
                    if (listView?.any { viewer -> viewer.userID == user.userID } == true) {
                        return true
                    }
                }
                // Tất cả thành viên
                if ((it.permissionsView?.contains(EPermissionCustomField.VIEW_MEMBER.value.toString()))==true) {
                    return true
                }
                // Người giao/Người phụ trách
                if ((it.permissionsView?.contains(EPermissionCustomField.ASSIGNER_OR_OWNER.value.toString()))==true) {
                    if (user.userID == taskData?.taskData?.ownerID) {
                        return true
                    }
                }
                // Người thực hiện
                if ((it.permissionsView?.contains(EPermissionCustomField.IMPLEMENTER.value.toString()))==true) {
                    if (user.userID == taskData?.taskData?.assigneeID) {
                        return true
                    }
                }
                // Người liên quan
                if ((it.permissionsView?.contains(EPermissionCustomField.PEOPLE_INVOLVED.value.toString()))==true) {
                    // The return inside forEach and run leaves the whole function, not just the
                    // lambda.
                    taskData?.taskData?.peopleRelate?.forEach { p ->
                        run {
                            if (user.userID == p?.userID) {
                                return true
                            }
                        }
                    }
                }
                // Người duyệt
                if ((it.permissionsView?.contains(EPermissionCustomField.APPROVER.value.toString()))==true) {
                    if (taskData?.approval?.find { p ->
                            p.detailTaskApprovalUsers?.firstOrNull { b -> b?.userID == user.userID } != null
                        } != null) {
                        return true
                    }
                }
                // Không cấu hình quyền xem
                if (it.permissionsView?.isEmpty() == true) {
                    return false
                }
            }
        }
        // No matching field, or no rule that grants view, means the field is hidden.
        return false
    }

    /**
     * Kiểm tra quyền tạo yêu cầu ký điện tử WeSign cho công việc
     */
    fun checkPermissionRequestSignWeSign(
        taskDetail: TaskDetailEntity?,
        context: Context?,
        isHasSignRequestList: Boolean?
    ): Boolean {
        val user = getCacheUser()
        // Công ty có WeSign
        if (user.applications?.contains("WeSign") == true) {
            // Có quyền chỉnh sửa
            if ((checkFullPermission(taskDetail?.projectID) || hasDepartmentPermissionV2(
                    taskDetail?.departmentID,
                    arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment)
                )) || taskDetail?.assigneeID == user.userID || taskDetail?.ownerID == user.userID || taskDetail?.assignerID == user.userID
            ) {
                // Trạng thái công việc khác hoàn thành
                if (taskDetail?.statusEnum != TaskStatusEnum.DONE) {
                    return true
                } else {
                    return checkFinishTaskSetting(taskDetail, context) || isHasSignRequestList == true
                }
            }
        }
        return false
    }

    fun checkShowNPS(
        fragmentManager: FragmentManager,
        isCheckAutoShowNPS: Boolean,
        consumer: ((Boolean) -> Unit)?
    ) {
        try {
            // Nothing is shown when isMisa() is true. Any failure is logged and not rethrown.
            if (isMisa()) return
            NPSCommon.getMonitorPersonalProcess(
                "Task",
                isCheckAutoShowNPS,
                fragmentManager,
                consumer
            )
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    fun checkShowNotifyError(activity: FragmentActivity) {
        SystemErrorNotification.checkSystemErrorNotification(
            activity,
            "YOUR_APP_CODE",
            false
        )
    }

    fun checkShowStopUpdateApp(mActivity: AppCompatActivity) {
        try {
            val remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                // A 1-second fetch interval means every call fetches from the server instead of
                // reading the cache.
                minimumFetchIntervalInSeconds = 1
            }
            remoteConfig.setConfigSettingsAsync(configSettings)
            // Binding the listener to the activity stops the callback from running after the
            // activity has stopped.
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(mActivity
                ) { task ->
                    if (task.isSuccessful) {
                        val versionUpdateNeedFound = remoteConfig[Constants.VERSION_UPDATE_NEED_FOUND_APP].asLong()
                        // The dialog is shown only when the remote version code is above this
                        // build's version code.
                        if(versionUpdateNeedFound > BuildConfig.VERSION_CODE) DialogStopUseApp(mActivity).show()
                    }
                }
        } catch (ex: Exception) {
            handleException(ex, "checkShowStopUpdateApp")
        }
    }

    /**
     * Kiểm tra token hết hạn chưa
     */
    fun checkTokenExpired(): Boolean {
        val lastLoginTime = AppPreferences.getString("CACHE_LAST_TIME_LOGIN")
        // With no stored login time, the token is treated as expired.
        if (lastLoginTime.isNullOrEmpty()) {
            return true
        } else {
            val expiresIn = AppPreferences.getInt("CACHE_ExpiresInSeconds")
            val loginTime = DateTimeUtils.convertStringToDate(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", lastLoginTime
            ).time
            val currentTime = Date().time
            val differenceTime = currentTime - loginTime
            // A login time later than the device clock counts as expired, not as still valid.
            if (differenceTime < 0) {
                return true
            }

            // Thời hạn token (giây) trừ 30 phút, đổi sang mili giây
            val tokenExpiresIn = (expiresIn - 30 * 60) * 1000L
            return differenceTime >= tokenExpiresIn
        }
    }

    fun cloneMemberList(list: ArrayList<Member>): ArrayList<Member>? {
        // This makes a deep copy through a JSON round trip, so fields that Gson skips come back
        // with default values.
        return Gson().fromJson(Gson().toJson(list), object : TypeToken<ArrayList<Member>>() {}.type)
    }

    fun <T> cloneObject(obj: T, type: Class<out T>): T {
        return Gson().fromJson(Gson().toJson(obj), type)
    }

    fun collapse(v: View) {
        val initialHeight = v.measuredHeight
        // Thu nhỏ chiều cao view dần về 0 rồi ẩn đi
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The last frame hides the view instead of setting its height to 0. The height
                // stays at the last value set before this frame.
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            // This is true because the animation changes the view's height, not just how it is
            // drawn.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        // The duration is the height in dp, at 1 ms per dp. Example: 300 px at density 2 gives 150
        // ms.
        a.duration = (initialHeight / v.context.resources.displayMetrics.density).toInt().toLong()
        v.startAnimation(a)
    }

}
