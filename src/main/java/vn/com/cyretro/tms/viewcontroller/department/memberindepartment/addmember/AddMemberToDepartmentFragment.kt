/*
 * Lets the user pick members to add to a department or project and passes the picks on to a
 * role-assignment screen. initView restores the arguments, builds the list, search box and
 * listeners, then asks the presenter for the organization tree. getOrganizationSuccess picks a
 * root unit and starts the first paged member request, and displayAllMember appends each page to
 * items. Scrolling, search, the organization filter and the organization picker all clear or
 * extend the same items list and call callServiceGetData again, while selectedItemList keeps
 * checked members by userID across reloads. EventBus events close the screen, and one of them
 * first hands the added members to consumer.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.OnClick
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.widget.RxTextView
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_add_member_to_department.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.eventbus.AddMemberInDepartmentEvent
import vn.com.cyretro.tms.eventbus.AddMemberInProjectEvent
import vn.com.cyretro.tms.utils.StringUtility
import vn.com.cyretro.tms.viewcontroller.department.AddMemberEvent
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.decentralize.DecentralizeMemberInDepart

class AddMemberToDepartmentFragment : BaseFragment<IAddMemberToDepartmentContract.IAddMemberToDepartmentPresenter>(),
    IAddMemberToDepartmentContract.IAddMemberToDepartmentView {
    /**
     * Filled by the presenter through setListDepartmentUser; the search callback shows it when the
     * search text becomes empty.
     */
    var listAllDepartmentUser: ArrayList<Member>? = null
    lateinit var currentScreen: String // default is TYPE_PROJECT
    /**
     * Read back from the arguments in getDataBundle and passed unchanged to both presenter user
     * queries.
     */
    private var isAddUserNotInSystem = true
    lateinit var mListCurrentMember: ArrayList<Member>
    lateinit var mListRoleArea: ArrayList<RoleAreaEntity>
    lateinit var items: ArrayList<Member>
    /**
     * True only after a page came back with exactly 10 members; the scroll listener clears it
     * before requesting the next page so repeated scroll events cannot fire duplicate requests.
     */
    private var isLoadMore: Boolean = false
    private var currentOrganization: OrganizationEntity? = null // hiện tại có thể là null
    private var listAllOrganization = ArrayList<OrganizationEntity>()
    private var currentID = 0
    /**
     * One-based page number sent to the presenter; reset to 1 whenever the query or organization
     * changes and raised by displayAllMember after a full page.
     */
    private var pageIndex = 1
    var organizationEnable = true
    /**
     * Scroll metrics are rewritten on every onScrolled call and are only read inside that
     * listener.
     */
    private var totalItemCount = 0
    private var visibleItemCount = 0
    private var pastVisiblesItems = 0
    lateinit var multitypeAdapter: MultiTypeAdapter
    /**
     * Outlives clears of items, so checkmarks can be restored on reloaded rows by matching userID
     * in displayAllMember.
     */
    var selectedItemList = ArrayList<Member>()
    /**
     * Kept only in this field and not in the Bundle. When set, tvNext opens the next screen inside
     * the current activity and AddMemberInProjectEvent hands the added members to it.
     */
    var consumer: ((ArrayList<Member>) -> Unit)? = null
    /**
     * Kept apart from the compositeDisposable given to the presenter; onDestroy clears it to stop
     * the debounced search pipeline.
     */
    private val searchDisposables = CompositeDisposable()

    companion object {
        // Sets the fields directly and also writes them into arguments, so getDataBundle can
        // restore the same values later; consumer goes only into the field.
        fun newInstance(
            typeScreen: String, listCurrentMember: ArrayList<Member>, listRoleArea: ArrayList<RoleAreaEntity>,
            isAddUserNotInSystem: Boolean, currentID: Int, consumer: ((ArrayList<Member>)-> Unit)?
        ) =
            AddMemberToDepartmentFragment().apply {
                this.currentScreen = typeScreen
                this.mListCurrentMember = listCurrentMember
                this.mListRoleArea = listRoleArea
                this.isAddUserNotInSystem = isAddUserNotInSystem
                this.currentID = currentID
                this.consumer = consumer
                arguments = newBundle(typeScreen, listCurrentMember, listRoleArea, isAddUserNotInSystem, currentID)
            }
        // Lists are stored as Gson JSON strings, and the keys must match the ones getDataBundle
        // reads.
        fun newBundle(typeScreen: String, listCurrentMember: List<Member>, listRoleArea: List<RoleAreaEntity>, isAddUserNotInSystem: Boolean, currentID: Int): Bundle {
            val bundle = Bundle()
            bundle.putString("TYPE_CURRENT_SCREEN", typeScreen)
            bundle.putString("LIST_CURRENT_MEMBER", Gson().toJson(listCurrentMember))
            bundle.putString("LIST_ROLE_AREA", Gson().toJson(listRoleArea))
            bundle.putBoolean("IS_ADD_USER_NOT_IN_SYSTEM", isAddUserNotInSystem)
            bundle.putInt("CURRENT_ID", currentID)
            return bundle
        }
    }

    private val layoutId: Int = R.layout.fragment_add_member_to_department

    /**
     * Order matters: arguments must be restored before currentScreen and currentID are used, and
     * initRcv must create items and multitypeAdapter before search or listeners touch them.
     * displayOrganizationMode runs while currentOrganization is still null, so the organization
     * row stays hidden until getOrganizationSuccess. No member request is made here; it starts
     * from getOrganizationSuccess.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.parseColor("#ffffff")
            // get data bundle
            getDataBundle()
            initRcv()
            initSearchView()
            initListener()
            displayOrganizationMode()
            // lấy cơ cấu tổ chức
            mPresenter.getOrganization()

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): IAddMemberToDepartmentContract.IAddMemberToDepartmentPresenter = AddMemberToDepartmentPresenter(this, compositeDisposable)
    override fun getLayoutId(): Int = layoutId

    //call service
    private fun callServiceGetData() {
        // Only the exact value TYPE_DEPARTMENT uses the department query; any other screen type,
        // including the TYPE_PROJECT default, goes to getActiveUser. The organization is sent only
        // while the filter is enabled, otherwise null.
        if (currentScreen == "TYPE_DEPARTMENT") {
            mPresenter.getDepartmentActiveUser(
                edt.text.toString(),
                currentID,
                isAddUserNotInSystem,
                if (organizationEnable) currentOrganization else null, pageIndex
            )
        } else {
            mPresenter.getActiveUser(
                edt.text.toString(), currentID,
                isAddUserNotInSystem,
                if (organizationEnable) currentOrganization else null, pageIndex
            )
        }

    }

    /**
     * Appends one page to items. A page of exactly 10 enables paging: a 10-member result on page 1
     * sets pageIndex to 2 and isLoadMore to true, while a 7-member result sets isLoadMore to
     * false. An empty page only stops paging and keeps the earlier rows visible.
     */
    override fun displayAllMember(list: ArrayList<Member>) {
        try {
            progress.visibility = View.GONE
            if (list.isEmpty()) {
                isLoadMore = false
            } else {
                tvNodata.visibility = View.GONE
                rvData.visibility = View.VISIBLE
                if (list.size == 10) {
                    isLoadMore = true
                    pageIndex += 1
                } else {
                    isLoadMore = false
                }
            }
            // Restores the check state of rows the user had already selected before a clear or
            // reload, since fresh objects from the presenter carry no selection.
            list.forEach {
                if (isExist(it, selectedItemList)) {
                    it.isCheck = true
                }
            }

            items.addAll(list)

            this.multitypeAdapter.notifyDataSetChanged()

            // set text view no data
            if (this.items.size <= 0) {
                this.tvNodata.visibility = View.VISIBLE
                this.rvData.visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Only hides the progress bar; the list and the empty view are left as they are.
     */
    override fun displayViewNodata() {
        try {
            progress.visibility = View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun setListDepartmentUser(listDepartmentUser: ArrayList<Member>?) {
        listAllDepartmentUser = listDepartmentUser
    }

    /**
     * With a non-empty list, the first unit that isRoot accepts becomes currentOrganization, which
     * may still be null if none qualifies. With a null or empty list the filter is switched off.
     * Either way the first member page is requested afterwards, so the list loads even without
     * organizations.
     */
    override fun getOrganizationSuccess(listData: ArrayList<OrganizationEntity>?) {
        try {
            if (listData != null && !listData.isEmpty()) {
                listAllOrganization.addAll(listData)
                currentOrganization = listAllOrganization.firstOrNull { isRoot(it) }
                displayOrganizationMode()
            } else {
                organizationEnable = false
                displayOrganizationMode()
            }
            // call data
            callServiceGetData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Closes the screen only when the event carries at least one member.
     */
    @Subscribe
    fun onEvent(event: AddMemberEvent) {
        try {
            if (event.list.isNotEmpty()) activity?.onBackPressed()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    // kiem tra phần tử tổ chức có phải là gốc hay không
    private fun isRoot(t: OrganizationEntity): Boolean {
        // A null parentID means root. The special all-zero parent ID counts as root only when no
        // unit in listAllOrganization has that ID. Every other unit with a parentID returns false,
        // whether or not its parent is in the list.
        return if (t.parentID != null) {
            // Kiểm tra điểm đặc biệt
            if (t.parentID == "00000000-0000-0000-0000-000000000000") {
                if (!listAllOrganization.any { it.organizationUnitID == "00000000-0000-0000-0000-000000000000" })
                    return true
            }
            listAllOrganization.forEach {
                if (it.organizationUnitID == t.parentID) return false
            }
            return false
        } else true
    }

    /**
     * Method get data bundle
     */
    private fun getDataBundle() {
        // If arguments is null, the values set by newInstance stay as they are. A missing screen
        // type falls back to TYPE_PROJECT, and both lists are parsed back from the JSON written by
        // newBundle.
        try {
            arguments?.let {
                currentScreen = it.getString("TYPE_CURRENT_SCREEN") ?: "TYPE_PROJECT"
                val typeObject: Type = object : TypeToken<ArrayList<Member>>() {}.type
                mListCurrentMember = Gson().fromJson(
                    it.getString("LIST_CURRENT_MEMBER"),
                    typeObject
                )
                val typeRole: Type = object : TypeToken<ArrayList<RoleAreaEntity>>() {}.type
                mListRoleArea = Gson().fromJson(
                    it.getString("LIST_ROLE_AREA"),
                    typeRole
                )

                // Defaults match the field initialisers, true and 0, so a Bundle without these
                // keys acts like a fresh instance.
                isAddUserNotInSystem = it.getBoolean("IS_ADD_USER_NOT_IN_SYSTEM", true)
                currentID = it.getInt("CURRENT_ID", 0)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Method init listener
     */
    private fun initListener() {
        try {
            // The icon toggles the organization filter; the row below it opens the organization
            // picker.
            ivOrganization.setOnClickListener(organizationModeListener)
            lnOrganization.setOnClickListener(chooseOrganizationListener)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Method init rcv
     */
    private fun initRcv() {
        try {
            // init items
            this.items = ArrayList()
            this.multitypeAdapter = MultiTypeAdapter()
            multitypeAdapter.register(
                Member::class.java, MemberBinder(object : MemberBinder.IItemCallback {
                    // Toggles the row's isCheck, which must be non-null here because of the !!
                    // operator, and then mirrors the new state into selectedItemList.
                    override fun onItemSelect(pos: Int) {
                        items[pos].isCheck = !items[pos].isCheck!!
                        multitypeAdapter.notifyItemChanged(pos)

                        // Adds only when checked and not already present by userID. Otherwise it
                        // removes the first entry with the same userID and breaks at once, because
                        // continuing the for loop after remove would throw
                        // ConcurrentModificationException.
                        if (items[pos].isCheck!! && !isExist(items[pos], selectedItemList)) selectedItemList.add(items[pos])
                        else {
                            for (member in selectedItemList) {
                                if (member.userID.equals(items[pos].userID)) {
                                    selectedItemList.remove(member)
                                    break
                                }
                            }
                        }
                        // tvNext is dimmed to 0.3 alpha while nothing is selected; decentralize
                        // still runs on click, and only its no-consumer path checks the size.
                        if (selectedItemList.size > 0) tvNext.alpha = 1f else tvNext.alpha = 0.3f
                    }
                })
            )
            this.multitypeAdapter.items = this.items
            // init linear layout manager
            val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            // set to rcv
            this.rvData.layoutManager = layoutManager
            this.rvData.adapter = this.multitypeAdapter

            this.rvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // call more user for page
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                    // Fires when the last row is visible: with 8 visible children, first visible
                    // position 12 and 20 items, 8 + 12 >= 20 requests the next page, but only
                    // while isLoadMore is true.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        if (isLoadMore) {
                            isLoadMore = false
                            progress.visibility = View.VISIBLE
                            callServiceGetData()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * search view
     */
    private fun initSearchView() {
        try {
            // ivClear is toggled on every keystroke before the filtering. After that,
            // distinctUntilChanged and a one-second debounce limit requests, and skip(1) drops the
            // first debounced value, which comes from the initial text RxTextView emits on
            // subscription.
            searchDisposables.add(
                RxTextView.textChanges(edt)
                    .map { it.toString() }
                    .doOnNext {
                        ivClear.visibility = if (StringUtility.isNullOrEmpty(it)) View.GONE else View.VISIBLE
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .skip(1)
                    .subscribeWith(object : DisposableObserver<String>() {
                        // Clears the shown list before the new query. Both branches set pageIndex
                        // back to 1, after any change made by displayAllMember, so the request
                        // that follows fetches the first page of the new text.
                        override fun onNext(t: String) {
                            items.clear()
                            multitypeAdapter.notifyDataSetChanged()
                            if (t.isEmpty()) {
                                listAllDepartmentUser?.forEach { it.isUseJobPositionNameToDisplay = true }
                                displayAllMember(listAllDepartmentUser ?: ArrayList())
                                // reset page index
                                pageIndex = 1
                                items.clear()
                                multitypeAdapter.notifyDataSetChanged()
                            }else {
                                pageIndex = 1
                            }
                            // call api get all user
                            callServiceGetData()
                        }

                        override fun onError(e: Throwable) {
                            TODO("not implemented")
                        }

                        // Runs only if the text stream completes, and empties the list.
                        override fun onComplete() {
                            items.clear()
                            multitypeAdapter.notifyDataSetChanged()
                        }
                    })
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Lắng nghe sự kiện bật tắt cơ cấu tổ chức
     */
    private val organizationModeListener = View.OnClickListener {
        // Flips the filter, updates the icon and row, empties the list and requests again;
        // callServiceGetData sends null as the organization while the filter is off.
        try {
            MISACommon.disableView(it)
            organizationEnable = !organizationEnable
            displayOrganizationMode()
            items.clear()
            multitypeAdapter.notifyDataSetChanged()
            callServiceGetData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    // tắt bật hiển thị cơ cấu tổ chức
    private fun displayOrganizationMode() {
        try {
            // The organization row is shown only when the filter is on and a currentOrganization
            // exists; otherwise it stays hidden even with the filter enabled.
            if (organizationEnable) {
                ivOrganization.setImageResource(R.drawable.ic_organization_enable)
                lnOrganization.visibility = View.VISIBLE

                if (currentOrganization != null) {
                    tvOrganization.text = currentOrganization?.organizationUnitName
                } else {
                    lnOrganization.visibility = View.GONE
                }

            } else {
                ivOrganization.setImageResource(R.drawable.ic_organization_disable)
                lnOrganization.visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Event bus register
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering in onAttach lets the close and result events arrive as long as the fragment
        // is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Clearing searchDisposables stops debounced search callbacks from reaching views after
        // destruction.
        searchDisposables.clear()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDetach() {
        // Also unregisters from EventBus here, so EventBus registration is ended on detach as well
        // as in onDestroy.
        super.onDetach()
        (EventBus.getDefault()).unregister(this)
    }

    /**
     * Before opening the picker, sets isParent on every unit while collecting IDs in list order.
     * The picker opens only when the host is an AloneFragmentActivity.
     */
    private val chooseOrganizationListener = View.OnClickListener {
        try {
            MISACommon.disableView(it)
            val listIdRoot = ArrayList<String>()
            listAllOrganization.forEach {
                if (it.organizationUnitID != null) {
                    listIdRoot.add(it.organizationUnitID!!)
                }
                // A unit is marked as not a parent when its parentID matches the
                // organizationUnitID of an earlier unit in the list or of itself, since IDs
                // are collected in list order.
                it.isParent = if (listIdRoot.contains(it.parentID)) false
                else true

            }

            if (mActivity is AloneFragmentActivity) {
                (mActivity as AloneFragmentActivity).addFragment(
                    OrganizationFragment(
                        listAllOrganization,
                        currentOrganization,
                        object : ((OrganizationEntity) -> Unit) {
                            // Picking a unit restarts paging from page 1 for that unit, updates
                            // the label, clears the old rows and requests again.
                            override fun invoke(organization: OrganizationEntity) {
                                pageIndex = 1
                                currentOrganization = organization
                                tvOrganization.text = currentOrganization?.organizationUnitName
                                items.clear()
                                multitypeAdapter.notifyDataSetChanged()
                                callServiceGetData()
                            }
                        }
                    )
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @OnClick(R.id.ivBack, R.id.ivClose)
    fun close() {
        mActivity.onBackPressed()
    }

    @OnClick(R.id.ivClear)
    fun clearSearch() {
        // Clearing the text also goes through the textChanges pipeline, so the empty-text branch
        // runs about one second later and requests again.
        edt.text.clear()
        items.clear()
        multitypeAdapter.notifyDataSetChanged()
    }

    @OnClick(R.id.tvNext)
    fun decentralize() {
        if (consumer != null) {
            if (mActivity is AloneFragmentActivity) {
                (mActivity as AloneFragmentActivity).addFragment(
                    DecentralizeMemberInDepart.newInstance(
                        selectedItemList, currentScreen, mListRoleArea
                    )
                )
            }
        } else {
            context?.let {
                if (selectedItemList.size > 0) {
                    AloneFragmentActivity.with(it)
                        .parameters(DecentralizeMemberInDepart.newBundle(selectedItemList, currentScreen, mListRoleArea))
                        .start(DecentralizeMemberInDepart::class.java)
                }
            }
        }
    }

    /**
     * Any AddMemberInDepartmentEvent closes this screen, whatever it carries.
     */
    @Subscribe
    fun AddMemberInDepartmentEvent(event: AddMemberInDepartmentEvent) {
        try {
            activity?.onBackPressed()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @Subscribe
    fun AddMemberInProjectEvent(event: AddMemberInProjectEvent) {
        try {
            // Hands the event's members to consumer before going back; both branches close the
            // screen.
            if (consumer != null) {
                consumer?.invoke(event.items)
                activity?.onBackPressed()
            } else activity?.onBackPressed()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Linear scan by userID. Kotlin's nullable String equals treats two null userIDs as equal, so
     * members without an ID match each other.
     */
    fun  isExist(member: Member, list: ArrayList<Member>) : Boolean {
    try {
        list.forEach {
            if(member.userID.equals(it.userID)) return true
        }
    }catch (e: Exception){
        MISACommon.handleException(e)
    }
        return false
    }
}
