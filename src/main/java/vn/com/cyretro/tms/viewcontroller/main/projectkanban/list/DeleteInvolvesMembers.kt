/*
 * Removes the chosen members from the involved list of several tasks: it builds one
 * InvolvesUpdateParam per task and member pair, keeps that list on the fragment as relateListParam
 * and sends it through the presenter's multi-task delete.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.InvolvesUpdateParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

internal class DeleteInvolvesMembers(private val tasks: ArrayList<TaskDetailEntity>, private val fragment : ListFragment) : (ArrayList<Member?>?) -> Unit {

    override fun invoke(p1: ArrayList<Member?>?) {
        deleteInvolvesMembers(p1)
    }

    private fun deleteInvolvesMembers(list: ArrayList<Member?>?) {
        // A null or empty member list sends nothing and leaves relateListParam unchanged. Example:
        // 3 tasks and 2 members give 6 parameters, grouped task by task.
        if (list?.size ?: 0 > 0) {
            val relateUsersParam = ArrayList<InvolvesUpdateParam>()
            for (task in tasks) {
                if (list != null) {
                    for (i in list) {
                        val param = InvolvesUpdateParam()
                        param.email = i?.email
                        param.userID = i?.userID
                        param.fullName = i?.fullName
                        param.jobPositionName = i?.jobPositionName
                        param.taskID = task?.taskID
                        relateUsersParam.add(param)
                    }
                }
            }
            fragment.relateListParam = relateUsersParam
            fragment.mPresenter.deleteInvolvesMultipleTask(relateUsersParam)

        }
    }
}
