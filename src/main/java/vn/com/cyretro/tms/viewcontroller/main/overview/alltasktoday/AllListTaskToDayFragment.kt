/*
 * Shows a paged list of today's tasks with a name filter, and lets the user change a task's
 * assignee or end date, finish it or open its detail from each row. initView shows a shimmer
 * placeholder, builds the list and asks the presenter for the first page.
 * onSuccessGetListTaskToday then swaps the placeholder for the list and adds the rows both to the
 * adapter and to mAllTaskTodayDefault, the unfiltered copy that the search filter rebuilds from.
 * offset and loadmore are shared by getData, the scroll listener and the success callback, and
 * decide whether a response replaces the list or extends it and whether another page may be
 * requested.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.alltasktoday

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_all_task_to_day.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * Screen for the view side of the IAllListTaskToDay contract; its presenter is built in
 * getPresenter and reports loaded pages back through onSuccessGetListTaskToday.
 */
class AllListTaskToDayFragment : BaseFragment<IAllListTaskToDay.IAllListTaskToDayPresenter>(), IAllListTaskToDay.IAllListTaskToDayView {


    /**
     * Holds the rows currently shown, which are a filtered subset of mAllTaskTodayDefault while
     * search text is present; it is created in initRcv, so calls made before that are skipped by
     * the safe calls.
     */
    var mAdapter: ListTaskTodayAdapter? = null
    /**
     * getData sets this to 0 and the scroll listener sets it to the loaded row count;
     * onSuccessGetListTaskToday only checks whether it is 0 to choose between replacing and
     * appending.
     */
    private var offset: Int = 0
    /**
     * Every row loaded so far, unfiltered; the search filter reads from it and never changes it,
     * and its size is the offset of the next page request.
     */
    private var mAllTaskTodayDefault: ArrayList<TaskDetailEntity>? = ArrayList()
    /**
     * Gate against duplicate page requests: the scroll listener clears it when it asks for a page,
     * and onSuccessGetListTaskToday sets it again only when a full page arrived.
     */
    private var loadmore = true

