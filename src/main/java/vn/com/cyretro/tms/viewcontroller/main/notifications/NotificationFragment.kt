/*
 * Shows a paged, filterable list of notifications and, when one is tapped, opens the task, project
 * or department it points to. initView wires the recycler view, the read-all and filter buttons,
 * then starts the first load. refreshData asks the presenter for the newest page with the current
 * time as MaxDate, and loadMoreData asks for older entries using the last row's createdDate. The
 * presenter answers through getListNotificationSuccess, which links entries to pending system
 * pushes, replaces or appends rows and switches between the list and the empty view. currentFilter
 * is shared by every request and by the tap handler.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.appcompat.widget.AppCompatImageView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.Subscribe
import java.util.Calendar
import me.leolin.shortcutbadger.ShortcutBadger
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.notification.ListNotificationDataEntity
import vn.com.cyretro.tms.entity.notification.ListNotificationParam
import vn.com.cyretro.tms.entity.notification.NotificationEntity
import vn.com.cyretro.tms.entity.notification.NotificationRawDataEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.task.TaskEntity
import vn.com.cyretro.tms.eventbus.EventInCreateNotificationCount
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.notifications.adapters.NotificationAdapter
import vn.com.cyretro.tms.viewcontroller.main.notifications.popup.NotificationOptionPopup
import vn.com.cyretro.tms.viewcontroller.main.notifications.taskdealine.ShowAllTaskFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment

class NotificationFragment : BaseFragment<INotificationPresenter>(),INotificationView {

    /**
     * Set when the first load starts; initializeFragmentData also reloads while the list is empty,
     * so this flag alone does not block a reload.
     */
    private var initialized = false

    /**
     * Sent as QuickFilter on every request and replaced by the filter popup; under UNREAD_NOTIFY a
     * tapped row is dropped from the list.
     */
    private var currentFilter = ListNotificationParam.ALL_NOTIFY

    /**
     * Assigned in initView before initRecyclerView runs; any use before initView throws because it
     * is lateinit.
     */
    lateinit var rvNotification: ExtRecyclerView<NotificationEntity, NotificationAdapter.ViewHolder>

    lateinit var adapter: NotificationAdapter

    override fun getLayoutId(): Int = R.layout.fragment_notification_main

    override fun getPresenter(): INotificationPresenter = NotificationPresenter(this,compositeDisposable)

    /**
     * Has no effect unless the host activity is a MainActivity, so the fragment can also be hosted
     * elsewhere.
     */
    private fun decreaseNotificationCount(){
        try {
            if(mActivity is MainActivity) {
                (mActivity as MainActivity).decreaseNotificationCount()
            }
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    private fun initRecyclerView(){
        // Tap handler. A null row does nothing. Targets are tried in this order: the payload's
        // taskID, projectID, departmentID, then the same three on its nested rawData. After
        // navigation the tray entry is cleared, the row is marked viewed and, under the unread
        // filter, removed.
        adapter = NotificationAdapter(requireContext(), null) { data ->
            try {

                if(data != null){
                    // If no payload can be read this stays null; every branch below then fails its
                    // null check and nothing opens, but the read bookkeeping after the branches
                    // still runs.
                    var listNotification:NotificationRawDataEntity? = null
                    // Type 2 carries RawData as a JSON array and only its first element is read.
                    // Other types carry a single object. An empty array gives null.
                    if(data.type != 2){
                        val json = Gson().toJsonTree(data.rawData).toString()
                        listNotification  = MISACommon.convertJsonToObject(json.toString(),NotificationRawDataEntity::class.java)
                    }else{
                        val json = Gson().toJsonTree(data.rawData).asJsonArray.toString()
                        val type = object : TypeToken<ArrayList<NotificationRawDataEntity?>?>() {}.type
                        listNotification = MISACommon.convertJsonToList<NotificationRawDataEntity>(json, type)?.firstOrNull()
                    }

                    if(listNotification?.taskID != null){
                        // For deadline reminders, numOfTaskUndone chooses the screen: null, 0 or 1
                        // opens the single task, while a larger count such as 3 opens
                        // ShowAllTaskFragment with every task listed.
                        if(data.action == "TMS_Task_Auto_Remind_Deadline_Assignee"){
                            if(listNotification.numOfTaskUndone == null || listNotification.numOfTaskUndone == 0 || listNotification.numOfTaskUndone == 1){
                                TaskBusiness.navigateToTaskDetail(
                                    activity = mActivity,
                                    taskID = if (listNotification.taskID != null) listNotification.taskID!!.toInt() else null,
                                    action = if (listNotification.actionType.isNullOrEmpty()) data.action else listNotification.actionType,
                                    extraData = data.extraData
                                ){

                                }
                            }else{
                                // listTask holds the tasks as a JSON string; a null value is
                                // passed on as an empty string. The notification's createdDate
                                // goes with the list.
                                AloneFragmentActivity.with(mActivity)
                                    .parameters(
                                        ShowAllTaskFragment.newBundle(
                                            MISACommon.convertJsonToList(
                                                listNotification.listTask?:"",object : TypeToken<ArrayList<TaskEntity>>() {}.type),
                                            data.createdDate
                                        )
                                    )
                                    .start(ShowAllTaskFragment::class.java)
                            }

                        }else{
                            // Any other action that has a taskID goes straight to the task; a
                            // non-empty actionType in the payload overrides the notification's
                            // action.
                            TaskBusiness.navigateToTaskDetail(
                                activity = mActivity,
                                taskID = if (listNotification.taskID != null) listNotification.taskID!!.toInt() else null,
                                action = if (listNotification.actionType.isNullOrEmpty()) data.action else listNotification.actionType,
                                extraData = data.extraData
                            ){

                            }
                        }
                    } else if (listNotification?.projectID != null){
                        // The id is turned into text and then parsed, so its text form must be a
                        // whole number; otherwise toInt throws, the catch below takes over and the
                        // read bookkeeping is skipped.
                        val project = Project()
                        project.projectId = listNotification.projectID.toString().toInt()
                        AloneFragmentActivity.with(mActivity)
                            .parameters(
                                ProjectKanBanFragment.newBundle(project)
                            )
                            .start(ProjectKanBanFragment::class.java)
                    }else if(listNotification?.departmentID != null){

                        // Only the id and name are set; DepartmentFragment opens from these two
                        // values.
                        val department = DataDepartmentEntity()
                        department.departmentID = listNotification.departmentID!!.toInt()
                        department.departmentName = listNotification.departmentName

                        AloneFragmentActivity.with(mActivity)
                            .parameters(
                                DepartmentFragment.newBundle(department)
                            )
                            .start(DepartmentFragment::class.java)

                    }else{

                        // Fallback for payloads that wrap their ids one level deeper. The same
                        // priority applies, but only data.action is sent, with no extraData.
                        if(listNotification?.rawData?.taskID != null){
                            TaskBusiness.navigateToTaskDetail(
                                activity = mActivity,
                                taskID = if (listNotification?.rawData?.taskID != null) listNotification?.rawData?.taskID?.toInt() else null,
                                action = data.action
                            ){

                            }
                        }else if(listNotification?.rawData?.projectID != null){
                            val project = Project()
                            project.projectId = listNotification?.rawData?.projectID?.toInt()
                            AloneFragmentActivity.with(mActivity)
                                .parameters(
                                    ProjectKanBanFragment.newBundle(project)
                                )
                                .start(ProjectKanBanFragment::class.java)
                        }else if(listNotification?.rawData?.departmentID != null){
                            val department = DataDepartmentEntity()
                            department.departmentID = listNotification?.rawData?.departmentID!!.toInt()
                            department.departmentName = listNotification?.rawData?.departmentName

                            AloneFragmentActivity.with(mActivity)
                                .parameters(
                                    DepartmentFragment.newBundle(department)
                                )
                                .start(DepartmentFragment::class.java)
                        }
                    }

                    // idRandom is set only when getListNotificationSuccess matched this entry to a
                    // system push; cancelling that id removes it from the tray.
                    if(data.idRandom != null)
                        removeNotificationID(data.idRandom!!)

                    // Only the first tap on an unread row reports it to the server and lowers the
                    // badge; later taps skip this because isView is already true. The row must
                    // have an id here.
                    if(data.isView == false){
                        data.isView = true
                        mPresenter!!.updateNotificationIsViewed(data.id!!)
                        adapter.notifyItemChanged(data)

                        // decreese notification
                        decreaseNotificationCount()
                    }

                    // The viewed row no longer fits the unread filter, so it is removed locally
                    // instead of refetched; removing the last row shows the empty view.
                    if(currentFilter == ListNotificationParam.UNREAD_NOTIFY){
                        adapter.removeItem(data)

                        if(adapter.itemCount == 0)
                            requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.VISIBLE
                    }

                }

            }catch (e:Exception){
                MISACommon.handleException(e)
            }

        }

        // Pull-to-refresh reloads the first page and scrolling to the end requests the next one.
        rvNotification.setRefreshListener { refreshData() }
            .setLoadMoreListener { loadMoreData() }
            .setAdapter(adapter)
            .build()
    }

    private fun initializeFragmentData() {
        // The flag lives on the fragment, not the view. If the view is recreated, initView runs
        // again with an empty list, so the load and shimmer are repeated.
        if (!initialized || rvNotification.getItemCount() <= 0) {
            // Set before the request so that any later call sees the flag even if the request
            // fails.
            initialized = true
            setShimmerLoading(true)
            refreshData()
        }
    }

    private fun loadMoreData(){
        try {
            // The oldest row's createdDate is the paging cursor. With a 10:00 last row, the next
            // request asks for entries up to 10:00 under the same filter. If that row has no date,
            // no request is sent.
            if(adapter.getItem(adapter.itemCount - 1)?.createdDate != null){
                val param = ListNotificationParam(
                    MaxDate = adapter.getItem(adapter.itemCount - 1)?.createdDate!!,
                    QuickFilter = currentFilter
                )
                // Unlike refreshData, no true flag is passed here, so the result is handled as an
                // appended page when the presenter reports isRefreshData as false.
                mPresenter!!.getListNotification(param)
            }
        }catch (e: java.lang.Exception){
            MISACommon.handleException(e)
        }
    }

    private fun removeAllNotification(){
        // cancelAll removes every notification this app has shown from the tray.
        val notificationManager = mActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    private fun removeNotificationID(addID: Int){
        val notificationManager = mActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels the tray notification posted with this id and no tag.
        notificationManager.cancel(addID)
    }

    private fun showBottomSheetOption(){
        try {
            val notificationOptionPopup = NotificationOptionPopup()
            // The popup receives the active filter. A choice with no code falls back to
            // ALL_NOTIFY. The label is updated, the empty view is hidden and the list is reloaded
            // from the first page.
            notificationOptionPopup.currentFilter = currentFilter
            notificationOptionPopup.onClickItem = object : NotificationOptionPopup.OnClickItem {
                override fun onClickItem(data: ObjectPopup) {
                    currentFilter = data.code ?: ListNotificationParam.ALL_NOTIFY
                    requireView().findViewById<TextView>(R.id.tvFilter).text = data.display
                    requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.GONE
                    // The shimmer appears only while the list is empty, so switching filters on a
                    // filled list keeps the old rows visible until the new page replaces them.
                    setShimmerLoading(true)

                    refreshData()
                }
            }

            notificationOptionPopup.show(parentFragmentManager, notificationOptionPopup.tag)

        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    private fun updateNotificationCount(count:Int){
        try {
            if(mActivity is MainActivity) {
                (mActivity as MainActivity).displayNotificationCount(count)
            }
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    override fun getListNotificationSuccess(data: ListNotificationDataEntity, isRefreshData: Boolean) {
        try {
            // The badge is set from the server's count; a missing value shows 0.
            updateNotificationCount(data.numberDisplay ?: 0)

            // Attach the id of the matching system push to each notification
            data.data?.forEach {notification ->
                for (push in TMSApplication.listPush) {
                    if(notification != null){
                        var listNotification: NotificationRawDataEntity? = null
                        if(notification.type != 2){
                            val json = Gson().toJsonTree(notification.rawData).toString()
                            listNotification  = MISACommon.convertJsonToObject(json.toString(),NotificationRawDataEntity::class.java)
                        }else{
                            val json = Gson().toJsonTree(notification.rawData).asJsonArray.toString()
                            val type = object : TypeToken<ArrayList<NotificationRawDataEntity?>?>() {}.type
                            listNotification = MISACommon.convertJsonToList<NotificationRawDataEntity>(json, type)?.firstOrNull()
                        }

                        if(listNotification?.taskID != null && listNotification?.taskID == push.taskID && notification.action == push.action){
                            notification.idRandom = push.randomId
                            break
                        }else if(listNotification?.projectID != null && listNotification?.projectID == push.projectID && notification.action == push.action){
                            notification.idRandom = push.randomId
                            break
                        }else if(listNotification?.departmentID != null && listNotification?.departmentID == push.departmentID && notification.action == push.action){
                            notification.idRandom = push.randomId
                            break
                        }
                    }
                }
            }

            // A refresh replaces all rows; a paged load appends to them. A null page is treated as
            // empty.
            if(isRefreshData) {
                rvNotification.setItems(data.data ?: arrayListOf())
            }
            else
                rvNotification.addItems(data.data ?: arrayListOf())

            // The empty view appears only when both this page and the whole list are empty. An
            // empty load-more page keeps the existing rows on screen.
            if((data.data?.size ?: 0) == 0 && rvNotification.getItemCount() == 0){
                requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnData).gone()
            }else{
                requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnData).visible()

                rvNotification.notifyDataSetChanged()
            }
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    override fun getListNotificationFail() {
        // Only the loading indicator is hidden; the rows and the empty view stay as they were.
        rvNotification.hideLoading()
    }

    override fun initView(view: View) {
        // Must be assigned before initRecyclerView, which configures this view.
        rvNotification = view.findViewById<View>(R.id.rvNotification) as ExtRecyclerView<NotificationEntity, NotificationAdapter.ViewHolder>

        initRecyclerView()

        requireView().findViewById<AppCompatImageView>(R.id.ivReadAll).onClick {
            // The result comes back through markAllAsDone.
            mPresenter.markAllAsRead()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivFilter).onClick {
            showBottomSheetOption()
        }

        // Any filter other than ALL_NOTIFY shows the unread label.
        requireView().findViewById<TextView>(R.id.tvFilter).text = getString(if(currentFilter == ListNotificationParam.ALL_NOTIFY) R.string.project_state_all else R.string.not_read)

        initializeFragmentData()
    }

    override fun markAllAsDone(isSuccess:Boolean) {
        try {
            // The tray and the launcher badge are cleared whatever the result; only a success
            // reloads the list, and a failure shows an error toast.
            removeAllNotification()
            ShortcutBadger.removeCount(mActivity)
            if(isSuccess){
                refreshData()
            }else{
                showToastError(getString(R.string.ApplicationError))
            }
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    @MainThread
    @Subscribe
    fun onInCreateNotificationCount(busEvent: EventInCreateNotificationCount) {
        refreshData()
    }

    fun refreshData() {
        try {
            // Shows the dialog loader while the first page loads. MaxDate is the current time in
            // ISO form with milliseconds and zone offset, so every entry up to now matches; true
            // marks the result as a replacement.
            showDialogLoading()
            MISACommon.getServiceUserInfo()
            val param = ListNotificationParam(
                MaxDate = DateTimeUtil.convertDateToString(Calendar.getInstance().time, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")!!,
                QuickFilter = currentFilter
            )

            mPresenter!!.getListNotification(param,true)
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    override fun setShimmerLoading(isVisible: Boolean) {
        try {
            // The skeleton appears only over an empty list. The hide path acts only while the
            // shimmer is visible, so repeated calls leave lnData alone.
            if (isVisible && rvNotification.getItemCount() <= 0) {
                requireView().findViewById<LinearLayout>(R.id.lnData).visibility = View.INVISIBLE
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.VISIBLE
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).startShimmer()
            } else {
                if (requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility == View.VISIBLE) {
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).stopShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lnData).visibility = View.VISIBLE
                }
            }
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }
}
