/*
 * Sorts the fetched kanban columns by ascending sortOrder and passes the sorted list to the
 * consumer; a null list or a failed request invokes nothing.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class GetKanbanByProjectIdCallback(private val consumer: (ArrayList<KanbansItem>) -> Unit) : ICallbackResponse<ArrayList<KanbansItem>> {

    override fun onSuccess(input: ArrayList<KanbansItem>?) {
        input?.let {
            it.sortWith { kanban1, kanban2 -> kanban1?.sortOrder!!.compareTo(kanban2?.sortOrder!!) }
        }
        input?.let { consumer.invoke(input) }
    }

    override fun onFail(error: String?) {
    }

}
