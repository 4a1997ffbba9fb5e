package vn.com.cyretro.tms.common

import com.google.gson.reflect.TypeToken

import vn.com.cyretro.tms.entity.tasks.TaskApproval

//approval list
class TaskApprovalListType : TypeToken<List<TaskApproval>>() {
}
