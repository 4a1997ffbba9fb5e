/*
 * Shows a dialog where the user picks one implementer or several related people from a project's
 * members. Chained setters return the dialog and fill its state before it is shown. initView lays
 * out the tabs and starts the member load, and only the success callback runs bindData, which
 * wires the tabs, list, search, choose-all, batch chips and Done button. items is the filtered
 * list the adapter shows and holds the same Member objects as originalList. Row taps, choose-all
 * and tab switches all edit selectedRelatePeople and currentImplementer, and Done passes these to
 * the consumers.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.searchviews.SearchViewNormal
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EActionProcessAllTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.adapter.BatchDeliveryAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.BatchDeliveryFragment

/**
 * Configured through setters that each return this, so calls can be chained before the dialog is
 * shown.
 */
class ImplementAndRelateDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.dialog_implement_and_relate
    /**
     * Assigned in initRcv, which runs only after the member list loads; initData and
     * setupViewEmpty call notifyDataSetChanged/itemCount on it and so need initRcv to have run.
     */
    lateinit var adapter: MultiTypeAdapter
    /**
     * Built in initRcv; the tab click handlers flip its isSelectRelate so rows know which tab is
     * active.
     */
    var memberView: MemberViewBinder? = null
    var selectImplementerConsumer: ((selectMember: Member?) -> Unit)? = null
    var selectRelatePeopleConsumer: ((ArrayList<Member>) -> Unit)? = null
    var selectBatchDeliveryConsumer: ((ArrayList<Member>) -> Unit)? = null
    var getListMemberSuccess: ((items: ArrayList<Member>) -> Unit)? = null
    /**
     * Starting tab: true opens on the implementer tab. Tab clicks do not change it, yet Done and
     * choose-all still read it, so it reflects the initial mode and not the current tab.
     */
    var modeSelectImplementer: Boolean = true
    /**
     * Filled by setRelatePeopleList and never cleared; clickChooseAll copies taskPeopleInvolvedID
     * from here onto members.
     */
    var originalRelateList = arrayListOf<Member>()
    /**
     * Full member list from the server; search rebuilds items from it on each keystroke. It shares
     * Member instances with items, so isSelect and state changes show in both.
     */
    var originalList = arrayListOf<Member>()
    var currentImplementer: Member? = null
    /**
     * Passed by reference to MultiTypeAdapter, so it is always changed in place (clear/addAll) and
     * never reassigned.
     */
    var items = arrayListOf<Member>()
    var projectID: Int? = null
    private val userLogin: User = MISACommon.getCacheUser()
    /**
     * Seeds the horizontal batch-delivery chip list in initRecyclerBatchDelivery.
     */
    var currentAssigneeUserProject: ArrayList<Member>? = arrayListOf()
    var adapterBatchDelivery: BatchDeliveryAdapter? = null
    /**
     * Bulk mode: only the tab matching action is shown, and Done returns only the starting mode's
     * result.
     */
    var isHandlerAll: Boolean = false
    var action: EActionProcessAllTask? = null
    /**
     * Read in onDismiss to pick the activity orientation to restore.
     */
    var isOrientation: Boolean = false
    /**
     * Working list of related people with state codes. Unchecking marks entries that have a
     * taskPeopleInvolvedID as 3 and removes the others outright.
     */
    var selectedRelatePeople: ArrayList<Member>? = arrayListOf()
    /**
     * True when every visible row is checked; drives the choose-all label and icon in
     * showChooseAll.
     */
    var isChooseAll: Boolean = false
    var taskDetail: TaskDetailEntity? = null
    /**
     * When false, tapping the implementer tab shows a no-permission toast instead of switching.
     */
    var isEnableAssigner: Boolean = true

    override fun initView(view: View) {
        try {
            setCanceledOnTouchOutside(true)
            // Bulk mode shows a single tab chosen by action (CHOOSE_EXECUTOR means implementer,
            // anything else means related people) and hides the batch-delivery list.
            if (isHandlerAll) {
                if (action == EActionProcessAllTask.CHOOSE_EXECUTOR) {
                    requireView().findViewById<TextView>(R.id.tvRelater).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvImplementer).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rvBatchDelivery).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlBatchDelivery).visibility =
                        View.GONE
                    // Clearing the background first and then setting the blue toggle drawable
                    // marks this lone tab as active.
                    requireView().findViewById<TextView>(R.id.tvImplementer).setBackgroundResource(0)
                    requireView().findViewById<TextView>(R.id.tvImplementer)
                        .setBackgroundResource(R.drawable.bg_textview_toggle_blue)
                } else {
                    requireView().findViewById<TextView>(R.id.tvRelater).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvImplementer).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvBatchDelivery).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlBatchDelivery).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvRelater).setBackgroundResource(0)
                    requireView().findViewById<TextView>(R.id.tvRelater)
                        .setBackgroundResource(R.drawable.bg_textview_toggle_blue)
                }
            } else {
                // Single-task mode shows both tabs and the batch-delivery controls; initToggle
                // later decides which tab starts selected.
                requireView().findViewById<TextView>(R.id.tvRelater).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvBatchDelivery).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlBatchDelivery).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvImplementer)
                    .setBackgroundResource(R.drawable.bg_textview_toggle_blue)
            }
            // Starts the async member load for the project (null id becomes 0). Everything in
            // bindData waits for its success callback.
            this.getUserProject(true, projectID ?: 0)
            // Runs after the branch above, so it decides the batch-delivery row's final visibility
            // in both modes. The row is visible only with project AddTask plus task EditAssignee
            // permission.
            if (MISACommon.hasProjectPermission(
                    projectID,
                    ProjectPermissionEnum.AddTask
                ) && MISACommon.hasTaskPermissionV2(
                    taskDetail,
                    TaskPermissionEnum.EditAssignee,
                    context
                )
            ) {
                requireView().findViewById<RelativeLayout>(R.id.rlBatchDelivery).visible()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlBatchDelivery).gone()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlBatchDelivery)
                .setOnClickListener {
                    // Opens the batch-delivery picker inside this dialog. It receives the full
                    // member list, the current chips and the implementer, and its onClickItem
                    // callback replaces the chips with the picked members.
                    addFragment(
                        BatchDeliveryFragment.newInstance(
                            originalList,
                            adapterBatchDelivery?.data as? ArrayList<Member> ?: arrayListOf(),
                            currentImplementer,
                            object : BatchDeliveryFragment.OnClickItem {
                                override fun onClickItem(members: ArrayList<Member>) {
                                    adapterBatchDelivery?.setNewData(members)
                                    hideKeyboard()
                                }

                                override fun onBack() {
                                    hideKeyboard()
                                }

                            }
                        ), true
                    )
                    hideKeyboard()
                }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Uses childFragmentManager so the page is added into frmContainerDialog within the dialog's
     * own view, not the activity.
     */
    private fun addFragment(
        fragment: Fragment,
        addToBackStack: Boolean,
    ) {
        try {
            val transaction = childFragmentManager.beginTransaction()
            // With the back stack entry, pressing back pops the added page instead of dismissing
            // the dialog.
            if (addToBackStack) {
                transaction.addToBackStack(null)
            }
            transaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
                .add(R.id.frmContainerDialog, fragment)
            // commitAllowingStateLoss does not throw if state is already saved, but the
            // transaction can be lost in that case.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the starting tab from modeSelectImplementer. The selected flag on tvImplementer is what
     * isSelectImplementer reads, so it acts as the current-tab state for initRcv and initData.
     */
    private fun initToggle() {
        try {
            if (modeSelectImplementer) {
                requireView().findViewById<TextView>(R.id.tvImplementer).isSelected = true
                requireView().findViewById<TextView>(R.id.tvRelater).setBackgroundResource(0)
                requireView().findViewById<LinearLayout>(R.id.lnChooseAll).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvRelater).isSelected = true
                requireView().findViewById<TextView>(R.id.tvImplementer).setBackgroundResource(0)
                requireView().findViewById<LinearLayout>(R.id.lnChooseAll).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tvImplementer).setOnClickListener {
                // Switching tabs reruns initData so the check marks are recomputed for the newly
                // active tab.
                if (isEnableAssigner) {
                    requireView().findViewById<LinearLayout>(R.id.lnChooseAll).visibility =
                        View.GONE
                    memberView?.isSelectRelate = false
                    requireView().findViewById<TextView>(R.id.tvImplementer).isSelected = true
                    requireView().findViewById<TextView>(R.id.tvImplementer)
                        .setBackgroundResource(R.drawable.bg_textview_toggle_blue)
                    requireView().findViewById<TextView>(R.id.tvRelater).setBackgroundResource(0)
                    requireView().findViewById<TextView>(R.id.tvRelater).isSelected = false
                    initData()
                } else {
                    this.context?.let {
                        MISACommon.showToastError(it, getString(R.string.no_permission))
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.tvRelater).setOnClickListener {
                // Denied only when a task is set and it lacks EditPeopleInvolved; with a null
                // taskDetail the tab always opens.
                if (!MISACommon.hasTaskPermissionV2(
                        taskDetail,
                        TaskPermissionEnum.EditPeopleInvolved,
                        this.context
                    ) && taskDetail != null
                ) {
                    showToastError(getString(R.string.error_no_permission_for_task))
                } else {
                    memberView?.isSelectRelate = true
                    requireView().findViewById<LinearLayout>(R.id.lnChooseAll).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvImplementer).isSelected = false
                    requireView().findViewById<TextView>(R.id.tvRelater).isSelected = true
                    requireView().findViewById<TextView>(R.id.tvRelater)
                        .setBackgroundResource(R.drawable.bg_textview_toggle_blue)
                    requireView().findViewById<TextView>(R.id.tvImplementer).setBackgroundResource(0)
                    initData()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Recomputes each visible row's isSelect from currentImplementer or selectedRelatePeople.
     * Example: on the implementer tab with implementer userID 7, only the row with userID 7 ends
     * up checked.
     */
    private fun initData() {
        try {
            this.items.forEach { item ->
                item.isSelect = false
                if (isSelectImplementer()) {
                    if (item.userID == currentImplementer?.userID) {
                        item.isSelect = true
                    }
                } else {
                    // For each row it scans every selected entry; entries already marked 3 leave
                    // the row unchecked.
                    selectedRelatePeople?.forEach {
                        if (item.userID == it?.userID && it?.state != 3) {
                            item.isSelect = true
                            // Member state: 1 = newly added, 2 = selected, 3 = removed
                            item.state = 2
                        }
                    }
                }
            }
            this.adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds the member list. The row callback keeps currentImplementer or selectedRelatePeople in
     * step with the row the user toggled.
     */
    private fun initRcv() {
        try {
            this.requireView().findViewById<RecyclerView>(R.id.rcvMember).layoutManager =
                LinearLayoutManager(context)
            this.requireView().findViewById<RecyclerView>(R.id.rcvMember).setHasFixedSize(true)
            // Preloaded related people start as selected (state 2) before any user edits.
            selectedRelatePeople?.forEach { item ->
                item?.state = 2
            }
            this.adapter = MultiTypeAdapter(this.items)
            // Runs on each row toggle; user.isSelect is read as the row's new checked state.
            this.memberView = MemberViewBinder(isHandlerAll) { user ->
                if (isSelectImplementer()) {
                    // Single choice: a checked row becomes the implementer and an unchecked one
                    // clears it; initData then unchecks every other row.
                    currentImplementer = if (user?.isSelect!!) user else null
                    this.initData()
                } else {
                    if (selectedRelatePeople == null) {
                        selectedRelatePeople = arrayListOf<Member>()
                    }
                    // Unchecking: the first entry with the same userID is marked 3 if it has a
                    // server id, otherwise it is removed. The labelled return ends forEach right
                    // after the removal, so the list is not iterated further once changed.
                    if (!user?.isSelect!!) {
                        run breaking@{
                            selectedRelatePeople!!.forEach {
                                if (it?.userID == user?.userID) {
                                    if (it?.taskPeopleInvolvedID != null) {
                                        it?.state = 3
                                    } else {
                                        if (selectedRelatePeople != null) {
                                            selectedRelatePeople?.remove(it)
                                        }
                                    }
                                    return@breaking
                                }
                            }
                        }
                    } else {
                        // Checking: a new person is appended; an existing entry (for example one
                        // marked 3 earlier) is set back to state 2.
                        if (!selectedRelatePeople?.any { it?.userID == user?.userID }!!) {
                            selectedRelatePeople!!.add(user)
                        } else {
                            user?.state = 2
                            if (selectedRelatePeople?.firstOrNull { it?.userID == user?.userID } != null) {
                                val item =
                                    selectedRelatePeople?.firstOrNull { it?.userID == user?.userID }
                                item?.state = 2
                            }
                        }
                    }
                    // Compares against visible rows only, e.g. 3 of 3 filtered rows checked gives
                    // true even if hidden members are unchecked.
                    isChooseAll = items.count { it.isSelect } == items.size
                }
                showChooseAll()
                hideKeyboard()
                this.adapter.notifyDataSetChanged()
            }
            // isSelectImplementer reads the tab's selected state, so initToggle must run before
            // this; bindData calls them in that order.
            this.memberView?.isSelectRelate = !modeSelectImplementer
            this.memberView?.taskDetail = taskDetail
            this.memberView?.isSelectImplementer = isSelectImplementer()
            this.adapter.register(memberView!!)
            this.requireView().findViewById<RecyclerView>(R.id.rcvMember).adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Chip list of batch-delivery members, laid out horizontally. The adapter stays null if the
     * fragment has no context.
     */
    private fun initRecyclerBatchDelivery() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rvBatchDelivery).layoutManager =
                LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvBatchDelivery).setHasFixedSize(true)
            adapterBatchDelivery = context?.let { BatchDeliveryAdapter(it) }
            adapterBatchDelivery?.setNewData(currentAssigneeUserProject)
            requireView().findViewById<RecyclerView>(R.id.rvBatchDelivery)
                .setAdapter(adapterBatchDelivery)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Each keystroke rebuilds items from originalList, so filters never stack. The filter lambda
     * both returns the match result and sets each member's display flag.
     */
    private fun initSearchView() {
        try {
            this.requireView().findViewById<SearchViewNormal>(R.id.search)
                .findViewById<EditText>(R.id.edtSearch).hint = getString(R.string.search2)
            this.requireView().findViewById<SearchViewNormal>(R.id.search).onTextChangeConsumer =
                { keySearch ->
                    this.items.clear()
                    val searchText = MISACommon.stripAcents(keySearch) ?: keySearch
                    if (keySearch.isNotEmpty()) {
                        // Name, email and job position are matched accent-stripped and
                        // case-insensitive; the typed text is accent-stripped the same way.
                        this.items.addAll(this.originalList.filter {
                            // searchText falls back to the raw key when stripAcents returns null.
                            if (MISACommon.stripAcents(it.fullName)?.contains(searchText, true) == true
                                || MISACommon.stripAcents(it.email)?.contains(searchText, true) == true
                                || MISACommon.stripAcents(it.jobPositionName)?.contains(searchText, true) == true
                            ) {
                                // A member matching by name, email or job position is kept and
                                // shows its job position.
                                it.isUseJobPositionNameToDisplay = true
                                it.isUseJobPositionNameToDisplay
                            } else {
                                // Matched only by organization unit: display the unit instead of the job position
                                it.isUseJobPositionNameToDisplay =
                                    MISACommon.stripAcents(it.organizationUnitName)
                                        ?.contains(searchText, true) != true
                                // The flag is false only when the organization unit matches, so
                                // the member is kept with the unit shown; a member matching
                                // nothing gets true here and is dropped by the negation.
                                !it.isUseJobPositionNameToDisplay
                            }
                        })
                    } else {
                        // An empty query restores every member with the job-position display. It
                        // reruns initData to resync check marks with the current tab.
                        this.items.addAll(this.originalList.onEach {
                            it.isUseJobPositionNameToDisplay = true
                        })
                        this.initData()
                    }

                    this.adapter.notifyDataSetChanged()
                    setupViewEmpty()
                }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Loads members through getModel().async with the dialog's compositeDisposable;
     * onStart/onFinish show and hide the loading dialog only when isShowLoading is true.
     */
    private fun getUserProject(isShowLoading: Boolean, projectId: Int) {
        getModel().async(compositeDisposable, apiService.getAllUserByProject(projectId),
            object : ICallbackResponse<ArrayList<Member>?> {
                override fun onStart() {
                    if (isShowLoading)
                        showDialogLoading()
                }

                override fun onFinish() {
                    if (isShowLoading)
                        hideDialogLoading()
                }

                // On failure only a toast is shown; bindData never runs, so the list, tabs and
                // Done button stay unwired.
                override fun onFail(t: String?) {
                    showToastError(mActivity.getString(R.string.ApplicationError))
                }

                // Choose-all starts from a size comparison only, e.g. 5 members and 5 preselected
                // people gives true.
                override fun onSuccess(items: ArrayList<Member>?) {
                    isChooseAll = items?.size == selectedRelatePeople?.size
                    showChooseAll()
                    setListMember(items)
                    // Hands the caller the result of MISACommon.cloneMemberList rather than the
                    // dialog's own items list; bindData then runs once per successful load.
                    getListMemberSuccess?.invoke(MISACommon.cloneMemberList(items ?: arrayListOf()))
                    bindData()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    t.message?.let { Log.d("Error", it) }
                }
            })
    }

    /**
     * Order matters: initToggle sets the tab that initRcv and initData read, and initRcv creates
     * the adapter that initData notifies.
     */
    private fun bindData() {
        initToggle()
        initRcv()
        initData()
        initSearchView()
        initRecyclerBatchDelivery()
        requireView().findViewById<RelativeLayout>(R.id.rlImplementer).onClick {
            hideKeyboard()
        }
        // When modeSelectImplementer is true, choose-all skips the EditPeopleInvolved check even
        // if the related tab is now showing.
        requireView().findViewById<LinearLayout>(R.id.lnChooseAll).onClick {
            if (modeSelectImplementer) {
                clickChooseAll()
            } else {
                if (!MISACommon.hasTaskPermissionV2(
                        taskDetail,
                        TaskPermissionEnum.EditPeopleInvolved,
                        this.context
                    ) && taskDetail != null
                ) {
                    showToastError(getString(R.string.error_no_permission_for_task))
                } else {
                    clickChooseAll()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvDone).onClick {
            // Bulk mode returns one result by starting mode; the related list here excludes
            // entries in state 3.
            if (isHandlerAll) {
                if (modeSelectImplementer) {
                    selectImplementerConsumer?.invoke(currentImplementer)
                } else {
                    selectRelatePeopleConsumer?.invoke(selectedRelatePeople?.filterTo(arrayListOf()) { it?.state != 3 }
                        ?: arrayListOf())
                }
                dismiss()
            } else {
                // Single-task mode calls both consumers, and the related list still contains
                // entries marked 3 so the caller can tell removals apart.
                selectImplementerConsumer?.invoke(currentImplementer)
                selectRelatePeopleConsumer?.invoke(selectedRelatePeople ?: arrayListOf())
                // With no batch chips the dialog dismisses; otherwise this branch hands over the
                // chips and does not dismiss.
                if (adapterBatchDelivery?.data.isNullOrEmpty()) {
                    dismiss()
                } else {
                    // Drops the implementer from the chips, e.g. chips [A, B, C] with implementer
                    // B gives [A, C].
                    val listNew = arrayListOf<Member>()
                    adapterBatchDelivery?.data?.forEachIndexed { position, member ->
                        if (member.userID != currentImplementer?.userID) {
                            listNew.add(member)
                        }
                    }
                    selectBatchDeliveryConsumer?.invoke(listNew)
                }
            }
            hideKeyboard()
        }
    }

    /**
     * Toggles every visible row on or off and rewrites their entries in selectedRelatePeople.
     */
    private fun clickChooseAll() {
        try {
            isChooseAll = !isChooseAll
            showChooseAll()
            items.forEach { it.isSelect = isChooseAll }
            // Restores each row's server id from originalRelateList; people not originally related
            // get null.
            items.forEach { selectPeople ->
                selectPeople.taskPeopleInvolvedID =
                    originalRelateList.firstOrNull { it.userID == selectPeople.userID }?.taskPeopleInvolvedID
            }
            // Select-all marks people already in the list as 2 and newcomers as 1; deselect-all
            // marks every visible row 3, including rows with no server id.
            if (isChooseAll) {
                items.forEach { it ->
                    it.state =
                        if (selectedRelatePeople?.any { p -> it.userID == p?.userID } == true) {
                            2
                        } else {
                            1
                        }
                }
            } else {
                items.forEach { it ->
                    it.state = 3
                }
            }
            if (selectedRelatePeople == null) {
                selectedRelatePeople = arrayListOf()
            }
            // Example: selected [A(2)] and visible [A, B] with select-all gives A state 2, B state
            // 1 and list [A, B].
            selectedRelatePeople?.removeAll { p -> items.any { it.userID == p.userID } }
            // The entries for the items currently shown are replaced by those items; while a
            // search filter is active, people outside the filter keep their entries.
            selectedRelatePeople?.addAll(this.items)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Dialog width is the screen width minus a 50sdp margin.
     */
    override fun getLayoutWidth(): Int =
        MISACommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen._50sdp)

    /**
     * Integer math, e.g. a 2000px screen gives 1500px.
     */
    override fun getLayoutHeight(): Int =
        MISACommon.getScreenHeight(mActivity) * 3 / 4

    /**
     * Copies members into originalList and presets isSelect for the current implementer, so call
     * setCurrentMember first. items then receives the same instances; null input leaves both lists
     * empty.
     */
    fun setListMember(members: ArrayList<Member>?): ImplementAndRelateDialog {
        try {
            this.items.clear()
            this.originalList.clear()
            members?.forEach {
                this.originalList.add(it)
            }
            originalList.forEach { it.isSelect = it.userID == currentImplementer?.userID }
            this.items.addAll(this.originalList)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return this
    }

    fun setAction(action: EActionProcessAllTask?): ImplementAndRelateDialog {
        this.action = action
        return this
    }

    fun setHandlerAll(isHandlerAll: Boolean): ImplementAndRelateDialog {
        this.isHandlerAll = isHandlerAll
        return this
    }

    /**
     * Swaps the list for the empty-state layout when a search leaves no rows.
     */
    private fun setupViewEmpty() {
        if (adapter.itemCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.rcvMember).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcvMember).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the working related list. originalRelateList is only appended to, so calling this
     * twice keeps duplicates, and firstOrNull lookups then find the earliest entry.
     */
    fun setRelatePeopleList(listRelate: ArrayList<Member>?): ImplementAndRelateDialog {
        selectedRelatePeople?.clear()
        selectedRelatePeople?.addAll(listRelate ?: arrayListOf())
        listRelate?.forEach {
            originalRelateList.add(it)
        }
        return this
    }

    fun setChooseImplementerMode(mode: Boolean): ImplementAndRelateDialog {
        this.modeSelectImplementer = mode
        return this
    }

    fun setProjectId(projectId: Int?): ImplementAndRelateDialog {
        this.projectID = projectId
        return this
    }

    /**
     * Must be set before the members load, since setListMember and initData compare against it.
     */
    fun setCurrentMember(member: Member?): ImplementAndRelateDialog {
        this.currentImplementer = member
        return this
    }

    /**
     * Gán giá trị cho người được giao
     */
    fun setCurrentAssigneeUserProject(currentMember: ArrayList<Member>?): ImplementAndRelateDialog {
        // Must be set before the members load finishes, because the chip list is seeded from it
        // during bindData.
        this.currentAssigneeUserProject = currentMember
        return this
    }

    /**
     * The current tab is the tvImplementer view's selected state; requireView throws if the view
     * is gone.
     */
    private fun isSelectImplementer() = requireView().findViewById<TextView>(R.id.tvImplementer)!!.isSelected

    /**
     * Hides the soft keyboard using the window token of rlImplementer.
     */
    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<RelativeLayout>(R.id.rlImplementer).windowToken, 0)
    }

    /**
     * Restores portrait orientation unless isOrientation is true, in which case the user's
     * orientation is allowed.
     */
    override fun onDismiss(dialog: DialogInterface){
        super.onDismiss(dialog)
        if(!isOrientation){
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }else{
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }

    /**
     * Receives the batch chips minus the implementer when Done is tapped with chips present, in
     * single-task mode only.
     */
    fun setSelectBatchDeliveryConsumer(consumer: ((list: ArrayList<Member>) -> Unit)?): ImplementAndRelateDialog {
        this.selectBatchDeliveryConsumer = consumer
        return this
    }

    /**
     * Receives selectedRelatePeople on Done; whether entries marked 3 are included depends on bulk
     * mode.
     */
    fun setSelectRelatePeopleConsumer(consumer: ((list: ArrayList<Member>) -> Unit)?): ImplementAndRelateDialog {
        this.selectRelatePeopleConsumer = consumer
        return this
    }

    /**
     * Invoked after each successful member load with the cloned list.
     */
    fun setGetListMemberSuccess(consumer: (list: ArrayList<Member>) -> Unit): ImplementAndRelateDialog {
        this.getListMemberSuccess = consumer
        return this
    }

    /**
     * Receives currentImplementer on Done, which may be null when no row is checked.
     */
    fun setSelectImplementerConsumer(selectMember: ((selectMember: Member?) -> Unit)?): ImplementAndRelateDialog {
        this.selectImplementerConsumer = selectMember
        return this
    }

    /**
     * The label and icon show the next action: when not all rows are chosen they offer choose all,
     * otherwise uncheck.
     */
    private fun showChooseAll() {
        try {
            requireView().findViewById<TextView>(R.id.tvChooseAll).text =
                if (!isChooseAll) getString(R.string.choose_all) else getString(R.string.unchecked)
            requireView().findViewById<AppCompatImageView>(R.id.icChooseAll).setImageResource(
                if (!isChooseAll) R.drawable.ic_choose_all_relate else R.drawable.ic_un_check_choose_all
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Defaults to true, so calling it with no argument re-enables the implementer tab.
     */
    fun setEnableImplementer(isEnable: Boolean = true): ImplementAndRelateDialog {
        this.isEnableAssigner = isEnable
        return this
    }

    /**
     * Also passed to the row binder in initRcv, and used for permission checks, so set it before
     * the members load.
     */
    fun setTaskDetail(taskDetailEntity: TaskDetailEntity?): ImplementAndRelateDialog {
        try {
            this.taskDetail = taskDetailEntity
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return this
    }
}
