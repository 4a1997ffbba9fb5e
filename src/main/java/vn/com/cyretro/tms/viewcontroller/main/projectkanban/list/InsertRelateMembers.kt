/*
 * Adds the chosen members to the involved list of several tasks: it builds one InvolvesUpdateParam
 * per task and member pair, stores that list on the fragment as relateListParam and sends it
 * through the presenter's multi-task insert.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.InvolvesUpdateParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

internal class InsertRelateMembers(private val tasks: ArrayList<TaskDetailEntity>, private val fragment : ListFragment) : (ArrayList<Member?>?) -> Unit {
    override fun invoke(p1: ArrayList<Member?>?) {
        addMembersToTasks(p1)
    }

    private fun addMembersToTasks(list: ArrayList<Member?>?) {
        // The member list must not be null, since the force-unwrap throws; an empty list sends
        // nothing and leaves relateListParam unchanged.
        if (list!!.size > 0) {
            val relateUsersParam = ArrayList<InvolvesUpdateParam>()
            for (task in tasks) {
                for (i in 0 until list.size) {
                    val param = InvolvesUpdateParam()
                    param.email = list[i]?.email
                    param.userID = list[i]?.userID
                    param.fullName = list[i]?.fullName
                    param.jobPositionName = list[i]?.jobPositionName
                    param.taskID = task?.taskID
                    relateUsersParam.add(param)
                }
            }
            fragment.relateListParam = relateUsersParam
            fragment.mPresenter.insertRelateMultipleTask(relateUsersParam)

        }
    }

}
