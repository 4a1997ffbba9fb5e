package vn.com.cyretro.tms.entity.tasks

/**
 * A person who may assign a task (authorised person).
 */
data class Assigner(
    var userID: String? = null,
    var fullName: String? = null,
    var email: String? = null,
    var assignerID: String? = null,
    var assignerName: String? = null,
    var assignerEmail: String? = null,
    var createUserID: String? = null,
    var createUserName: String? = null,
    var createUserEmail: String? = null,
) {
    // The assigner shown as chosen in the picker.
    @Transient
    var isSelect: Boolean = false
}
