/*
 * Shows a searchable list of members beside a horizontal strip of the currently chosen members,
 * and keeps the two in step. Ticking or unticking a row in the main list adds the member to the
 * strip or removes it. Tapping a chip in the strip unticks every matching row. Before building any
 * view, initView reconciles the selection flags with the caller's selection and keeps the current
 * implementer out of it. Done returns the strip's items through the callback and pops the back
 * stack; back only reports onBack and pops.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.dialog

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.searchviews.SearchViewNormal
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.viewcontroller.main.dialogs.MemberViewBinder
import vn.com.cyretro.tms.viewcontroller.main.tasks.adapter.BatchDeliveryAdapter

class BatchDeliveryFragment :
    BaseFragment<BatchDeliveryPresenter>(),
    IBatchDeliveryContact.IBatchDeliveryView {
    /**
     * The same list instance the caller passed to newInstance, so its isSelect and
     * isUseJobPositionNameToDisplay flags, and the clear/addAll in initView, change the caller's
     * objects too.
     */
    var members = arrayListOf<Member>()
    /**
     * The starting chips. When a current implementer is given, initView replaces this with a
     * filtered copy before the strip adapter is built.
     */
    var membersSelect = arrayListOf<Member>()
    lateinit var adapterMember: MultiTypeAdapter
    lateinit var adapterSelect: BatchDeliveryAdapter
    /**
     * Member who is forced unselected and kept out of the chips, matched by userID.
     */
    var currentImplementer : Member? = null

    interface OnClickItem {
        fun onClickItem(members: ArrayList<Member>)
        fun onBack()
    }

    /**
     * Assigned only in newInstance; the back and done listeners call it without a check.
     */
    lateinit var onClickItem: OnClickItem

    companion object {
        /**
         * Fills the fields directly on a new instance rather than through arguments, so they must
         * be set here before the view is created.
         */
        fun newInstance(members: ArrayList<Member>, membersSelect: ArrayList<Member>, currentImplementer : Member?, onClickItem: OnClickItem) =
            BatchDeliveryFragment().apply {
                this.members = members
                this.membersSelect = membersSelect
                this.onClickItem = onClickItem
                this.currentImplementer = currentImplementer
            }

    }

    override fun getPresenter(): BatchDeliveryPresenter {
        return BatchDeliveryPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_batch_delivery
    }

    /**
     * Hides the soft keyboard using the window token of the root lnBatchDelivery layout.
     */
    private fun hideKeyboard(){
        val imm =
            ((activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager))
        imm.hideSoftInputFromWindow(requireView().findViewById<RelativeLayout>(R.id.lnBatchDelivery).windowToken, 0)
    }

    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                onClickItem.onBack()
                hideKeyboard()
                parentFragmentManager.popBackStack()
            }
            // Returns whatever the strip adapter holds at the time of the tap, after ticks,
            // unticks and chip taps.
            requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
                hideKeyboard()
                onClickItem.onClickItem(adapterSelect.data as ArrayList<Member>)
                parentFragmentManager.popBackStack()
            }
            // A tap on empty space in the root layout only dismisses the keyboard.
            requireView().findViewById<RelativeLayout>(R.id.lnBatchDelivery).setOnClickListener {
                hideKeyboard()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initSearch() {
        requireView().findViewById<SearchViewNormal>(R.id.search).findViewById<EditText>(R.id.edtSearch).hint = resources.getString(R.string.search2)
        requireView().findViewById<SearchViewNormal>(R.id.search).setOnTextChangeConsumer { text ->
            if (text.isNotEmpty()) {
                // If accent stripping returns null, the raw text is used for matching.
                val searchText = MISACommon.stripAcents(text) ?: text
                val listFind = arrayListOf<Member>()
                members.forEach{
                    // Matching is case-insensitive on accent-stripped name, email and job
                    // position. A hit sets the display flag to true, so the check below always
                    // adds it.
                    if (MISACommon.stripAcents(it.fullName)?.contains(searchText, true) == true
                        || MISACommon.stripAcents(it.email)?.contains(searchText, true) == true
                        || MISACommon.stripAcents(it.jobPositionName)?.contains(searchText, true) == true) {
                        it.isUseJobPositionNameToDisplay = true
                        if(it.isUseJobPositionNameToDisplay){
                            listFind.add(it)
                        }
                    } else {
                        // A match on the organization unit alone shows the unit instead of the job position
                        it.isUseJobPositionNameToDisplay = MISACommon.stripAcents(it.organizationUnitName)?.contains(searchText, true) != true
                        if(!it.isUseJobPositionNameToDisplay){
                            listFind.add(it)
                        }
                    }
                }
                // A fresh list is shown for each query; clearing the text points the adapter back
                // at the full members list.
                adapterMember.items = listFind
                adapterMember.notifyDataSetChanged()
            } else {
                adapterMember.items = members
                adapterMember.notifyDataSetChanged()
            }
        }
    }

    private fun initSelectMemberRecycler() {
        try {
            val rvSelectMember = requireView().findViewById<RecyclerView>(R.id.rvSelectMember)
            rvSelectMember.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvSelectMember.setHasFixedSize(true)
            adapterSelect = BatchDeliveryAdapter(mActivity)
            adapterSelect.setNewData(membersSelect)
            adapterSelect.onClickItem = object : BatchDeliveryAdapter.OnClickItem{
                // Unticks every row sharing the chip's userID, then redraws the main list so the
                // tick disappears.
                override fun onClickItem(entity: Member) {
                    members.forEach{
                        if(it.userID == entity.userID){
                            it.isSelect = false
                        }
                    }
                    hideKeyboard()
                    adapterMember.notifyDataSetChanged()
                }
            }
            rvSelectMember.adapter = adapterSelect
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        try {
            // With no prior selection, every row starts unticked.
            if(membersSelect.isEmpty()){
                members.forEach{
                    it.isSelect = false
                }
            }else{
                // Each row copies isSelect from the first selected entry with the same userID.
                // Example: members A, B, C and a selection holding B marked selected gives B
                // ticked, while A and C keep their existing flags.
                members.forEach{ mem ->
                    for (selected in membersSelect) {
                        if(mem.userID == selected.userID){
                            mem.isSelect = selected.isSelect
                            break
                        }
                    }
                }
            }
            // The current implementer is always left unselected, even when the caller's selection
            // marks it, and is left out of the chips. The list is rebuilt with the same objects in
            // the same order.
            currentImplementer?.let { mem ->
                val listChanged = arrayListOf<Member>()
                members.forEach{
                    if(it.userID == mem.userID){
                        it.isSelect = false
                    }
                    listChanged.add(it)
                }
                members.clear()
                members.addAll(listChanged)
                membersSelect = membersSelect.filterTo(arrayListOf()) { it.userID != mem.userID }
            }
            initListener()
            val rcvMember = requireView().findViewById<RecyclerView>(R.id.rcvMember)
            rcvMember.layoutManager = LinearLayoutManager(context)
            rcvMember.setHasFixedSize(true)
            adapterMember = MultiTypeAdapter(members)
            // A non-null member whose isSelect is true is added to the strip; any other non-null
            // member is removed. Both lists are redrawn in every case.
            val adapterViewBinder = MemberViewBinder { member: Member? ->
                if(member != null && member.isSelect){
                    adapterSelect.add(member)
                }else if (member != null) {
                    adapterSelect.remove(member)
                }
                hideKeyboard()
                adapterSelect.notifyDataSetChanged()
                adapterMember.notifyDataSetChanged()
            }
            adapterMember.register(Member::class.java,adapterViewBinder)
            rcvMember.adapter = adapterMember
            // adapterSelect is first assigned here. The binder and listeners above read it only
            // when they are invoked, so this call must complete before any row or button can be
            // tapped.
            initSelectMemberRecycler()
            // Search is wired last because its consumer replaces the main adapter's items.
            initSearch()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
