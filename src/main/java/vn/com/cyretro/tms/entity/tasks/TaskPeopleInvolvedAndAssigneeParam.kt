/*
 * Pairs one nullable assignee with a nullable ArrayList of involved-people entries, both
 * defaulting to null.
 */
package vn.com.cyretro.tms.entity.tasks

import java.util.ArrayList

data class TaskPeopleInvolvedAndAssigneeParam(
    var Assignee: AssigneeParam? = null,
    var ListUsers: ArrayList<PeopleInvolvedParams>? = null
)
