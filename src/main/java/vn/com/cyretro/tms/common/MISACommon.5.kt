package vn.com.cyretro.tms.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.SubSystemCodePermissionEnum
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.EPermissionCustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

object MISACommon {

    /**
     * Returns true only when a non-private Project entry exists for projectID and pers1 holds all
     * twelve project permissions. A null projectID matches entries whose areaID is null.
     */
    fun checkFullPermission(projectID: Int?) : Boolean {
        // pers1 comes from the first Project entry for this area, private or not, so the loop
        // below only decides whether the check runs at all.
        var pers1 = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == projectID
        }?.permissions

        TMSApplication.permissionItemEntity?.permissionDetails?.forEach {
            if (it?.isPrivateProject == false && it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == projectID) {
                // The twelve checks are substring matches on the JSON text of pers1, not lookups
                // in a parsed list. A null pers1 always gives false.
                val permStr = if (pers1 == null) null else pers1!!.toJson()
                if (permStr != null
                    && permStr!!.contains(ProjectPermissionEnum.AddTask.name)
                    && permStr!!.contains(ProjectPermissionEnum.ViewAllTaskInProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.ViewProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.EditAllTaskInProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.EditProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.AddUserInSystemToProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.DeleteProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.ViewReportDepartmentProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.ViewProjectOnly.name)
                    && permStr!!.contains(ProjectPermissionEnum.AddFormProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.DeleteAllTaskInProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.EditFormProject.name)
                ) {
                    return true
                }
            }
        }
        return false
    }

    fun checkLicenseAccount() {
        try {
            // The license result is discarded and onError is empty, so a failed call is silent.
            // The catch sees only exceptions thrown while building or subscribing, never errors
            // delivered later.
            ServiceRetrofit.newInstance().checkLicenseAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun checkLicenseCapacity() {
        try {
            ServiceRetrofit.newInstance().checkLicenseCapacity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun checkLicenseSubScription(licenseCallBack: ((LicenseEntity) -> Unit)?) {
        try {
            // The callback runs on the main thread once per emitted value and is never called when
            // the request fails.
            ServiceRetrofit.newInstance().checkLicenseSubScription()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<LicenseEntity> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: LicenseEntity) {
                        licenseCallBack?.invoke(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun checkNetworkWithToast(context: Context): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and the device counts as offline.
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true
        if (isConnected) {
            return true
        } else {
            // A toast is shown only on the offline path, and the caller still gets false.
            showToastError(
                context,
                message = context.getString(R.string.need_network),
                durationToast = 0
            )
            return false
        }
    }

    fun checkPerEditCustomFieldInTask(customField: CustomField, taskData: TaskDetailResponse?):Boolean {
        //kiem tra quyền toàn quyền ở trong dự án
        val projectID = taskData?.taskData?.projectID
        // Full project permission is checked first and overrides all per-field settings.
        val isFullPers = checkFullPermission(projectID)
        if (isFullPers) {
            return true
        }
        val currentUser = AppPreferences.cacheUser
        //kiem tra quyền theo nhóm dự án
        val permContainPermProjectPublic = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            // The project group entry is the non-private Project entry with areaID 0. It is not
            // tied to this task's project.
            it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == 0 && it?.isPrivateProject == false
        }
        val permContainPermProjectPrivate = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == taskData?.taskData?.projectID && it?.isPrivateProject == true
        }
        val listPermContainPermProjectPublic = permContainPermProjectPublic?.listPermission
        val listPermContainPermProjectPrivate = permContainPermProjectPrivate?.listPermission
        // The public project group grants the permission unless the private project has its own list
        if (!listPermContainPermProjectPublic.isNullOrEmpty() && listPermContainPermProjectPrivate.isNullOrEmpty()) {
            return true
        }
        // Only custom fields whose ID matches are checked. When no field matches, the method falls
        // through to false.
        taskData?.projectCustomField?.forEach { customFieldEdit ->
            if (customFieldEdit.customFieldID == customField.customFieldID) {
                if (!customFieldEdit.permissionViewUser.isNullOrEmpty()) {
                    // A parse result of null is treated as "not listed", because the any-check is
                    // compared with true.
                    val listPermissionViewUser = convertJsonToList<User>(
                        customFieldEdit.permissionViewUser!!, object : TypeToken<ArrayList<User>>() {}.type
                    )
                    if (listPermissionViewUser?.any { it?.userID == currentUser.userID } == true) {
                        return true
                    }
                }
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.VIEW_MEMBER.value.toString()) == true) {
                    return true
                }
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.ASSIGNER_OR_OWNER.value.toString()) == true && (currentUser.userID == taskData?.taskData?.ownerID || currentUser.userID == taskData?.taskData?.assignerID)) {
                    return true
                }
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.IMPLEMENTER.value.toString()) == true && (currentUser.userID == taskData?.taskData?.assigneeID)) {
                    return true
                }
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.PEOPLE_INVOLVED.value.toString()) == true && taskData?.taskData?.peopleRelate?.any {
                        currentUser.userID == it?.userID
                    } == true) {
                    return true
                }
                // The approver is the first user of the first approval whose status is not 3.
                // Later approvers in that step do not qualify.
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.APPROVER.value.toString()) == true && taskData?.approval?.firstOrNull {
                        it?.status != 3
                    }?.detailTaskApprovalUsers?.firstOrNull()?.userID == currentUser.userID) {
                    return true
                }
                // An empty permission list ends the check with false right away. A null list falls
                // through to the next matching field.
                if (customFieldEdit.permissions?.isEmpty() == true) {
                    return false
                }
            }
        }
        return false
    }
}
