/*
 * Lets the user set the relative weights of a parent task's sub-tasks or of its checklist items,
 * and saves them. On creation it reads the task id and mode values from the arguments, chooses
 * which of the two option rows are visible and which mode is active, then asks the presenter for
 * both lists; the presenter answers through onGetChildTaskSuccess and getListCheckListSuccess.
 * Each list drives two RecyclerViews: vertical rows of items and a horizontal bar with one cell
 * per weight unit, in which cells up to the selected row's weight are marked. Adapter callbacks
 * for selection or weight change rebuild the bar, and the confirm button sends the weights of the
 * active mode, after which the activity finishes and a success event is posted.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import de.greenrobot.event.EventBus

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.checklist.CheckListProportionEntity
import vn.com.cyretro.tms.entity.checklist.ProportionItemCheckListEntity
import vn.com.cyretro.tms.entity.checklist.SaveProportionCheckListParam
import vn.com.cyretro.tms.entity.checklist.SubCheckListItemWithProportionEntity
import vn.com.cyretro.tms.entity.tasks.SaveTaskWeightParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskWeight
import vn.com.cyretro.tms.eventbus.UpdateProportionSuccessEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.checklistadapter.ChildCheckListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.checklistadapter.ProportionCheckListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject.ProportionEnum
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject.ProportionItem
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject.SubTaskItemWithProportion

/**
 * Keeps two separate data sets, one per mode, so switching between the option rows changes only
 * visibility, icons and mIsCheckList and never reloads data.
 */
