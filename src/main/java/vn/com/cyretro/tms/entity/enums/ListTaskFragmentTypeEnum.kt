/*
 * Six My tasks pages, each with a code equal to its constant name, a title string resource and a
 * position.
 */
package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

/**
 * The pages of My tasks; index is the page position.
 */
enum class ListTaskFragmentTypeEnum(val code: String, val textId: Int, val index: Int) {
    /**
     * index runs 0 to 5 in declaration order, matching ordinal, so adding or moving a page means
     * renumbering the others.
     */
    MyTaskToday("MyTaskToday", R.string.my_task_today, 0),
    MyTaskAssignMe("MyTaskAssignMe", R.string.my_task_assign_me, 1),
    MyTaskOwner("MyTaskOwner", R.string.my_task_owner, 2),
    MyTaskInvolvedMe("MyTaskInvolvedMe", R.string.my_task_involved_me, 3),
    MyTaskNeedApprove("MyTaskNeedApprove", R.string.my_task_need_approve, 4),
    MyTaskRequireApprove("MyTaskRequireApprove", R.string.my_task_require_approve, 5)
}
