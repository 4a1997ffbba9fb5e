/*
 * Shows a bottom sheet for choosing which members to remove from a task's performers or involved
 * people, and returns the chosen members through selectRelatePeopleConsumer when Delete is tapped.
 * Callers configure it with the chained setters before it is shown. initView then takes
 * originalRelateList as the full candidate list, copies it into items, the filtered list drawn by
 * rcvMember, and builds the two lists and the search box. Row taps, the choose-all toggle and chip
 * removals all edit selectedRelate and each Member's isSelect flag, then refresh both adapters,
 * the header label and the chip strip. Searching rebuilds items from originalRelateList and leaves
 * selectedRelate and the flags as they are.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.bottomsheet_delete_executor_relate.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.viewcontroller.main.adapter.SelectedAdapter
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EActionProcessAllTask

class DeleteExecutorRelateBottomSheet : BaseBottomSheetDialogFragment() {

    //region properties
    lateinit var adapter: MultiTypeAdapter
    /**
     * Drives the horizontal chip strip rcvMemberSelected; it is built on selectedRelate and is
     * handed the current list again by setNewData after every change.
     */
    lateinit var adapterSelected: SelectedAdapter
    /**
     * True when every listed row is selected; showChooseAll uses it to pick between the choose_all
     * and unchecked labels.
     */
    var isChooseAll = false
    var projectID: Int? = null
    /**
     * Binder registered for Member rows; its callback reads the member's isSelect flag to decide
     * whether to add the member to selectedRelate or remove it.
     */
    var memberView: DeleteMemberViewBinder? = null
    var action: EActionProcessAllTask? = null

    /**
     * Receives selectedRelate, or an empty list if that is null, when Delete is tapped.
     */
    var selectRelatePeopleConsumer: ((ArrayList<Member>) -> Unit)? = null
    var isOrientation = false
    private val userLogin = MISACommon.cacheUser
    var selectedLayoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null
    /**
     * Rows currently shown in rcvMember: either all of originalRelateList or the subset that
     * matches the search text. It is edited in place because the member adapter draws its rows
     * from this list.
     */
    var items: ArrayList<Member>? = arrayListOf()
    /**
     * Members chosen for removal. They are matched to rows by userID and kept across searches, so
     * this list can hold members that the current filter hides.
     */
    var selectedRelate: ArrayList<Member>? = arrayListOf()
    /**
     * Full candidate list, filled by setListMember or setRelatePeopleList before initView runs;
     * the search filter and the choose-all visibility are computed from it.
     */
    var originalRelateList : ArrayList<Member> = arrayListOf()
    //endregion

    override fun getLayoutId(): Int {
        return R.layout.bottomsheet_delete_executor_relate
    }

    override fun initView(rootView: View) {
        try {
            // DELETE_INVOLVES shows the involved-people title; any other value, null included,
            // shows the performer title.
            if (action == EActionProcessAllTask.DELETE_INVOLVES) {
                tvTitle.text = getString(R.string.delete_people_involed)
            } else {
                tvTitle.text = getString(R.string.delete_perfomer)
            }
            initListener()
            // Every candidate starts unchecked, whatever isSelect value it arrived with.
            originalRelateList.forEach {
                it?.isSelect = false
            }
            // With the default empty selectedRelate this is true only when originalRelateList is
            // also empty (0 == 0); with 3 candidates it is 3 == 0, which is false.
            isChooseAll = originalRelateList.size == selectedRelate?.size
            showChooseAll()
            // items must be filled before bindData, because initRcv builds the member adapter over
            // it and setupViewEmpty checks the resulting row count.
            items?.addAll(originalRelateList)
            bindData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    private fun bindData() {
        // initRcv must run first, since it assigns the lateinit adapter that initSearchView's
        // callback and setupViewEmpty use; initRcvMemberSelected assigns adapterSelected, which
        // every click handler refreshes.
        initRcv()
        initRcvMemberSelected()
        initSearchView()
        setupViewEmpty()

    }


    private fun getUserProject(isShowLoading: Boolean, projectID: Int) {
        ServiceRetrofit.newInstance()
            .getAllUserByProject(projectID)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<BaseAppResponse<ArrayList<Member>>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(response: BaseAppResponse<ArrayList<Member>>) {
                    if (response.success) {
                        progress.visibility = View.GONE
                        isChooseAll = response.data?.size == selectedRelate?.size
                        showChooseAll()
                        setListMember(response.data)
                        bindData()
                        adapter.notifyDataSetChanged()
                        adapterSelected.notifyDataSetChanged()
                    }
                }

                override fun onError(e: Throwable) {
                    progress.visibility = View.GONE
                    context?.let {
                        MISACommon.showToastError(it, this@DeleteExecutorRelateBottomSheet.getString(R.string.ApplicationError))
                    }
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Ẩn keyboard
     */
    private fun hideKeyboard() {
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of rlImplementer; each close path calls this after dismiss.
        imm.hideSoftInputFromWindow(rlImplementer.windowToken, 0)
    }

    /**
     * Init giá trị mặc định ban đầu
     */
    private fun initData() {
        try {
            items!!.forEach { member ->
                member?.isSelect = false
                selectedRelate?.let {
                    if (selectedRelate?.isNotEmpty() == true) {
                        for (member1 in selectedRelate!!) {
                            if (member?.userID == member1?.userID) {
                                member?.isSelect = true
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * Init click view
     */
    private fun initListener() {
        try {
            tvCancel.setOnClickListener {
                dismiss()
                hideKeyboard()
            }

            ivClose.setOnClickListener {
                dismiss()
                hideKeyboard()
            }

            // Delete hands the selection to the caller before the sheet closes, while Cancel and
            // the close icon above close the sheet without calling the consumer.
            tvDelete.onClick {
                selectRelatePeopleConsumer?.invoke(selectedRelate ?: arrayListOf())
                dismiss()
                hideKeyboard()
            }

            tvChooseAll.onClick {
                // The toggle only changes rows in items, so while a search is active only the
                // visible matches are checked or unchecked.
                isChooseAll = !isChooseAll
                showChooseAll()
                items?.forEach {
                    it?.isSelect = isChooseAll
                }

                // An empty selection is swapped for a new list; setNewData below passes whichever
                // list selectedRelate now refers to on to adapterSelected.
                if (selectedRelate?.isEmpty() == true) {
                    selectedRelate = arrayListOf()
                }

                // Choose-all adds or removes the rows currently listed. While a search filter is
                // active, members hidden by it keep their current state.
                selectedRelate?.removeAll { selected -> items?.any { it?.userID == selected?.userID } == true }
                // Removing the visible members first and then re-adding them keeps each userID
                // only once. For example, with A selected and rows A and B visible, A is removed
                // and then A and B are added back.
                if (isChooseAll) {
                    selectedRelate?.addAll(items ?: arrayListOf())
                }

                adapterSelected.setNewData(selectedRelate)
                adapter.notifyDataSetChanged()

                if ((selectedRelate?.size ?: 0) > 0) {
                    lnMemberSelected.visibility = View.VISIBLE
                } else {
                    lnMemberSelected.visibility = View.GONE
                }
            }


        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Init rcv
     */
    private fun initRcv() {
        try {
            rcvMember?.run {
                layoutManager = LinearLayoutManager(this@DeleteExecutorRelateBottomSheet.context)
            }
            rcvMember?.setHasFixedSize(true)

            // Built over items, so later in-place edits to items followed by notifyDataSetChanged
            // refresh the rows.
            adapter = MultiTypeAdapter(items ?: arrayListOf())
            memberView = DeleteMemberViewBinder { member ->
                if (selectedRelate?.isEmpty() == true) {
                    selectedRelate = arrayListOf()
                }

                // A deselected row is removed from selectedRelate by userID, not by reference. A
                // selected row is added only if no entry with the same userID exists, so this path
                // never adds duplicates.
                if (!member?.isSelect!!) {
                    selectedRelate!!.find {
                        it?.userID == member.userID
                    }?.let {
                        selectedRelate?.remove(it)
                    }
                } else {
                    if (selectedRelate?.none {
                            it?.userID == member.userID
                        } == true) {

                        selectedRelate?.add(member)
                    }
                }

                // set biến ischoose all cho header
                var countSelected = 0
                // Each selected row adds 1 and each unselected row subtracts 1, so the total
                // equals items.size only when no row is unselected. For example, 3 rows with 2
                // selected give 2 - 1 = 1, not 3. With no rows the count 0 equals the size 0, so
                // isChooseAll becomes true.
                items?.forEach {
                    if (it?.isSelect == true) {
                        countSelected++
                    } else {
                        countSelected--
                    }
                }
                isChooseAll = countSelected == items?.size
                showChooseAll()
                hideKeyboard()

                adapterSelected.setNewData(selectedRelate)
                adapter.notifyDataSetChanged()

                if ((selectedRelate?.size ?: 0) > 0) {
                    lnMemberSelected.visibility = View.VISIBLE
                } else {
                    lnMemberSelected.visibility = View.GONE
                }
            }
            adapter.register(Member::class.java, memberView!!)
            rcvMember?.adapter = adapter
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Init rcv người dược chọn
     */
    private fun initRcvMemberSelected() {
        try {
            // Horizontal layout so the selected members appear as a single scrolling row of chips.
            selectedLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            rcvMemberSelected.layoutManager = selectedLayoutManager
            // Removing a chip clears the member's flag when its userID is in originalRelateList.
            adapterSelected = SelectedAdapter(selectedRelate ?: arrayListOf(),
                { member ->
                    // check và gán lại giá trị với member trong rcv
                    originalRelateList.forEach {
                        // Clearing isSelect on the chip's own Member also unchecks its row,
                        // because row taps and choose-all put into selectedRelate the same objects
                        // that items and originalRelateList hold.
                        if (member.userID == it?.userID) {
                            member.isSelect = false
                        }
                    }
                    // remove trong rcv member đã chọn
                    selectedRelate?.remove(member)

                    // set biến ischoose all cho header
                    var countSelected = 0
                    // Same count rule as the row callback: isChooseAll is true only when every
                    // listed row is still selected.
                    items?.forEach {
                        if (it?.isSelect == true) {
                            countSelected++
                        } else {
                            countSelected--
                        }
                    }
                    isChooseAll = countSelected == items?.size
                    showChooseAll()
                    hideKeyboard()

                    adapterSelected.setNewData(selectedRelate)
                    adapter.notifyDataSetChanged()

                    if ((selectedRelate?.size ?: 0) > 0) {
                        lnMemberSelected.visibility = View.VISIBLE
                    } else {
                        lnMemberSelected.visibility = View.GONE
                    }
                })
            rcvMemberSelected.adapter = adapterSelected
            // The chip strip is visible on opening only if a selection already exists.
            if ((selectedRelate?.size ?: 0) > 0) {
                lnMemberSelected.visibility = View.VISIBLE
            } else {
                lnMemberSelected.visibility = View.GONE
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Init search view
     */
    private fun initSearchView() {
        try {
            search.findViewById<EditText>(R.id.edtSearch).hint = getString(R.string.find_member)
            search.setBackgroundSearch(R.drawable.bg_search_view_stroke)
            // Each text change rebuilds items from originalRelateList, so a new query never
            // narrows an earlier result.
            search.setOnTextChangeConsumer { text ->
                items?.clear()
                // Falls back to the raw text if stripAcents returns null.
                val searchText = MISACommon.stripAcents(text) ?: text

                // search trong list user
                if (text.isNotEmpty()) {
                    items?.addAll(originalRelateList.filter {
                        var isSearchGlobal = false
                        // Member fields are accent-stripped and compared ignoring case. The typed
                        // text is accent-stripped the same way.
                        if (MISACommon.stripAcents(it?.fullName)?.contains(searchText, true) == true
                            || MISACommon.stripAcents(it?.email)?.contains(searchText, true) == true
                        ) {
                            // A match on name or email keeps the member and sets
                            // isUseJobPositionNameToDisplay to true; a job-position match below
                            // does the same.
                            it?.isUseJobPositionNameToDisplay = true
                            isSearchGlobal = it?.isUseJobPositionNameToDisplay == true
                        } else if (MISACommon.stripAcents(it?.jobPositionName)?.contains(searchText, true) == true) {
                            it?.isUseJobPositionNameToDisplay = true
                            isSearchGlobal = it?.isUseJobPositionNameToDisplay == true

                        } else {
                            // Otherwise the flag becomes false only when organizationUnitName
                            // matches, and that false value is what keeps the member. For example,
                            // a unit name with no name, email or job match keeps the member with
                            // the flag false, while no match at all leaves the flag true and drops
                            // the member.
                            it?.isUseJobPositionNameToDisplay =
                                MISACommon.stripAcents(it?.organizationUnitName)?.contains(searchText, true) != true
                            isSearchGlobal = it?.isUseJobPositionNameToDisplay == false

                        }
                        isSearchGlobal
                    })
                } else {
                    // hiện toàn bộ list hiện có nếu ko search
                    this.items?.let { list ->
                        originalRelateList.forEach {
                            // Clearing the search sets the flag back to true on every candidate,
                            // undoing any false left by a unit-name match.
                            it?.isUseJobPositionNameToDisplay = true
                        }
                        list.addAll(this.originalRelateList)
                    }
                }
                adapter.notifyDataSetChanged()

                // Passing true keeps the header visible when a search finds nothing, unlike the
                // empty state shown on opening.
                setupViewEmpty(true)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Set show view empty
     */
    private fun setupViewEmpty(isSearch: Boolean? = false) {
        try {
            // Relies on adapter.itemCount, which counts the rows in items, so the adapter must
            // already have been built.
            if (adapter.itemCount > 0) {
                rcvMember?.visibility = View.VISIBLE
                lnBottom?.visibility = View.VISIBLE
                lnEmpty.visibility = View.GONE
                lnHeader?.visibility = View.VISIBLE
                tvChooseAll.visibility = View.VISIBLE
            } else {
                rcvMember?.visibility = View.INVISIBLE
                lnBottom?.visibility = View.INVISIBLE
                lnEmpty.visibility = View.VISIBLE
                tvChooseAll.visibility = View.GONE

                if (isSearch == true) {
                    lnHeader?.visibility = View.VISIBLE
                } else {
                    lnHeader?.visibility = View.GONE
                }
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * set hiển thị chức năng chọn tất cả
     */
    private fun showChooseAll() {
        try {
            // Visibility follows originalRelateList rather than the filtered items; setupViewEmpty
            // hides the toggle again when no rows are listed.
            if (originalRelateList.size > 0) {
                tvChooseAll.visibility = View.VISIBLE
            } else {
                tvChooseAll.visibility = View.GONE
            }

            tvChooseAll.setText(
                if (!isChooseAll) {
                    getString(R.string.choose_all)
                } else {
                    getString(R.string.unchecked)
                }
            )
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Response list người liên quan
     */
    fun setListMember(members: ArrayList<Member>?): DeleteExecutorRelateBottomSheet {
        try {
            // Replaces both lists and skips null entries; items and originalRelateList then share
            // the same Member objects.
            items?.clear()
            originalRelateList.clear()
            members?.forEach {
                it?.let {
                    originalRelateList.add(it)
                }
            }
            items?.addAll(originalRelateList)
            return this
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        return this
    }

    /**
     * Response loại action
     */
    fun setAction(action: EActionProcessAllTask?): DeleteExecutorRelateBottomSheet {
        this.action = action
        return this
    }

    /**
     * Response người đã chọn
     */
    fun setRelatePeopleList(listRelate: ArrayList<Member>?): DeleteExecutorRelateBottomSheet {
        listRelate?.let {
            // Appends rather than replaces, so repeated calls accumulate members; unlike
            // setListMember, null entries are not filtered out here.
            this.originalRelateList.addAll(listRelate)
        }
        return this
    }

    /**
     * Response id dự án
     */
    fun setProjectId(projectID: Int?): DeleteExecutorRelateBottomSheet {
        this.projectID = projectID
        return this
    }

    fun setSelectRelatePeopleConsumer(consumer: ((ArrayList<Member>) -> Unit)?): DeleteExecutorRelateBottomSheet {
        this.selectRelatePeopleConsumer = consumer
        return this
    }
}
