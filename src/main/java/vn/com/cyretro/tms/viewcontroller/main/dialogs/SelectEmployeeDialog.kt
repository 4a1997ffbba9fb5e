/*
 * Shows a dialog for picking employees: it holds the member list, the already-selected members and
 * a ChooseEmployeeAdapter, and passes the chosen members to the consumer callback when Done is
 * tapped. The builder-style setters fill that state, and initView then either loads employees from
 * the API, filtered by the custom field's settings, or uses the list already supplied.
 * setDataForAdapter marks members as selected by userID, and sortListDisplay puts the selected
 * ones first. Each text change cancels the pending Timer and schedules a SearchTextTask 200 ms
 * later, so only the last change in a quick burst filters the list.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import java.util.Timer
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.searchviews.SearchViewNormal
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomSettingData
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class SelectEmployeeDialog : BaseDialogFragment() {
    /**
     * Only userID is compared against listMembers when marking selections; setListMemberSelect
     * fills this list from TaskApprovalUser values.
     */
    var selectedListMember: ArrayList<Member>? = null
    private var title: String? = null
    /**
     * Debounce timer for search; it is replaced on every text change and cancelled in
     * onDestroyView.
     */
    private var mTimer: Timer? = null
    /**
     * Receives adapter.getSelectedMembers() when Done is tapped.
     */
    var consumer : ((ArrayList<Member>) -> Unit)? = null
    /**
     * Invoked only after a successful API load, not when members were supplied up front.
     */
    var getListMemberSuccess : ((ArrayList<Member>)-> Unit)? = null
    lateinit var adapter: ChooseEmployeeAdapter
    var isShowCurrentLoggedUser = true
    /**
     * If this list is null or empty at initView, members are loaded from the API; otherwise these
     * members are shown as given.
     */
    var listMembers: ArrayList<Member>? = ArrayList()
    /**
     * Decides whether the Done button is shown and is passed on to the adapter.
     */
    var isEdit = true
    var projectID : Int? = null
    var customField : CustomField? = null

    companion object {
        fun newInstance() = SelectEmployeeDialog()
    }

    /**
     * Joins condition arrays with 'or' and 'and', then loads up to 10000 employees in one page
     * sorted by FullName. With no jobs or organization units in the setting, only the four text
     * conditions remain.
     */
    private fun getEmployee(keySearch: String) {
        // Text filter, narrowed by the job positions and organization units of the custom field setting
        var valueSearch = "[['FullName','contains','$keySearch'],'or',['JobPositionName','contains','$keySearch'],'or',['Email','contains','$keySearch'],'or',['OfficeEmail','contains','$keySearch']]"
        val task = customField?.customSetting
        val settingModel = MISACommon.convertJsonToObject(
            task.toString(),
            CustomSettingData::class.java
        )
        val listJob = settingModel.listJob
        var filterJob = ""
        // Job IDs are joined with ';' into one 'in' value, so IDs 3 and 7 become '3;7'. An empty
        // or missing list adds no job condition.
        if (listJob?.size ?: 0 > 0) {
            val listIDJob = listJob?.map { it.JobPositionID }?.joinToString(";").toString()
            if (!MISACommon.isNullOrEmpty(listIDJob)){
                filterJob = "['JobPositionID','in','$listIDJob']"
            }
        }
        val listOrg = settingModel.listOrg

        var filterOrg = ""
        if (listOrg?.size ?: 0 > 0) {
            val listIDOrg = listOrg?.map { it.organizationUnitID }?.joinToString(";").toString()
            if (!MISACommon.isNullOrEmpty(listIDOrg)){
                filterOrg = "['OrganizationUnitID','in','$listIDOrg']"
            }
        }
        // Each non-empty restriction is appended with 'and', and the whole expression is then
        // wrapped in one more pair of brackets for BaseParams.
        if (!MISACommon.isNullOrEmpty(filterJob)){
            valueSearch += ",'and',$filterJob"
        }
        if (!MISACommon.isNullOrEmpty(filterOrg)){
            valueSearch += ",'and',$filterOrg"
        }
        val baseParam = BaseParams(
            pageSize = 10000,
            filter = "[$valueSearch]",
            sort = "[{\"selector\":\"FullName\",\"desc\":\"false\"}]"
        )
        getModel().async(compositeDisposable, getApiService().getEmployee(baseParam), object :
            ICallbackResponse<ArrayList<Member>> {
            override fun onStart() {
            }

            // Hides the shimmer and reveals the content, and hands getListMemberSuccess the output
            // of MISACommon.cloneMemberList before setDataForAdapter flags and reorders the list.
            override fun onSuccess(response: ArrayList<Member>?) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflSelectEmployee).gone()
                requireView().findViewById<LinearLayout>(R.id.lnViewContainer).visible()
                getListMemberSuccess?.invoke(MISACommon.cloneMemberList(response ?: arrayListOf()))
                setDataForAdapter(response)
                setupViewEmpty()
            }

            // On failure only a toast is shown; the shimmer stays visible and the container stays
            // hidden.
            override fun onFail(error: String?) {
                showToastError(mActivity.getString(R.string.ApplicationError))
            }

            override fun onFinish() {
            }
        })
    }

    /**
     * Must run before setDataForAdapter or setupViewEmpty, because both read the lateinit adapter.
     */
    private fun initRelatePeople() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvMember).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rcvMember).setHasFixedSize(true)
            // Whenever the adapter invokes this callback, the list is re-filtered with the current
            // search text and re-sorted, so newly selected members move to the top.
            adapter = ChooseEmployeeAdapter(requireContext()) {
                if (listMembers != null) {
                    val listResultSearch =
                        searchEmployee(requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<EditText>(R.id.edtSearch).text.toString())
                    adapter.setItems(
                        sortListDisplay(listResultSearch)
                    )
                }
                adapter.notifyDataSetChanged()
            }
            adapter.setEdit(isEdit)
            requireView().findViewById<RecyclerView>(R.id.rcvMember).adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Matches the key against fullName, email and jobPositionName after MISACommon.stripAcents,
     * ignoring case, so "dev" matches a jobPositionName of "Developer". An empty key matches every
     * member because contains("") is true. Members whose isUseJobPositionNameToDisplay is false
     * are never returned.
     */
    internal fun searchEmployee(keySearch: String): ArrayList<Member> {
        val listSearch = ArrayList<Member>()
        if (listMembers == null)
            return listSearch
        listMembers?.map {
            if (MISACommon.stripAcents(it?.fullName)?.contains(MISACommon.stripAcents(keySearch) ?: "", true) == true || MISACommon.stripAcents(it?.email)?.contains(MISACommon.stripAcents(keySearch) ?: "", true) == true || MISACommon.stripAcents(it?.jobPositionName)?.contains(MISACommon.stripAcents(keySearch) ?: "", true) == true){
                if (it != null && it.isUseJobPositionNameToDisplay) listSearch.add(it)
            }
        }
        return listSearch
    }

    /**
     * A null pageData keeps the current listMembers. Every isSelect flag is reset and then set
     * again for each member whose userID appears in selectedListMember, comparing every pair
     * across the two lists.
     */
    private fun setDataForAdapter(pageData: ArrayList<Member>?) {
        if (pageData != null) {
            listMembers = pageData
        }
        // When the logged-in user is to be hidden, entries with the cached user's userID are
        // removed from listMembers itself, not only from the display.
        if (!isShowCurrentLoggedUser) {
            val userModel = MISACommon.getCacheUser()
            listMembers?.removeAll { it?.userID == userModel.userID }
        }
        listMembers?.map { it?.isSelect = false }
        listMembers?.map {
            selectedListMember?.map { select ->
                if (it?.userID == select?.userID) {
                    it?.isSelect = true
                }
            }
        }
        listMembers?.let {
            listMembers = sortListDisplay(it)
        }
        adapter.setItems(listMembers)
    }

    /**
     * Call this after the adapter's items are set, since it decides from adapter.itemCount.
     */
    internal fun setupViewEmpty() {
        if (adapter.itemCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.rcvMember).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcvMember).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility = View.VISIBLE
        }
    }

    // Selected members first, each group sorted by full name
    internal fun sortListDisplay(listDisplay: ArrayList<Member>): ArrayList<Member> {
        // For example, [B unselected, C selected, A unselected] becomes [C, A, B]. A null member
        // has a null isSelect, so it lands in neither group and is left out.
        val listSelected = ArrayList<Member>()
        val list1 = listDisplay.filter { member ->
            member?.isSelect == true
        }
        listSelected.addAll(list1)
        // sortedBy is stable, so equal names keep their input order, and null names sort first.
        val mapListSelect = listSelected.sortedBy { it?.fullName }



        val listUnselect = ArrayList<Member>()
        val list2 = listDisplay.filter { member ->
            member?.isSelect == false
        }
        listUnselect.addAll(list2)
        val mapListUnSelect = listUnselect.sortedBy { it?.fullName }
        val listAll = ArrayList<Member>()
        listAll.addAll(mapListSelect)
        listAll.addAll(mapListUnSelect)
        return listAll
    }

    override fun initView(view: View) {
        try {
            setCanceledOnTouchOutside(true)
            requireView().findViewById<SearchViewNormal>(R.id.search)
                .setBackgroundSearch(R.drawable.style_edittext_border)
            requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<EditText>(R.id.edtSearch).hint = resources.getString(R.string.search2)
            // The shimmer stays until data is ready, either right away for a supplied list or in
            // getEmployee's onSuccess.
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflSelectEmployee).visible()
            requireView().findViewById<LinearLayout>(R.id.lnViewContainer).gone()
            // Creates the adapter that setDataForAdapter below needs.
            initRelatePeople()
            if (listMembers == null || listMembers?.size == 0){
                getEmployee("")
            }else{
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflSelectEmployee).gone()
                requireView().findViewById<LinearLayout>(R.id.lnViewContainer).visible()
                setDataForAdapter(listMembers)
                setupViewEmpty()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivSelectEmployeeClose).setOnClickListener { dismissAllowingStateLoss() }
            // A cancelled Timer cannot schedule again, so each change cancels the old Timer and
            // creates a new one; a change within 200 ms of the previous one drops that pending
            // search.
            requireView().findViewById<SearchViewNormal>(R.id.search).setOnTextChangeConsumer {text ->
                mTimer?.cancel()
                mTimer = Timer()
                mTimer?.schedule(SearchTextTask(this, text), 200)
            }
            // The search action runs SearchClearTask, which reads the field text itself when it
            // fires instead of taking the text here.
            requireView().findViewById<SearchViewNormal>(R.id.search).setOnSearchConsumer {
                mTimer?.cancel()
                mTimer = Timer()
                mTimer?.schedule(SearchClearTask(this), 200)
            }
            val tvDone = requireView().findViewById<TextView>(R.id.tvDone)
            if (isEdit) {
                tvDone.visible()
            } else {
                tvDone.gone()
            }
            // Sends the adapter's selected members to consumer, then closes the dialog even if no
            // consumer is set.
            requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
                consumer?.invoke(adapter.getSelectedMembers())
                dismissAllowingStateLoss()
            }
        } catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * Copies the given members into the existing listMembers and clears their isSelect flags.
     * Because addAll copies references, the caller's Member objects change too. If listMembers has
     * been set to null, nothing is stored.
     */
    fun setListMember(members: ArrayList<Member>?): SelectEmployeeDialog {
        listMembers?.clear()
        if (members != null) {
            listMembers?.addAll(members)
        }
        listMembers?.map { it?.isSelect = false}
        return this
    }
    /**
     * Builds Members holding only userID, fullName and avatar, which is enough because
     * setDataForAdapter matches by userID alone. A null argument leaves an empty selection.
     */
    fun setListMemberSelect(members: ArrayList<TaskApprovalUser>?): SelectEmployeeDialog {
        if (selectedListMember == null) {
            selectedListMember = ArrayList()
        }
        selectedListMember?.clear()
        if (members != null) {
            selectedListMember?.addAll(members.map { user ->
                Member(
                    userID = user?.userID,
                    fullName = user?.fullName,
                    avatar = user?.avatar
                )
            })
        }
        return this
    }
    /**
     * Cancelling here stops a pending search task from calling requireView after the view is gone.
     */
    override fun onDestroyView() {
        mTimer?.cancel()
        mTimer = null
        super.onDestroyView()
    }

    override fun getLayoutHeight(): Int {
        // The multiplication happens before integer division, so a 1920 px screen gives 3840 / 3 =
        // 1280.
        return MISACommon.getScreenHeight(requireContext()) * 2/3
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_employee
    }

    override fun getLayoutWidth(): Int {
        // The screen width minus the _50sdp dimension in pixels.
        return MISACommon.getScreenWidth(requireActivity()) - this.resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    fun setIsShowCurrentLoggedUser(isShowCurrentLoggedUser: Boolean) : SelectEmployeeDialog {
        this.isShowCurrentLoggedUser = isShowCurrentLoggedUser
        return this
    }

    fun setTitle(title : String?) : SelectEmployeeDialog {
        this.title = title
        return this
    }
}
