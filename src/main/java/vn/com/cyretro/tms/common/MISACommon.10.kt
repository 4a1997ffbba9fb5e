package vn.com.cyretro.tms.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import retrofit2.HttpException
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.SubSystemCodePermissionEnum
import vn.com.cyretro.tms.entity.enums.SystemPermissionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity

object MISACommon {

    private var memberAvatarColor = HashMap<String, Int>()

    fun getTimeFilterByEnum(timeEnum: EnumTimeFilter?, default: EnumTimeFilter, consumer: ((from: Calendar, to: Calendar) -> Unit)? = null) {
        // CUSTOM never calls the consumer, so the caller keeps its own range.
        if (timeEnum == EnumTimeFilter.CUSTOM) {

        } else {
            val fromCalendar = Calendar.getInstance()
            val toCalendar = Calendar.getInstance()
            // A null enum falls to else and yields today from start to end.
            when (timeEnum) {
                EnumTimeFilter.THIS_MONTH -> {
                    fromCalendar.set(Calendar.DAY_OF_MONTH, 1)
                    toCalendar.set(Calendar.DAY_OF_MONTH, toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                EnumTimeFilter.LAST_7_DAYS -> {
                    // Minus 6 days, because today is also counted, gives a 7-day range.
                    fromCalendar.add(Calendar.DAY_OF_MONTH, -6)
                }
                EnumTimeFilter.LAST_30_DAYS -> {
                    fromCalendar.add(Calendar.DAY_OF_MONTH, -30)
                }
                EnumTimeFilter.THIS_WEEK -> {
                    toCalendar.set(Calendar.DAY_OF_WEEK, toCalendar.getActualMinimum(Calendar.DAY_OF_WEEK))
                    fromCalendar.set(Calendar.DAY_OF_WEEK, fromCalendar.getActualMinimum(Calendar.DAY_OF_WEEK))
                    fromCalendar.add(Calendar.DAY_OF_MONTH, -6)
                }
                EnumTimeFilter.THIS_YEAR -> {
                    // The month is set before the day so that getActualMaximum(DAY_OF_MONTH) is
                    // read for the target month. For example, December gives 31.
                    fromCalendar.set(Calendar.MONTH, 0)
                    fromCalendar.set(Calendar.DAY_OF_MONTH, 1)
                    toCalendar.set(Calendar.MONTH, toCalendar.getActualMaximum(Calendar.MONTH))
                    toCalendar.set(Calendar.DAY_OF_MONTH, toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                else -> {}
            }
            // Times are reset only after the date moves, so the range always runs from 00:00 of
            // the first day to the end of the last day.
            resetTimeInDayToStart(fromCalendar)
            resetTimeInDayToEnd(toCalendar)
            consumer?.invoke(fromCalendar, toCalendar)
        }

    }


    fun getTimezone(date: Date): Int {
        // Result is the offset in minutes with the sign flipped, so a zone ahead of UTC gives a
        // negative value. Asia/Ho_Chi_Minh (UTC+7) gives 25,200,000 ms / 60000 * -1 = -420.
        val timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh")
        val offsetInMillis = timeZone.getOffset(date.time)
        return offsetInMillis / 60000 * -1
    }

    fun getUriFromFileProvider(context: Context, file: File): Uri {
        // The authority is the package name plus ".provider". FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(
            context,
            context.packageName
                .toString() + ".provider", file
        )
    }

    fun getUserAvatarColor(member: Member, context: Context): Int {
        // A color sent with the member always wins and replaces the cached one. Color.parseColor
        // throws on a bad string.
        member.avatarColor?.apply {
            val color = Color.parseColor(this)
            memberAvatarColor[member.userID] = color
            return color
        }
        return if (memberAvatarColor.containsKey(member.userID)) {
            memberAvatarColor[member.userID] ?: ContextCompat.getColor(context, R.color.gray_dark)
        } else {
            // The random color is cached per userID, so a member keeps the same color for the life
            // of the process.
            val randomColor = getRandomColor(context)
            memberAvatarColor[member.userID] = randomColor
            randomColor
        }
    }

    fun goToLoginScreen(context: Context) {
        try {
            // Session, backup list and permissions are cleared before the login screen starts, so
            // it never sees the old user's state.
            AppPreferences.clear()
            resetReLoginState()
            TMSApplication.mInstance.listBackupService.clear()
            TMSApplication.permissionItemEntity = null
            context.startActivity(Intent(context, LoginActivity::class.java))
        } catch (e: java.lang.Exception) {
            handleException(e)
        }
    }

    fun <V> handleError(throwable: Throwable, iCallbackResponse: ICallbackResponse<V>) {
        try {
            val errorCode = when (throwable) {
                is HttpException -> {
                    throwable.code()
                }
                else -> -1

            }
            // On 401 the callback's onError is not called. A non-HTTP error counts as -1 and
            // always reaches onError.
            if (errorCode == 401) {
                LoginModel().reLogin(TMSApplication.mInstance) {
                }
            } else {
                iCallbackResponse.onError(throwable)
            }
        } catch (e: java.lang.Exception) {
            handleException(e)
        }
    }

    fun handleException(ex: Exception, description: String) {
        try {

            ex.printStackTrace()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    fun hasDepartmentPermission(departmentId: Int?, permissions: Array<DepartmentPermissionEnum>, departmentCode: String?): Boolean {
        val department_permissions = TMSApplication.permissionItemEntity?.permissionDetails
                ?.firstOrNull {
                    // Only the first matching entry is checked, so the order of permissionDetails
                    // decides the result. A match can be global (areaID 0), by id, or by a code
                    // that contains departmentCode, ignoring case.
                    SubSystemCodePermissionEnum.Department.name == it?.subSystemCode && (it.areaID == 0 || it.areaID == departmentId || departmentCode != null && it.departmentCode?.contains(departmentCode, true) == true)
                }
                ?.permissions
        return department_permissions != null && department_permissions.any { permission -> permissions.any { it.name == permission } }
    }

    fun hasDepartmentPermissionV2(departmentId: Int?, permissions: Array<DepartmentPermissionEnum>, departmentCode: String?): Boolean {
        val department_permissions = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull { SubSystemCodePermissionEnum.Department.name == it?.subSystemCode && (it.areaID == 0 || it.areaID == departmentId) }?.permissions
        if (department_permissions != null && department_permissions.any { permission -> permissions.any { it.name == permission } }) {
            return true
        } else if (departmentCode == null) {
            return false
        } else {
            // Fallback: a parent entry whose code starts with departmentCode grants access only
            // through FullPermissonAllProjectInDepartment, whatever was requested.
            return TMSApplication.permissionItemEntity?.permissionDetails
                    ?.firstOrNull {
                        SubSystemCodePermissionEnum.Department.name == it?.subSystemCode && (it.departmentCode?.startsWith(departmentCode) == true && it.areaID != departmentId)
                    }
                    ?.permissions?.contains(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment.name) == true

        }
    }


    fun hasMention(commentContent: String): Boolean {
        try {
            if (commentContent.contains("<span class=\"dx-mention\""))
                return true
        } catch (e: java.lang.Exception) {
            handleException(e)
        }
        return false
    }

    fun hasProjectPermission(projectID: Int?, vararg permissions: ProjectPermissionEnum): Boolean {
        val firstLoad =
            TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                "Project" == it?.subSystemCode && it.areaID == 0 && it.isPrivateProject == false
            }
            val getPrivateProject = TMSApplication.permissionItemEntity?.permissionDetails
            ?.firstOrNull {
                "Project" == it?.subSystemCode && it.areaID == projectID && it.isPrivateProject == true
            }
        // A global, non-private Project entry with any permissions grants everything, unless this
        // project has its own private entry.
        if (firstLoad != null && !firstLoad.listPermission.isNullOrEmpty() && getPrivateProject == null) {
            return true
        }

        val department_permissions = TMSApplication.permissionItemEntity?.permissionDetails
                ?.firstOrNull {
                    SubSystemCodePermissionEnum.Project.name == it?.subSystemCode && it.areaID == projectID
                }
                ?.permissions

        val detailPermissionInPrivateProject = TMSApplication.permissionItemEntity?.permissionDetails
                ?.firstOrNull {
                    it?.isPrivateProject == true && SubSystemCodePermissionEnum.Project.name == it.subSystemCode && it.areaID == projectID
                }

        return if (detailPermissionInPrivateProject != null) {
            department_permissions != null && department_permissions.any { permission -> permissions.any { it.name == permission } }
        } else {
            department_permissions != null && department_permissions.any { permission -> permissions.any { it.name == permission } }

        }
    }


    fun hasSystemPermission(vararg permissions: SystemPermissionEnum): Boolean {
        val system_permissions = TMSApplication.permissionItemEntity?.permissionDetails
                ?.firstOrNull {
                    SubSystemCodePermissionEnum.System.name == it?.subSystemCode
                }
                ?.permissions
        // An empty permissions argument always gives false.
        return system_permissions != null && system_permissions.any { permission -> permissions.any { it.name == permission } }
    }

}
