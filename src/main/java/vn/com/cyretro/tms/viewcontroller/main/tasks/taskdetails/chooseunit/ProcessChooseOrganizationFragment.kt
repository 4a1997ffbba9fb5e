/*
 * Lets the user pick organization units from a hierarchical list, either several at once or a
 * single one, and hands the result back through the consumer callback. The presenter loads the
 * full flat list into listDataOriginal through onSuccessAllOU. processData prunes that list and
 * pre-marks the selected entries. The main list then shows one level at a time: a head entry
 * followed by its direct children. Each selection change toggles the entity's selected flag,
 * mirrors it into listDataOriginal and rebuilds listSelectedOrganization from that list; the chip
 * strip and the title counter are redrawn from the same flags.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.searchviews.SearchViewV2
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.department.adapter.OrganizationAdapter

/**
 * man hinh ds don vi
 */
class ProcessChooseOrganizationFragment(
    private val isMultiple: Boolean = true,
    private var listSelectedOrganization: ArrayList<OrganizationEntity>? = arrayListOf(),
    private var mTitle: String? = null,
    private var consumer: (ArrayList<OrganizationEntity>?) -> Unit = {}
) : BaseFragment<IChooseMoreUnitContract.IChooseMoreUnitPresenter>(),
    IChooseMoreUnitContract.IChooseMoreUnitView {

    // Adapter for the horizontal chip strip of chosen units; tapping a chip goes to
    // handleClickSelected.
    private var selectedAdapter: SelectedOrganizationAdapter? = null
    // The level shown in the main list: index 0 is the head unit and the rest are its direct
    // children, as built by getListCurrentOrganizationForDisplay.
    var listOrganizationDisplay = ArrayList<OrganizationEntity>()
    var adapter: OrganizationAdapter? = null
    // Full flat list of units from the presenter. It stays null until the first load, so initView
    // always requests data the first time it runs.
    private var listDataOriginal: ArrayList<OrganizationEntity>? = null
    // Counter that increases on each click in the main list; its current value is stamped on the
    // clicked entity's sortOrder.
    private var sortOder = 0 // sort order de sap xep tang dan
    // Sets up the title, the buttons, the pull-to-refresh listener and both lists, then requests
    // the units if none are loaded. The title shows the selected count when the passed-in
    // selection is non-empty; otherwise it shows mTitle, or the default string when mTitle is
    // null.
    override fun initView(view: View) {
        try {
            // set title
            requireView().findViewById<TextView>(R.id.tvTitle).text =
                if ((listSelectedOrganization?.size ?: 0) > 0) String.format(
                    getString(R.string.organization_tittle_selected),
                    listSelectedOrganization?.size
                ) else mTitle
                    ?: getString(R.string.organization)
            // set visible nut tat doi voi multiple
            requireView().findViewById<TextView>(R.id.tvSave).visibility =
                if (isMultiple) View.VISIBLE else View.INVISIBLE
            // A refresh clears the loaded data, the shown level and the current selection in place
            // before reloading, so onSuccessAllOU starts from an empty list and processData sees
            // no previous selection.
            requireView().findViewById<SwipeRefreshLayout>(R.id.frmParent).setOnRefreshListener {
                listDataOriginal?.clear()
                listOrganizationDisplay.clear()
                listSelectedOrganization?.clear()
                mPresenter.getAllOU()
            }

            // initRcv reads listSelectedOrganization with !!, so a null selection passed to the
            // constructor makes it throw into the catch below and leaves the main list without an
            // adapter.
            initRvSelected()
            initSearchView()
            initRcv()
            requireView().findViewById<ImageView>(R.id.icBack)
                .setOnClickListener {
                    parentFragmentManager.popBackStack()
                }
            // Only reachable in multiple mode, since the button is invisible otherwise. It returns
            // whatever listSelectedOrganization holds at that moment.
            requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener {
                parentFragmentManager.popBackStack()
                consumer.invoke(listSelectedOrganization)
            }

            if (listDataOriginal == null || listDataOriginal!!.isEmpty()) {
                mPresenter.getAllOU()
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    // Rebuilds the chip strip from every selected entry of listDataOriginal, including children of
    // selected parents, unlike setTextShareWith. It then updates the title count and hides the
    // strip when nothing is selected.
    private fun buildListSelected() {
        try {
            val list = ArrayList<OrganizationEntity>()
            listDataOriginal?.let {
                list.addAll(it.filter { it.selected })
            }
            val list1 = ArrayList<OrganizationEntity>()
            list1.addAll(list.filter { it.selected })
            selectedAdapter?.mList = list1
            selectedAdapter?.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.tvTitle).text =
                if ((selectedAdapter?.mList?.size ?: 0) > 0) String.format(
                    getString(R.string.organization_tittle_selected),
                    selectedAdapter?.mList?.size
                ) else mTitle
                    ?: getString(R.string.organization)
            if ((selectedAdapter?.mList?.size ?: 0) > 0) {
                requireView().findViewById<RecyclerView>(R.id.rvSelected).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvSelected).visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * khoi tao recy lua chon
     */
    private fun initRvSelected() {
        // The chip adapter starts empty and then takes listSelectedOrganization directly, so chips
        // match the passed-in selection before any data loads.
        try {
            requireView().findViewById<RecyclerView>(R.id.rvSelected).visibility = View.VISIBLE
            selectedAdapter = SelectedOrganizationAdapter(ArrayList()) {
               handleClickSelected(it)
            }
            selectedAdapter?.mList = listSelectedOrganization ?: ArrayList()
            requireView().findViewById<RecyclerView>(R.id.rvSelected).adapter = selectedAdapter
            // The strip scrolls sideways; setTextShareWith later scrolls it to the last chip.
            requireView().findViewById<RecyclerView>(R.id.rvSelected).layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            if ((listSelectedOrganization?.size ?: 0) > 0) {
                requireView().findViewById<RecyclerView>(R.id.rvSelected).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvSelected).visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * khoi tao search view
     */
    private fun initSearchView() {
        try {
            // Wires the search box: an empty query restores the current level, and any other text
            // switches to a flat filtered list.
            requireView().findViewById<SearchViewV2>(R.id.searchView)
                .setHint(R.string.search_organization)
            requireView().findViewById<SearchViewV2>(R.id.searchView).timeSearchDelay = 500
            requireView().findViewById<SearchViewV2>(R.id.searchView)
                .setOnTextChangeConsumer {
                    // The adapter is given listOrganizationDisplay again, so clearing the query
                    // returns to the level that was open before searching.
                    if (MISACommon.isNullOrEmpty(it)) {
                        adapter?.setSearchMode(false)
                        requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility =
                            View.GONE
                        adapter?.setNewData(listOrganizationDisplay)
                        adapter?.setListAllOrganization(listOrganizationDisplay)
                        // processSearch removes the single divider when it shows results, so it is
                        // added again here only if none is present, which prevents stacking
                        // duplicates.
                        if (requireView().findViewById<RecyclerView>(R.id.rcvData).itemDecorationCount == 0) {
                            context?.resources?.getDrawable(R.drawable.line_divider)?.let {
                                val lineItemDecoration = FirstItemDivider(it)
                                requireView().findViewById<RecyclerView>(R.id.rcvData)
                                    .addItemDecoration(lineItemDecoration)
                            }
                        }
                    } else {
                        processSearch()
                    }
                }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * khoi tao recy
     */
    private fun initRcv() {
        try {
            // Sets up the main list and its click handling for moving between levels and toggling
            // selection.
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = LinearLayoutManager(mActivity)
            val mItemListener = object : OrganizationAdapter.ItemListener {
                // Opens a child level. With entity C being a parent, the shown list becomes [C,
                // its direct children]. For a non-parent entity, the list is rebuilt around its
                // parent instead.
                override fun onGoToChild(entity: OrganizationEntity) { // request child
                    try {
                        listOrganizationDisplay.clear()
                        listOrganizationDisplay.addAll(
                            getListCurrentOrganizationForDisplay(listDataOriginal, entity)
                        )
                        adapter?.setNewData(listOrganizationDisplay)
                        adapter?.setListAllOrganization(listDataOriginal ?: arrayListOf())
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }

                }

                // Moves up one level by rebuilding the list around the entity's parent. Nothing
                // changes when that parent is not in listDataOriginal.
                override fun onBackParent(entity: OrganizationEntity) {
                    try {
                        (listDataOriginal ?: arrayListOf()).find { it.organizationUnitID == entity.parentID }?.let {
                            listOrganizationDisplay.clear()
                            listOrganizationDisplay.addAll(
                                getListCurrentOrganizationForDisplay(
                                    listDataOriginal,
                                    it
                                )
                            )
                            adapter?.setNewData(listOrganizationDisplay)
                            adapter?.setListAllOrganization(listDataOriginal ?: arrayListOf())
                        }
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                // Toggles a unit in the level view. The entity passed in may be a different object
                // from the one in listDataOriginal, so the flag is copied to every entry with the
                // same ID.
                override fun onClickItem(entity: OrganizationEntity, position: Int) {
                    try {
                        entity.selected = !entity.selected
                        sortOder++
                        entity.sortOrder = sortOder
                        // update select in list original
                        listDataOriginal?.forEach {
                            if (entity.organizationUnitID == it.organizationUnitID) {
                                it.selected = entity.selected
                            }
                        }
                        // The selection is always recomputed from the flags in listDataOriginal
                        // rather than added to or removed from one by one. The order of the result
                        // is the order of that list.
                        listSelectedOrganization?.clear()
                        listDataOriginal?.let { it -> listSelectedOrganization?.addAll(it.filter { it.selected }) }
                        if ((listSelectedOrganization?.size ?: 0) > 0) {
                            requireView().findViewById<RecyclerView>(R.id.rvSelected).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.rvSelected).visibility =
                                View.GONE
                        }
                        adapter?.notifyDataSetChanged()
                        setTextShareWith()
                        // In single mode the result is only the clicked entity, even when the
                        // toggle just cleared its flag. The screen closes before the consumer
                        // runs.
                        if (!isMultiple) {
                            listSelectedOrganization?.clear()
                            listSelectedOrganization?.add(entity)
                            parentFragmentManager.popBackStack()
                            consumer.invoke(listSelectedOrganization)
                        }
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                // Same toggle as onClickItem, but for a row in search results. It does not stamp
                // sortOrder or change the chip strip's visibility.
                override fun onLayoutSearchClickItem(entity: OrganizationEntity, position: Int) {
                    try {
                        entity.selected = !entity.selected
                        // update select in list original
                        listDataOriginal?.forEach {
                            if (entity.organizationUnitID == it.organizationUnitID) {
                                it.selected = entity.selected
                            }
                        }
                        listSelectedOrganization!!.clear()
                        listDataOriginal?.let { it -> listSelectedOrganization!!.addAll(it.filter { it.selected }) }
                        adapter?.notifyDataSetChanged()
                        setTextShareWith()
                        if (!isMultiple) {
                            listSelectedOrganization?.clear()
                            listSelectedOrganization?.add(entity)
                            parentFragmentManager.popBackStack()
                            consumer.invoke(listSelectedOrganization)
                        }
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            }
            // The adapter receives the current listDataOriginal, or a new empty list while nothing
            // is loaded, plus the selection list. It starts with the empty display list until
            // onSuccessAllOU fills it.
            adapter = OrganizationAdapter(
                mActivity,
                mItemListener,
                listDataOriginal ?: arrayListOf(),
                listSelectedOrganization!!
            )
            adapter?.setNewData(listOrganizationDisplay)
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter


            // One divider decoration is added here; the search handlers remove it and add it back.
            context?.resources?.getDrawable(R.drawable.line_divider)?.let {
                val lineItemDecoration = FirstItemDivider(it)
                requireView().findViewById<RecyclerView>(R.id.rcvData)
                    .addItemDecoration(lineItemDecoration)
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    // Toggles a unit from its chip and applies the same flag to its direct children in
    // listDataOriginal (one level only). It then re-derives the head's flag from its children.
    // Example: shown [P, A, B] with A and B selected gives a count of 2, which equals 3 - 1, so P
    // becomes selected; if either is unselected, P is cleared.
    private fun handleClickSelected(item: OrganizationEntity) {
        try {
            val selected = item.selected
            item.selected = !selected
            listDataOriginal?.forEach {
                if (item.organizationUnitID == it.parentID || item.organizationUnitID == it.organizationUnitID){
                    it.selected = item.selected
                }
            }
            // On an empty display list firstOrNull is null, so this assignment and the loop below
            // change nothing.
            listOrganizationDisplay.firstOrNull()?.selected =
                getAllDisplaySelectedChildCount() == listOrganizationDisplay.size - 1
            // Copies the recomputed head flag onto the entry in listDataOriginal with the same ID,
            // because the selection below is rebuilt from that list.
            for (it in listDataOriginal ?: ArrayList()) {
                if (it.organizationUnitID == listOrganizationDisplay.firstOrNull()?.organizationUnitID){
                    it.selected = listOrganizationDisplay.firstOrNull()?.selected ?: false
                    break
                }
            }
            listSelectedOrganization?.clear()
            listDataOriginal?.let { listSelectedOrganization?.addAll(it.filter { it.selected }) }
            adapter?.notifyDataSetChanged()

            // Uses buildListSelected, so after a chip tap the strip lists every selected unit,
            // children included.
            buildListSelected()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    // Returns the entries whose parentID equals the given unit's ID. A null parent compares as
    // null, so it returns the entries whose parentID is null.
    private fun getAllDirectChild(
        parent: OrganizationEntity?,
        listAllOrganization: ArrayList<OrganizationEntity>?
    ): ArrayList<OrganizationEntity> {
        val listDirectChild = ArrayList<OrganizationEntity>()
        try {
            if (listAllOrganization != null) {
                listAllOrganization.forEach {
                    if (parent?.organizationUnitID == it.parentID) {
                        listDirectChild.add(it)
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return listDirectChild
    }

    // Builds one level as [head, direct children of head]. A unit whose isParent is not true, 1 or
    // 1.0 and that has a parentID is replaced by its parent as head; any other unit is its own
    // head. With a null check unit, or a parent missing from the list, the head is absent, and the
    // result is the entries whose parentID is null.
    private fun getListCurrentOrganizationForDisplay(
        listAllOrganization: ArrayList<OrganizationEntity>?,
        organizationCheck: OrganizationEntity?
    ): ArrayList<OrganizationEntity> {
        val list = ArrayList<OrganizationEntity>()
        try {
            // xac dinh go back
            if (organizationCheck?.isParent != true && organizationCheck?.isParent != 1 && organizationCheck?.isParent != 1.toDouble() && organizationCheck?.parentID != null) { // input khong phai la don vi cha
                listAllOrganization?.let { listAll ->
                    listAll.find { it.organizationUnitID == organizationCheck?.parentID }
                        ?.let {
                            list.add(it)
                        }
                }
            } else { // neu tiep tuc la don vi cha
                organizationCheck?.let { list.add(it) }
            }
            val listDirectChild = getAllDirectChild(
                list.firstOrNull(),
                listAllOrganization ?: ArrayList()
            )
            list.addAll(listDirectChild)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return list
    }

    /**
     * Xu ly tren ban dau
     */
    private fun processData() {
        // Prepares freshly loaded data: prunes entries, applies the incoming selection to the
        // flags, and opens the root level.
        try {
            val l = ArrayList<OrganizationEntity>()
            // An entry with isParent == false is kept only if its parent is in the list; every
            // other entry, including one with a null isParent, is always kept.
            listDataOriginal?.forEach { org ->
                if (org.isParent == false) {
                    val isParent =
                        listDataOriginal?.find { org.parentID == it.organizationUnitID }
                    if (isParent != null) {
                        l.add(org)
                    }
                } else {
                    l.add(org)
                }
            }
            // The list is refilled in place, so its object identity is preserved.
            listDataOriginal?.clear()
            listDataOriginal?.addAll(l)
            // xu ly cap nhat lai select trong listData
            if (listSelectedOrganization.isNullOrEmpty()) {

                // gan tat ca selected = true voi multi om
                if (isMultiple) {
                    listDataOriginal?.forEach {
                        it.selected = true
                    }
                }

                // gan tat ca selected = false tren ban dau
                listDataOriginal?.forEach {
                    // Runs after the multiple-mode loop above, so with no incoming selection every
                    // entry ends up unselected.
                    it.selected = false
                }

            } else {

                // gan selected cho tat ca org duoc selected truoc
                listSelectedOrganization?.forEach { selectedOrg ->
                    selectedOrg.selected = true
                    // Incoming selected units are matched to loaded entries by organizationUnitID.
                    // Units with no match are flagged on the passed-in objects only.
                    listDataOriginal?.find {
                        return@find it.organizationUnitID == selectedOrg.organizationUnitID
                    }?.apply {
                        this.selected = selectedOrg.selected
                    }
                }
            }
            // The first entry accepted by isRoot becomes the starting level. When none matches,
            // currentOrg is null and the level holds the entries with a null parentID.
            val currentOrg = listDataOriginal?.find {
                isRoot(it)
            }
            listOrganizationDisplay =
                getListCurrentOrganizationForDisplay(listDataOriginal, currentOrg)


        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * xu ly khi bat dau vao man hinh search
     */
    private fun processSearch() {
        try {
            val _listDataSearch = ArrayList<OrganizationEntity>()
            // Matches are made against the whole flat list, not only the current level. Both the
            // name and the query go through removeVietnameseSign and are compared ignoring case; a
            // null name counts as empty.
            val filtered = listDataOriginal?.filter {
                MISACommon.removeVietnameseSign(
                    it.organizationUnitName ?: ""
                ).contains(
                    MISACommon.removeVietnameseSign(
                        requireView().findViewById<SearchViewV2>(
                            R.id.searchView
                        ).etSearch.text.toString()
                    ),
                    true
                )
            }
            _listDataSearch.addAll(filtered as ArrayList<OrganizationEntity>)
            // Search mode shows results flat, and clicks go to onLayoutSearchClickItem.
            adapter?.setSearchMode(true)
            adapter?.setNewData(_listDataSearch)
            if (_listDataSearch.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.GONE
                // The divider is dropped only when exactly one decoration exists; clearing the
                // query adds it back.
                if (requireView().findViewById<RecyclerView>(R.id.rcvData).itemDecorationCount == 1) {
                    requireView().findViewById<RecyclerView>(R.id.rcvData).removeItemDecorationAt(0)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * xac dinh item co phai la don vi root
     */
    private fun isRoot(item: OrganizationEntity): Boolean {
        // Returns true only for a null parentID or the fixed ID string compared here. Any other
        // parentID gives false, whether or not that parent is in listDataOriginal.
        if (item.parentID == null || item.parentID == "00000000-0000-0000-0000-000000000000") {
            return true
        } else {
            listDataOriginal?.forEach {
                if (it.organizationUnitID == item.parentID) {
                    return false
                }
            }
            return false
        }
    }

    /**
     * set text ban dau cho tieu de
     */
    private fun setTextShareWith() {
        // sap xep lai de dam bao cac phan tu cha di sau phan tu con
        val currentSelectedOrganization = ArrayList<OrganizationEntity>()
        // Builds the chip strip so that a selected child is hidden when its direct parent is also
        // selected. Example: P, A, B and C are selected, A and B are children of P, and C's parent
        // is not selected; the chips are [P, C].
        listDataOriginal?.let { list ->
            currentSelectedOrganization.addAll(list.filter { org -> org.selected })
        }
        // The flags are cleared on a Gson copy so that the real entries in listDataOriginal keep
        // their selected state.
        val copySelected = copyList(currentSelectedOrganization)
        val listNeedDeleteForInsert = ArrayList<OrganizationEntity>()
        currentSelectedOrganization.forEach { item ->
            val listDirectChild = getAllDirectChild(item, listDataOriginal)
            listDirectChild.forEach {
                // A child's position in currentSelectedOrganization is used as the index into the
                // copy, because copyList keeps the same order.
                val index = currentSelectedOrganization.indexOf(it)
                if (index != -1) { // ton tai
                    copySelected[index].selected = false
                }
            }
        }
        // Only copies still flagged become chips, in the order of listDataOriginal.
        listNeedDeleteForInsert.addAll(copySelected.filter { it.selected })
        if (listNeedDeleteForInsert.size > 1) {
            listNeedDeleteForInsert.sortBy { !it.selected }
        }
        selectedAdapter?.mList = listNeedDeleteForInsert
        selectedAdapter?.notifyDataSetChanged()
        // The title counts chips, not all selected units. In the example above it reports 2 even
        // though four are selected.
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            if ((selectedAdapter?.mList?.size ?: 0) > 0) String.format(
                getString(R.string.organization_tittle_selected),
                selectedAdapter?.mList?.size
            ) else mTitle
                ?: getString(R.string.organization)
        // Scrolls to the newest position so a chip just added at the end is visible.
        requireView().findViewById<RecyclerView>(R.id.rvSelected)
            .smoothScrollToPosition(selectedAdapter?.mList?.let { it.size - 1 } ?: 0)
    }

    /**
     * copy danh sach don vi
     */
    private fun copyList(list: ArrayList<OrganizationEntity>): ArrayList<OrganizationEntity> {
        // Makes a deep copy by round-tripping through JSON, so changing flags on the copy leaves
        // the source entries alone. Any failure returns an empty list.
        var list = list
        try {
            val copyString = Gson().toJson(list)
            val type = object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
            list = MISACommon.convertJsonToList<OrganizationEntity>(copyString, type) as ArrayList<OrganizationEntity>
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
            list = ArrayList()
        }
        return list
    }

    /**
     * Lay tong so phan tu dang duoc selected trong listDisplay
     */
    fun getAllDisplaySelectedChildCount():Int{
        // Counts selected entries of the shown level, skipping index 0, which is the head. For [P,
        // A, B] with only B selected, the count is 1.
        var count = 0
        for (i in 1 until listOrganizationDisplay.size) {
            if (listOrganizationDisplay[i].selected){
                count++
            }
        }
        return count
    }



    // Stops the refresh spinner first, so it ends even when the response is empty.
    override fun onSuccessAllOU(data: ArrayList<OrganizationEntity>?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.frmParent).isRefreshing = false
        // An empty or null response leaves the current data and display untouched.
        if (data.isNullOrEmpty()) return
        // The list is created only when it is null or empty; otherwise the new data is appended to
        // the existing entries.
        if (listDataOriginal.isNullOrEmpty()) {
            listDataOriginal = ArrayList()
        }
        listDataOriginal?.addAll(data)
        // The raw response is cached under a fixed preferences key before any pruning.
        AppPreferences.setString("KEY_CACHE_LIST_ORGANIZATION", Gson().toJson(data))
        // processData must run before the adapter update, since it builds listOrganizationDisplay.
        processData()
        adapter?.setNewData(listOrganizationDisplay)
        adapter?.setListAllOrganization(listOrganizationDisplay)
    }

    // The presenter gets this fragment as its view and shares the fragment's compositeDisposable.
    override fun getPresenter(): IChooseMoreUnitContract.IChooseMoreUnitPresenter {
        return ChooseMoreUnitPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_process_choose_more_unit_organization
    }

}
