/*
 * A dialog that lets the user pick one project member to forward a task approval to. newInstance
 * puts the parent and approval ids, the users to leave out and a completion callback straight into
 * fields. initView then disables the save button, sets the texts, wires search and the member
 * list, and either loads members from the server or shows a list set in advance through
 * setDataForAdapter. Tapping a member records its id and name and enables saving. Saving posts a
 * ForwardApproval and, on a non-null response, runs mConsumer and dismisses.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.dialogs

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.MISACommon.handleException
import vn.com.cyretro.tms.common.MISACommon.stripAcents
import vn.com.cyretro.tms.customview.searchviews.SearchViewNormal
import vn.com.cyretro.tms.entity.forwardapproval.ForwardApproval
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.adapters.ApprovalForwardDetailAdapter

/**
 * Chức năng: Dialog chọn người forward approval
 *
 */
@Suppress("DEPRECATION")
class DialogChooseApprovalDetail : BaseDialogFragment() {


    private var adapter: ApprovalForwardDetailAdapter? = null
    /**
     * Users already on this approval; setDataForAdapter drops every member whose userID matches
     * one of them.
     */
    private var mDetailTaskApprovalUsers: ArrayList<TaskApprovalUser>? = null
    private var mTaskApprovalID: Int? = null
    private var mApprovalParentID: Int? = null
    /**
     * Set by tapping a list item; while null, the save click sends nothing.
     */
    private var mUserID: String? = null
    private var mFullName: String? = null
    /**
     * Runs only after a forward request returns a non-null response, just before the dialog
     * closes.
     */
    internal var mConsumer: (() -> Unit)? = null
    /**
     * Members shown and searched; a caller may fill it before showing the dialog so no request is
     * made. setDataForAdapter removes entries from this list in place.
     */
    var listMembers: ArrayList<Member>? = ArrayList()
    var projectID: Int? = null
    /**
     * When true, setDataForAdapter removes the cached logged-in user from the list.
     */
    var isShowCurrentLoggedUser = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system, the dialog has lost the approval's ids, the users to leave out
        // and its consumer, so a forward would go out without ids and unheard: it closes instead.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_approval_forward
    }

    override fun getLayoutWidth(): Int {
        // Screen width minus a _50sdp margin.
        return MISACommon.getScreenWidth(activity!!) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    override fun getLayoutHeight(): Int {
        // Multiplied before the integer division, so a 1920 px screen gives 1920*2/3 = 1280.
        return MISACommon.getScreenHeight(this.context!!) * 2 / 3
    }

    /*
     * get data all member of project
     * @param projectID
     */
    private fun getUserProject(isShowLoading: Boolean, projectID: Int) {
        try {
            // Filter and sort are JSON strings sent as UTF-8 bytes encoded in Base64; the filter
            // keeps only members of this project, and the sort orders them by FullName.
            val listFilter = "[[\"ProjectID\",\"=\",\"$projectID\"]]"
            val listSort = "[{\"selector\":\"FullName\",\"desc\":\"false\"}]"
            // A page size of 10000 asks for every member in a single page.
            val params =
                BaseParams(
                    pageSize = 10000,
                    filter = Base64.encodeToString(listFilter.toByteArray(Charsets.UTF_8), Base64.DEFAULT),
                    sort = Base64.encodeToString(listSort.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                )
            model.async(
                compositeDisposable = compositeDisposable,
                service = apiService.getUserByProject(params),
                callback = object : ICallbackResponse<BaseListResponse<Member>> {
                    override fun onStart() {
                        if (isShowLoading) showDialogLoading()
                    }

                    override fun onFinish() {
                        if (isShowLoading) hideDialogLoading()
                    }

                    override fun onSuccess(response: BaseListResponse<Member>?) {
                        // A null pageData keeps the current listMembers (see setDataForAdapter).
                        setDataForAdapter(response?.pageData)
                    }

                    override fun onFail(error: String?) {
                        showToastError(mActivity.getString(R.string.ApplicationError))
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Errors go through onFail, so both paths show the same generic error
                        // toast.
                        onFail(e.message)
                    }
                }
            )
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /*
     * su kien search
     */
    private fun initEvents() {
        try {
            requireView().findViewById<SearchViewNormal>(R.id.searchForward).setOnTextChangeConsumer {
                // Non-empty text filters the cached list locally; clearing the text reloads from
                // the server rather than restoring the cache.
                if (it.isNotEmpty()) {
                    var relateMembersList: ArrayList<Member>? = null
                    // The query and each searched field both pass through stripAcents, so they are
                    // compared in the same form; a null result falls back to the raw query.
                    val query = stripAcents(it) ?: it
                    relateMembersList = if (listMembers != null) ArrayList() else null
                    // A member matches if its fullName, email or jobPositionName contains the
                    // query, ignoring case; a null field never matches.
                    listMembers?.forEach { member ->
                        if (stripAcents(member.fullName)
                                ?.contains(query, ignoreCase = true) == true || stripAcents(member.email)
                                ?.contains(query, ignoreCase = true) == true || stripAcents(member.jobPositionName)
                                ?.contains(query, ignoreCase = true) == true
                        ) {
                            relateMembersList?.add(member)
                        }
                    }
                    // Only the adapter gets the filtered list; listMembers keeps every member for
                    // the next search.
                    adapter?.setNewData(relateMembersList!!)
                } else getUserProject(true, projectID ?: 0)
            }
        } catch (e: Exception) {
            handleException(e)
        }
        requireView().findViewById<TextView>(R.id.tvSaveForward).setOnClickListener {
            try {
                // A member must have been tapped first; the button also stays disabled until then.
                if (mUserID != null) {
                    val forwardApproval = ForwardApproval(
                        mUserID!!,
                        mFullName,
                        approvalParentID = mApprovalParentID,
                        taskApprovalID = mTaskApprovalID
                    )
                    model.async(
                        compositeDisposable = compositeDisposable,
                        service = apiService.forwardApproval(body = forwardApproval),
                        callback = object : ICallbackResponse<Any?> {
                            override fun onStart() {
                                showDialogLoading()
                                super.onStart()
                            }

                            // Only a non-null response counts as success: the loading dialog is
                            // hidden, the consumer is notified, then the dialog closes.
                            override fun onSuccess(response: Any?) {
                                if (response != null) {
                                    hideDialogLoading()
                                    mConsumer?.invoke()
                                    dismiss()
                                }
                            }

                            override fun onFail(error: String?) {
                                showToastError(mActivity.getString(R.string.ApplicationError))
                                hideDialogLoading()
                                // On failure the dialog closes after the toast, so the user must
                                // reopen it to retry.
                                dismiss()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                onFail(e.message)
                            }
                        }
                    )
                }
            } catch (e: Exception) {
                handleException(e)
            }
        }
    }

    /*
     * danh sach li nguoi lien quan
     */

    private fun initRelatePeople() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvMemberForward).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvMemberForward)
                .setHasFixedSize(true)
            // Each tap overwrites the previous selection and makes the save button enabled and
            // fully opaque.
            adapter = ApprovalForwardDetailAdapter(context!!, object : ApprovalForwardDetailAdapter.IOnClickItemListener {
                override fun onCLickItemListener(member: Member) {
                    mUserID = member.userID
                    mFullName = member.fullName
                    requireView().findViewById<TextView>(R.id.tvSaveForward).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tvSaveForward).alpha = 1f
                }
            })
            requireView().findViewById<RecyclerView>(R.id.rcvMemberForward).adapter = adapter
        } catch (e: Exception) {
            handleException(e)
        }
    }


    /*
     * class nay dung chung = dialog chon approver
     */
    private fun setContentDialog() {
        try {
            // Hides the add and close icons and sets the title, button text and search hint for
            // choosing approvers.
            requireView().findViewById<AppCompatImageView>(R.id.ivAddUserForward).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivCloseForward).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTitleForward).text =
                getString(R.string.choose_approvers)
            requireView().findViewById<TextView>(R.id.tvSaveForward).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSaveForward).text =
                getString(R.string.done_v2)
            requireView().findViewById<SearchViewNormal>(R.id.searchForward).findViewById<EditText>(R.id.edtSearch).hint =
                getString(R.string.find_member)
            requireView().findViewById<RecyclerView>(R.id.rcvMemberForward).visibility = View.VISIBLE
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /*
     * set data = adapter
     */
    internal fun setDataForAdapter(pageData: ArrayList<Member>?) {
        try {
            if (pageData != null) {
                // A null argument keeps the existing listMembers, which is how a preloaded list is
                // reused.
                listMembers = pageData
            }
            if (isShowCurrentLoggedUser) {
                val cacheUser = MISACommon.getCacheUser()
                listMembers?.removeAll { element -> element.userID == cacheUser.userID }
            }
            // Removes members for each approval user; for example, with 2 approvers in a 10-member
            // list, 8 remain.
            mDetailTaskApprovalUsers?.forEach {
                listMembers?.removeAll { element -> element.userID == it.userID }
            }
            // The "no data" label is decided from pageData as received, before the removals above.
            if (pageData != null && pageData.size != 0) {
                requireView().findViewById<TextView>(R.id.tvNoDataForward).visibility = View.GONE
            } else
                requireView().findViewById<TextView>(R.id.tvNoDataForward).visibility = View.VISIBLE
            adapter?.setNewData(listMembers)
        } catch (e: Exception) {
            handleException(e)
        }
    }


    /**
     * hien thi danh sach hoac view rong theo so item cua adapter
     */
    private fun setupViewEmpty() {
        try {
            // Used only on the preloaded path; adapter is already set because initView calls
            // initRelatePeople first.
            if (adapter!!.itemCount > 0) {
                requireView().findViewById<RecyclerView>(R.id.rcvMemberForward).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnEmptyForward).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rcvMemberForward).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnEmptyForward).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun initView(view: View) {
        // Save starts half transparent and disabled until a member is tapped.
        requireView().findViewById<TextView>(R.id.tvSaveForward).alpha = 0.5f
        requireView().findViewById<TextView>(R.id.tvSaveForward).isEnabled = false
        setContentDialog()
        // initRelatePeople must run before any data load, because setDataForAdapter and
        // setupViewEmpty act on the adapter it creates.
        initEvents()
        initRelatePeople()
        try {
            // A null or empty list triggers a server load with projectID, or 0 when it is unset.
            if (listMembers == null || listMembers?.size == 0) {
                getUserProject(true, projectID ?: 0)
            } else {
                setDataForAdapter(listMembers)
                setupViewEmpty()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    companion object {
        /**
         * A null detailTaskApprovalUsers means no approval users are excluded.
         */
        fun newInstance(
            parentId: Int?,
            taskApprovalId: Int?,
            detailTaskApprovalUsers: java.util.ArrayList<TaskApprovalUser>? = null,
            consumer: () -> Unit
        ): DialogChooseApprovalDetail {
            val args = Bundle()
            val fragment = DialogChooseApprovalDetail()
            fragment.mApprovalParentID = parentId
            fragment.mTaskApprovalID = taskApprovalId
            fragment.mDetailTaskApprovalUsers = detailTaskApprovalUsers
            fragment.mConsumer = consumer
            // All the values above live only in fields, so the arguments Bundle stays empty.
            fragment.arguments = args
            return fragment
        }

    }
}
