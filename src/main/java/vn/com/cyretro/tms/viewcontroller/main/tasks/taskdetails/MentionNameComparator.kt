package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.project.member.Member

/**
 * Mentioned names in the order they appear in the comment text (by start position).
 */
class MentionNameComparator : Comparator<Member?> {
    override fun compare(o1: Member?, o2: Member?): Int = compareValues(o1?.startPosition, o2?.startPosition)
}