    /**
     * Restarts from the first page: hides the search bar and list behind the shimmer, and
     * onSuccessGetListTaskToday reverses these visibilities when the data arrives.
     */
    fun getData() {
        try {
            llSearchTask.visibility = View.GONE
            rcvAllTaskToday.visibility = View.GONE
            sflShimmer.visibility = View.VISIBLE
            // Offset 0 makes onSuccessGetListTaskToday clear both lists before adding, so a reload
            // replaces the rows instead of appending duplicates.
            offset = 0
            mPresenter.callServiceGetListTaskToday(offset)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initEvents() {
        try {
            // Posts TaskDetailUpdateEvent before finishing; this fragment is registered too, so
            // its own onTaskDetailUpdateEvent also receives it while it is still registered.
            ivClose.setOnClickListener {
                MISACommon.disableView(it)
                EventBus.getDefault().post(TaskDetailUpdateEvent())
                mActivity.finish()
            }
            // The refresh spinner is turned off in onSuccessGetListTaskToday, which sets
            // isRefreshing to false.
            swpRefreshViewAll.setOnRefreshListener {
                getData()

            }
            // Filtering is local: it matches against the rows already loaded and sends no request.
            etViewAllSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Each text change posts a new filter run 200 ms later and earlier runs are
                    // not cancelled, so several runs can fire in a row; each reads s when it runs.
                    val handler = Handler()
                    handler.postDelayed({
                        // The fragment's view may be gone by the time the delayed run fires, and
                        // the synthetic view references below would then fail.
                        if (view == null) return@postDelayed
                        // The adapter is emptied and refilled from mAllTaskTodayDefault, so the
                        // unfiltered copy stays intact for later filters.
                        mAdapter?.clear()
                        // Empty text restores every loaded row and hides the clear button.
                        if (s == null || s.isEmpty()) {
                            ivClearTextSearch.visibility = View.GONE
                            this@AllListTaskToDayFragment.mAdapter?.addAll(
                                mAllTaskTodayDefault ?: ArrayList()
                            )
                        } else {
                            ivClearTextSearch.visibility = View.VISIBLE
                            val tempList = ArrayList<TaskDetailEntity>()
                            this@AllListTaskToDayFragment.mAllTaskTodayDefault?.forEach {
                                // The match is a case-insensitive substring test using
                                // Locale.ROOT, and tasks with a null name never match; for
                                // example, the text "rep" matches "Weekly Report".
                                if (it.taskName?.lowercase(Locale.ROOT)
                                        ?.contains(s.toString().lowercase(Locale.ROOT)) == true
                                ) {
                                    tempList.add(it)
                                }
                            }
                            this@AllListTaskToDayFragment.mAdapter?.addAll(
                                tempList
                            )
                        }
                        // The empty-state view is shown when the filter leaves no rows, and hidden
                        // otherwise.
                        this@AllListTaskToDayFragment.mAdapter?.notifyDataSetChanged()
                        llNoDataViewAll.visibility =
                            if (!this@AllListTaskToDayFragment.mAdapter?.data.isNullOrEmpty()) View.GONE else View.VISIBLE

                    }, 200)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }
            })
            // Setting the text to empty goes through afterTextChanged, which restores the full
            // list after the delay.
            ivClearTextSearch.setOnClickListener {
                MISACommon.disableView(it)
                etViewAllSearch.setText("")
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Wires the layout manager, the adapter with its row callbacks, and the paging scroll
     * listener; initView calls it before getData so the adapter exists when the first page
     * arrives.
     */
    private fun initRcv() {
        try {
            val lnManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            rcvAllTaskToday.layoutManager = lnManager
            mAdapter = ListTaskTodayAdapter(
                mActivity,
                parentFragmentManager,
                object : ListTaskTodayAdapter.ItemListener {
                    // Runs after getHasEditPermission calls back and the EditAssignee check
                    // passes; it fetches the task's current detail before opening the assignee
                    // dialog.
                    override fun onChangeAssignee(entity: TaskDetailEntity) {
                        TaskBusiness.getHasEditPermission(
                            entity, mActivity
                        ) {
                            if (MISACommon.hasTaskPermissionV2(
                                    entity,
                                    TaskPermissionEnum.EditAssignee,
                                    context
                                )
                            ) {
                                mPresenter.getDetailSubtask(
                                    entity?.taskID
                                ) {
                                    // Copies the freshly fetched people and assignee values onto
                                    // the row entity, so the dialog starts from the server's
                                    // values rather than the row's older ones.
                                    entity?.peopleInvolved = it.peopleInvolved
                                    entity?.assignee = it.assignee
                                    entity?.assigneeName = it.assigneeName
                                    entity?.assigneeID = it.assigneeID
                                    entity?.assigneeEmail = it.assigneeEmail
                                    val projectID = entity?.projectID
                                    // The dialog opens in implementer-choosing mode, with the
                                    // current member built from the entity's assignee ID and name
                                    // and the related people taken from the entity.
                                    val implementDialog = ImplementAndRelateDialog().setChooseImplementerMode(true)
                                        .setTaskDetail(entity)
                                        .setCurrentMember(
                                            Member(
                                                assigneeID = entity?.assigneeID,
                                                assigneeName = entity?.assigneeName
                                            )
                                        )
                                        .setProjectId(projectID)
                                        .setRelatePeopleList(entity?.peopleRelate)
                                        .setSelectImplementerConsumer { t1 ->
                                            if (t1 != null) {
                                                // A non-null choice is written to the entity and
                                                // repainted before updateAssignee is sent; its
                                                // failure callbacks only show a toast.
                                                entity?.assignee = t1
                                                mAdapter?.notifyDataSetChanged()
                                                TaskBusiness.updateAssignee(
                                                    entity!!,
                                                    object : ICallbackResponse<Any?> {
                                                        override fun onSuccess(response: Any?) {

                                                        }

                                                        override fun onFail(error: String?) {
                                                            if (error != null)
                                                                MISACommon.showToastError(mActivity, error)
                                                        }

                                                        override fun onFail(error: Int) {
                                                            MISACommon.showToastError(mActivity, getString(error))

                                                        }

                                                        // The related-people update runs once the
                                                        // assignee request has finished, whatever
                                                        // its result.
                                                        override fun onFinish() {
                                                            mPresenter.updateRelatePeople(entity)
                                                        }

                                                    })
                                            } else {
                                                // A null choice removes the assignee: deleteAssignee
                                                // is sent and the three local assignee fields are
                                                // cleared and repainted.
                                                ServiceBusiness.deleteAssignee(entity?.taskID)
                                                entity?.assignee = null
                                                entity?.assigneeID = null
                                                entity?.assigneeName = null
                                                mAdapter?.notifyDataSetChanged()
                                            }
                                        }
                                        .setSelectRelatePeopleConsumer {
                                            // The related people are only stored on the entity
                                            // here; updateRelatePeople sends them in onFinish of
                                            // the assignee update.
                                            entity?.peopleRelate = it
                                        }
                                    // Batch delivery asks for confirmation first, with the member
                                    // count placed twice in the warning text; accepting calls
                                    // assignProjectUsers for the chosen members.
                                    implementDialog.setSelectBatchDeliveryConsumer { listMember ->
                                            val dialog =
                                                DialogConfimrMessage.newInstance(
                                                    null,
                                                    getString(
                                                        R.string.popup_warning_batch_delivery,
                                                        listMember?.size.toString(),
                                                        listMember?.size.toString()
                                                    ),
                                                    getString(R.string.accept),
                                                    getString(R.string.cancel_button),
                                                    {
                                                        // The loading dialog stays up until the callback;
                                                        // onSuccess and onFail(String) both hide it and
                                                        // dismiss the assignee dialog.
                                                        showDialogLoading()
                                                        TaskBusiness.assignProjectUsers(
                                                            entity?.taskID,
                                                            listMember,
                                                            object :
                                                                ICallbackResponse<Int?> {
                                                                override fun onFail(error: String?) {
                                                                    implementDialog.dismissAllowingStateLoss()
                                                                    hideDialogLoading()
                                                                }

                                                                // The response is the count put into the success
                                                                // message, which is shown through showToastError.
                                                                override fun onSuccess(response: Int?) {
                                                                    showToastError(
                                                                        getString(
                                                                            R.string.success_assign_project_user,
                                                                            response.toString()
                                                                        )
                                                                    )
                                                                    implementDialog.dismissAllowingStateLoss()
                                                                    hideDialogLoading()
                                                                }

                                                            }
                                                        )
                                                    },
                                                    null,
                                                    R.drawable.bg_accept_blue_selector
                                                )
                                            dialog.show(parentFragmentManager)
                                        }
                                    // The dialog is shown only after every consumer has been set
                                    // on it.
                                    implementDialog.show(parentFragmentManager)
                                }
                            } else {
                                // Shown when the EditAssignee check fails.
                                showToastError(getString(R.string.no_permission))
                            }
                        }
                    }


                    // Same permission flow as onChangeAssignee but with EditEndDate; the date
                    // dialog preselects the task's current timeRange.
                    override fun onChangeEndTime(entity: TaskDetailEntity) {
                        TaskBusiness.getHasEditPermission(
                            entity, mActivity
                        ) {
                            if (MISACommon.hasTaskPermissionV2(
                                    entity,
                                    TaskPermissionEnum.EditEndDate,
                                    context
                                )
                            ) {
                                // The chosen range first goes through processHasDelayTime, and the
                                // block below runs only if that call invokes it.
                                FormDateDialog()
                                    .setTaskDetail(entity)
                                    .setCurrentTimeSelected(entity?.timeRange)
                                    .setConsumer { rangeDateTimeEntity, _ ->
                                        TaskBusiness.processHasDelayTime(
                                            rangeDateTimeEntity,
                                            fragmentManager,
                                            entity
                                        ) {
                                            // The new range is set locally and repainted before
                                            // updateDueDate is sent; failures only show a toast.
                                            entity?.setTimeRange(rangeDateTimeEntity)
                                            mAdapter?.notifyDataSetChanged()
                                            TaskBusiness.updateDueDate(
                                                entity!!,
                                                rangeDateTimeEntity,
                                                object :
                                                    ICallbackResponse<Any?> {
                                                    override fun onSuccess(response: Any?) {

                                                    }

                                                    override fun onFail(error: String?) {
                                                        if (error != null)
                                                            MISACommon.showToastError(mActivity, error)
                                                    }

                                                    override fun onFail(error: Int) {
                                                        MISACommon.showToastError(mActivity, getString(error))

                                                    }

                                                })
                                        }

                                    }
                                    .show(parentFragmentManager)
                            } else {
                                // Shown when the EditEndDate check fails.
                                showToastError(getString(R.string.no_permission))
                            }
                        }
                    }


                    // Opens the task detail in a standalone activity, passing only the task ID;
                    // unlike the edit actions, there is no permission check.
                    override fun onClickItem(entity: TaskDetailEntity?) {
                        super.onClickItem(entity)
                        AloneFragmentActivity.with(requireContext())
                            .parameters(
                                TaskDetailFragment.newBundle(
                                    entity?.taskID,
                                    null
                                )
                            )
                            .start(TaskDetailFragment::class.java)

                    }

                    // Finishing needs the FinishTask permission and then a passing
                    // checkDoneCustomFieldRequire; no toast is shown here when the permission
                    // check fails.
                    override fun onDoneTask(entity: TaskDetailEntity) {
                        TaskBusiness.getHasEditPermission(
                            entity, mActivity
                        ) {
                            if (MISACommon.hasTaskPermissionV2(
                                    entity,
                                    TaskPermissionEnum.FinishTask,
                                    context
                                )
                            ) {
                                // The else branch below belongs to this custom-field check, not to
                                // the permission check.
                                if (TaskBusiness.checkDoneCustomFieldRequire(entity, requireContext())) {
                                    // Whether the block below runs is up to
                                    // checkImplementWhenDoneTask; if it runs, it offers a
                                    // confirmation whose accept action sets the assignee from the
                                    // supplied member.
                                    TaskBusiness.checkImplementWhenDoneTask(
                                        requireContext(),
                                        entity
                                    ) {
                                        val dialog = DialogConfimrMessage.newInstance(
                                            getString(R.string.title_task_no_implement),
                                            getString(R.string.description_task_no_implement),
                                            getString(R.string.accept),
                                            getString(R.string.cancel_button),
                                            {
                                                // Copies the assignee fields from the value passed
                                                // to the lambda and sends them with updateAssignee.
                                                entity?.assigneeID = it.assigneeID
                                                entity?.assigneeName = it.assigneeName
                                                entity?.assigneeEmail = it.assigneeEmail
                                                TaskBusiness.updateAssignee(
                                                    entity!!,
                                                    object : ICallbackResponse<Any?> {
                                                        override fun onSuccess(response: Any?) {
                                                            mAdapter?.notifyDataSetChanged()
                                                        }

                                                        // On failure the list is reloaded from the first
                                                        // page, so the rows show the server's state again.
                                                        override fun onFail(error: String?) {
                                                            if (error != null)
                                                                MISACommon.showToastError(mActivity, error)
                                                            getData()
                                                        }

                                                        override fun onFail(error: Int) {
                                                            MISACommon.showToastError(mActivity, getString(error))
                                                            getData()
                                                        }
                                                    })
                                            },
                                            null,
                                            R.drawable.bg_accept_blue_selector
                                        )
                                        dialog.show(parentFragmentManager)
                                    }
                                    // doneTask is called as soon as checkImplementWhenDoneTask
                                    // returns; it does not wait for the confirmation dialog above
                                    // to be answered.
                                    TaskBusiness.doneTask(entity, callback = object : ICallbackResponse<Any?> {
                                        override fun onSuccess(response: Any?) {
                                            // Success reloads the first page, then passes the
                                            // activity's fragment manager to checkShowNPS with
                                            // auto-show checking turned on.
                                            getData()
                                            activity?.supportFragmentManager?.let {
                                                MISACommon.checkShowNPS(
                                                    it,
                                                    isCheckAutoShowNPS = true
                                                )
                                            }
                                        }

                                        override fun onFail(error: String?) {
                                            if (error != null)
                                                MISACommon.showToastError(mActivity, error)
                                        }

                                        override fun onFail(error: Int) {
                                            MISACommon.showToastError(mActivity, getString(error))
                                        }
                                    })
                                } else {
                                    // Shown when checkDoneCustomFieldRequire returns false.
                                    showToastError(getString(R.string.no_permission))
                                }
                            }
                        }
                    }

                })
            rcvAllTaskToday.adapter = mAdapter
            // Pages in more rows when the last item comes into view.
            rcvAllTaskToday.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    // Load the next page at the end of the list, only while not searching
                    if (etViewAllSearch.text.isNullOrEmpty()) {
                        val totalItemCount = lnManager.itemCount
                        val visibleItemCount = lnManager.childCount
                        val firstVisibleItem = lnManager.findFirstVisibleItemPosition()
                        // Example: with 20 items, 8 children and the first visible at position 12,
                        // 8 + 12 >= 20 triggers a request; clearing loadmore stops later scroll
                        // events from sending another until the response arrives.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount && loadmore) {
                            loadmore = false
                            // The next page starts at the number of rows already loaded, which is
                            // nonzero once a page is present, so the response is appended instead
                            // of replacing.
                            offset = mAllTaskTodayDefault?.size ?: 0
                            mPresenter.callServiceGetListTaskToday(mAllTaskTodayDefault?.size ?: 0)
                        }
                    }

                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Order matters: the EventBus registration comes first, initRcv creates the adapter before
     * getData asks for data, and the listeners are attached last.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = ContextCompat.getColor(mActivity, R.color.color_line)
            // Paired with the unregister in onDestroy, so update events reach this fragment for
            // its whole lifetime.
            EventBus.getDefault().register(this)
            sflShimmer.visibility = View.VISIBLE
            llSearchTask.visibility = View.GONE
            rcvAllTaskToday.visibility = View.GONE
            sflShimmer.startShimmer()
            initRcv()
            getData()
            initEvents()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroy() {
        // Unregisters before the superclass teardown, so no event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Handles both the first page and later pages, choosing between them by offset.
     */
    override fun onSuccessGetListTaskToday(listTaskToday: java.util.ArrayList<TaskDetailEntity>?) {
        try {
            // A page of 20 or more rows means more may follow; for example, 20 rows re-enable
            // paging, while 7 rows end it until the next reload.
            loadmore = (listTaskToday?.size ?: 0) >= 20
            swpRefreshViewAll.isRefreshing = false
            sflShimmer.visibility = View.GONE
            llSearchTask.visibility = View.VISIBLE
            rcvAllTaskToday.visibility = View.VISIBLE
            // A first-page response clears both lists, so reloads do not duplicate rows.
            if (offset == 0) {
                mAdapter?.clear()
                mAllTaskTodayDefault?.clear()
            }
            // The page is added to the unfiltered copy and to the adapter alike, so both keep the
            // same server order.
            mAllTaskTodayDefault?.addAll(listTaskToday ?: ArrayList())
            mAdapter?.addAll(listTaskToday ?: ArrayList())
            mAdapter?.notifyDataSetChanged()
            // The empty-state view follows the adapter: it is hidden when rows exist and shown
            // when there are none.
            llNoDataViewAll.visibility =
                if (!mAdapter?.data.isNullOrEmpty()) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Any TaskDetailUpdateEvent, including the one this screen posts on close, reloads the first
     * page.
     */
    @Subscribe
    fun onTaskDetailUpdateEvent(event: TaskDetailUpdateEvent) {
        try {
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Each call builds a new presenter with its own CompositeDisposable.
     */
    override fun getPresenter(): IAllListTaskToDay.IAllListTaskToDayPresenter =
        AllListTaskToDayPresenter(this, CompositeDisposable())

    override fun getLayoutId(): Int = R.layout.fragment_all_task_to_day
}
