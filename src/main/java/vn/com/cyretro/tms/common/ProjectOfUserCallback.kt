/*
 * Adapts an ICallbackResponse to plain lambdas. A non-empty department list is copied, sorted with
 * DepartmentSystemDescComparator and passed to listUserCallBack, while failure and finish go to
 * their own callbacks.
 */
package vn.com.cyretro.tms.common

import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ProjectOfUserCallback(
    private val listUserCallBack: ((ArrayList<DataDepartmentEntity>) -> Unit)?,
    private val callBackFail: (() -> Unit)?,
    private val callBackFinish: (() -> Unit)?,
) : ICallbackResponse<ArrayList<DataDepartmentEntity>> {

    override fun onStart() {}

    override fun onSuccess(response: ArrayList<DataDepartmentEntity>?) {
        val listData = ArrayList<DataDepartmentEntity>()
        // A null or empty response returns here, so listUserCallBack is never called with an empty
        // list.
        if (response.isNullOrEmpty()) {
            return
        }
        listData.addAll(response)
        if (listData.size > 1) {
            listData.sortWith(DepartmentSystemDescComparator())
        }
        listUserCallBack?.invoke(listData)
    }

    override fun onFail(error: String?) {
        callBackFail?.invoke()
    }

    override fun onFinish() {
        callBackFinish?.invoke()
    }
}