class ChildTaskProportionFragment : BaseFragment<IChildTaskProportionContract.IChildTaskProportionPresenter>(),
    IChildTaskProportionContract.IChildTaskProportionView {

    /**
     * Created in initRvChildTask; initView notifies it right after that call, and
     * onGetChildTaskSuccess notifies it as well.
     */
    lateinit var childTaskAdapter: ChildTaskAdapter
    lateinit var mChildCheckListAdapter: ChildCheckListAdapter
    /**
     * True while the checklist option is active. The confirm listener uses it to choose between
     * saveTaskWeight and updateRateChecklist, and the load callbacks use it to decide whether to
     * revalidate the confirm button.
     */
    private var mIsCheckList: Boolean = false
    /**
     * Index into mListCheckList of the selected row, whose weight sets how many bar cells are
     * marked. It starts at 0, matching getListCheckListSuccess selecting the first row; the -1
     * branches in the rebuild code build a bar with no marked cells.
     */
    private var mSelectedProportionPositionOnListCheckList: Int = 0


    /**
     * Read from the arguments by getDataBundle; used to load both lists and sent as taskID when
     * checklist rates are saved.
     */
    var parentTaskId: Int = 0

    /**
     * Index into listSubTask of the selected row; its weight sets how many cells of the sub-task
     * bar are marked.
     */
    private var selectedProportionPostionOnListSubTask: Int = 0

    /**
     * Replaced by a new instance each time reinitProportionAdapterAndNotifyAll runs, which is why
     * it is a var.
     */
    private var proportionAdapter: ProportionAdapter = ProportionAdapter()

    /**
     * Cells of the sub-task bar, rebuilt in place by initDataListProportion. With at least two
     * sub-tasks its size is the sum of their weights; otherwise it is empty.
     */
    private val listItemProportion: ArrayList<ProportionItem> = ArrayList()

    /**
     * Sub-task rows given to childTaskAdapter; the confirm listener reads the weights to save from
     * here.
     */
    var listSubTask: ArrayList<SubTaskItemWithProportion> = ArrayList()

    /**
     * Replaced by a new instance in reInitProportionAdapterAndNotifyAllChecklist, like
     * proportionAdapter.
     */
    private var mProportionChecklistAdapter: ProportionCheckListAdapter = ProportionCheckListAdapter()

    private val mListItemProportionChecklist: ArrayList<ProportionItemCheckListEntity> = ArrayList()

    /**
     * Checklist rows given to mChildCheckListAdapter; the confirm listener builds the saved rates
     * from these entries.
     */
    var mListCheckList: ArrayList<SubCheckListItemWithProportionEntity> = ArrayList()

    /**
     * Mode at open: 2 starts in checklist mode, any other value in sub-task mode. getDataBundle
     * overwrites it before checkTypeWorkRate reads it.
     */
    private var mTypeWorkRate: Int? = 1

    /**
     * Chooses the visible option rows: 1 sub-task only, 2 checklist only, 3 both. Any other value,
     * including null, leaves the layout's own visibility.
     */
    private var autoProcessTaskType: Int? = null

    /**
     * Must run after getDataBundle because it reads the bundle values. When the project setting
     * has auto processing on, the setting's type replaces the one from the arguments.
     */
    private fun checkTypeWorkRate(){
        try{
            if (MISACommon.getCacheUser().getSettingProjectDefault()?.getIsAutoProcessTask() == true){
                autoProcessTaskType = MISACommon.getCacheUser().getSettingProjectDefault()?.getAutoProcessTaskType()
            }
            // Types 1 and 2 also force the mode; type 3 shows both rows and keeps mTypeWorkRate
            // from the arguments.
            when(autoProcessTaskType){
                1 -> {
                    requireView().findViewById<LinearLayout>(R.id.llOptionSubTaskRatio).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llOptionCheckListRatio).visibility = View.GONE
                    mTypeWorkRate = 1
                }
                2 -> {
                    requireView().findViewById<LinearLayout>(R.id.llOptionCheckListRatio).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llOptionSubTaskRatio).visibility = View.GONE
                    mTypeWorkRate = 2
                }
                3 -> {
                    requireView().findViewById<LinearLayout>(R.id.llOptionCheckListRatio).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llOptionSubTaskRatio).visibility = View.VISIBLE
                }
            }
            // Applies the same view changes as the matching option click listener in initEvents.
            // Called from initView before either list is requested, so the lists are still empty
            // and the confirm button is disabled until a load callback revalidates it.
            if (mTypeWorkRate != 2){
                requireView().findViewById<AppCompatImageView>(R.id.ivOptionCheckListRatio).setImageResource(R.drawable.ic_group_30384)
                requireView().findViewById<AppCompatImageView>(R.id.ivOptionSubTaskRatio).setImageResource(R.drawable.ic_group_30383)
                requireView().findViewById<LinearLayout>(R.id.llChecklistRatio).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvProportion).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvChildTask).visibility = View.VISIBLE
                mIsCheckList = false
                validateButtonConfirmWithSubTask(this.listSubTask)
            }
            else{
                requireView().findViewById<AppCompatImageView>(R.id.ivOptionCheckListRatio).setImageResource(R.drawable.ic_group_30383)
                requireView().findViewById<AppCompatImageView>(R.id.ivOptionSubTaskRatio).setImageResource(R.drawable.ic_group_30384)
                requireView().findViewById<LinearLayout>(R.id.llChecklistRatio).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvProportion).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvChildTask).visibility = View.GONE
                mIsCheckList = true
                validateButtonConfirmWithCheckList(this.mListCheckList)
            }
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Hàm lấy dữ liệu checklist
     */
    private fun initDataListChecklist(){
        try{
            getMPresenter().getListCheckList(parentTaskId)
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds one cell per weight unit: a LEFT cell holding the first sub-task, sum−2 MIDDLE cells
     * and a RIGHT cell holding the last. Example: weights 3, 2 and 5 give a sum of 10, so 1 + 8 +
     * 1 = 10 cells. A null sub-task counts as weight 1; with fewer than two sub-tasks no cells are
     * built, and a sum below 2 leaves only the two end cells.
     */
    private fun initDataListProportion(selectProportion: Int) {
        this.listItemProportion.clear()
        if(listSubTask.size > 1){
            this.listItemProportion.add(ProportionItem(isSelected = false, subTask = this.listSubTask[0].subTask, itemType = ProportionEnum.LEFT_ITEM))
            var dividePoint = 0
            for (subTask in this.listSubTask) {
                dividePoint += (subTask.subTask?.weight ?: 1)
            }
            for (i in 0 until dividePoint - 2) {
                this.listItemProportion.add(ProportionItem(isSelected = false, subTask = null, itemType = ProportionEnum.MIDDLE_ITEM))
            }
            this.listItemProportion.add(ProportionItem(isSelected = false, subTask = this.listSubTask[this.listSubTask.size - 1].subTask, itemType = ProportionEnum.RIGHT_ITEM))
        }
        if (selectProportion > 0) {
            // Marks the first selectProportion cells, clamped to the list size: weight 3 on 10
            // cells marks cells 0 to 2, and weight 12 on 10 cells marks all 10.
            for (index in 0 until minOf(selectProportion, this.listItemProportion.size)) {
               this.listItemProportion[index].isSelected = true
            }
        }
    }


    /**
     * Hàm khởi tạo list data
     */
    private fun initDataListProportionChecklist(selectProportion: Int) {
        try{
            mListItemProportionChecklist.clear()
            // Same construction and marking as initDataListProportion, applied to checklist items,
            // so the example there holds with checklist weights.
            if(mListCheckList.size > 1){
                mListItemProportionChecklist.add(ProportionItemCheckListEntity(
                    false,
                    mListCheckList[0].subCheckList,
                    ProportionEnum.LEFT_ITEM))
                var dividePoint = 0
                for (item in this.mListCheckList) {
                    dividePoint += (item.subCheckList?.weight ?: 1)
                }
                for (i in 0 until dividePoint - 2) {
                    mListItemProportionChecklist.add( ProportionItemCheckListEntity(
                        false,
                        null,
                        ProportionEnum.MIDDLE_ITEM))
                }
                mListItemProportionChecklist.add(ProportionItemCheckListEntity(
                    false,
                    mListCheckList[mListCheckList.size - 1].subCheckList,
                    ProportionEnum.RIGHT_ITEM))
            }
            if (selectProportion > 0) {
                for (index in 0 until minOf(selectProportion, mListItemProportionChecklist.size)) {
                    mListItemProportionChecklist[index].isSelected = true
                }
            }
        }
        catch (ex: Exception){
            MISACommon.handleException(ex)
        }

    }
    /**
     * Hàm khởi tạo sự kiện click
     */
    private fun initEvents() {
        try {
            // Back and cancel both close the activity without saving anything.
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                mActivity.finish()
            }
            requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                mActivity.finish()
            }
            // Switching mode leaves both data sets loaded; the confirm button is then revalidated
            // against the list of the newly active mode only.
            requireView().findViewById<LinearLayout>(R.id.llOptionCheckListRatio).setOnClickListener {
                requireView().findViewById<AppCompatImageView>(R.id.ivOptionCheckListRatio).setImageResource(R.drawable.ic_group_30383)
                requireView().findViewById<AppCompatImageView>(R.id.ivOptionSubTaskRatio).setImageResource(R.drawable.ic_group_30384)
                requireView().findViewById<LinearLayout>(R.id.llChecklistRatio).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvProportion).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvChildTask).visibility = View.GONE
                mIsCheckList = true
                validateButtonConfirmWithCheckList(this.mListCheckList)
            }
            requireView().findViewById<LinearLayout>(R.id.llOptionSubTaskRatio).setOnClickListener {
                requireView().findViewById<AppCompatImageView>(R.id.ivOptionCheckListRatio).setImageResource(R.drawable.ic_group_30384)
                requireView().findViewById<AppCompatImageView>(R.id.ivOptionSubTaskRatio).setImageResource(R.drawable.ic_group_30383)
                requireView().findViewById<LinearLayout>(R.id.llChecklistRatio).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvProportion).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvChildTask).visibility = View.VISIBLE
                mIsCheckList = false
                validateButtonConfirmWithSubTask(this.listSubTask)
            }

            // Shows the loading dialog and sends the weights of the active mode; the success
            // callbacks below close the screen.
            requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                showDialogLoading()
                if(!mIsCheckList){
                    val listTaskWeight: ArrayList<TaskWeight> = ArrayList()
                    val listTemp: ArrayList<TaskWeight> = ArrayList()
                    for (entity in listSubTask) {
                        // Null sub-task fields default to id 0 and weight 1, the same weight
                        // default used when building the bar.
                        listTemp.add(
                            TaskWeight(
                                taskID = entity.subTask?.taskID ?: 0,
                                parentID = entity.subTask?.parentID ?: 0,
                                weight = entity.subTask?.weight ?: 1
                            )
                        )
                    }
                    listTaskWeight.addAll(listTemp)
                    getMPresenter().saveTaskWeight(SaveTaskWeightParam(taskWeights = listTaskWeight))
                }
                else{
                    val listRate: ArrayList<CheckListProportionEntity> = ArrayList()
                    val listTemp: ArrayList<CheckListProportionEntity> = ArrayList()
                    for (entity in mListCheckList) {
                        // Copies each checklist entry with its current weight; a null entry
                        // becomes an entry with null fields and weight 1.
                        listTemp.add(
                            CheckListProportionEntity(
                                userID = (entity.subCheckList?.userID),
                                weight = entity.subCheckList?.weight ?: 1,
                                fullName = entity.subCheckList?.fullName,
                                isChecked = entity.subCheckList?.isChecked,
                                sortOrder = entity.subCheckList?.sortOrder,
                                updateDate = entity.subCheckList?.updateDate,
                                contentChecklist = entity.subCheckList?.contentChecklist
                            )
                        )
                    }
                    listRate.addAll(listTemp)
                    // The rates are not sent as a list: Gson serializes them into a single JSON
                    // string placed in rateRange, next to the parent task id.
                    val saveProportion = SaveProportionCheckListParam(
                        taskID = parentTaskId,
                        rateRange = Gson().toJsonTree(listRate).toString()
                    )
                    getMPresenter().updateRateChecklist(saveProportion)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun initRvChildCheckList(){
        try{
            requireView().findViewById<RecyclerView>(R.id.rcvChildChecklist).layoutManager = LinearLayoutManager(
                mActivity, RecyclerView.VERTICAL, false
            )
            // Selecting a row marks only that row, stores its index and rebuilds the bar from its
            // weight. A weight change rebuilds the bar so the marked count follows the row's new
            // weight.
            mChildCheckListAdapter = ChildCheckListAdapter(
                itemSelectConsumer = { position ->
                    mSelectedProportionPositionOnListCheckList = position
                    var index = 0
                    for (entity in mListCheckList) {
                        entity.isSelected = index == position
                        index++
                    }
                    mChildCheckListAdapter.notifyDataSetChanged()
                    reInitProportionAdapterAndNotifyAllChecklist()
                },
                itemChangeProportionConsumer = { position, listSize ->
                    run {
                        // The notify is skipped while the RecyclerView is computing a layout,
                        // because RecyclerView throws if an adapter is notified during layout; the
                        // bar is rebuilt either way.
                        if (requireView().findViewById<RecyclerView>(R.id.rcvChildChecklist).isComputingLayout() == false) {
                            mChildCheckListAdapter.notifyItemChanged(listSize)
                        }
                        reInitProportionAdapterAndNotifyAllChecklist()
                    }
                }
            )
            requireView().findViewById<RecyclerView>(R.id.rcvChildChecklist).adapter = mChildCheckListAdapter
            // Set once here. Later loads change mListCheckList in place and then notify the
            // adapter instead of assigning it again.
            mChildCheckListAdapter.mListCheckList = mListCheckList
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun initRvChildTask() {
        requireView().findViewById<RecyclerView>(R.id.rvChildTask).layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        // Same selection and weight-change handling as the checklist adapter in
        // initRvChildCheckList, applied to sub-tasks.
        childTaskAdapter = ChildTaskAdapter(
            itemSelectedConsumer = { position ->
                selectedProportionPostionOnListSubTask = position
                var index = 0
                for (subTaskItem in listSubTask) {
                    subTaskItem.isSelected = index == position
                    index++
                }
                childTaskAdapter.notifyDataSetChanged()
                reinitProportionAdapterAndNotifyAll()
            },
            itemChangeProportionConsumer = { position, listSize ->
                run {
                    // Same layout guard as in initRvChildCheckList.
                    if (requireView().findViewById<RecyclerView>(R.id.rvChildTask).isComputingLayout == false) {
                        childTaskAdapter.notifyItemChanged(listSize)
                    }
                    reinitProportionAdapterAndNotifyAll()
                }
            }
        )
        requireView().findViewById<RecyclerView>(R.id.rvChildTask).adapter = childTaskAdapter
        // Set once; onGetChildTaskSuccess clears and refills listSubTask in place and then
        // notifies the adapter.
        childTaskAdapter.listSubTask = this.listSubTask
    }

    private fun initRvProportion() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rvProportion).layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
            proportionAdapter.list = listItemProportion
            requireView().findViewById<RecyclerView>(R.id.rvProportion).adapter = proportionAdapter
            // The decoration is added to the RecyclerView only here. It stays when
            // reinitProportionAdapterAndNotifyAll swaps in a new adapter, so it is not added again
            // there.
            requireView().findViewById<RecyclerView>(R.id.rvProportion)
                .addItemDecoration(ItemDecorator(mActivity))

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun initRvProportionChecklist() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvProportionChecklist).layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
            mProportionChecklistAdapter.mListData = mListItemProportionChecklist
            requireView().findViewById<RecyclerView>(R.id.rcvProportionChecklist).adapter = mProportionChecklistAdapter
            // Added once, for the same reason as the sub-task bar's decoration.
            requireView().findViewById<RecyclerView>(R.id.rcvProportionChecklist).addItemDecoration(ItemDecorator(mActivity))
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Rebuilds the checklist bar for the selected row's weight, then attaches a new adapter over
     * the same cell list. If the list is empty or the selected weight is null, the cells are left
     * as they were before the call.
     */
    private fun reInitProportionAdapterAndNotifyAllChecklist() {
        try {
            if (mSelectedProportionPositionOnListCheckList > -1) {
                if (mListCheckList.isNullOrEmpty() == false) {
                    mListCheckList[mSelectedProportionPositionOnListCheckList].subCheckList?.weight?.let {
                        initDataListProportionChecklist(
                            it
                        )
                    }
                }
            } else {
                initDataListProportionChecklist(0)
            }
            mProportionChecklistAdapter = ProportionCheckListAdapter()
            requireView().findViewById<RecyclerView>(R.id.rcvProportionChecklist).adapter = mProportionChecklistAdapter
            mProportionChecklistAdapter.mListData = mListItemProportionChecklist
            mProportionChecklistAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Sub-task counterpart of reInitProportionAdapterAndNotifyAllChecklist, with the same empty
     * and null behaviour but without its own exception handling.
     */
    private fun reinitProportionAdapterAndNotifyAll() {
        if (selectedProportionPostionOnListSubTask > -1) {
            if (listSubTask.isNullOrEmpty() == false) {
                listSubTask[selectedProportionPostionOnListSubTask].subTask?.weight?.let {
                    initDataListProportion(
                        it
                    )
                }
            }
        } else {
            initDataListProportion(0)
        }
        proportionAdapter = ProportionAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvProportion).adapter = proportionAdapter
        proportionAdapter.list = listItemProportion
        proportionAdapter.notifyDataSetChanged()

    }

    /**
     * Dims the confirm button to half alpha and disables it when the list is null or empty;
     * otherwise it is fully opaque and enabled.
     */
    private fun validateButtonConfirmWithCheckList(listData: ArrayList<SubCheckListItemWithProportionEntity>?) {
        try {
            if (listData.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvConfirm).alpha = 0.5F
                requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false
            } else {
                requireView().findViewById<TextView>(R.id.tvConfirm).alpha = 1F
                requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Same rule applied to the sub-task list.
     */
    private fun validateButtonConfirmWithSubTask(listData: ArrayList<SubTaskItemWithProportion>?) {
        try {
            if (listData.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvConfirm).alpha = 0.5F
                requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = false
            } else {
                requireView().findViewById<TextView>(R.id.tvConfirm).alpha = 1F
                requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = true
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    /**
     * Order matters: getDataBundle must come before checkTypeWorkRate, and each RecyclerView is
     * set up before its bar is built and notified, because the notify calls use the lateinit
     * adapters created in those setup methods.
     */
    override fun initView(view: View) {
        try {
            //Set màu cho status bar
            mActivity.window.statusBarColor = Color.parseColor("#ffffff")

            initEvents()

            getDataBundle()

            checkTypeWorkRate()

            //Lấy danh sách công việc con
            showDialogLoading()
            getMPresenter().getListChildTask(parentTaskId)

            initRvProportion()

            initRvChildTask()

            // Builds the bar from whatever sub-tasks are present at this point;
            // onGetChildTaskSuccess refills the list and rebuilds the bar again.
            if (selectedProportionPostionOnListSubTask > -1) {
                if (listSubTask.isNullOrEmpty() == false) {
                    listSubTask[selectedProportionPostionOnListSubTask].subTask?.weight?.let {
                        initDataListProportion(
                            it
                        )
                    }
                }
            } else {
                initDataListProportion(0)
            }

            proportionAdapter.notifyDataSetChanged()

            childTaskAdapter.notifyDataSetChanged()

            initDataListChecklist()

            initRvProportionChecklist()

            initRvChildCheckList()

            if (mSelectedProportionPositionOnListCheckList > -1) {
                if (mListCheckList.isNullOrEmpty() == false) {
                    mListCheckList[mSelectedProportionPositionOnListCheckList].subCheckList?.weight?.let {
                        initDataListProportionChecklist(
                            it
                        )
                    }
                }
            } else {
                initDataListProportionChecklist(0)
            }

            mProportionChecklistAdapter.notifyDataSetChanged()
            mChildCheckListAdapter.notifyDataSetChanged()
            // Both checks set the same button, and the sub-task check runs last, so its result is
            // what the button shows at this point whatever the mode.
            validateButtonConfirmWithCheckList(mListCheckList)
            validateButtonConfirmWithSubTask(this.listSubTask)

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun getDataBundle(){
        // Bundle.getInt returns 0 for a key that newBundle left out because its value was null. So
        // mTypeWorkRate is 1 and autoProcessTaskType is null only when there are no arguments at
        // all.
        parentTaskId = arguments?.getInt(TASK_ID) ?: 0
        mTypeWorkRate = arguments?.getInt(TYPE_WORK_RATE) ?: 1
        autoProcessTaskType = arguments?.getInt(AUTO_PROCESS_TASK_TYPE)
    }

    companion object {
        private const val TASK_ID = "TASK_ID"
        private const val TYPE_WORK_RATE = "TYPE_WORK_RATE"
        private const val AUTO_PROCESS_TASK_TYPE = "AUTO_PROCESS_TASK_TYPE"
        /**
         * Stores only the non-null values, so an omitted value is read back as 0 by getDataBundle.
         */
        fun newBundle(taskId: Int?, typeWorkRate: Int?, autoProcessTaskType: Int?): Bundle {
            return Bundle().apply {
                taskId?.let { putInt(TASK_ID, it) }
                typeWorkRate?.let { putInt(TYPE_WORK_RATE, it) }
                autoProcessTaskType?.let { putInt(AUTO_PROCESS_TASK_TYPE, it) }
            }

        }

    }

    /**
     * Lấy list công việc con thành công
     * */
    override fun onGetChildTaskSuccess(list: ArrayList<TaskDetailEntity>) {
        try {
            hideDialogLoading()
            // Replaces the rows in place, wrapping each task as unselected, then selects the first
            // row so the bar starts from its weight.
            this.listSubTask.clear()
            this.listSubTask.addAll(list.map {
                SubTaskItemWithProportion(
                    isSelected = false,
                    subTask = it
                )
            })

            if (listSubTask.size > 0) {
                listSubTask[0].isSelected = true
            }

            reinitProportionAdapterAndNotifyAll()

            // The row notify is queued on the view's message queue and runs later, while the bar
            // above has already been rebuilt.
            requireView().findViewById<RecyclerView>(R.id.rvChildTask).post{
                childTaskAdapter.notifyDataSetChanged()
            }

            // Revalidates only in sub-task mode, so the button state set for checklist mode is not
            // overwritten.
            if (!mIsCheckList) {
                validateButtonConfirmWithSubTask(this.listSubTask)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }


    }

    override fun onSaveTaskWeightSuccess() {
        try{
            mActivity.finish()
            // Posts UpdateProportionSuccessEvent on the default EventBus after asking the activity
            // to finish, for any subscribers of that event.
            EventBus.getDefault().post(UpdateProportionSuccessEvent())
        }
        catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getListCheckListSuccess(item: ArrayList<CheckListProportionEntity>) {
        try{
            hideDialogLoading()
            // Appends the loaded entries as unselected rows without clearing the list first, then
            // selects the first row.
            mListCheckList.addAll(item.map {
                SubCheckListItemWithProportionEntity(
                    isSelected = false,
                    subCheckList = it,
                )
            })
            if (mListCheckList.size > 0) {
                mListCheckList[0].isSelected = true
            }
            // The checklist rows are notified, and the bar adapter is replaced and refreshed.
            mChildCheckListAdapter.notifyDataSetChanged()
            reInitProportionAdapterAndNotifyAllChecklist()

            // Revalidates only in checklist mode, mirroring the check in onGetChildTaskSuccess.
            if (mIsCheckList) {
                validateButtonConfirmWithCheckList(this.mListCheckList)
            }
        }
        catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Same completion as onSaveTaskWeightSuccess, used for the checklist save.
     */
    override fun updateRateChecklistSuccess() {
        try{
            mActivity.finish()
            EventBus.getDefault().post(UpdateProportionSuccessEvent())
        }
        catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun updateRateChecklistFailed() {
        try{
            // Shows a generic error toast and leaves the screen open.
            showToastError(getString(R.string.ApplicationError))
        }
        catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    override fun getPresenter(): IChildTaskProportionContract.IChildTaskProportionPresenter {
        // Builds the presenter with this view and the fragment's composite disposable.
        return ChildTaskProportionPresenter(this, getCompositeDisposable())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_proportion
    }
}
