/*
 * Shows a project's kanban columns as an expandable list of tasks loaded through ListPresenter,
 * and lets the user select tasks and apply one bulk action to all of them. Each load builds a
 * request body from currentFilter and selectFilter and turns the custom-field filters into request
 * parameters; the presenter then calls back into the onSuccess and onFail methods, which rebuild
 * the adapter data and the selection header. Selection state lives only in the isSelect and
 * isShowSelect flags on the adapter's column and task items, so countMultipleTaskSelect and
 * validateButtonProcessMultipleTask are re-run after every change to those flags. A batch update
 * that comes back with tasks the user may not edit can be resent from the no-permission dialog,
 * using actionMultiple and the values kept in rangeTime, tagList, memberExecutor and
 * relateListParam. EventBus subscriptions, live between onAttach and onDetach, trigger reloads,
 * close the screen or toggle the loading dialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import kotlinx.android.synthetic.main.fragment_list.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.ParamPaging
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomProgressDialog
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.AddKanBanBottomSheet
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.OrganizationFilterEntity
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.kanban.CustomFieldFilterParam
import vn.com.cyretro.tms.entity.kanban.CustomParam
import vn.com.cyretro.tms.entity.kanban.DataDetailKanBanProject
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.addcolumn.DataAddColumnEntity
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.AssigneeUpdateParam
import vn.com.cyretro.tms.entity.tasks.AssignerDeleteParam
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.InvolvesUpdateParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam
import vn.com.cyretro.tms.eventbus.DialogEvent
import vn.com.cyretro.tms.eventbus.FilterImplementerKanban
import vn.com.cyretro.tms.eventbus.OnAddTaskSuccess
import vn.com.cyretro.tms.eventbus.ReloadDeleteKanban
import vn.com.cyretro.tms.eventbus.ReloadProjectEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DeleteExecutorRelateBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter.HeaderListAdapter
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.EnumFilterCondition
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EActionProcessAllTask
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EFilterList
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.FilterList
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.FilterListBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.HandlerTaskBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.dialog.TaskNoPermissionDialog
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.popup.ColumnKanBanPopup
import vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.LeaveProjectEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

class ListFragment : BaseFragment<ListPresenter>(), IListContact.IListView {

    /**
     * Date range picked in the bulk CHOOSE_DATE flow. It is kept so the no-permission retry in
     * onSuccessUpdateMultiple can resend the same dates for the remaining tasks.
     */
    var rangeTime: RangeDateTimeEntity? = null
    /**
     * Set to true at the start of every getData call and not reset to false anywhere in this
     * class.
     */
    var isCallApiSuccess = false
    var filter: ByteArray? = null
    /**
     * Holds the columns shown in the list. Each KanbansItem carries its own tasks, and the
     * isSelect and isShowSelect flags on columns and tasks are the only record of the current
     * selection.
     */
    var adapter: HeaderListAdapter? = null
    /**
     * Replaced with the server's column list on every successful load in onSuccessGetProjectData.
     */
    var listKanBan: List<KanbansItem> = arrayListOf()
    /**
     * Filter for this project. It is restored from the CACHE_FILTER_KANBAN preference in initView,
     * replaced by a FilterImplementerKanban event, and read by getData and getLoadMoreProjectData
     * to build request bodies.
     */
    var currentFilter: CacheFilterProjectEntity? = null
    /**
     * Column whose next page was last requested through getLoadMoreProjectData.
     */
    private var currentKanban: KanbansItem? = null
    /**
     * Passed to the filter-body builder. It starts false, becomes true once a
     * FilterImplementerKanban event arrives, and stays true for later getData calls.
     */
    private var isFilter = false
    /**
     * Shows its done status after a column edit succeeds and is dismissed when the edit fails.
     */
    var progressDialog: CustomProgressDialog? = null
    /**
     * List filter option chosen in FilterListBottomSheet. Its value goes into CustomParam and also
     * as the last presenter argument, and saveCacheFilter stores it per project.
     */
    var selectFilter = EFilterList.NONE
    /**
     * Per-project filter choices mirrored to the SAVE_CACHE_FILTER_LIST preference.
     * saveCacheFilter appends an entry only when none exists yet for the project.
     */
    var listCacheFilter = ArrayList<FilterList>()
    /**
     * Set only by newInstance. getData and the filter event dereference projectID with !!, so a
     * null project throws there, and the exception goes to the shared handler.
     */
    var project: Project? = null
    /**
     * Index of this screen in its host. initView loads data at once only when it is 1.
     */
    var mCurrentScreenIndex = 0
    /**
     * Select-all toggle state. processCheckTask copies it onto every column and task.
     */
    var isCheckAllTask = false
    /**
     * Sent as reasonDelay in due-date updates. It is cleared to null after a batch update succeeds
     * with no rejected tasks.
     */
    var delayReason: String? = null
    /**
     * Tags reused by the ADD_TAG retry, where their IDs are joined with semicolons.
     */
    var tagList: ArrayList<TaskTagEntity>? = ArrayList()
    /**
     * Last bulk action chosen in HandlerTaskBottomSheet. It decides which request the
     * no-permission retry rebuilds, and it is passed to the member dialogs.
     */
    var actionMultiple: EActionProcessAllTask? = null
    /**
     * Member picked in the bulk executor dialog, kept so the CHOOSE_EXECUTOR retry can assign the
     * same person.
     */
    var memberExecutor: Member? = null
    /**
     * Holds one entry per task and member pair from the last relate choice. The retry keeps only
     * the entries whose taskID is still in the permitted set.
     */
    var relateListParam = arrayListOf<InvolvesUpdateParam>()
    /**
     * Number of tasks the server rejected in the last batch response. It is subtracted from the
     * success toast count and reset to 0 after a full success.
     */
    var taskNotUpdate = 0

    companion object {
        /**
         * Sets the project and screen index directly on the new instance before it is attached;
         * nothing else in this class assigns them.
         */
        fun newInstance(
            project: Project,
            currentScreenIndex: Int
        ): ListFragment {
            val listFragment = ListFragment()
            listFragment.project = project
            listFragment.mCurrentScreenIndex = currentScreenIndex
            return listFragment
        }
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun initView(view: View) {
        try {
            // Cached filters for all projects are stored as one JSON list. A missing preference
            // yields null, which leaves currentFilter untouched.
            val jsonListCache = AppPreferences.getString("CACHE_FILTER_KANBAN")
            val listCacheFilter: ArrayList<CacheFilterProjectEntity>? = jsonListCache?.let {
                MISACommon.convertJsonToList(it, object : TypeToken<ArrayList<CacheFilterProjectEntity>>() {}.type)
            }
            (listCacheFilter ?: arrayListOf()).forEach { item ->
                if (project?.projectID == item.projectId) {
                    // Every match overwrites the previous one, so the last cached entry with this
                    // projectID wins.
                    currentFilter = item
                }
            }
            // Runs before the filter label is set below, so tvFilter shows the restored choice
            // rather than the default NONE.
            getCacheFilter()
            MISACommon.fixSwipeToRefresh(
                rcvListKanBan,
                swLayoutList
            )
            rcvListKanBan.layoutManager = LinearLayoutManager(context)
            rcvListKanBan.setHasFixedSize(true)
            tvFilter.text = context?.let { selectFilter.getTitle(it) }

            // The first callback fires when a column's selection changes. The header icon shows
            // unchecked while any column is unselected and checked otherwise, which includes an
            // empty list; the last callback only re-validates the bulk button.
            adapter = HeaderListAdapter(mActivity, {
                if (adapter?.data?.any { !it.isSelect } == true) {
                    ivCheck.setImageResource(R.drawable.ic_checklist_uncheck)
                } else {
                    ivCheck.setImageResource(R.drawable.ic_checklist_checked_v2)
                }
                validateButtonProcessMultipleTask()
            }, taskTodayListener, {
                validateButtonProcessMultipleTask()
            })
            // Called when a column asks for its next page of tasks.
            adapter?.setConsumer { entity ->
                getLoadMoreProjectData(entity)
            }
            adapter?.fragmentManager = parentFragmentManager
            // Tapping a column's header opens its edit and delete popup.
            adapter?.onClickItem = object : HeaderListAdapter.OnClickItem {
                override fun onClickItem(view: View, entity: KanbansItem) {
                    showPopup(view, entity)
                }
            }
            rcvListKanBan.adapter = adapter
            // Pull-to-refresh reloads without shimmer, so the current rows stay visible while the
            // spinner runs.
            swLayoutList.setOnRefreshListener {
                getData()
            }
            // Only screen index 1 loads on creation. Other indexes wait for a refresh or an event
            // before loading.
            if (this.mCurrentScreenIndex == 1) {
                getData(true)
            }
            lnFilter.onClick {
                // A new choice is stored for this project before the reload, so the next initView
                // restores it.
                val filterDialog = FilterListBottomSheet(selectFilter, { filterSelected ->
                    selectFilter = filterSelected
                    tvFilter.text = context?.let { selectFilter.getTitle(it) }
                    saveCacheFilter()
                    getData(true)
                })
                filterDialog.show(
                    parentFragmentManager,
                    FilterListBottomSheet::class.java.simpleName
                )
            }
            // Enters selection mode. Every column and task shows its checkbox, dropdowns collapse,
            // and the filter row is swapped for the bulk-action and cancel controls.
            tvSelectMore.onClick {
                adapter?.data?.forEach { item ->
                    item.isShowSelect = true
                    item.isDropdown = false
                    item.tasks?.forEach {
                        it?.isShowSelect = true
                    }
                }
                adapter?.notifyDataSetChanged()
                tvHandleAll.isVisible = true
                lnCancelAction.isVisible = true
                lnFilter.isVisible = false
            }
            // Leaves selection mode by clearing both flags on every column and task.
            // processCheckTask then runs with isCheckAllTask false, which resets the header icon
            // and the count text.
            tvCancelSelect.onClick {
                isCheckAllTask = false
                adapter?.data?.forEach { item ->
                    item.isShowSelect = false
                    item.isSelect = false
                    item.tasks?.forEach {
                        it?.isShowSelect = false
                        it?.isSelect = false
                    }
                }
                adapter?.notifyDataSetChanged()
                tvHandleAll.isVisible = false
                lnCancelAction.isVisible = false
                lnFilter.isVisible = true
                processCheckTask()
                validateButtonProcessMultipleTask()
            }
            // Sets the header icon and count from the initial isCheckAllTask value, which is false
            // on a fresh fragment.
            processCheckTask()
            lnSelectAll.onClick {
                // Flips select-all and applies it to every loaded column and task.
                isCheckAllTask = !isCheckAllTask
                processCheckTask()
            }
            tvHandleAll.onClick {
                // actionMultiple is stored before the action runs, so a later no-permission retry
                // knows which request to rebuild.
                val handlerTaskBottomSheet = HandlerTaskBottomSheet { action ->
                    actionMultiple = action
                    when (action) {
                        // The dialog opens with no task, so it is not seeded with an existing
                        // range. One param is built for each selected task in every column;
                        // dueDate comes from the range's endDate and endTime from its startDate.
                        EActionProcessAllTask.CHOOSE_DATE -> showDialogChooseDate(null) { range ->
                            rangeTime = range
                            val dueDateParams = mutableListOf<UpdateMultipleDueDateParam>()
                            adapter?.data?.forEach { item ->
                                item.tasks?.filter { task -> task?.isSelect == true }?.forEach { task ->
                                    dueDateParams.add(
                                        UpdateMultipleDueDateParam(
                                            dueDate = DateTimeUtil.convertDateToString(rangeTime?.endDate?.time),
                                            endTime = DateTimeUtil.convertDateToString(rangeTime?.startDate?.time),
                                            isSelectedHour = rangeTime?.isSelectStartHour == true,
                                            isSelectedEndHour = rangeTime?.isSelectEndHour == true,
                                            reasonDelay = delayReason,
                                            isHasDelayTime = task?.isHasDelayTime,
                                            taskID = task?.taskID,
                                        )
                                    )
                                }
                            }
                            mPresenter.updateMultipleDueDate(UpdateMultiTaskParam(dueDateParams))
                        }
                        EActionProcessAllTask.DELETE_DATE -> showDialogDeleteDueDate()
                        EActionProcessAllTask.CHOOSE_EXECUTOR -> chooseExecutorRelate(true)
                        EActionProcessAllTask.CHOOSE_INVOLVES -> chooseExecutorRelate(false)
                        EActionProcessAllTask.DELETE_EXECUTOR -> deleteExecutor()
                        EActionProcessAllTask.DELETE_INVOLVES -> deleteRelate()
                        else -> {}
                    }
                }
                handlerTaskBottomSheet.show(
                    parentFragmentManager,
                    HandlerTaskBottomSheet::class.java.simpleName
                )
            }
            // Starts with the bulk button disabled and dimmed unless a task is already selected.
            validateButtonProcessMultipleTask()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun setShimmerLoading(isVisible: Boolean) {
        try {
            // Elvis binds tighter than <=, so this reads (itemCount ?: -1) <= 0. Shimmer shows
            // only when the list is empty or the adapter is null; a reload over 5 existing rows
            // keeps the rows visible instead.
            if (isVisible && adapter?.itemCount ?: -1 <= 0) {
                rcvListKanBan.visibility = View.INVISIBLE
                sflShimmer.isVisible = true
                sflShimmer.startShimmer()
            } else {
                // Hiding is skipped when shimmer was never shown, which leaves the list's
                // visibility as it is.
                if (sflShimmer.isVisible) {
                    sflShimmer.stopShimmer()
                    sflShimmer.visibility = View.INVISIBLE
                    rcvListKanBan.isVisible = true
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccessGetProjectData(response: DataDetailKanBanProject?) {
        try {
            rcvListKanBan.clearAnimation()
            // A null body is treated as the project having been deleted: the user is told, and the
            // host activity closes.
            if (response == null) {
                showToastError(getString(R.string.project_deleted))
                activity?.finish()
            } else {
                swLayoutList.isRefreshing = false
                response.kanbans?.forEach { item ->
                    item?.isShowSelect = lnCancelAction.isVisible
                    // More than 10 tasks means another page exists. With 11 tasks, isLoadMore
                    // turns on and the last task is removed so 10 show; with 10 or fewer,
                    // load-more stays off. pageIndex is set to 2 for every column.
                    item?.isLoadMore = (item?.tasks?.size ?: 0) > 10
                    item?.pageIndex = 2
                    if ((item?.tasks?.size ?: 0) > 10) {
                        item?.tasks?.removeAt(item.tasks!!.size -1)
                    }

                }
                // The new items replace the old ones, and the count and bulk button are recomputed
                // from them right away.
                adapter?.setData(response.kanbans)
                validateButtonProcessMultipleTask()
                listKanBan = response.kanbans as List<KanbansItem>
                adapter?.notifyDataSetChanged()
                // The layout animation is attached after the data change, so it applies to the
                // next layout pass of the rows.
                val controller: LayoutAnimationController = AnimationUtils.loadLayoutAnimation(
                    this.context,
                    R.anim.layout_animation
                )
                rcvListKanBan.layoutAnimation = controller
            }
        } catch (exception: Exception) {
            MISACommon.handleException(exception)
        }
    }

    /**
     * Reloads with shimmer and tells other screens a column was deleted. This fragment also
     * subscribes to ReloadDeleteKanban, so while it is registered the post leads to another
     * getData(true) here.
     */
    override fun onSuccessDeleteKanBan() {
        getData(true)
        EventBus.getDefault().post(ReloadDeleteKanban())
    }

    /**
     * Only stops the refresh spinner. The error text is ignored and the current rows stay.
     */
    override fun onFailGetProjectData(error: String?) {
        try {
            swLayoutList.isRefreshing = false
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * ReloadProjectEvent is posted before the reload so other screens can refresh their copy of
     * the project. This list then reloads with shimmer, and the progress dialog shows its done
     * state.
     */
    override fun onSuccessEditColumnKanBan(response: DataAddColumnEntity?) {
        try {
            EventBus.getDefault().post(ReloadProjectEvent())
            getData(true)
            progressDialog?.showDoneStatus()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Leaving the project closes the host activity.
     */
    @Subscribe
    fun onLeaveProjectSuccess(event: LeaveProjectEvent) {
        try {
            activity?.finish()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * A failed column edit only dismisses the progress dialog.
     */
    override fun onFailEditColumnKanBan(error: String?) {
        try {
            progressDialog?.dismiss()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Passes the base fragment's compositeDisposable to the presenter, so its requests are
     * collected in the fragment's own container.
     */
    override fun getPresenter(): ListPresenter {
        return ListPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Presenter's request to hide the loading dialog.
     */
    override fun onHideDialog() {
        try {
            hideDialogLoading()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Applies a filter chosen elsewhere: it adopts it as currentFilter, switches isFilter on and
     * reloads with shimmer. Custom fields are converted as in getData, except that every DATE
     * field sends filterValue as both fromDate and toDate. The new filter is not written to the
     * CACHE_FILTER_KANBAN preference here.
     */
    @Subscribe
    fun onEvent(implementerKanban: FilterImplementerKanban) {
        try {
            currentFilter = implementerKanban.currentFilter
            isFilter = true
            @Suppress("LocalVariableName")
            val customFieldFilterParams = arrayListOf<CustomFieldFilterParam>()
            @Suppress("LocalVariableName")
            val _filter =
                MISACommon.bodyParamFilter(
                    false,
                    project?.projectID,
                    currentFilter,
                    isFilter = isFilter
                )
            // Each filter entry becomes one CustomFieldFilterParam carrying its ID, name, type and
            // condition operator. Which value fields are filled depends on the data type.
            val customFieldFilter = implementerKanban.customFieldFilterList
            customFieldFilter?.forEach {
                val filter = CustomFieldFilterParam(
                    customFieldID = it?.customFieldID,
                    customFieldName = it?.customFieldName,
                    dataType = it?.dataType,
                    condition = it?.condition?.operator
                )
                when (it?.dataType) {
                    // Organization filters send the chosen units as a JSON array of ID and name
                    // pairs. A null list becomes an empty array.
                    EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                        val organizationFilterList = arrayListOf<OrganizationFilterEntity>()
                        it.organizationList?.forEach { organization ->
                            organizationFilterList.add(
                                OrganizationFilterEntity(
                                    organization.organizationUnitID,
                                    organization.organizationUnitName
                                )
                            )
                        }
                        filter.value = Gson().toJson(organizationFilterList)

                    }
                    EnumCustomFieldDataType.DATE.value -> {
                        filter.fromDate = it.filterValue
                        filter.toDate = it.filterValue
                    }
                    // Multi-select filters send names, not IDs. For example, taskValueMultiID
                    // "2;5" is split on ';' and matched against value items {2:A, 5:B, 9:C}, which
                    // yields ["A","B"]. A blank ID string sends an empty array.
                    EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                        val listOfString = arrayListOf<String>()
                        if (!MISACommon.isNullOrEmpty(it.taskValueMultiID)) {
                            val lstStringId =
                                it?.taskValueMultiID?.split(";")

                            if (lstStringId?.isNotEmpty() == true && it.value != null) {
                                val itemList =
                                    MISACommon.convertJsonToList<CustomFieldItemInList>(
                                        it.value ?: "",
                                        object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
                                    )
                                // The outer loop runs over the items and the inner one over the
                                // IDs. The output order therefore follows the value list, and an
                                // ID repeated in the string adds its name twice.
                                itemList?.forEach {
                                    lstStringId.forEach { id ->
                                        if (it.ID.toString() == id) {
                                            it.name?.let { it1 ->
                                                listOfString.add(it1)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        val listOfStringJson = Gson().toJson(listOfString)
                        filter.value = listOfStringJson
                    }
                    else -> {
                        // Any other type sends its raw filterValue.
                        filter.value = it?.filterValue
                    }
                }
                customFieldFilterParams.add(filter)
            }

            // selectFilter is sent inside CustomParam and again as the presenter's last argument.
            _filter.CustomParam = CustomParam(selectFilter.value, customFieldFilterParams)
            // true shows shimmer while the filtered list loads.
            mPresenter.getProjectData(
                _filter,
                project?.projectID!!,
                true,
                selectFilter.value
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    override fun onSuccessLoadMoreColumn(
        list: ArrayList<TaskDetailEntity>?,
        kanbanItem: KanbansItem?
    ) {
        try {
            // A page of 10 or more tasks keeps load-more on, and fewer ends it. The page is
            // appended to the column's own task list.
            if((list?.size ?: 0) >= 10) {
                kanbanItem?.pageIndex?.plus(1)
                kanbanItem?.isLoadMore = true
            } else {
                kanbanItem?.isLoadMore = false
            }
            if (list != null) {
                kanbanItem?.tasks?.addAll(list)
            }
            // A selected column also selects every task it holds after the append, so newly loaded
            // tasks join the selection.
            if (kanbanItem?.isSelect == true) {
                kanbanItem.tasks?.forEach {
                    it?.isSelect = true
                }
            }
            // The count is recomputed because the append can add selected tasks.
            countMultipleTaskSelect()
            adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Handles the result of a batch update. A null or empty list of rejected tasks means full
     * success; otherwise the rejected tasks are listed, and the user can resend the same action
     * for the rest.
     */
    override fun onSuccessUpdateMultiple(listTaskNoPermission: ArrayList<TaskDetailEntity>?) {
        try {
            if(listTaskNoPermission.isNullOrEmpty()) {
                // Counted before the flags are cleared, because the toast needs the number
                // selected for this batch.
                var count = 0
                adapter?.data?.forEach {
                    count += it.tasks?.count { item ->
                        item?.isSelect == true
                    } ?: 0
                }
                adapter?.data?.forEach {
                    it.tasks?.forEach {
                        it?.isSelect = false
                    }
                }
                // Runs the cancel handler to leave selection mode and reset the header.
                tvCancelSelect.performClick()
                adapter?.notifyDataSetChanged()
                // Subtracts the tasks rejected in the previous response. With 8 selected, 3
                // rejected earlier and 5 retried, the toast shows 5.
                showToastError(getString(R.string.success_update_multiple_due_date, count - taskNotUpdate))
                // Reloads with shimmer so the updated dates or people come from the server.
                getData(true)
                taskNotUpdate = 0
                delayReason = null
            } else {
                // Remembered so the success toast after the retry can subtract these tasks.
                taskNotUpdate = listTaskNoPermission.size
                TaskNoPermissionDialog(actionMultiple, listTaskNoPermission) {
                    // Rebuilds the selection from the adapter at confirm time and removes each
                    // rejected task by taskID, leaving only tasks the user can edit.
                    var tasks = ArrayList<TaskDetailEntity>()
                    adapter?.data?.forEach {
                        tasks.addAll((it.tasks?.filter { task ->
                            task?.isSelect == true
                        } ?: ArrayList<TaskDetailEntity>()) as ArrayList<TaskDetailEntity>)
                    }
                    listTaskNoPermission.forEach {
                        tasks.removeIf { item ->
                            it.taskID == item.taskID
                        }
                    }
                    when(actionMultiple) {
                        // Resends the dates kept in rangeTime together with delayReason, and skips
                        // the call when no task is left.
                        EActionProcessAllTask.CHOOSE_DATE -> {
                            val dueDateParams = mutableListOf<UpdateMultipleDueDateParam>()
                            tasks.forEach { item ->
                                dueDateParams.add(
                                    UpdateMultipleDueDateParam(
                                        dueDate = DateTimeUtil.convertDateToString(rangeTime?.endDate?.time),
                                        endTime = DateTimeUtil.convertDateToString(rangeTime?.startDate?.time),
                                        isSelectedHour = rangeTime?.isSelectStartHour == true,
                                        isSelectedEndHour = rangeTime?.isSelectEndHour == true,
                                        reasonDelay = delayReason,
                                        isHasDelayTime = item.isHasDelayTime,
                                        taskID = item.taskID,
                                    )
                                )
                            }
                            if(dueDateParams.size > 0) {
                                mPresenter.updateMultipleDueDate(UpdateMultiTaskParam(dueDateParams))
                            }
                        }

                        // Tag IDs are joined with a trailing ';', so IDs 4 and 9 give "4;9;". Each
                        // remaining task gets these IDs plus the tag list as JSON.
                        EActionProcessAllTask.ADD_TAG -> {
                            val tagIds = StringBuilder()
                            tagList?.forEach {
                                tagIds.append(it.tagID).append(";")
                            }
                            val parameters = ArrayList<UpdateFieldParams>()

                            tasks.forEach { task ->
                                parameters.add(
                                    UpdateFieldParams(
                                        "Task",
                                        "TaskID",
                                        task.taskID,
                                        TaskDetailEntity(
                                            tagIDs = tagIds.toString(),
                                            tagList = tagList?.toJson()
                                        )
                                    )
                                )
                            }
                            if(parameters.size > 0) {
                                mPresenter.insertTagsMultipleTask(UpdateMultiTaskParam(parameters))
                            }
                        }

                        // Clears dates by sending, for each remaining task, only its task ID with
                        // isHasDelayTime set to true.
                        EActionProcessAllTask.DELETE_DATE -> {
                            val listTaskParam = mutableListOf<UpdateMultipleDueDateParam>()
                            tasks.forEach { item ->
                                listTaskParam.add(
                                    UpdateMultipleDueDateParam(
                                        isHasDelayTime = true,
                                        taskID = item.taskID,
                                    )
                                )
                            }
                            mPresenter.updateMultipleDueDate(UpdateMultiTaskParam(listTaskParam))
                        }

                        // Assigns the remaining tasks to memberExecutor, the member chosen in the
                        // last executor dialog. A null member sends null assignee fields.
                        EActionProcessAllTask.CHOOSE_EXECUTOR -> {
                            val tagIds = StringBuilder()
                            tagList?.forEach {
                                tagIds.append(it.tagID).append(";")
                            }
                            val parameters = ArrayList<UpdateFieldParams>()

                            tasks.forEach { task ->
                                parameters.add(
                                    UpdateFieldParams(
                                        "Task",
                                        "TaskID",
                                        task.taskID,
                                        TaskDetailEntity(
                                            tagIDs = tagIds.toString(),
                                            tagList = tagList?.toJson()
                                        )
                                    )
                                )
                            }
                            val params = ArrayList<AssigneeUpdateParam>()
                            tasks.forEach { item ->
                                val param = AssigneeUpdateParam()
                                param.assigneeEmail = memberExecutor?.email
                                param.assigneeID = memberExecutor?.userID
                                param.assigneeName = memberExecutor?.fullName
                                param.assigneeJobPositionName = memberExecutor?.jobPositionName

                                param.taskID = item.taskID
                                params.add(param)
                            }
                            // Skipped when every selected task was rejected.
                            if(params.size > 0) {
                                mPresenter.insertAsigneeMultipleTask(params)
                            }
                        }

                        // Resends only the relate pairs built earlier whose taskID is still in the
                        // permitted list.
                        EActionProcessAllTask.CHOOSE_INVOLVES -> {
                            val tagIds = StringBuilder()
                            tagList?.forEach {
                                tagIds.append(it.tagID).append(";")
                            }
                            val parameters = ArrayList<UpdateFieldParams>()

                            tasks.forEach { task ->
                                parameters.add(
                                    UpdateFieldParams(
                                        "Task",
                                        "TaskID",
                                        task.taskID,
                                        TaskDetailEntity(
                                            tagIDs = tagIds.toString(),
                                            tagList = tagList?.toJson()
                                        )
                                    )
                                )
                            }
                            val params = ArrayList<InvolvesUpdateParam>()
                            tasks.forEach { item ->
                                relateListParam.forEach {
                                    if(item.taskID == it.taskID) {
                                        params.add(it)
                                    }
                                }
                            }
                            if(params.size > 0) {
                                mPresenter.insertRelateMultipleTask(params)
                            }
                        }

                        // Sends the remaining task IDs to remove their executor. A null taskID is
                        // sent as 0.
                        EActionProcessAllTask.DELETE_EXECUTOR -> {
                            val tagIds = StringBuilder()
                            tagList?.forEach {
                                tagIds.append(it.tagID).append(";")
                            }
                            val parameters = ArrayList<UpdateFieldParams>()

                            tasks.forEach { task ->
                                parameters.add(
                                    UpdateFieldParams(
                                        "Task",
                                        "TaskID",
                                        task.taskID,
                                        TaskDetailEntity(
                                            tagIDs = tagIds.toString(),
                                            tagList = tagList?.toJson()
                                        )
                                    )
                                )
                            }
                            val params = ArrayList<Int>()
                            tasks.forEach { item ->
                                params.add(item.taskID ?: 0)
                            }
                            if(params.size > 0) {
                                mPresenter.deleteAssigneeMultipleTask(AssignerDeleteParam(params))
                            }
                        }

                        // Removes relate pairs for the permitted tasks, reusing the
                        // relateListParam built in deleteRelate.
                        EActionProcessAllTask.DELETE_INVOLVES -> {
                            val tagIds = StringBuilder()
                            tagList?.forEach {
                                tagIds.append(it.tagID).append(";")
                            }
                            val parameters = ArrayList<UpdateFieldParams>()

                            tasks.forEach { task ->
                                parameters.add(
                                    UpdateFieldParams(
                                        "Task",
                                        "TaskID",
                                        task.taskID,
                                        TaskDetailEntity(
                                            tagIDs = tagIds.toString(),
                                            tagList = tagList?.toJson()
                                        )
                                    )
                                )
                            }
                            val params = ArrayList<InvolvesUpdateParam>()
                            tasks.forEach { item ->
                                relateListParam.forEach {
                                    if(item.taskID == it.taskID) {
                                        params.add(it)
                                    }
                                }
                            }
                            if(params.size > 0) {
                                mPresenter.deleteInvolvesMultipleTask(params)
                            }
                        }

                        else -> {}
                    }
                }.show(parentFragmentManager, null)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Listener for the task rows shown inside each column. Only onClickItem, onChangeAssignee,
     * onChangeEndTime and onDoneTask add behaviour; the other overrides just call super.
     */
    private val taskTodayListener = object : ListTaskTodayAdapter.ItemListener {

        override fun clickMoreEmployee(entity: OverviewItemEntity) {
            super.clickMoreEmployee(entity)
        }

        override fun onClickTypeTaskEmployee(view: View) {
            super.onClickTypeTaskEmployee(view)
        }

        override fun settingSumTaskEmployee(entity: OverviewItemEntity) {
            super.settingSumTaskEmployee(entity)
        }

        // Opens the task detail in a standalone activity with only the task ID. A null entity
        // passes a null ID.
        override fun onClickItem(entity: TaskDetailEntity?) {
            super.onClickItem(entity)
            AloneFragmentActivity.with(requireContext())
                .parameters(TaskDetailFragment.newBundle(entity?.taskID, null))
                .start(TaskDetailFragment::class.java)
        }

        override fun onClickItemReportEmployee(
            overview: EReportEmployeeOverview,
            entity: ReportEmployeeEntity
        ) {
            super.onClickItemReportEmployee(overview, entity)
        }

        // After the edit-permission check passes, the chosen member becomes the assignee through
        // the same multi-task request with a one-element list. A null choice sends nothing.
        override fun onChangeAssignee(entity: TaskDetailEntity) {
            try {
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity
                ) {
                    ImplementAndRelateDialog().setChooseImplementerMode(true)
                        .setProjectId(project?.projectID)
                        .setSelectImplementerConsumer { member ->
                            member?.let {
                                val param = AssigneeUpdateParam()
                                param.assigneeEmail = it.email
                                param.assigneeID = it.userID
                                param.assigneeName = it.fullName
                                param.assigneeJobPositionName = it.jobPositionName
                                param.taskID = entity.taskID
                                mPresenter.insertAsigneeMultipleTask(arrayListOf(param))
                            }
                        }.show(childFragmentManager)
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        // Opens the date dialog behind the permission check with no consumer, so this fragment
        // does not apply the picked range.
        override fun onChangeEndTime(entity: TaskDetailEntity) {
            changeDueDateTask(entity)
        }

        // Reloads without shimmer once the permission check allows it.
        override fun onDoneTask(entity: TaskDetailEntity) {
            try {
                TaskBusiness.getHasEditPermission(
                    entity,
                    mActivity
                ) {
                    getData()
                }
            } catch (ex: java.lang.Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun onClickSumTaskItem(today: ESumTaskToday) {
            super.onClickSumTaskItem(today)
        }
    }

    /**
     * Restores this project's list filter from SAVE_CACHE_FILTER_LIST. A missing or empty
     * preference keeps NONE and an empty cache list. Otherwise the loaded list replaces
     * listCacheFilter, the last entry for the project wins, and a null stored filter becomes NONE.
     */
    private fun getCacheFilter() {
        try {
            val jsonListCacheFilter = AppPreferences.getString("SAVE_CACHE_FILTER_LIST")
            if (!jsonListCacheFilter.isNullOrEmpty()) {
                listCacheFilter = Gson().fromJson(
                    jsonListCacheFilter,
                    object : TypeToken<ArrayList<FilterList>>() {}.type
                )
                listCacheFilter.forEach {
                    if (project?.projectID == it.projectID) {
                        selectFilter = it.filter ?: EFilterList.NONE
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Updates every entry for this project, or appends one if none exists, then writes the whole
     * list back. For example, with entries for projects 3 and 7, saving for 7 changes that entry,
     * while saving for 9 adds a third entry.
     */
    fun saveCacheFilter() {
        try {
            val isSave = listCacheFilter.any { it.projectID == project?.projectID }
            if (isSave) {
                listCacheFilter.forEach {
                    if (it.projectID == project?.projectID) {
                        it.filter = selectFilter
                    }
                }
            } else {
                listCacheFilter.add(FilterList(project?.projectID, selectFilter))
            }
            AppPreferences.setString("SAVE_CACHE_FILTER_LIST", MISACommon.convertObjectToJson(listCacheFilter))
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Requests the next 10 tasks of one column using the same filter as the main load. Offset is
     * the column's current task count, so a column holding 10 tasks asks from the 11th; a null
     * task list sends a null offset.
     */
    private fun getLoadMoreProjectData(kanbansItem: KanbansItem) {
        try {
            this.currentKanban = kanbansItem
            val filter = MISACommon.getFilterProjectData(currentFilter, project?.projectID)
            // Base64.DEFAULT wraps lines, so the line breaks are stripped to keep the filter a
            // single string.
            var filterJson = Base64.encodeToString(filter, Base64.DEFAULT)
            filterJson = filterJson.trim().replace("\n","")
            val arrId =
                "W3sic2VsZWN0b3IiOiJLYW5iYW5Tb3J0T3JkZXIiLCJkZXNjIjpmYWxzZX1d"
            @Suppress("LocalVariableName")
            val itemColumnKanban =
                MISACommon.getColumnProjectData(currentFilter)
            // The paging object asks for page 1 with size -1 and a fixed sort value, while the
            // outer body carries the real page size and offset.
            @Suppress("LocalVariableName")
            val paramPaging = ParamPaging(
                PageIndex = 1,
                PageSize = -1,
                Filter = filterJson,
                Sort = arrId,
                Columns = itemColumnKanban
            )
            // Custom fields are converted as in getData, except for DATE, which is handled below.
            val customFieldFilter = currentFilter?.customFieldFilter
            @Suppress("LocalVariableName")
            val customFieldFilterParams = arrayListOf<CustomFieldFilterParam>()
            customFieldFilter?.forEach {
                val filter = CustomFieldFilterParam(
                    customFieldID = it?.customFieldID,
                    customFieldName = it?.customFieldName,
                    dataType = it?.dataType,
                    condition = it?.condition?.operator
                )
                when (it?.dataType) {
                    EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                        val organizationFilterList = arrayListOf<OrganizationFilterEntity>()
                        it.organizationList?.forEach { organization ->
                            organizationFilterList.add(
                                OrganizationFilterEntity(
                                    organization.organizationUnitID,
                                    organization.organizationUnitName
                                )
                            )
                        }
                        filter.value = Gson().toJson(organizationFilterList)

                    }
                    // Load-more sends the stored fromDate and toDate; getData does so only for
                    // FROM_TO_DATE. toDate is
                    // sent only for FROM_TO_DATE, and other conditions get a null toDate.
                    EnumCustomFieldDataType.DATE.value -> {
                        if(it.condition == EnumFilterCondition.FROM_TO_DATE) {
                            filter.fromDate = it.fromDate
                            filter.toDate = it.toDate
                        } else {
                            filter.fromDate = it.fromDate
                            filter.toDate = null
                        }
                    }
                    EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                        val listOfString = arrayListOf<String>()
                        if (!MISACommon.isNullOrEmpty(it.taskValueMultiID)) {
                            val lstStringId =
                                it?.taskValueMultiID?.split(";")

                            if (lstStringId?.isNotEmpty() == true && it.value != null) {
                                val itemList =
                                    MISACommon.convertJsonToList<CustomFieldItemInList>(
                                        it.value ?: "",
                                        object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
                                    )
                                itemList?.forEach {
                                    lstStringId.forEach { id ->
                                        if (it.ID.toString() == id) {
                                            it.name?.let { it1 ->
                                                listOfString.add(it1)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        val listOfStringJson = Gson().toJson(listOfString)
                        filter.value = listOfStringJson
                    }
                    else -> {
                        filter.value = it?.filterValue
                    }
                }
                customFieldFilterParams.add(filter)
            }

            // pageSize 10 matches the threshold onSuccessLoadMoreColumn uses to keep load-more on.
            val bodyParam = BaseParams(pageSize = 10, ParamPaging = paramPaging, Offset = kanbansItem.tasks?.size)
            bodyParam.CustomParam = CustomParam(selectFilter.value, customFieldFilterParams)
            // The column itself is passed to the presenter so the result can be appended to it in
            // onSuccessLoadMoreColumn.
            mPresenter.getTasksforKanban(
                bodyParam,
                kanbansItem,
                project?.projectID ?: 0,
                selectFilter.value
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Copies isCheckAllTask onto every column and every task, refreshes the rows, then recomputes
     * the count and the bulk button.
     */
    private fun processCheckTask() {
        try {
            ivCheck.setImageResource(if(isCheckAllTask) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
            adapter?.data?.forEach {
                it.isSelect = isCheckAllTask
            }
            adapter?.data?.forEach { item ->
                item.tasks?.forEach { task ->
                    task?.isSelect = isCheckAllTask
                }
            }
            adapter?.notifyDataSetChanged()
            countMultipleTaskSelect()
            validateButtonProcessMultipleTask()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Refreshes the count text first. The bulk button then starts disabled at half opacity and is
     * enabled at the first column holding a selected task, returning at once; with no task
     * selected it stays dimmed.
     */
    private fun validateButtonProcessMultipleTask() {
        try {
            countMultipleTaskSelect()
            var isSelectedMultiple = false
            tvHandleAll.isEnabled = isSelectedMultiple
            tvHandleAll.alpha = 0.5f
            adapter?.data?.forEach { item ->
                if (item.tasks?.any { it?.isSelect == true } == true) {
                    isSelectedMultiple = true
                    tvHandleAll.isEnabled = isSelectedMultiple
                    tvHandleAll.alpha = 1.0f
                    return
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Writes the number of selected tasks across all columns to tvCount: 3 gives "(3)" and 0 gives
     * an empty string.
     */
    private fun countMultipleTaskSelect() {
        var count = 0
        adapter?.data?.forEach {
            // A column whose tasks list is null counts as zero.
            count += it.tasks?.count { item ->
                item?.isSelect == true
            } ?: 0
        }
        if (count == 0) {
            tvCount.text = ""
        } else {
            tvCount.text = "(${count})"
        }
    }

    /**
     * Reloads the whole project list using currentFilter and selectFilter. The default false skips
     * the shimmer and is used by pull-to-refresh and task events; filter and column changes pass
     * true.
     */
    fun getData(isShowShimmer: Boolean = false) {
        try {
            isCallApiSuccess = true
            @Suppress("LocalVariableName")
            val _filter =
                MISACommon.bodyParamFilter(
                    false,
                    project?.projectID,
                    currentFilter,
                    isFilter = isFilter
                )
            // A null currentFilter or a null custom-field list sends an empty parameter list.
            val customFieldFilter = currentFilter?.customFieldFilter
            @Suppress("LocalVariableName")
            val customFieldFilterParams = arrayListOf<CustomFieldFilterParam>()
            customFieldFilter?.forEach {
                val filter = CustomFieldFilterParam(
                    customFieldID = it?.customFieldID,
                    customFieldName = it?.customFieldName,
                    dataType = it?.dataType,
                    condition = it?.condition?.operator
                )
                when (it?.dataType) {
                    EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                        val organizationFilterList = arrayListOf<OrganizationFilterEntity>()
                        it.organizationList?.forEach { organization ->
                            organizationFilterList.add(
                                OrganizationFilterEntity(
                                    organization.organizationUnitID,
                                    organization.organizationUnitName
                                )
                            )
                        }
                        filter.value = Gson().toJson(organizationFilterList)

                    }
                    // FROM_TO_DATE sends the stored bounds. Any other date condition sends
                    // filterValue as both ends.
                    EnumCustomFieldDataType.DATE.value -> {
                        if(it.condition == EnumFilterCondition.FROM_TO_DATE) {
                            filter.fromDate = it.fromDate
                            filter.toDate = it.toDate
                        } else {
                            filter.fromDate = it.filterValue
                            filter.toDate = it.filterValue
                        }
                    }
                    EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                        val listOfString = arrayListOf<String>()
                        if (!MISACommon.isNullOrEmpty(it.taskValueMultiID)) {
                            val lstStringId =
                                it?.taskValueMultiID?.split(";")

                            if (lstStringId?.isNotEmpty() == true && it.value != null) {
                                val itemList =
                                    MISACommon.convertJsonToList<CustomFieldItemInList>(
                                        it.value ?: "",
                                        object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
                                    )
                                itemList?.forEach {
                                    lstStringId.forEach { id ->
                                        if (it.ID.toString() == id) {
                                            it.name?.let { it1 ->
                                                listOfString.add(it1)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        val listOfStringJson = Gson().toJson(listOfString)
                        filter.value = listOfStringJson
                    }
                    else -> {
                        filter.value = it?.filterValue
                    }
                }
                customFieldFilterParams.add(filter)
            }

            _filter.CustomParam = CustomParam(selectFilter.value, customFieldFilterParams)
            // A null project makes the !! throw before any request is sent, and the catch below
            // handles it.
            mPresenter.getProjectData(
                _filter,
                project?.projectID!!,
                isShowShimmer,
                selectFilter.value
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    fun deleteExecutor() {
        // Confirms, then removes the executor from every task that was selected when the dialog
        // opened; selection changes after that point are not seen. Null task IDs are sent as 0.
        try {
            var tasks = ArrayList<TaskDetailEntity?>()
            adapter?.data?.forEach {
                tasks.addAll(it.tasks?.filter { task ->
                    task?.isSelect == true
                } ?: ArrayList())
            }
            val dialog = DialogConfimrMessage.newInstance(
                title = getString(R.string.delete_perfomer),
                message = getString(R.string.confirm_delete_executor),
                acceptText = getString(R.string.delete),
                declineText = getString(
                    R.string.cancel_button
                ),
                acceptConsumer = {
                    val taskIds = ArrayList<Int>()
                    tasks.forEach { item ->
                        taskIds.add(item?.taskID ?: 0)
                    }
                    mPresenter.deleteAssigneeMultipleTask(AssignerDeleteParam(taskIds))
                }
            )
            dialog.show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun deleteRelate() {
        // Collects the people related to the selected tasks, one entry per userID, lets the user
        // pick some, and removes each pick from every selected task.
        try {
            var tasks = ArrayList<TaskDetailEntity?>()
            adapter?.data?.forEach {
                tasks.addAll(it.tasks?.filter { task ->
                    task?.isSelect == true
                } ?: ArrayList())
            }
            val listRelateAll = arrayListOf<Member>()
            val listRelateAllDistinct = arrayListOf<Member>()
            tasks.forEach {
                listRelateAll.addAll(it?.peopleRelate ?: arrayListOf())
            }
            if (listRelateAll.size > 0) {
                // The first member seeds the list, so the scan below keeps exactly one entry per
                // userID.
                listRelateAllDistinct.add(listRelateAll[0])

                // keep the first member of each userID
                listRelateAll.forEach { member ->
                    val isExist = listRelateAllDistinct.any {
                        member?.userID.equals(it?.userID)
                    }
                    if (!isExist) listRelateAllDistinct.add(member)
                }
            }

            val dialog = DeleteExecutorRelateBottomSheet()
            dialog.setProjectId(project?.projectID).setRelatePeopleList(listRelateAllDistinct).setAction(actionMultiple)
                .setSelectRelatePeopleConsumer { members ->
                    relateListParam = arrayListOf()
                    // Rebuilt on each pick, with every member paired with every task: 2 tasks and
                    // 3 members give 6 pairs. The pairs are kept for a no-permission retry.
                    tasks.forEach { item ->
                        members?.forEach { member ->
                            val param = InvolvesUpdateParam()
                            param.taskID = item?.taskID
                            param.userID = member?.userID
                            relateListParam.add(param)
                        }
                    }
                    mPresenter.deleteInvolvesMultipleTask(relateListParam)
                }
                .show(childFragmentManager, "DeleteExecutorRelateBottomSheet")
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * show dialog delete duedate
     */
    fun showDialogDeleteDueDate() {
        // On accept, sends one param per selected task carrying only its taskID, read from the
        // adapter at that moment.
        try {
            val titleDelete: String =
                getString(R.string.delete_dealine_done)
            val contentDelete: String =
                getString(R.string.message_delete_multiple_due_date)
            val dialog = DialogConfimrMessage.newInstance(title=titleDelete, message=contentDelete, acceptText = getString(R.string.delete), declineText = getString(R.string.cancel), acceptConsumer = {
                val dueDateParams = mutableListOf<UpdateMultipleDueDateParam>()
                adapter?.data?.forEach { item ->
                    item.tasks?.filter { task -> task?.isSelect == true }?.forEach { task ->
                        dueDateParams.add(
                            UpdateMultipleDueDateParam(
                                taskID = task?.taskID
                            )
                        )
                    }
                }
                mPresenter.updateMultipleDueDate(UpdateMultiTaskParam(dueDateParams))
            })
            dialog.show(parentFragmentManager, null)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun chooseExecutorRelate(implementerMode: Boolean) {
        // Snapshots the selected tasks, then opens the member dialog in executor or relate mode
        // according to implementerMode. The consumer for that mode builds one request covering all
        // snapshot tasks.
        try {
            var tasks = ArrayList<TaskDetailEntity?>()
            adapter?.data?.forEach {
                tasks.addAll(it.tasks?.filter { task ->
                    task?.isSelect == true
                } ?: ArrayList())
            }

            val dialog = ImplementAndRelateDialog().setChooseImplementerMode(true).setProjectId(project?.projectID).setAction(actionMultiple)
                .setChooseImplementerMode(implementerMode).setHandlerAll(true)
                .setSelectImplementerConsumer { member ->
                    member?.let {
                        // Kept for the CHOOSE_EXECUTOR retry after a no-permission response.
                        memberExecutor = it
                        val params = ArrayList<AssigneeUpdateParam>()
                        tasks.forEach { item ->
                            val param = AssigneeUpdateParam()
                            param.assigneeEmail = it.email
                            param.assigneeID = it.userID
                            param.assigneeName = it.fullName
                            param.assigneeJobPositionName = it.jobPositionName

                            param.taskID = item?.taskID
                            params.add(param)
                        }
                        mPresenter.insertAsigneeMultipleTask(params)
                    }
                }.setSelectRelatePeopleConsumer { members ->
                    relateListParam = arrayListOf()
                    // Each task gets every chosen member: 4 tasks and 2 members give 8 pairs,
                    // which are stored for the retry.
                    tasks.forEach { item ->
                        members?.forEach { member ->
                            val param = InvolvesUpdateParam()
                            param.taskID = item?.taskID
                            param.userID = member?.userID
                            relateListParam.add(param)
                        }
                    }
                    mPresenter.insertRelateMultipleTask(relateListParam)
                }
            dialog.show(childFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun showPopup(view: View, entity: KanbansItem) {
        // Shows the column menu anchored to the header. Item 0 opens the edit sheet prefilled with
        // the column name, item 1 asks for confirmation and names the column being deleted, and
        // other positions do nothing.
        try {
            val popup = ColumnKanBanPopup(mActivity)
            popup.setData(1)
            popup.entity = entity
            popup.width = WindowManager.LayoutParams.WRAP_CONTENT
            popup.height = WindowManager.LayoutParams.WRAP_CONTENT
            popup.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    mActivity,
                    R.drawable.background_none
                )
            )
            popup.onClickPopup = object : ColumnKanBanPopup.OnClickPopup {
                override fun onClickPopup(position: Int, entity: KanbansItem?) {
                    when (position) {
                        0 -> {
                            val dialog = AddKanBanBottomSheet()
                            dialog.type = 1
                            // Requires a non-null entity and column name; a null value throws
                            // here.
                            dialog.contentEdit = entity?.columnName!!
                            dialog.onClickSave = KanbanColumnSaveListener(this@ListFragment)
                            dialog.entity = entity
                            dialog.type = 1
                            dialog.show(parentFragmentManager, dialog.tag)
                        }

                        1 -> {
                            val dialog = DialogMessage.newInstance(
                                "", getString(
                                    R.string.are_you_delete_column
                                )
                            )
                            dialog.message =
                                getString(
                                    R.string.are_you_delete_column,
                                    entity?.columnName
                                )
                            dialog.onClickAccept = KanbanColumnDeleteListener(entity, dialog, this@ListFragment)
                            dialog.show(parentFragmentManager)
                        }

                        else -> {}
                    }
                }
            }
            // Dropped below the anchor, shifted right by the anchor's width and down by 5 pixels.
            popup.showAsDropDown(view, view.width, 5, Gravity.BOTTOM)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun checkShowNPS() {
        // Runs only while attached to an activity; otherwise activity is null and nothing happens.
        try {
            activity?.supportFragmentManager?.let { MISACommon.checkShowNPS(it, true) }
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Reloads with shimmer whenever a column deletion is announced, including this fragment's own
     * post in onSuccessDeleteKanBan.
     */
    @Subscribe
    fun onEvent(event: ReloadDeleteKanban) {
        getData(true)
    }

    /**
     * A new task reloads the list without shimmer, so the existing rows stay visible.
     */
    @Subscribe
    fun onEvent(event: OnAddTaskSuccess) {
        try {
            getData()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Edits made in task detail reload the list the same way.
     */
    @Subscribe
    fun onEvent(event: TaskDetailUpdateEvent) {
        try {
            getData()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Shows the loading dialog only when isShow is true; false or null hides it.
     */
    @Subscribe
    fun onDialogEvent(event: DialogEvent) {
        try {
            if (event.isShow == true) {
                showDialogLoading()
            } else {
                hideDialogLoading()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Opens the date dialog only after the edit-permission check lets the user change this task.
     */
    private fun changeDueDateTask(
        entity: TaskDetailEntity,
        consumer: ((RangeDateTimeEntity?) -> Unit)? = null
    ) {
        TaskBusiness.getHasEditPermission(
            entity,
            mActivity
        ) {
            showDialogChooseDate(entity, consumer)
        }

    }

    /**
     * Seeds the dialog with the task and its current range, both null for a bulk change. Only the
     * range is forwarded to the consumer, and the dialog's second value is ignored; a null
     * consumer drops the result.
     */
    fun showDialogChooseDate(entity: TaskDetailEntity?, consumer: ((RangeDateTimeEntity?) -> Unit)?) {
        try {
            val dialog = FormDateDialog().setTaskDetail(entity)
                .setCurrentTimeSelected(entity?.timeRange)
                .setConsumer { range, _ -> consumer?.invoke(range) }
            dialog.show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
