package vn.com.cyretro.tms.entity.login

/**
 * The user's default settings for new projects.
 */
data class SettingProjectDefault(
    var isAutoProcessTask: Boolean? = null,
    var autoProcessTaskType: Int? = null,
    var isAutoCompleteTask: Boolean? = null,
) {
    @JvmName("isAutoProcessTaskValue")
    fun getIsAutoProcessTask(): Boolean? = isAutoProcessTask

    @JvmName("autoProcessTaskTypeValue")
    fun getAutoProcessTaskType(): Int? = autoProcessTaskType
}
