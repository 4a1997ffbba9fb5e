/*
 * Lets the user pick one organization unit from a flat list, either by browsing the tree one level
 * at a time or by searching by name. initView picks a starting unit, and
 * getListCurrentOrganization with getAllChild builds the visible list: a head unit followed by its
 * direct children. Adapter callbacks move up or down by rebuilding that list, and a click on an
 * item hands the unit to consumer and pops the back stack. Search input is debounced for 250 ms
 * through the shared timer, then either restores the browsed list or filters every unit by name.
 * Each rebuild rewrites isSelected on the shared entities so that only currentOrganization is
 * marked.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import de.greenrobot.event.EventBus

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_organization.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.viewcontroller.department.adapter.OrganizationAdapter

/**
 * listDataOriginal holds every unit, with children linked to parents by parentID.
 * currentOrganization is the unit to mark as selected, and consumer receives the unit the user
 * clicks.
 */
class OrganizationFragment(private val listDataOriginal: ArrayList<OrganizationEntity> = arrayListOf(), private var currentOrganization: OrganizationEntity? = null, var consumer: ((OrganizationEntity) -> Unit)? = null) : BaseFragment<IOrganizationContract.IOrganizationPresenter>(), IOrganizationContract.IOrganizationView {
    lateinit var adapter: OrganizationAdapter
    /**
     * The list being browsed. Element 0 is the head unit and the rest are its direct children. The
     * search watcher shows this list again when the query becomes empty.
     */
    lateinit var listCurrentOrganization:ArrayList<OrganizationEntity>
    override fun getPresenter(): IOrganizationContract.IOrganizationPresenter {
        return OrganizationPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_organization
    }

