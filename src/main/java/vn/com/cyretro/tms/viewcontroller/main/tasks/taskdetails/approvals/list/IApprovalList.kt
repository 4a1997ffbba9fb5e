/*
 * A view contract for the approval list: it receives the fetched list, switches the loading
 * shimmer and learns which approval was revoked.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskApproval

interface IApprovalList: IBaseView {

    fun getListSuccess(list: java.util.ArrayList<TaskApproval>?)

    fun visibleShimmer(isVisible: Boolean)

    fun revokeSuccess(item: TaskApproval?)
}
