package vn.com.cyretro.tms.common

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import kotlin.math.min
import org.jsoup.Jsoup
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.ICallBackRelogin
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment

object MISACommon {

    /**
     * Description: kiểm tra quyền của người dùng hiện tại trên công việc
     */
    fun hasTaskPermissionV2(
        task: TaskDetailEntity?,
        permission: TaskPermissionEnum,
        context: Context?
    ): Boolean {
        val user = cacheUser
        val hasPermissionFullPermissionAllProjectInDepartment =
            TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                // Only a non-private Department entry for the task's own department can grant full
                // access here.
                it != null && it.subSystemCode == "Department" &&
                        it.isPrivateProject == false && it.areaID == task?.departmentID
            }
                ?.run {
                    this.listPermission?.contains(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment.name)
                }
                ?: false
        // Full department permission returns true at once, before any task-level check.
        if (!hasPermissionFullPermissionAllProjectInDepartment) {
            val topHasPermissionFullPermissionAllProject =
                TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                    it != null && it.subSystemCode == "Project" &&
                            it.areaID == 0 && it.isPrivateProject == false
                }?.run {
                    !this.listPermission.isNullOrEmpty()
                } ?: false

            val topPermissionInCurrentProject = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                it != null &&
                        it.subSystemCode == "Project" &&
                        it.areaID == task?.projectID &&
                        it.isPrivateProject == true
            }

            // A project-wide grant (areaID 0, non-private, any permission listed) allows
            // everything, unless the task's project has its own private entry. In that case the
            // role checks below decide.
            if (topHasPermissionFullPermissionAllProject && topPermissionInCurrentProject == null) {
                return true
            }
        } else {
            return true
        }
        // Reminder edits and comments skip the finish-task constraint. Every other permission runs
        // it before the role checks.
        if (permission != TaskPermissionEnum.EditRemindTask && permission != TaskPermissionEnum.CommentTask) {
            //#1: Ràng buộc thông tin kết thúc task
            checkFinishTaskSetting(task, context)
        }
        // This matches on areaID alone, whatever the subsystem code. The first entry for the
        // task's project supplies every sub-role list used below.
        val topPermissionInCurrentProject = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it?.areaID == task?.projectID
        }
        // Roles are tried in order: owner or assigner, assignee, involved person, approver, then
        // project-wide edit rights. The first role whose list names the permission grants it.
        if (task?.ownerID == user.userID || task?.assignerID == user.userID) {

            if (topPermissionInCurrentProject?.listSubRoleTaskOwnerOrAssigner?.contains(permission.name) == true)
                return true
        }
        if (task?.assigneeID == user.userID) {
            if (topPermissionInCurrentProject?.listSubRoleTaskAssignee?.contains(permission.name) == true) {
                return true
            }
        }
        // peopleInvolved holds a JSON array of members. A null string gives null, so the involved
        // check is then false.
        val peopleInvolves: ArrayList<Member>? =
            Gson().fromJson(task?.peopleInvolved, object : TypeToken<ArrayList<Member>>() {}.type)
        if (peopleInvolves?.any { it?.userID == user.userID } == true) {
            if (topPermissionInCurrentProject?.listSubRoleTaskInvolve?.contains(permission.name) == true) {
                return true
            }
        }
        // Only approval groups with at least one user are scanned for the current user.
        if (task?.approvals_2?.filter { it?.detailTaskApprovalUsers?.size ?: 0 > 0 }
                ?.any {
                    it?.detailTaskApprovalUsers?.any { userApproval -> userApproval?.userID == user.userID } == true
                } == true) {
            if (topPermissionInCurrentProject?.listSubRoleTaskApprover?.contains(permission.name) == true) {
                return true
            }
        }
        if (hasProjectPermission(
                task?.projectID,
                ProjectPermissionEnum.EditAllTaskInProject,
                ProjectPermissionEnum.EditAllTaskAssignMeInProject
            )
        ) {
            // listPermission is a string, so contains matches the permission name as a substring
            // of it.
            if (topPermissionInCurrentProject?.listPermission?.isBlank() == false && topPermissionInCurrentProject.listPermission?.contains(
                    permission.name
                ) == true
            ) {
                return true
            }
            if (topPermissionInCurrentProject?.listSubRoleEditAllTask?.isBlank() == false && topPermissionInCurrentProject.listSubRoleEditAllTask?.contains(
                    permission.name
                ) == true
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Description: Ẩn bàn phím
     */
    fun hideKeyBoard(context: Context) {
        try {
            // A Context that is not an Activity fails this cast; the exception is handled and
            // nothing is hidden.
            val view = (context as Activity).currentFocus
            if (view != null) {
                val inputManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(
            InputMethodManager.HIDE_IMPLICIT_ONLY,
            0
        )
    }

    /**
     * Description: ẩn bàn phím khi chạm vào các khu vực khác ngoài EditText
     */
    fun hideSoftKeyboard(activity: Activity, view: View, function: (() -> Unit)? = null) {
        try {
            // Set up touch listener for non-text box views to hide keyboard.
            if (view !is EditText) {
                // Returning false leaves the touch unconsumed, so clicks and scrolls on the view
                // still work.
                view.setOnTouchListener { _, _ ->
                    hideSoftKeyboard(activity)
                    function?.invoke()
                    false
                }
            }
            //If a layout container, iterate over children and seed recursion.
            if (view is ViewGroup) {
                // Recursion reaches nested containers. EditText children get no listener, so
                // tapping a field keeps the keyboard open.
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    hideSoftKeyboard(activity, innerView, function)
                }
            }

        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    fun html2text(html: String): String {
        return Jsoup.parse(html).text()
    }

    fun initColorSwipeRefreshLayout(mSwipeRefresh: SwipeRefreshLayout?) {
        mSwipeRefresh?.run {
            setColorSchemeResources(R.color.colorPrimary)
        }
    }

    fun isMisa(): Boolean {
        try {
            // When no environment is stored, the default URL is tested. The result is true only if
            // the URL contains the marker.
            CacheEnvironment.getString("URL_ENVIRONMENT", "https://app.example")?.run {
                return (this.contains("examplecorp"))
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
        return false
    }

    fun isNullOrEmpty(content: String?): Boolean {
        if (content == null) {
            return true
        } else {
            // Characters up to ' ' are trimmed, so a string made only of spaces or control
            // characters counts as empty.
            return content.trim { it <= ' ' }.isEmpty()
        }
    }

    fun isTablet(context: Context): Boolean {
        // The infix and binds tighter than >=, so only the size bits are compared. Both LARGE and
        // XLARGE count as tablet.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE)
    }

    fun isValidEmail(content: String): Boolean {
        return (!TextUtils.isEmpty(content) && Patterns.EMAIL_ADDRESS.matcher(content).matches())
    }

    fun isValidEmailId(email: String): Boolean {
        val containsAt = email.contains("@")
        val len = email.length
        val domainNameLen = email.replace("@", "").length

        return Patterns.EMAIL_ADDRESS.matcher(email).matches()


    }

    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // Spaces are removed before matching. For example, " 090 123 4567" becomes "0901234567",
        // which is ten digits with a leading 0 and passes.
        val phone = phoneNumber.trim { it <= ' ' }.replace(Regex(" "), "")
        val regex = "[0]{1}[0-9]{9}"
        return phone.matches(Regex(regex))
    }

    /**
     * Description: kiểm tra file có đúng định dạng cho phép không
     */
    fun isValidateFile(fileName: String): Boolean {
        val listExtension =
            "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf;rtf;xmind;mmap;zip;7z;rar;png;jpg;jpeg;gif;html;htm;dwg;dwf;edb;e2k;mp3;m4a;aac;amr;mp4;mov"
        val extension: String = getExtensionFile(fileName)

        // The check is a case-insensitive substring search in the joined list, so "PDF" passes.
        return listExtension.contains(extension, true)
    }

    fun loginWithTenant(
        context: Context,
        loginResponse: LoginResponse,
        iCallBackRelogin: ICallBackRelogin?
    ) {
        try {
            // A missing token, MISA ID or saved tenant ID throws here. The exception is handled
            // and no request is sent.
            val data = RequestTenantLogin(
                token = loginResponse.data?.AccessToken?.Token!!,
                misaUserID = loginResponse.data?.MISAID!!,
                tenantID = AppPreferences.getString("TENANT_ID")!!
            )
            val o = ServiceRetrofit.newInstance().loginWithTenant(requestModel = data)
            // The request runs on the io scheduler, and the result is delivered to the observer on
            // the main thread.
            o.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(LoginWithTenantObserver(context))
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * Description: Tạo file cache dùng để upload
     */
    @Throws(IOException::class)
    fun moveFile(fileUri: File?, context: Context): File {
        // A random name in the cache dir keeps concurrent copies from overwriting each other.
        val tempFile: File = File(context.cacheDir, UUID.randomUUID().toString())
        try {

            val iStream: InputStream =
                context.contentResolver.openInputStream(Uri.fromFile(fileUri))!!
            val outputStream = FileOutputStream(tempFile)
            // at least one byte, so that read() can reach the end of the stream
            val buffer = ByteArray(min(iStream.available(), 1048576).coerceAtLeast(1))
            while (true) {
                val length = iStream.read(buffer)
                if (length == -1) break
                outputStream.write(buffer, 0, length)
            }
            Log.e("File Size", "Size " + tempFile.length())
            iStream.close()
            outputStream.close()

            Log.e("File Path", "Path " + tempFile.path)
            Log.e("File Size", "Size " + tempFile.length())
        } catch (e: Exception) {
            Log.e("Exception", e.message!!)
        }
        // The file is returned even when the copy failed, so it may be empty or partial.
        return tempFile
    }

}
