/*
 * A dialog that lets the user pick related people from a project's members, with search and a done
 * button that returns the picks. Callers chain setTitle, setListMember, setApprovalUser and
 * setIsShowCurrentLoggedUser before showing it, because initView reads those fields once. If a
 * member list was supplied, initView shows it at once; otherwise getUserProject loads the
 * project's members and passes them to setDataForAdapter. setDataForAdapter marks isSelect on each
 * member whose userID matches selectedRelatePeople, so earlier picks show as checked. The search
 * box filters listMembers in place of the adapter's items, and tvSave hands
 * adapter.getSelectedMembers() to consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.util.Base64
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.text.Charsets
import kotlinx.android.synthetic.main.dialog_choose_who_made.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.adapter.ChooseRelatePeopleAdapter

class DialogChooseRelatePeople : BaseDialogFragment()  {
    lateinit var adapter: ChooseRelatePeopleAdapter
    /**
     * Only userID is compared when marking members as selected, so entries built by
     * setApprovalUser need no other fields.
     */
    var selectedRelatePeople: ArrayList<Member>? = null
    var isShowCurrentLoggedUser :Boolean = true
    var consumer: ((ArrayList<Member>) -> Unit)? = null
    var projectID :Int ?=null
    /**
     * Called with the result of MISACommon.cloneMemberList on the page data, before
     * setDataForAdapter removes the current user or changes isSelect.
     */
    var getListMemberSuccess: ((ArrayList<Member>) -> Unit)? = null
    private var title:String? = null
    var listMembers :ArrayList<Member>?=ArrayList()

    private fun getUserProject(showLoading:Boolean,projectId:Int){
        // Filter and sort are JSON strings sent Base64-encoded; pageSize 10000 asks for all
        // members in one page, sorted by FullName ascending.
        val filter = "[[\"ProjectID\",\"=\",\"$projectId\"]]"
        val sort = "[{\"selector\":\"FullName\",\"desc\":\"false\"}]"
        val baseParam = BaseParams(
            pageSize = 10000,
            filter = Base64.encodeToString(filter.toByteArray(Charsets.UTF_8), Base64.DEFAULT),
            sort = Base64.encodeToString(sort.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        )
        model.async(
            compositeDisposable,
            apiService.getUserByProject(baseParam),
            object : ICallbackResponse<BaseListResponse<Member>> {
                override fun onStart() {
                    if (showLoading) {
                        showDialogLoading()
                    }
                }

                override fun onFinish() {
                    if (showLoading) {
                        hideDialogLoading()
                    }
                }

                override fun onFail(error: String?) {
                    showToastError(mActivity.getString(R.string.ApplicationError))
                }

                override fun onSuccess(response: BaseListResponse<Member>?) {
                    getListMemberSuccess?.invoke(
                        MISACommon.cloneMemberList(
                            response?.PageData ?: ArrayList()
                        )
                    )
                    // A null PageData leaves listMembers as it was, so the adapter is refilled
                    // with the old list.
                    setDataForAdapter(response?.PageData)
                }

            }
        )
    }


    /**
     * Khởi tạo layout của người liên quan
     */
    private fun initRelatePeople() {
        try {
            val layoutManager =  LinearLayoutManager(context)
            rcvMember.layoutManager = layoutManager
            rcvMember.setHasFixedSize(true)
            // context!! throws when the fragment is detached; the catch below logs it, and adapter
            // then stays uninitialized.
            adapter = ChooseRelatePeopleAdapter(context!!)
            rcvMember.adapter = adapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)

        }
    }


    /**
     * set data for adapater
     */
    internal fun setDataForAdapter(pageData: ArrayList<Member>?) {
        // Null input keeps the current listMembers, which lets initView pass the field itself back
        // in.
        if (pageData != null){
            listMembers = pageData
        }
        // Removal is by userID against the cached logged-in user, so every entry for that user
        // goes.
        if (!isShowCurrentLoggedUser) {
            val cacheUser: User = MISACommon.getCacheUser()
            listMembers?.removeAll { it?.userID == cacheUser.userID }
        }
        // Each member is reset first, then set true if any selected entry shares its userID; with
        // selected userIDs {3, 7}, only members 3 and 7 end up checked.
        listMembers?.forEach { item ->
            item?.isSelect = false
            selectedRelatePeople?.forEach {
                if (item?.userID == it?.userID) {
                    item?.isSelect = true
                }
            }
        }
        adapter.setItems(listMembers)
    }

    private fun setupViewEmpty() {
        if(adapter.itemCount > 0){
            rcvMember.visibility = View.VISIBLE
            lnEmpty.visibility = View.GONE
        }else{
            rcvMember.visibility = View.GONE
            lnEmpty.visibility = View.VISIBLE
        }
    }

    override fun initView(view: View) {
        try {
            ivAddUser.visibility=View.INVISIBLE
            ivClose.visibility = View.VISIBLE
            tvSave.visibility = View.VISIBLE
            tvSave.text = getString(R.string.done_sort)
            tvTitle.text = title ?:  getString(R.string.select_relate_people)
            search.setBackgroundSearch(R.drawable.style_edittext_border)
            search.findViewById<EditText>(R.id.edtSearch).hint = resources.getString(R.string.search2)
            initRelatePeople()
            // A non-empty list from setListMember skips the network call; an empty or null one
            // triggers a fetch for projectID, with 0 used when none was set.
            if (listMembers != null && listMembers!!.size !=0){
                setDataForAdapter(listMembers)
                setupViewEmpty()
            }else{
                getUserProject(showLoading = true,projectID ?: 0)
            }
            // Filtering always starts from the full listMembers, so clearing the text restores
            // every member.
            search.setOnTextChangeConsumer { text ->
                if (text.isNotEmpty()){
                    adapter.setItems(listMembers?.filter { viewModel ->
                        if (MISACommon.stripAcents(viewModel?.fullName )?.contains(text,true) == true ||
                                MISACommon.stripAcents(viewModel?.email)?.contains(text,true) == true || MISACommon.stripAcents(viewModel?.jobPositionName  )?.contains(text,true) == true
                                ) {
                            // A match on name, email or job position keeps the item and shows its
                            // job position.
                            viewModel?.isUseJobPositionNameToDisplay = true
                            viewModel?.isUseJobPositionNameToDisplay == true
                        } else {
                            // A match on the organization unit shows it instead of the job position
                            viewModel?.isUseJobPositionNameToDisplay =
                                MISACommon.stripAcents(viewModel?.organizationUnitName)?.contains(text, true) != true
                            // Otherwise the item is kept only when its organization unit matches,
                            // and then the unit is shown instead of the job position.
                            viewModel?.isUseJobPositionNameToDisplay == false
                        }
                    } as? ArrayList<Member>)
                }else{
                    adapter.setItems(listMembers)
                }

               setupViewEmpty()
            }

            tvSave.setOnClickListener {
                // The result comes from the adapter's current items, so members hidden by the
                // search filter are not part of it.
                consumer?.invoke(adapter.getSelectedMembers())
                dismissAllowingStateLoss()
            }
            ivClose.setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Replaces, not merges, any earlier selection; null members leaves the selection empty.
     */
    fun setApprovalUser(members: ArrayList<TaskApprovalUser>?): DialogChooseRelatePeople {
        if(null == selectedRelatePeople){
            selectedRelatePeople = ArrayList()
        }
        selectedRelatePeople?.clear()
        if(null != members){
            // Only userID, fullName and avatar are copied into each Member.
            selectedRelatePeople?.addAll(members.map { Member(userID = it?.userID,fullName = it?.fullName, avatar = it?.avatar) })
        }
        return this
    }

    fun setListMember(members: ArrayList<Member>?): DialogChooseRelatePeople {
        // Entries are copied into the dialog's own list, but the Member objects are shared, so
        // resetting isSelect also changes them for the caller.
        listMembers?.clear()
        if (members != null) {
            this.listMembers?.addAll(members)
        }
        listMembers?.forEach {
            if(it != null){
                it.isSelect = false
            }
        }
        return this
    }

    fun setIsShowCurrentLoggedUser(isShow: Boolean) : DialogChooseRelatePeople{
        this.isShowCurrentLoggedUser = isShow
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_who_made
    }

    override fun getLayoutWidth(): Int {
        // Width is the screen width less the _50sdp dimension, leaving a margin around the dialog.
        return MISACommon.getScreenWidth(activity!!) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    override fun getLayoutHeight(): Int {
        // Height is half the screen, so a 1920 px screen gives 960 px.
        return MISACommon.getScreenHeight(context!!) * 1 / 2
    }
    fun setTitle(title: String?): DialogChooseRelatePeople {
        this.title = title
        return this
    }
    companion object {
        fun newInstance(): DialogChooseRelatePeople {
            return DialogChooseRelatePeople()
        }
    }
}
