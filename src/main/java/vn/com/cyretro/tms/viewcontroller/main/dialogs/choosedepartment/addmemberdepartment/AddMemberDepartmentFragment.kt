/*
 * Lets the user pick members for a department from a paged list of active users, filtered by
 * search text and, optionally, by an organization unit. The presenter delivers organizations, role
 * areas and member pages through the view callbacks. getOrganizationSuccess triggers the first
 * load, and later loads come from scrolling, searching or changing the filter. Each new page is
 * appended to items, which backs the main adapter. Ticking rows fills selectedItemList, which
 * backs the horizontal strip and is handed, with the role areas, to DecentralizeMemberInDepart.
 * The isCheck flags on rows are kept in step with selectedItemList by userID.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.addmemberdepartment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_add_member_department.*

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.StringUtility
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember.MemberBinder
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember.OrganizationFragment
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.decentralize.DecentralizeMemberInDepart

class AddMemberDepartmentFragment :
    BaseFragment<AddMemberDepartmentPresenter>(),IAddMemberDepartmentContact.IAddMemberDepartmentView {
    /**
     * Set only through setListDepartmentUser; when the search text is cleared, this list is shown
     * before a fresh request is made.
     */
    var listAllDepartmentUser: ArrayList<Member>? = null
    /**
     * Becomes true only after a full page of 20 arrives, and is cleared before each
     * scroll-triggered request, so each page end asks the server once.
     */
    private var isLoadMore = false
    private var pastVisiblesItems: Int = 0
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0

    /**
     * Danh sach tat ca nhan vien
     */
    var items: ArrayList<Member> = ArrayList()

    /**
     * multitypeAdapter thong tin nhan vien
     */
    val multitypeAdapter = MultiTypeAdapter()

    /**
     * adapterSelect like email
     */
    val adapterSelect = MultiTypeAdapter()

    /**
     * Danh sach chua nhan vien
     */
    var selectedItemList: ArrayList<Member> = ArrayList()
    /**
     * One-based index of the next page to request. It is reset to 1 whenever the query or filter
     * changes, and incremented in displayAllMember after a full page.
     */
    private var pageIndex: Int = 1
    /**
     * Either the first unit from getOrganizationSuccess or the unit picked in
     * OrganizationFragment. It is sent to the server only while organizationEnable is true.
     */
    private var currentOrganization: OrganizationEntity? = null
    /**
     * Holds only the search subscription and is cleared in onDestroyView. The presenter uses the
     * base fragment's compositeDisposable instead.
     */
    private val searchDisposable = CompositeDisposable()
    /**
     * Filled by getOrganizationSuccess with addAll, so each success appends to what is already
     * here.
     */
    private val listAllOrganization: ArrayList<OrganizationEntity> = ArrayList()
    /**
     * Toggled by the organization icon, and forced to false when no units are returned.
     */
    var organizationEnable: Boolean = true
    /**
     * Replaced on each onSuccessListRole and passed to the next screen with the selection.
     */
    var mListRoleArea: ArrayList<RoleAreaEntity> = arrayListOf()
    companion object {
        /**
         * Keys
         */
        const val MEMBER = "MEMBER"
        // Stores a JSON array of members under MEMBER; getDataBundle parses it back with a
        // TypeToken.
        fun newBundle(member: String): Bundle = bundleOf(MEMBER to member)
    }

    /**
     * Hàm xử lí sự kiến click xem theo mô hình đơn vị
     */
    private val organizationModeListener = View.OnClickListener {
        onOrganizationModeClick(it)
    }

    /**
     * Hàm xử lí sự kiến click chọn phòng ban
     */
    private val chooseOrganizationListener = View.OnClickListener {
        onChooseOrganizationClick(it)
    }

    /**
     * Hàm xử lí sự kiến click chọn phòng ban
     */
    private fun onChooseOrganizationClick(view: View) {
        try {
            MISACommon.disableView(view)
            val listOrganizationParentID: ArrayList<String> = arrayListOf()
            for (organization in listAllOrganization) {
                organization.organizationUnitID?.let { listOrganizationParentID.add(it) }
                // The list holds unit IDs seen so far, including the current one, so the result
                // depends on list order. A unit is a parent when its parentID matches no earlier
                // ID. For example, with A (ID "A") followed by B (parentID "A"), A is a parent
                // and B is not.
                organization.isParent = !listOrganizationParentID.contains(organization.parentID)
            }
            // OrganizationFragment opens only when hosted by AloneFragmentActivity; otherwise the
            // click just recomputes the isParent flags.
            if (mActivity is AloneFragmentActivity) {
                (mActivity as AloneFragmentActivity).addFragment(
                    OrganizationFragment(
                        listAllOrganization,
                        currentOrganization
                    ) { organization ->
                        pageIndex = 1
                        // Rows from the previous unit are cleared before reloading, because
                        // displayAllMember appends rather than replaces.
                        currentOrganization = organization
                        tvOrganization.text = currentOrganization?.organizationUnitName
                        items.clear()
                        multitypeAdapter.notifyDataSetChanged()
                        callServiceGetData()
                    })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Hàm xử lí sự kiến click xem theo mô hình đơn vị
     */
    private fun onOrganizationModeClick(view: View) {
        try {
            MISACommon.disableView(view)
            // Flipping the mode changes whether callServiceGetData sends currentOrganization or
            // null, so paging restarts from page 1 below.
            this.organizationEnable = !this.organizationEnable
            displayOrganizationMode()
            pageIndex = 1
            items.clear()
            multitypeAdapter.notifyDataSetChanged()
            callServiceGetData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun displayOrganizationMode() {
        try {
            if (organizationEnable) {
                ivOrganization.setImageResource(R.drawable.ic_organization_enable)
                lnOrganization.visibility = View.VISIBLE
                // Even with the mode on, the unit row stays hidden until a unit is known, for
                // example before getOrganizationSuccess arrives.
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

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_member_department
    }

    /**
     * Ham lay du lieu chuyen vao qua bundle
     */
    private fun getDataBundle() {
        try {
            arguments?.let { bundle ->
                if (bundle.getString(MEMBER).isNullOrEmpty()) {
                    activity?.onBackPressed()
                } else {
                    // If convertJsonToList yields null, items falls back to an empty list.
                    items = MISACommon.convertJsonToList(
                        bundle.getString(MEMBER) ?: "",
                        object : TypeToken<ArrayList<Member>>() {}.type
                    )
                        ?: arrayListOf()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        try {
            val window = activity?.window
            window?.statusBarColor = Color.WHITE
            getDataBundle()
            // The parsed members are copied into the selection here, before initRcv replaces items
            // with a new empty list. From then on, pre-selected members live only in the strip.
            // They show as checked when a later page contains them, through isExist in
            // displayAllMember.
            selectedItemList.addAll(items)
            hideShowMemberChoose()
            // The role areas arrive in onSuccessListRole.
            mPresenter.getListDepartmentPermissionAdd()
            initRcv()
            initSearchView()
            initListener()
            initRecyclerSelectMember()
            // At this point currentOrganization is still null, so the unit row starts hidden.
            displayOrganizationMode()
            // The first member request is made in getOrganizationSuccess, not here.
            mPresenter.getOrganization()//lấy dữ liệu phòng ban
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * HAm kiem tra xem obj co ton tai trong list khong
     */
    fun isExist(entity: Member?, list: ArrayList<Member>?): Boolean {
        // Matches on userID only, so a null entity equals any member whose userID is null. A null
        // list returns false.
        try {
            list?.forEach {
                if (entity?.userID == it.userID) {
                    return true
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return false
    }


    /**
     * Khởi tạo setOnClickListener fragment
     */
    private fun initListener() {
        try {
            ivOrganization.setOnClickListener(organizationModeListener)
            lnOrganization.setOnClickListener(chooseOrganizationListener)
            // Hands the current selectedItemList and mListRoleArea to DecentralizeMemberInDepart
            // with type "TYPE_DEPARTMENT".
            tvNext.onClick {
                (mActivity as? AloneFragmentActivity)?.addFragment(
                    DecentralizeMemberInDepart.newInstance(
                        selectedItemList,
                        "TYPE_DEPARTMENT", mListRoleArea
                    )
                )
            }
            icClose.onClick {
                mActivity.onBackPressed()
            }
            tvCancel.onClick {
                mActivity.onBackPressed()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * khởi tạo data tổng thể
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initRcv() {
        try {
            // The adapter is given this same list instance. Later clear and addAll calls on items
            // show in the rows, but reassigning items afterwards would detach it from the adapter.
            items = arrayListOf()
            multitypeAdapter.register(
                Member::class.java,
                MemberBinder(mCallback = object : MemberBinder.IItemCallback {
                    override fun onItemSelect(pos: Int) {
                        // A null isCheck counts as unchecked, so the first tap sets it to true.
                        items[pos].isCheck = items[pos].isCheck != true//check
                        multitypeAdapter.notifyItemChanged(pos)
                        // On uncheck, the selected entry is removed by userID rather than by
                        // instance, since entries that came from the bundle are different objects.
                        if (!items[pos].isCheck!!) {
                            val selectedMember = selectedItemList.firstOrNull {
                                (
                                    it.userID ==
                                    items[pos].userID
                                )
                            }
                            if (selectedMember != null) {
                                selectedItemList.remove(selectedMember)
                            }
                        } else {
                            selectedItemList.add(items[pos])
                        }
                        hideShowMemberChoose()
                        adapterSelect.notifyDataSetChanged()
                        // tvNext is drawn at full opacity only while something is selected, and at
                        // 0.3 otherwise.
                        if (selectedItemList.size > 0) {
                            tvNext.alpha = 1f
                        } else {
                            tvNext.alpha = 0.3f
                        }
                    }

                }))
            multitypeAdapter.items = items
            val layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            rvData.layoutManager = layoutManager
            rvData.adapter = multitypeAdapter
            rvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                    // This is the end-of-list test. For example, with 10 children, the first
                    // visible position at 15 and 25 items in total, 10+15 >= 25, so the next page
                    // is requested.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // End has been reached
                        if (isLoadMore) {
                            // The flag is cleared before requesting so repeated scroll events
                            // don't send duplicate calls. displayAllMember sets it again after a
                            // full page.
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
     * Ham khoi tao data cho recycle user chosen
     */
    private fun initRecyclerSelectMember() {
        try {
            rvMemberSelect.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Removing a chip drops every selection entry with that userID and unchecks the
            // matching loaded row. If the member is not among the loaded rows, only the strip
            // changes.
            adapterSelect.register(Member::class.java, MemberSelectDelegate({ member ->
                selectedItemList.removeIf {
                    it.userID == member.userID
                }
                items.firstOrNull {
                    it.userID == member.userID
                }?.isCheck = false
                adapterSelect.notifyDataSetChanged()
                multitypeAdapter.notifyDataSetChanged()
            }))
            // The strip adapter shares the selectedItemList instance, so changes to the list show
            // after a notify call.
            adapterSelect.items = selectedItemList
            rvMemberSelect.adapter = adapterSelect
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Hàm khởi tạo sự kiến search
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initSearchView() {
        try {
            // The chain maps text to a String and toggles the clear icon on every keystroke,
            // before filtering. It then drops repeated values and waits for a 1000 ms pause.
            // skip(1) drops the first value that reaches it, which is normally the initial text
            // that textChanges emits on subscribe, so no search runs before the organizations
            // load.
            val compositeDisposable = searchDisposable
            compositeDisposable.add(
                RxTextView.textChanges(edt)
                    .map {
                        it.toString()
                    }
                    .doOnNext {
                        ivClear.visibility = if (StringUtility.isNullOrEmpty(it)) {
                            View.GONE
                        } else View.VISIBLE
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .skip(1)
                    .subscribeWith(object : DisposableObserver<String>() {
                        override fun onComplete() {
                            // When the text stream completes, the loaded rows are emptied.
                            items.clear()
                            multitypeAdapter.notifyDataSetChanged()
                        }

                        override fun onNext(t: String) {
                            items.clear()
                            multitypeAdapter.notifyDataSetChanged()
                            // With empty text, the flags are set on listAllDepartmentUser and it
                            // is passed through displayAllMember, which also updates isLoadMore,
                            // pageIndex and the isCheck marks. The rows and page are then reset
                            // again before the fresh request below.
                            if (t.isEmpty()) {
                                listAllDepartmentUser?.forEach {
                                    it.isUseJobPositionNameToDisplay = true
                                }
                                this@AddMemberDepartmentFragment.displayAllMember(
                                    listAllDepartmentUser ?: arrayListOf()
                                )
                                pageIndex = 1
                                items.clear()
                                multitypeAdapter.notifyDataSetChanged()
                            } else {
                                // A new search term restarts paging at page 1.
                                pageIndex = 1
                            }
                            callServiceGetData()
                        }

                        // Errors from the text stream are ignored here. Under RxJava rules, the
                        // subscription ends after onError.
                        override fun onError(e: Throwable) {
                        }
                    })
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Xư lí tim kiếm nhân viên
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun displayAllMember(list: ArrayList<Member>?) {
        try {
            progress.visibility = View.GONE
            if (list.isNullOrEmpty()) {
                isLoadMore = false
            } else {
                tvNodata.visibility = View.GONE
                rvData.visibility = View.VISIBLE
                // 20 is taken as the page size. For example, 20 rows set isLoadMore and move
                // pageIndex from 1 to 2, while 7 rows mark the last page.
                if (list.size == 20) {
                    this.isLoadMore = true
                    pageIndex++
                } else {
                    this.isLoadMore = false
                }
            }
            // Rows whose userID is already selected are marked checked, so ticks survive paging
            // and reloads.
            list?.forEach { member ->
                if (isExist(member, selectedItemList)) {
                    member.isCheck = true
                }
            }
            items.addAll(list ?: arrayListOf())
            multitypeAdapter.notifyDataSetChanged()
            // The empty state shows only when no rows are loaded at all, not merely when this page
            // is empty.
            if (items.size <= 0) {
                tvNodata.visibility = View.VISIBLE
                rvData.visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Only stores the list; it is displayed when the search text becomes empty.
     */
    override fun setListDepartmentUser(listDepartmentUser: ArrayList<Member>?) {
        this.listAllDepartmentUser = listDepartmentUser

    }


    /**
     * Hàm xử lí hiển chọn tài khoản
     */
    private fun hideShowMemberChoose() {
        // The strip is shown only while at least one member is selected.
        rvMemberSelect.visibility = if (selectedItemList.isNotEmpty()) {
            View.VISIBLE
        } else View.GONE
    }

    override fun onDestroyView() {
        // clear() disposes the search subscription but leaves the container reusable if the view
        // is created again.
        searchDisposable.clear()
        super.onDestroyView()
    }

    override fun getPresenter(): AddMemberDepartmentPresenter {
        return AddMemberDepartmentPresenter(this, compositeDisposable)
    }

    override fun displayViewNoData() {
        // Only the progress indicator is hidden; the loaded rows stay as they are.
        progress.visibility = View.GONE
    }

    override fun getOrganizationSuccess(listData: ArrayList<OrganizationEntity>?) {
        try {
            if (!listData.isNullOrEmpty()) {
                listAllOrganization.addAll(listData)
                // The first returned unit becomes the default filter.
                currentOrganization = listAllOrganization[0]
                displayOrganizationMode()
            } else {
                // With no units, the mode is switched off, so requests send a null organization.
                this.organizationEnable = false
                displayOrganizationMode()
            }
            // Either way, the first member page is requested here.
            callServiceGetData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Hàm gọi lấy vê dữ liệu
     */
    private fun callServiceGetData() {
        // The request sends the live search text, the unit only while the mode is on, and the
        // current pageIndex.
        mPresenter.getDepartmentActiveUser(
            edt.text.toString(),
            if (organizationEnable) currentOrganization else null,
            pageIndex
        )
    }

    override fun onSuccessListRole(listRole: ArrayList<RoleAreaEntity>?) {
        try {
            // The previous role areas are discarded, and a null result leaves the list empty.
            this.mListRoleArea.clear()
            listRole?.let { mListRoleArea.addAll(it) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


}