    override fun initView(view: View) {
        try {
            // With no current unit, the first unit is used. If listDataOriginal is empty, this
            // line throws, and the catch below skips both initRcv and initListener.
            if(currentOrganization == null)
            {
                currentOrganization = listDataOriginal[0]
            }
            listCurrentOrganization = getListCurrentOrganization(listDataOriginal,currentOrganization!!)
            // The list is empty when currentOrganization has a parentID that matches no unit,
            // because indexing element 0 inside the builder throws and the builder returns an
            // empty list. In that case the code falls back to the first unit.
            if (listCurrentOrganization.isEmpty())
            {
                currentOrganization = listDataOriginal[0]
                listCurrentOrganization = getListCurrentOrganization(listDataOriginal,currentOrganization!!)

            }
            initRcv()
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroy() {

        EventBus.getDefault().unregister(this)
        // Cancels any pending debounced search so its task does not touch views after the fragment
        // is destroyed.
        timer?.cancel()
        super.onDestroy()
    }
    /**
     * Shared by afterTextChanged, which replaces it, onTextChanged, which cancels it, and
     * onDestroy.
     */
    private var timer: Timer? = null


    /**
     * Hàm lấy danh sách để binding dữ liệu
     */
    private fun getListCurrentOrganization(
        listAllOrganization: ArrayList<OrganizationEntity>,
        organizationCheck: OrganizationEntity
    ): ArrayList<OrganizationEntity>{
        val listCurrentOrganization = ArrayList<OrganizationEntity>()
        try {
            // isParent is compared with true, 1 and 1.0, so it may hold either a Boolean or a
            // number. A parent unit, or a unit with no parentID, heads its own list. Any other
            // unit is shown under its parent, so choosing leaf C of parent B yields B, then all of
            // B's children, including C.
            if (organizationCheck.isParent == true || organizationCheck.isParent == 1 || organizationCheck.isParent == 1.0 || organizationCheck.parentID == null) {
                organizationCheck.isSelected =
                    organizationCheck.organizationUnitID == currentOrganization?.organizationUnitID
                listCurrentOrganization.add(organizationCheck)
            } else {
                for (item in listAllOrganization) {
                    if (item.organizationUnitID == organizationCheck.parentID) {
                        item.isSelected = item.organizationUnitID == currentOrganization?.organizationUnitID
                        listCurrentOrganization.add(item)
                        break
                    }
                }
            }
            // If no head was found, the index throws, the catch runs, and an empty list is
            // returned.
            listCurrentOrganization.addAll(getAllChild(listCurrentOrganization[0], listAllOrganization))
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return listCurrentOrganization
    }

    private fun getAllChild(
        parent: OrganizationEntity,
        listAllOrganization: ArrayList<OrganizationEntity>
    ): ArrayList<OrganizationEntity> {
        val listAllChild = ArrayList<OrganizationEntity>()
        try {
            for (item in listAllOrganization) {
                // Matches direct children only, so the browsed list always covers just one level.
                if (item.parentID == parent.organizationUnitID) {
                    item.isSelected = item.organizationUnitID == currentOrganization?.organizationUnitID
                    listAllChild.add(item)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return listAllChild
    }

    /**
     * Hàm thực hiện khởi tạo sự kiện
     */
    private val clearSearchListener: View.OnClickListener = View.OnClickListener {
        try {
            MISACommon.disableView(it)
            // Clearing the text fires the search watcher, which hides this button and restores the
            // browsed list.
            edtSearch.setText("")
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Hàm thực hiện khởi tạo sự kiện
     */
    private val searchTextChangeListener = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // onTextChanged cancels the previous timer before this line runs, so only the last
            // edit within 250 ms is searched. When "a" and then "b" are typed quickly, the task
            // for "a" is cancelled and only the task for "ab" runs.
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on a background thread, so views and the adapter are touched
                    // only on the UI thread.
                    mActivity.runOnUiThread {
                        try {
                            if (MISACommon.isNullOrEmpty(edtSearch.text.toString())) {
                                ivClear.visibility = View.GONE
                                // An empty query leaves search mode and shows the browsed list
                                // again.
                                adapter.setSearchMode(false)
                                adapter.setNewData(listCurrentOrganization)
                            } else {
                                ivClear.visibility = View.VISIBLE
                                processSearch()
                            }
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                    }
                }
            }, 250)
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            if (timer != null) {
                timer?.cancel()
            }
        }
    }

    /**
     * Hàm khởi tạo sự kiện click
     */
    private val itemListener = object : OrganizationAdapter.ItemListener {
        // Rebuilds the list with the entity's parent as the starting unit. If no unit matches
        // parentID, the list stays unchanged.
        override fun onBackParent(entity: OrganizationEntity) {
            try {
                for (organization in listDataOriginal) {
                    if (organization.organizationUnitID == entity.parentID) {
                        listCurrentOrganization = getListCurrentOrganization(listDataOriginal, organization)
                        adapter.setNewData(listCurrentOrganization)
                        break
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun onClickItem(entity: OrganizationEntity) {
            try {
                // The consumer is called before the keyboard is hidden and the fragment is popped.
                consumer?.invoke(entity)
                MISACommon.hideSoftKeyboard(mActivity)
                fragmentManager?.popBackStack()
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun onGoToChild(entity: OrganizationEntity) {
            try {
                // The clicked unit becomes the starting unit, so a parent unit now heads the list
                // with its own children.
                listCurrentOrganization = getListCurrentOrganization(listDataOriginal, entity)
                adapter.setNewData(listCurrentOrganization)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    }

    private fun initListener() {
        try {
            toolbar.setOnClickListener(object : CustomToolbar.OnClickListener {
                override fun actionClickLeft() {
                    super.actionClickLeft()
                    fragmentManager?.popBackStack()
                }

            })
            edtSearch.addTextChangedListener(searchTextChangeListener)
            ivClear.setOnClickListener(clearSearchListener)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * khởi tạo rcv danh sách đơn vị
     */
    private fun initRcv() {
        try {
            rcvData.layoutManager = LinearLayoutManager(mActivity)
            // The adapter receives the full list in its constructor, while setData gives it only
            // the visible slice.
            adapter = OrganizationAdapter(mActivity, itemListener, listDataOriginal)
            adapter.setData(listCurrentOrganization)
            rcvData.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Tìm kiếm đơn vị
     */
    internal fun processSearch() {
        try {
            val listSearch = ArrayList<OrganizationEntity>()
            listDataOriginal.forEach {
                // Both the name and the query are lower-cased and passed through stripAcents
                // before comparing. The query is recomputed for every unit.
                val name = MISACommon.stripAcents(it.organizationUnitName?.toLowerCase())!!
                val inputText = MISACommon.stripAcents(edtSearch.text.toString().toLowerCase())!!
                // A substring match over all units, regardless of level, so search results are not
                // limited to the browsed branch.
                if (name.contains(inputText)) {
                    it.isSelected = it.organizationUnitID == currentOrganization?.organizationUnitID
                    listSearch.add(it)
                }
            }
            // Search mode is switched on before the filtered data is set, so the adapter already
            // knows the mode when it rebinds.
            adapter.setSearchMode(true)
            adapter.setNewData(listSearch)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
