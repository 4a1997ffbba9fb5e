/*
 * A dialog that loads contact users from the API, shows them in a searchable list and returns the
 * member the user taps. initView sets up the list, then the search box, and only then requests
 * data, so the adapter exists when results arrive. onSuccess keeps the full result in originalList
 * and flags the member whose userID matches the constructor's userID as selected. Each search
 * change rebuilds items from originalList. A tap hides the keyboard, dismisses the dialog and
 * passes the member to consumer. Dismissing the dialog locks the host activity to portrait.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.dialog_select_contact.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.SearchUserParams
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ContactViewBinder

class SelectContactDialog(
    var userID : String,
    var consumer: ((data: Member) -> Unit)?
) : BaseDialogFragment() {
    var contactViewBinder: ContactViewBinder? = null
    var items = ArrayList<Member>()
    var originalList = ArrayList<Member>()
    var adapter : MultiTypeAdapter? = null
    override fun getLayoutWidth(): Int {
        // The dialog width is the screen width less the _50sdp dimension.
        return MISACommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_select_contact
    }
    override fun getLayoutHeight(): Int {
        // The dialog height is three quarters of the screen height, using integer math, so a
        // 2000px screen gives 1500px.
        return MISACommon.getScreenHeight(mActivity) * 3 / 4
    }
    override fun initView(view: View) {
        try {
            setCanceledOnTouchOutside(true)
            initRcv()
            initSearchView()
            initData()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    private fun initData() {
        try {
            // This is a single request for page 1 with a page size of 10 and an empty keyword. The
            // search box filters only what this one page returns.
            getModel().async(
                compositeDisposable,
                apiService.getContactUsers(
                    SearchUserParams(
                        "", BaseParams(
                            pageSize = 10,
                            Keyword = "",
                            pageIndex = 1,
                            sort = "W3sic2VsZWN0b3IiOiJGdWxsTmFtZSIsImRlc2MiOmZhbHNlfV0="
                        )
                    )
                ),
                object : ICallbackResponse<BaseListResponse<Member>> {
                    override fun onStart() {
                        showDialogLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        e.message?.let { Log.d("Error", it) }
                    }

                    override fun onFail(error: String?) {
                        showToastError(mActivity.getString(R.string.ApplicationError))
                    }

                    override fun onSuccess(response: BaseListResponse<Member>?) {
                        // A null response gives an empty list. Every member is unselected first,
                        // then only the first member whose userID matches is flagged.
                        originalList = response?.pageData ?: ArrayList()
                        for (i in originalList) {
                            i.isSelect = false
                        }
                        originalList.firstOrNull {
                            it.userID == userID
                        }?.isSelect=true
                        // The adapter now shows originalList directly. It switches to items only
                        // when the search text next changes.
                        adapter?.items = originalList
                        adapter?.notifyDataSetChanged()
                        setupViewEmpty()
                    }

                    override fun onFinish() {
                        hideDialogLoading()
                    }
                }
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex, "initData")
        }

    }
    private fun initRcv() {
        try {
            rcvData.layoutManager = LinearLayoutManager(context)
            rcvData.setHasFixedSize(true)
            // The adapter starts out wrapping the empty items list.
            adapter = MultiTypeAdapter(items)
            // On a tap, the keyboard is hidden before dismiss, while the view's window token still
            // belongs to a live window.
            contactViewBinder = ContactViewBinder {
                hideKeyboard()
                dismiss()
                consumer?.invoke(it)
                adapter?.notifyDataSetChanged()
            }
            adapter?.register(Member::class.java, contactViewBinder!!)
            rcvData.adapter = adapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    private fun initSearchView() {
        try {
            search.findViewById<EditText>(R.id.edtSearch).hint = getString(R.string.search2)
            //search
            search.setOnTextChangeConsumer {
                // items is rebuilt from originalList on every change. Field values and the typed
                // text are accent-stripped and compared ignoring case.
                items.clear()
                // If stripAcents returns null for the typed text, the raw text is used as the
                // keyword.
                if (it.isNotEmpty()) {
                    //search
                    val keyword = MISACommon.stripAcents(it.toString()) ?: it.toString()
                    items.addAll(originalList.filter { member ->
                        if (MISACommon.stripAcents(member.fullName)?.contains(keyword, true) == true
                            || MISACommon.stripAcents(member.email)?.contains(keyword, true) == true
                            || MISACommon.stripAcents(member.jobPositionName)?.contains(keyword, true) == true
                        ) {
                            // A match on full name, email or job position keeps the member and
                            // shows its job position.
                            member.isUseJobPositionNameToDisplay = true
                            member.isUseJobPositionNameToDisplay
                        } else {
                            // a match on the organization unit only shows the unit instead of the job position
                            member.isUseJobPositionNameToDisplay =
                                MISACommon.stripAcents(member.organizationUnitName)?.contains(keyword, true) != true
                            // The member is kept only when the organization unit matches. For
                            // example, the keyword "sal" with unit "Sales" sets the flag to false
                            // and keeps the member. If nothing matches, the flag is true and the
                            // member is dropped.
                            !member.isUseJobPositionNameToDisplay
                        }
                    })
                } else {
                    //add item vào list
                    for (i in originalList) {
                        // Clearing the search resets every member to show its job position and
                        // lists all of originalList again.
                        i.isUseJobPositionNameToDisplay = true
                    }
                    items.addAll(
                        originalList
                    )
                    adapter?.items = items
                    adapter?.notifyDataSetChanged()
                }
                adapter?.items = items
                adapter?.notifyDataSetChanged()
                setupViewEmpty()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    private fun setupViewEmpty() {
        // A null adapter counts as zero items, so the empty view is shown in place of the list.
        if ((adapter?.itemCount?:0) > 0) {
            rcvData.visibility = View.VISIBLE
            lnEmpty.visibility = View.GONE
        } else {
            rcvData.visibility = View.GONE
            lnEmpty.visibility = View.VISIBLE
        }
    }

    private fun hideKeyboard() {
        val inputMethodManager = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(rlImplementer.windowToken, 0)
    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Whether the dialog was dismissed by a tap or by touching outside, the host activity is
        // left in portrait orientation.
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
