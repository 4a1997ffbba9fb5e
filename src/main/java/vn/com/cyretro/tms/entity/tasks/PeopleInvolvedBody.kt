package vn.com.cyretro.tms.entity.tasks

import vn.com.cyretro.tms.entity.project.member.Member

/**
 * Body of setTaskPeopleInvolved: the people involved in a task. Callers also pass the list as
 * peopleInvolved or Listpeople.
 */
class PeopleInvolvedBody(
    var peopleInvolvedParams: ArrayList<PeopleInvolvedParams>? = null,
    peopleInvolved: ArrayList<PeopleInvolvedParams>? = null,
    Listpeople: ArrayList<PeopleInvolvedParams>? = null
) {
    init {
        if (peopleInvolvedParams == null) peopleInvolvedParams = peopleInvolved ?: Listpeople
    }

    companion object {
        /**
         * One new involvement (state 1 unless the member has a state) per member of the task.
         */
        fun buildPeopleInvolvedParams(members: List<Member?>, taskID: Int): ArrayList<PeopleInvolvedParams> {
            val params = ArrayList<PeopleInvolvedParams>()
            members.forEach {
                params.add(
                    PeopleInvolvedParams(
                        taskPeopleInvolvedID = it?.taskPeopleInvolvedID,
                        userID = it?.userID,
                        fullName = it?.fullName,
                        email = it?.email,
                        state = it?.state ?: 1,
                        taskID = taskID
                    )
                )
            }
            return params
        }
    }
}
