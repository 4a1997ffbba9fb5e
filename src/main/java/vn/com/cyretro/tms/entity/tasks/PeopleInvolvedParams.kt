/*
 * One task involvement row; buildPeopleInvolvedParams sets state to 1 when it is unset.
 */
package vn.com.cyretro.tms.entity.tasks

data class PeopleInvolvedParams(
    var taskPeopleInvolvedID: Int? = null,
    var userID: String? = null,
    var fullName: String? = null,
    var email: String? = null,
    var state: Int? = null,
    var taskID: Int? = null,
)
