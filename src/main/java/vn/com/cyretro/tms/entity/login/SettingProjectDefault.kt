package vn.com.cyretro.tms.entity.login

/**
 * The user's default settings for new projects.
 */
data class SettingProjectDefault(
    var isAutoProcessTask: Boolean? = null,
    var autoProcessTaskType: Int? = null,
    var isAutoCompleteTask: Boolean? = null,
    var isAllowsSubTasksDiffer: Any? = null,
    var isNotAllowEditTaskApproval: Any? = null,
    var isNotAllowEditTaskDone: Any? = null,
    var isApprovalFinish: Int? = null,
    var isReasonTimeDelay: Any? = null,  // true or 1 when a deadline change needs a reason
) {
    @JvmName("isAutoProcessTaskValue")
    fun getIsAutoProcessTask(): Boolean? = isAutoProcessTask

    @JvmName("autoProcessTaskTypeValue")
    fun getAutoProcessTaskType(): Int? = autoProcessTaskType
}
