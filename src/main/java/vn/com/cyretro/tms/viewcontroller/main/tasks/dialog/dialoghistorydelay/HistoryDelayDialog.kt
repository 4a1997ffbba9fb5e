/*
 * Shows a task's delay history in a list, fetched from the service for the task handed to
 * newInstance. initView wires the close button, registers the view holder, attaches the adapter
 * with the still-empty list and then calls getData. The request runs on the io scheduler and its
 * callbacks run on the main thread, where they replace the list and show or hide the no-data
 * panel. The subscription is kept in disposable so onDestroyView can cancel it.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.dialoghistorydelay

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDelayHistoryEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.setupViewRecycler
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.viewcontroller.main.tasks.adapter.ReasonHistoryViewHolder

class HistoryDelayDialog : BaseDialogFragment(){
    companion object{
        /**
         * taskDetail may stay null, in which case getData sends a null taskID to the history
         * request.
         */
        fun newInstance(taskDetail: TaskDetailEntity? = null) = HistoryDelayDialog().apply {
            this.taskDetail = taskDetail
        }
    }

    var taskDetail: TaskDetailEntity? = null
    var adapter = MultiTypeAdapter()
    var taskDelayHistoryList: ArrayList<TaskDelayHistoryEntity> = ArrayList()
    private var disposable: Disposable? = null

    private fun getData(){
        try {
            ServiceRetrofit.newInstance().getTaskDelayHistory(taskDetail?.taskID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object: Observer<BaseAppResponse<ArrayList<ArrayList<TaskDelayHistoryEntity>>>> {
                    override fun onSubscribe(d: Disposable) {
                        // Kept so onDestroyView can cancel a request that is still in flight.
                        disposable = d
                    }

                    override fun onError(e: Throwable) {
                        // Any request failure shows the no-data panel and leaves whatever the
                        // adapter already holds.
                        requireView().findViewById<RelativeLayout>(R.id.rlNoData).visible()
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(response: BaseAppResponse<ArrayList<ArrayList<TaskDelayHistoryEntity>>>) {
                        if(response.success){
                            // The history list comes wrapped as the first element of the response data
                            taskDelayHistoryList = response.data?.firstOrNull() ?: arrayListOf()
                            // For data [[a, b], [c]] only a and b are shown; null or empty data
                            // gives an empty list, which shows the no-data panel below.
                            adapter.items = taskDelayHistoryList
                            adapter.notifyDataSetChanged()
                            if(taskDelayHistoryList.isEmpty()){
                                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visible()
                            }else{
                                requireView().findViewById<RelativeLayout>(R.id.rlNoData).gone()
                            }
                        }else{
                            // An unsuccessful response shows the no-data panel without clearing
                            // the adapter's items.
                            requireView().findViewById<RelativeLayout>(R.id.rlNoData).visible()
                        }
                    }
                })
        }catch (e: Exception){
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivCancel).onClick {
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RecyclerView>(R.id.rcvHistory).setupViewRecycler(context)
            // The view holder must be registered before getData fills the adapter, or the adapter
            // has no binder for the entity type.
            adapter.register(ReasonHistoryViewHolder())
            adapter.items = taskDelayHistoryList
            requireView().findViewById<RecyclerView>(R.id.rcvHistory).adapter = adapter

            // Called last so the recycler and adapter already exist when the response arrives.
            getData()
        }catch (e: Exception){
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        // Disposing before super keeps the callbacks, which call requireView, from running after
        // the view is gone, where requireView would throw.
        disposable?.dispose()
        disposable = null
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.dialog_history_delay_time_layout

    override fun getLayoutWidth(): Int {
        // The dialog width is the screen width minus a 50sdp margin.
        return MISACommon.getScreenWidth(requireContext()) - (resources.getDimensionPixelOffset(R.dimen._50sdp))
    }
}
