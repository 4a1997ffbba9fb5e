/*
 * Shows a bottom sheet of six fixed task categories, lets the user pick one, and fills in each
 * category's task count for the current week from the server. initView builds the list and adapter
 * first, then starts the count request, whose callback writes counts straight into the adapter's
 * list. Picking a row updates mCurrentPage, passes the entry to the consumer given to newInstance,
 * and closes the sheet. Setup exceptions go to MISACommon.handleException instead of propagating.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.dialog

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import kotlinx.android.synthetic.main.bottom_sheet_choose_type_task.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum
import vn.com.cyretro.tms.entity.tasks.TaskCountDataEntity
import vn.com.cyretro.tms.entity.tasks.TaskCountParamEntity
import vn.com.cyretro.tms.entity.tasks.TypeTaskEntity
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.main.tasks.adapter.BottomSheetChooseTypeAdapter

class BottomSheetChooseTypeTask : BaseBottomSheetDialogFragment() {
    /**
     * Created in initRcv; the count callback reaches its list through safe calls, so counts are
     * dropped while it is null.
     */
    private var mAdapter: BottomSheetChooseTypeAdapter? = null

    /**
     * Receives the picked entry; set only through newInstance.
     */
    private var mConsumer: ((TypeTaskEntity) -> Unit)? = null
    /**
     * Handed to the adapter when it is built; after a pick it is overwritten with the chosen
     * entry's textId.
     */
    private var mCurrentPage: Int? = 0


    /**
     * Builds the six rows in a fixed order, each from one ListTaskFragmentTypeEnum constant: its
     * code, localized label, index and a null count that getTaskCount fills later. Only the
     * MyTaskToday row gets true as its fourth argument. Uses getString, so the fragment must be
     * attached.
     */
    private fun getData(): ArrayList<TypeTaskEntity> {
        return arrayListOf(
            TypeTaskEntity(
                ListTaskFragmentTypeEnum.MyTaskToday.code,
               getString(ListTaskFragmentTypeEnum.MyTaskToday.textId),
                null,
                true,
                       ListTaskFragmentTypeEnum.MyTaskToday.index
            ),
            TypeTaskEntity(
                ListTaskFragmentTypeEnum.MyTaskAssignMe.code,
                 getString(ListTaskFragmentTypeEnum.MyTaskAssignMe.textId),
                null,
                false,
                       ListTaskFragmentTypeEnum.MyTaskAssignMe.index
            ),
            TypeTaskEntity(
                ListTaskFragmentTypeEnum.MyTaskOwner.code,
                getString(ListTaskFragmentTypeEnum.MyTaskOwner.textId),
                null,
                false,
                       ListTaskFragmentTypeEnum.MyTaskOwner.index
            ),
            TypeTaskEntity(
                ListTaskFragmentTypeEnum.MyTaskInvolvedMe.code,
                getString(ListTaskFragmentTypeEnum.MyTaskInvolvedMe.textId),
                null,
                false,
                       ListTaskFragmentTypeEnum.MyTaskInvolvedMe.index
            ),
            TypeTaskEntity(
                ListTaskFragmentTypeEnum.MyTaskNeedApprove.code,
                getString(ListTaskFragmentTypeEnum.MyTaskNeedApprove.textId),
                null,
                false,
                       ListTaskFragmentTypeEnum.MyTaskNeedApprove.index
            ),

            TypeTaskEntity(
                ListTaskFragmentTypeEnum.MyTaskRequireApprove.code,
                getString(ListTaskFragmentTypeEnum.MyTaskRequireApprove.textId),
                null,  false,
                ListTaskFragmentTypeEnum.MyTaskRequireApprove.index,
            ),
        )
    }

    /**
     * Asks the server for task totals between the start and end of the current week and copies
     * them into the matching rows. The request runs on the io scheduler and results arrive on the
     * main thread, where the adapter can be refreshed.
     */
    private fun getTaskCount() {
        try {
            val firstDayOfWeek = DateTimeUtils.getFirstDayOfWeek()
            // Clears the time of day so the range starts at 00:00:00 on the first day, whatever
            // time the returned calendar carried.
            firstDayOfWeek.set(Calendar.HOUR_OF_DAY, 0)
            firstDayOfWeek.set(Calendar.MINUTE, 0)
            firstDayOfWeek.set(Calendar.SECOND, 0)

            val lastDayOfWeek = DateTimeUtils.getLastDayOfWeek()
            // Pushes the end to 23:59:59 so tasks on the whole last day fall inside the range.
            lastDayOfWeek.set(Calendar.HOUR_OF_DAY, 23)
            lastDayOfWeek.set(Calendar.MINUTE, 59)
            lastDayOfWeek.set(Calendar.SECOND, 59)

            // Both bounds use the same pattern, with milliseconds and a numeric zone offset.
            val fromDate = DateTimeUtils.convertDateToString(
                firstDayOfWeek.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            val toDate =
                DateTimeUtils.convertDateToString(
                    lastDayOfWeek.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )

            val taskCountParamEntity = TaskCountParamEntity(
                fromDate = fromDate,
                toDate = toDate
            )
            ServiceRetrofit.newInstance().getTaskCount(taskCountParamEntity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object :
                    Observer<BaseAppResponse<ArrayList<TaskCountDataEntity>>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    // Only a successful response with at least one element changes anything, and
                    // only that first element is read: if it has totalTaskToMe = 5, the
                    // MyTaskAssignMe row shows 5.
                    override fun onNext(t: BaseAppResponse<ArrayList<TaskCountDataEntity>>) {
                        if (t.success) {
                            if (t.data?.isNotEmpty() == true)
                                mAdapter?.mListData?.forEach { it ->
                                    when (it.codeType) {
                                        ListTaskFragmentTypeEnum.MyTaskToday.code -> {
                                            it.taskCount = t.data?.first()?.totalTaskTodo
                                        }
                                        ListTaskFragmentTypeEnum.MyTaskAssignMe.code -> {
                                            it.taskCount = t.data?.first()?.totalTaskToMe
                                        }
                                        ListTaskFragmentTypeEnum.MyTaskOwner.code -> {
                                            it.taskCount = t.data?.first()?.totalTaskFromMe
                                        }
                                        ListTaskFragmentTypeEnum.MyTaskInvolvedMe.code -> {
                                            it.taskCount = t.data?.first()?.totalTaskRelateToMe
                                        }
                                        ListTaskFragmentTypeEnum.MyTaskNeedApprove.code -> {
                                            it.taskCount = t.data?.first()?.totalTaskNeedApprove
                                        }
                                        ListTaskFragmentTypeEnum.MyTaskRequireApprove.code -> {
                                            it.taskCount = t.data?.first()?.totalTaskSendedApproval
                                        }
                                    }
                                    // Inside forEach, so the adapter is told to redraw once per
                                    // row.
                                    mAdapter?.notifyDataSetChanged()
                                }
                        }

                    }

                    override fun onError(e: Throwable) {

                    }

                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Lays rows out vertically; the adapter gets the current page, and a tap records the pick,
     * forwards it, then dismisses the sheet.
     */
    private fun initRcv() {
        try {
            rcvTypeTask.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mAdapter = BottomSheetChooseTypeAdapter(
                context = mActivity,
                mListData = getData(),
                mCurrentPage = mCurrentPage,
                consumer = {
                    it.textId?.let {
                        // This it is the entry's textId, shadowing the picked entry.
                        mCurrentPage = it
                    }
                    mConsumer?.invoke(it)
                    dismiss()
                }
            )
            rcvTypeTask.adapter = mAdapter
            mAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * initRcv must run before getTaskCount so the response has an adapter list to update.
     */
    override fun initView(rootView: View) {
        try {
            initRcv()
            getTaskCount()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_choose_type_task
    }


    companion object {
        /**
         * Stores the starting page and pick callback on the new instance, so mConsumer is set
         * before the sheet is shown.
         */
        fun newInstance(
            currentPage: Int?,
            consumer: ((TypeTaskEntity) -> Unit)
        ): BottomSheetChooseTypeTask {
            val fragment = BottomSheetChooseTypeTask()
            fragment.mConsumer = consumer
            fragment.mCurrentPage = currentPage
            return fragment
        }
    }
}
