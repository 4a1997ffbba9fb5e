/*
 * Shows a dialog that lists a project's members and reports the user's choice through callbacks.
 * initView sets up the header and save button, builds the adapter, then requests the project's
 * users; setDataForAdapter fills the adapter and marks selected rows from listMembers or
 * currentImplementer. In multi-select mode rows toggle and tvSave returns the checked members
 * through selectListMember; otherwise a row tap calls selectMember. The chained setters only
 * affect initView if they are called before it reads isMultiSelect, titleDialog and projectID.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.text.Charsets
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.searchviews.SearchViewNormal
import vn.com.cyretro.tms.entity.project.member.EMemberType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.adapter.ChooseWhoMadeAdapter

//Xử lí dialog chọn người thực hiện module công việc
class DialogChooseWhoMade(private var isAllowRejectUser: Boolean = false) : BaseDialogFragment() {
    /**
     * Receives the checked members when tvSave is pressed in multi-select mode.
     */
    var selectListMember: ((ArrayList<Member>) -> Unit)? = null
    var titleDialog: String? = null
    /**
     * Source list for multi-select mode, replaced by the fetched page data; the rows' isSelect
     * flags live on these items.
     */
    var listMemberDisplay: ArrayList<Member>? = arrayListOf()
    /**
     * Called after each successful fetch with MISACommon.cloneMemberList of the page data, or of
     * an empty list when the response or PageData is null.
     */
    var getListMemberSuccess: ((ArrayList<Member>) -> Unit)? = null
    var defaultMember: Member? = null
    /**
     * In single-select mode, the fetched row with the same userID is marked selected.
     */
    var currentImplementer: Member? = null
    /**
     * In multi-select mode it holds the preselected members, matched by userID. In single-select
     * mode it is replaced by the fetched list and is what search filters.
     */
    var listMembers: ArrayList<Member>? = ArrayList()
    lateinit var adapter: ChooseWhoMadeAdapter
    var selectMember: ((Member?) -> Unit)? = null
    /**
     * Passed to the user request, with null sent as 0.
     */
    var projectID: Int? = null
    companion object{
        /**
         * Only sets the title; every other option goes through the chained setters.
         */
        fun newInstance(titleDialog :String?): DialogChooseWhoMade {
            val dialog = DialogChooseWhoMade()
            dialog.titleDialog = titleDialog
            return dialog
        }
    }
    /**
     * Read at run time by the save button, the search and the row callbacks, so each one branches
     * on the current mode.
     */
    var isMultiSelect = false
    override fun initView(view: View) {
        try {
            // Built here rather than at field init because the label comes from mActivity's string
            // resources.
            defaultMember = Member(
                fullName = this.mActivity.getString(R.string.no_one_implement),
                avatar = "",
                memberType = EMemberType.MEMBER_NOTHING.code
            )
            requireView().findViewById<AppCompatImageView>(R.id.ivAddUser).visibility =
                View.INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivClose).visibility = View.VISIBLE
            titleDialog?.let {
                requireView().findViewById<TextView>(R.id.tvTitle).text = it
            }

            // The save button is only used in multi-select mode; single-select returns on a row
            // tap instead.
            if (isMultiSelect) {
                requireView().findViewById<TextView>(R.id.tvSave).visible()
            } else {
                requireView().findViewById<TextView>(R.id.tvSave).gone()
            }
            requireView().findViewById<TextView>(R.id.tvSave).onClick {
                // Collects rows whose isSelect is true from listMemberDisplay, which is the full
                // fetched list, not the filtered one on screen.
                val listMemberSelected =
                    this@DialogChooseWhoMade.listMemberDisplay?.filter { t -> t?.isSelect == true } as ArrayList<Member>?
                if (listMemberSelected.isNullOrEmpty()) {
                    context?.let {
                        MISACommon.showToastError(
                            it,
                            getString(R.string.validate_choose_uploader),
                            Toast.LENGTH_LONG
                        )
                            ?.show()
                    }
                } else {
                    // The dialog is dismissed before the callback runs, so the caller receives the
                    // list after the dialog is gone.
                    dismissAllowingStateLoss()
                    selectListMember?.invoke(listMemberSelected)
                }
            }
            requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<EditText>(R.id.edtSearch).hint = getString(R.string.find_member)
            initRecyclerMember()
            // Starts the fetch with the loading dialog shown; the adapter must already exist
            // because the success path writes into it.
            getUserProject(true, this@DialogChooseWhoMade.projectID ?: 0)
            requireView().findViewById<SearchViewNormal>(R.id.search).setOnTextChangeConsumer{
                if (isMultiSelect){
                    // A query matches the full name as typed, the full name with accents stripped,
                    // or the email with accents stripped. An empty query restores the whole list.
                    if (it.isNotEmpty()){
                        val listFilter =     this@DialogChooseWhoMade.listMemberDisplay?.filter { item ->
                            ((item?.fullName?.contains(
                                it,
                                ignoreCase = true
                            ) == true) || (MISACommon.stripAcents(item?.fullName)
                                ?.contains(it, ignoreCase = true) == true)) || (MISACommon.stripAcents(
                                item?.email
                            )?.contains(
                                it,
                                ignoreCase = true
                            ) == true)
                        }
                        adapter.setItems(listFilter as? ArrayList<Member>)
                    }else{
                        adapter.setItems(this@DialogChooseWhoMade.listMemberDisplay)
                    }
                }else{
                    if (it.isNotEmpty()) {
                        val listFilter = listMembers?.filter { item ->
                            item?.fullName?.contains(it, ignoreCase = true) == true ||
                                    MISACommon.stripAcents(item?.fullName)
                                        ?.contains(it, ignoreCase = true) == true || MISACommon.stripAcents(
                                item?.email
                            )?.contains(it, ignoreCase = true) == true
                        }
                        adapter.setItems(listFilter as? ArrayList<Member>)
                    } else {
                        adapter.setItems(listMembers)
                    }
                    // Only single-select mode switches between the list and the empty placeholder
                    // after filtering.
                    setupViewEmpty()
                }

            }
            requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun getUserProject(isShowLoading: Boolean, projectID: Int) {
        // Filter and sort are sent as Base64 of JSON text; projectID 5 gives
        // [["ProjectID","=","5"]] before encoding.
        val filter = "[[\"ProjectID\",\"=\",\"${projectID}\"]]"
        val sortBy = "[{\"selector\":\"FullName\",\"desc\":\"false\"}]"
        val filterBase64 = Base64.encodeToString(filter.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val sortByBase64 = Base64.encodeToString(sortBy.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        // pageSize 10000 asks for up to 10000 users in a single page, so no paging is done.
        val params = BaseParams(
            pageSize = 10000,
            sort = sortByBase64,
            filter = filterBase64
        )
        getModel().async(
            compositeDisposable,
            apiService.getUserByProject(params),
            object :
                ICallbackResponse<BaseListResponse<Member>> {
                override fun onStart() {
                    if (isShowLoading) {
                        showDialogLoading()
                    }
                }

                // The caller's callback runs first, then the raw PageData goes to the adapter.
                override fun onSuccess(response: BaseListResponse<Member>?) {
                    getListMemberSuccess?.invoke(
                        MISACommon.cloneMemberList(
                            response?.PageData ?: arrayListOf()
                        )
                    )
                    setDataForAdapter(response?.PageData)
                }

                override fun onFinish() {
                    if (isShowLoading) {
                        hideDialogLoading()
                    }
                }

                // Any failure reported by the model shows the generic application error toast.
                override fun onFail(error: String?) {
                    showToastError(mActivity.getString(R.string.ApplicationError))
                }

                // Besides the default handling, the exception message is logged when present.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    e.message?.let { Log.d("Error", it) }
                }

            })
    }

    private fun initRecyclerMember() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvMember).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rcvMember).setHasFixedSize(true)
            adapter = ChooseWhoMadeAdapter(context!!)
            adapter.setSelectMember { member ->
                if (isMultiSelect){
                    // Toggles the row; a null isSelect becomes true. Only that row is refreshed.
                    member?.isSelect = member?.isSelect?.not() ?: true
                    adapter.notifyItemChanged(member)
                }else{
                    // The dialog closes unless rejecting is allowed and the tapped member is null.
                    // For example, with isAllowRejectUser true and a null member it stays open,
                    // but selectMember still receives null.
                    if(!isAllowRejectUser() || member != null) {
                        dismiss()
                    }
                    selectMember?.invoke(member)
                }

            }
            requireView().findViewById<RecyclerView>(R.id.rcvMember).adapter = adapter

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sets the single-select callback; returns this for chaining, as do the other setters.
     */
    fun setConsumer(selectMember: ((Member?) -> Unit)?): DialogChooseWhoMade {
        this.selectMember = selectMember
        return this
    }

    fun setCurrentMember(member: Member?): DialogChooseWhoMade {
        currentImplementer = member
        return this
    }

    /**
     * Copies into the existing list instead of replacing it; null leaves it empty.
     */
    fun setListMember(members: ArrayList<Member>?): DialogChooseWhoMade {
        listMembers?.clear()
        members?.let { listMembers?.addAll(it) }
        return this
    }

    fun setprojectID(projectID: Int?): DialogChooseWhoMade {
        this.projectID = projectID
        return this
    }

    fun setDataForAdapter(pageData: ArrayList<Member>?) {
        if (isMultiSelect){
            // Every fetched item's isSelect is recomputed, so a member is checked only if its
            // userID is in listMembers. If listMembers holds userID 7, row 7 is checked and all
            // others unchecked.
            this.listMemberDisplay = pageData
            pageData?.forEach {
                it?.isSelect = listMembers?.any { t-> t?.userID == it?.userID } == true
            }
            adapter.setItems(this.listMemberDisplay ?: arrayListOf())
        }else{
            // A null page keeps the previous listMembers, so a list passed through setListMember
            // is still shown.
            if (pageData != null) {
                this.listMembers = pageData
            }
            val members = listMembers
            val implementer = currentImplementer
            if (members != null && implementer != null) {
                // Mark the current implementer, or fall back to the "no one" entry
                val index = members.indexOfFirst { implementer.userID == it?.userID }
                if (index >= 0) {
                    members[index]?.isSelect = true
                } else {
                    defaultMember?.isSelect = true
                }
            }
            // The adapter gets a new list holding the same member objects, so selection flags set
            // above show in it.
            adapter.setItems(ArrayList<Member?>().apply {
                addAll(listMembers ?: arrayListOf())
            })
        }
    }

    /**
     * Shows the RecyclerView when the adapter has rows, otherwise the lnEmpty placeholder.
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
     * Two thirds of the screen height; a 1800 px screen gives 1200 px.
     */
    override fun getLayoutHeight(): Int {
        return  MISACommon.getScreenHeight(context!!) * 2/3
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_who_made
    }

    /**
     * Screen width minus the _50sdp dimension in pixels.
     */
    override fun getLayoutWidth(): Int {
        return MISACommon.getScreenWidth(activity!!) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    /**
     * Read by the row callback on each tap, so setAllowRejectUser affects later taps.
     */
    fun isAllowRejectUser(): Boolean {
        return isAllowRejectUser
    }

    fun setAllowRejectUser(isAllowRejectUser: Boolean) {
        this.isAllowRejectUser = isAllowRejectUser
    }

    /**
     * A null argument is treated as single-select.
     */
    fun setMultiSelect(isMultiSelect: Boolean?): DialogChooseWhoMade {
        this.isMultiSelect = isMultiSelect ?: false
        return this
    }
}
