package vn.com.cyretro.tms.entity.tasks

import java.util.ArrayList

//Model cấu trúc phê duyệt nhiều cấp của task
data class MultiLevelApprovalEntity(
        var Level: Int? = null,
        var DetailTaskApprovalUsers: ArrayList<TaskApprovalUser>? = null,
)
