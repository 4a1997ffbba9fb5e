/*
 * Replaces the task's related people with the list returned by the member dialog; only the
 * in-memory task changes here.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class RelatePeopleConsumer(private val taskDetail: TaskDetailEntity): (ArrayList<Member>) -> Unit {
    override fun invoke(data: ArrayList<Member>) {
        setRelatePeople(data)
    }

    private fun setRelatePeople(data: ArrayList<Member>) {
        taskDetail.peopleRelate = data
    }
}
