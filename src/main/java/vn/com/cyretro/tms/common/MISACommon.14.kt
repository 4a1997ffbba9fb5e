package vn.com.cyretro.tms.common

import android.os.LocaleList
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.enums.EDueDate
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.EPermissionCustomField
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheLanguage

object MISACommon {

    @JvmField
    var filter: ByteArray? = null

    /**
     * Decides whether the cached user may see a custom field on a task. Project-wide and
     * department rights are checked first, then the rules set on the field itself.
     */
    fun checkPerViewCustomFieldInTask(
        project: Project?,
        customField: CustomField,
        taskDetail: TaskDetailEntity?,
        projectCustomField: java.util.ArrayList<CustomFieldFilter?>?,
    ): Boolean {
        // Full permission on the task's project skips every other check.
        if (checkFullPermission(taskDetail?.projectID)) return true
        val permissionItemEntity = TMSApplication.permissionItemEntity
        // Permission on all public projects, with no override on this private project
        if (permissionItemEntity?.permissionDetails?.firstOrNull { it?.subSystemCode == "Project" && it.areaID == 0 && it.isPrivateProject == false }?.listPermission?.isNotEmpty() == true && TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull { it?.subSystemCode == "Project" && it.areaID == taskDetail?.projectID && it.isPrivateProject == true }?.listPermission.isNullOrEmpty()) {
            return true
        }
        val cacheUser = AppPreferences.getCacheUser()
        when {
            // Only the first "Project" entry whose areaID is 0 or this project is read, so a later
            // entry holding EditProject is not consulted.
            TMSApplication.permissionItemEntity?.permissionDetails?.filter { it?.subSystemCode == "Project" }?.firstOrNull { it?.areaID == 0 || it?.areaID == taskDetail?.projectID }?.listPermission?.contains(
                    ProjectPermissionEnum.EditProject.name) == true -> {
                return true
            }
            hasDepartmentPermissionV2(project?.departmentID, arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment)) -> {
                return true
            }

        }
        // Entries are scanned in order. The first rule that grants returns true, and entries with
        // other field IDs are ignored.
        projectCustomField?.forEach {
            if (it?.customFieldID == customField.customFieldID) {

                if (it?.permissionViewUser?.isNotEmpty() == true) {
                    val listContributionUserToken = object : TypeToken<ArrayList<User>>() {}.type
                    // The viewer list is parsed only after permissionViewUser was found non-empty
                    // above.
                    val listViewer: ArrayList<User>? = convertJsonToList(it.permissionViewUser!!, listContributionUserToken)
                    if (listViewer?.any { viewer -> viewer.userID == cacheUser.userID } == true) return true
                }

                if (it?.permissionsView?.contains(EPermissionCustomField.VIEW_MEMBER.value.toString()) == true) return true
                if (it?.permissionsView?.contains(EPermissionCustomField.ASSIGNER_OR_OWNER.value.toString()) == true && cacheUser.userID == taskDetail?.ownerID) return true
                if (it?.permissionsView?.contains(EPermissionCustomField.IMPLEMENTER.value.toString()) == true && cacheUser.userID == taskDetail?.assigneeID) return true
                if (it?.permissionsView?.contains(EPermissionCustomField.PEOPLE_INVOLVED.value.toString()) == true && taskDetail?.peopleRelate?.any { peopleRelate -> peopleRelate?.userID == cacheUser.userID } == true) return true
                // Only the first approval whose status is not 3 counts, and only its first
                // approver user is compared with the cached user. Null approvals are passed as an
                // empty string.
                if (it?.permissionsView?.contains(EPermissionCustomField.APPROVER.value.toString()) == true && convertJsonToList<TaskApproval>(taskDetail?.approvals ?: "", object : TypeToken<List<TaskApproval>>() {}.type)?.firstOrNull { it.status != 3 }?.detailTaskApprovalUsers?.firstOrNull()?.userID == cacheUser.userID) return true
                // A matching entry with an empty permissionsView denies at once, so later entries
                // with the same field ID are never read.
                if (it?.permissionsView?.length == 0) return false

            }
        }
        return false
    }

    private fun getCurrentLanguage(): String? {
        // Uses the first locale of the default list.
        return LocaleList.getDefault()[0].language
    }

    /**
     * Any base URL not listed falls back to the last CDN.
     */
    private fun getUrlCdn() = when (ServiceRetrofit.baseUrl) {
        "https://test-demo.app.example" -> "https://cdn-demo.app.example/"
        "https://test.app.example" -> "https://cdn-test.app.example/"
        "https://test-company.app.example" -> "https://cdn-test-company.app.example/"
        "https://company.app.example" -> "https://cdn-company.app.example/"
        else -> "https://cdn-platform.app.example/"
    }

    /**
     * Today, tomorrow and yesterday get a 17:00 UTC time suffix. Every other type gets midnight
     * UTC.
     */
    private fun houseStartDate(type : String) : String = when (type) {
        EDueDate.TOMORROW.name, EDueDate.YESTERDAY.name,
        EDueDate.TODAY.name -> "T17:00:00.000Z"
        else -> "T00:00:00.000Z"
    }

    private fun typeFileMicrosoft(type : String) : String = when (type) {
        "doc", "dot" -> "application/msword"
        "mdb" -> "application/vnd.ms-access"
        "pdf" -> "application/pdf"
        "pot", "ppa", "pps", "ppt" -> "application/vnd.ms-powerpoint"
        "xla", "xls", "xlt" -> "application/vnd.ms-excel"
        "docm" -> "application/vnd.ms-word.document.macroEnabled.12"
        "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        "dotm" -> "application/vnd.ms-word.template.macroEnabled.12"
        "dotx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.template"
        "potm" -> "application/vnd.ms-powerpoint.template.macroEnabled.12"
        "potx" -> "application/vnd.openxmlformats-officedocument.presentationml.template"
        "ppam" -> "application/vnd.ms-powerpoint.addin.macroEnabled.12"
        "ppsm" -> "application/vnd.ms-powerpoint.slideshow.macroEnabled.12"
        "ppsx" -> "application/vnd.openxmlformats-officedocument.presentationml.slideshow"
        "pptm" -> "application/vnd.ms-powerpoint.presentation.macroEnabled.12"
        "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        "xlam" -> "application/vnd.ms-excel.addin.macroEnabled.12"
        "xlsb" -> "application/vnd.ms-excel.sheet.binary.macroEnabled.12"
        "xlsm" -> "application/vnd.ms-excel.sheet.macroEnabled.12"
        "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        "xltm" -> "application/vnd.ms-excel.template.macroEnabled.12"
        "xltx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.template"
        else -> "application/*"
    }

    fun getCacheLanguage(): String? {
        // Passes "en" as the fallback value.
        return CacheLanguage.getString("CACHE_LANGUAGE", "en")
    }
}
