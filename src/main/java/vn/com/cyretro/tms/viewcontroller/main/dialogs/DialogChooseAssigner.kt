/*
 * A dialog fragment that shows a project's assigners in a searchable list and hands the one the
 * user picks back to a caller-supplied callback. Callers chain setConsumer, setCurrentMember and
 * setprojectID before showing it, since initView reads that state. initView either fetches the
 * list through getAssigner or reuses a preset listMembers. Search text filters listMembers into
 * the adapter without changing it. Tapping the save text sends selectedAssinger to selectMember
 * and closes the dialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.dialog_choose_who_made.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.adapter.ChooseAssignerAdapter

class DialogChooseAssigner : BaseDialogFragment() {
    companion object {
        fun newInstance(): DialogChooseAssigner {
            return DialogChooseAssigner()
        }
    }

    var selectMember: ((Assigner) -> Unit)? = null
    lateinit var adapter: ChooseAssignerAdapter
    /**
     * Starts as the member given to setCurrentMember and is overwritten by each adapter tap; it is
     * the only value the save action delivers.
     */
    var selectedAssinger: Assigner? = null
    var projectID: Int? = null
    /**
     * The full list that search filters read from; filtering never replaces it, only
     * setDataForAdapter does.
     */
    var listMembers: ArrayList<Assigner?>? = arrayListOf()
    var currentAssinger: Assigner? = null


    private fun getAssigner(isShowLoading: Boolean = true) {
        // A null projectID is sent to the API as 0.
        getModel().async(CompositeDisposable(), getApiService().getAssigner(projectID ?: 0) as io.reactivex.Observable<vn.com.cyretro.tms.base.entity.BaseAppResponse<ArrayList<Assigner?>>>, object : ICallbackResponse<ArrayList<Assigner?>> {
            override fun onStart() {
                if (isShowLoading) showDialogLoading()
            }

            override fun onFail(error: String?) {
                hideDialogLoading()
                showToastError(getString(R.string.ServiceError))
            }

            override fun onSuccess(response: ArrayList<Assigner?>?) {
                hideDialogLoading()
                // Put every creator and the current assigner that are missing from the list at its top
                response?.filter { it?.createUserID != null }?.map { Assigner(userID = it?.createUserID, fullName = it?.createUserName, email = it?.createUserEmail, createUserID = it?.createUserID, createUserName = it?.createUserName, createUserEmail = it?.createUserEmail) }?.distinctBy { it.createUserID }?.forEach { assigner ->
                    if (response?.firstOrNull { it?.userID.equals(assigner.createUserID) } == null) {
                        // Each missing creator is inserted at index 0, so later ones end up above
                        // earlier ones: missing creators A then B give B, A, followed by the
                        // original members.
                        response?.add(0, assigner)
                    }
                }
                // Runs after the creator loop, so a current assigner absent from the response
                // lands first, above any added creators.
                if (currentAssinger?.userID != null && currentAssinger?.let { current -> response?.firstOrNull { current.userID.equals(it?.userID) } } == null) response?.add(0, currentAssinger)
                listMembers = response
                setDataForAdapter(listMembers)
                setupViewEmpty()
            }

            override fun onFinish() {
                hideDialogLoading()
            }
        })
    }

    private fun initRecyclerMember() {
        try {

            rcvMember.layoutManager = LinearLayoutManager(context)
            rcvMember.setHasFixedSize(true)
            adapter = ChooseAssignerAdapter(context!!)
            adapter.selectMember = { it -> selectedAssinger = it }
            rcvMember.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        try {
            ivAddUser.visibility = View.INVISIBLE
            ivClose.visibility = View.INVISIBLE
            tvSave.visibility = View.VISIBLE
            tvSave.text = getString(R.string.done_sort)
            tvTitle.text = getString(R.string.select_assigner)
            search.findViewById<EditText>(R.id.edtSearch).hint = getString(R.string.find_assigner)
            initRecyclerMember()
            // A list that is already filled is shown as is, with no network call.
            if (listMembers?.size == 0 || listMembers == null)
                getAssigner()
            else {
                setDataForAdapter(listMembers)
                setupViewEmpty()
            }
            search.setOnTextChangeConsumer {
                // The query is matched as typed against the raw full name, and against the full
                // name and email with accents stripped.
                if (it.isNotEmpty()) {
                    adapter.setItems(
                            listMembers?.filter { assigner -> assigner?.fullName?.contains(it, ignoreCase = true) ?: false
                                    || MISACommon.stripAcents(assigner?.fullName)?.contains(it, ignoreCase = true) ?: false
                                    || MISACommon.stripAcents(assigner?.email)?.contains(it, ignoreCase = true) ?: false } as? ArrayList<Assigner?>
                    )
                } else {
                    adapter.setItems(listMembers)
                }
                // Runs after every text change, so the empty view follows the filtered result.
                setupViewEmpty()
            }
            swipeLayout.setOnRefreshListener {
                getAssigner(false)
                // Refresh runs without the loading dialog, and the spinner is cleared at once
                // rather than when the response arrives.
                swipeLayout.isRefreshing = false
            }

            ivClose.setOnClickListener {
                dismissAllowingStateLoss()
            }

            tvSave.setOnClickListener {
                MISACommon.disableView(it)
                // With no selection the callback is skipped, but the dialog still closes.
                selectedAssinger?.apply { selectMember?.invoke(this) }
                dismiss()
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    private fun setDataForAdapter(pageData: ArrayList<Assigner?>?) {
        // Only the first item whose userID matches the current assigner's is flagged. When both
        // IDs are null, the first item with a null userID matches.
        pageData?.firstOrNull { it?.userID == currentAssinger?.userID }?.apply { isSelect = true }
        listMembers = pageData
        adapter.setItems(listMembers)
    }

    private fun setupViewEmpty() {
        if (adapter.itemCount > 0) {
            rcvMember.visibility = View.VISIBLE
            lnEmpty.visibility = View.GONE
        } else {
            rcvMember.visibility = View.GONE
            lnEmpty.visibility = View.VISIBLE
        }
    }

    /**
     * Returns this so the setters can be chained after newInstance.
     */
    fun setConsumer(selectMember: ((Assigner) -> Unit)?): DialogChooseAssigner {
        this.selectMember = selectMember
        return this
    }

    /**
     * Setting both fields means saving without tapping any row returns the current member.
     */
    fun setCurrentMember(member: Assigner?): DialogChooseAssigner {
        currentAssinger = member
        this.selectedAssinger = member
        return this
    }

    fun setprojectID(projectID: Int?): DialogChooseAssigner {
        this.projectID = projectID
        return this
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_who_made
    }

    override fun getLayoutHeight(): Int {
        // Two-thirds of the screen height, e.g. 1920 px gives 1280.
        return MISACommon.getScreenHeight(context!!) * 2 / 3
    }


    override fun getLayoutWidth(): Int {
        // Full screen width less the _50sdp dimension.
        return MISACommon.getScreenWidth(activity!!) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }
}
