/*
 * Lets the user pick which sub-tasks of a task to copy. The presenter loads every level of
 * sub-tasks, and getChildTaskAllLevelSuccess fills the shown rows and the starting selection.
 * Ticking a row adds or removes its id along with the ids of all its descendants. Opening a row
 * stacks SelectChildSubTaskFragment, whose callback replaces the whole selection. On back, the
 * selected ids go to the caller's consumer with a flag saying whether they cover every sub-task.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_select_task_parent.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.selectchildsubtask.SelectChildSubTaskFragment

class SelectSubTaskFragment : BaseFragment<ISelectSubTaskFragment.ISelectSubTaskFragmentPresenter>(),
    ISelectSubTaskFragment.ISelectSubTaskFragmentView {
    /**
     * Task whose sub-tasks are loaded in getData.
     */
    private var mTaskID: Int? = null
    /**
     * Shows either mItems or a filtered copy of it, so row positions follow whatever list is
     * currently set.
     */
    internal var mAdapter = MultiTypeAdapter()
    private var mItems = ArrayList<ChildTaskCloneEntity>()
    private var mItemsDefault = ArrayList<ChildTaskCloneEntity>()
    private var isSelectAllChild: Boolean? = false
    private var mSelectSubTaskBindHolder: SelectSubTaskBindHolder? = null
    /**
     * Selected task ids. Duplicates and nulls can build up here; they are dropped only when the
     * result is handed back.
     */
    internal var mListChildTaskClone = ArrayList<Int?>()
    /**
     * Preset selection from the caller. When it is non-empty it takes precedence over
     * isSelectAllChild.
     */
    private var mListChildTaskCloneDefault = ArrayList<Int>()
    private var mConsumer: ((listIdTaskSelected: ArrayList<Int>, isSelectAll: Boolean) -> Unit)? = null
    // Every sub-task id of the task, at all levels, as loaded.
    private var mListAllChildTaskID = ArrayList<Int>()
    var mListParentTaskId = ArrayList<Int?>()

    companion object {
        // Fields are set directly on the instance, and initView reads them afterwards.
        fun newInstance(
            taskID: Int?,
            listChildSubTaskID: ArrayList<Int>,
            isSelectAllChild: Boolean,
            consumer: (listIdTaskSelected: ArrayList<Int>, isSelectAll: Boolean) -> Unit
        ): SelectSubTaskFragment {
            val selectProjectFragment = SelectSubTaskFragment()
            selectProjectFragment.mTaskID = taskID
            selectProjectFragment.mListChildTaskCloneDefault = listChildSubTaskID
            selectProjectFragment.isSelectAllChild = isSelectAllChild
            selectProjectFragment.mConsumer = consumer
            return selectProjectFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_task_parent
    }

    /**
     * getData only starts the load. The presenter's result updates mAdapter, which initRecycleView
     * attaches to the list.
     */
    override fun initView(view: View) {
        try {
            tvSelectSubTaskCopy.text = getString(R.string.select_sub_task)
            clProject.visibility = View.GONE

            getData()
            initRecycleView()
            initEvents()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun getData() {
        try {
            mPresenter.getChildTaskAllLevel(mTaskID)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initEvents() {
        try {
            ivBack.setOnClickListener {
                // When the back stack has entries, all but one are popped, and onBackPressed below
                // removes the last one. For example, with 3 entries the loop runs for i = 1 and 2.
                if (!(fragmentManager != null && fragmentManager!!.backStackEntryCount == 0)) {
                    if (fragmentManager != null) {
                        for (i in 1 until fragmentManager!!.backStackEntryCount) {
                            fragmentManager!!.popBackStack()
                        }
                    }
                }
                mActivity.onBackPressed()
                // The caller receives the selected ids as they stand when back is pressed, and
                // whether they cover every sub-task.
                val selected = ArrayList(this.mListChildTaskClone.filterNotNull().distinct())
                // Example: all ids are [1,2,3] and the selection is [1,2,2,3]. distinct gives
                // [1,2,3], so the flag is true. An empty id list always gives false.
                mConsumer?.invoke(selected, mListAllChildTaskID.isNotEmpty() && selected.containsAll(mListAllChildTaskID))
            }
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Each keystroke posts its own 500 ms runnable. Empty text brings back the
                    // full list.
                    if (s == null || s.isEmpty()) {
                        Handler().postDelayed({
                            mAdapter.items = mItems
                            mAdapter.notifyDataSetChanged()
                        }, 500)
                    } else {
                        Handler().postDelayed({
                            // The text is read when the runnable runs. Matching is a
                            // case-insensitive substring test, and items with a null taskName
                            // never match.
                            mAdapter.items = mItems.filter {
                                it.taskName?.lowercase()?.contains(
                                    s.toString().lowercase()
                                ) == true
                            }
                            mAdapter.notifyDataSetChanged()
                        }, 500)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRecycleView() {
        try {
            val linearLayoutManager = LinearLayoutManager(context)
            rcvData.layoutManager = linearLayoutManager
            rcvData.setHasFixedSize(true)

            // dữ liệu list, click item select sub parent
            val itemSelectListener = { it: ChildTaskCloneEntity ->
                it.isSelect = !it.isSelect
                mAdapter.notifyItemChanged(mAdapter.items.indexOf(it))

                mPresenter.getChildTaskAllLevelByTaskID(it.taskID) { listTaskAllLevel ->
                    if (!it.isSelect) {
                        // remove drops only the first copy of the row's own id, while removeAll
                        // drops every copy of the descendant ids. Adding never checks for ids
                        // already present.
                        this.mListChildTaskClone.remove(it.taskID)
                        this.mListChildTaskClone.removeAll(listTaskAllLevel)
                    } else {
                        this.mListChildTaskClone.add(it.taskID)
                        this.mListChildTaskClone.addAll(listTaskAllLevel)
                    }
                }
            }

            // sự kiện, click item mở danh sách sub task con
            val subTaskClickListener = { it: ChildTaskCloneEntity ->
                addFragment(
                    SelectChildSubTaskFragment.newInstance(
                        it,
                        mListChildTaskClone,
                        mListParentTaskId
                    ) { result, data ->
                        this.mListChildTaskClone.clear()
                        // The child screen's result replaces the whole selection. Null data leaves
                        // the selection empty.
                        this.mListChildTaskClone.addAll(
                            data?.let {
                                MISACommon.convertJsonToList(
                                    it,
                                    object : TypeToken<ArrayList<Int>>() {}.type
                                )
                            } ?: arrayListOf()
                        )

                        // đã chọn
                        if (result != null && result > 0) {
                            // A positive result marks the row selected and adds its id once if it
                            // is missing.
                            it.isSelect = true
                            mAdapter.notifyDataSetChanged()
                            if (this.mListChildTaskClone.firstOrNull { child -> child == it.taskID } == null) {
                                this.mListChildTaskClone.add(it.taskID)
                            }
                        }

                        // Search is hidden while the child screen is open and shown again when it
                        // returns.
                        this.lnSearch.visibility = View.VISIBLE
                    })
                this.lnSearch.visibility = View.GONE
            }

            mSelectSubTaskBindHolder = SelectSubTaskBindHolder(itemSelectListener, subTaskClickListener)
            mAdapter.register(
                ChildTaskCloneEntity::class.java,
                mSelectSubTaskBindHolder as ItemViewDelegate<ChildTaskCloneEntity, *>
            )

            mAdapter.items = mItems
            rcvData.adapter = mAdapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun addFragment(f: Fragment) {
        // add keeps this fragment under the new one, so its state and mListChildTaskClone stay
        // alive for the child's callback.
        fragmentManager?.beginTransaction()?.add(R.id.flContainer, f)?.addToBackStack(SelectSubTaskFragment::class.java.simpleName)
            ?.commit()
    }

    /**
     * listID holds every sub-task id at all levels and is kept for the all-selected check on back.
     */
    override fun getChildTaskAllLevelSuccess(listData: ArrayList<ChildTaskCloneEntity>?, listID: ArrayList<Int>) {
        try {
            mItems.clear()
            mListChildTaskClone.clear()
            mListAllChildTaskID = listID
            // The starting selection comes from the preset ids if there are any. Otherwise it is
            // every id when select-all is set, and otherwise it is empty.
            if (mListChildTaskCloneDefault.isEmpty()) {
                if (isSelectAllChild == true) {
                    mListChildTaskClone.addAll(listID)
                }
            } else {
                mListChildTaskClone.addAll(mListChildTaskCloneDefault)
            }
            listData?.let {
                mItems.addAll(it)
                mItemsDefault.addAll(it)
            }
            // This holds when select-all is set and no preset ids were passed, and then every item
            // is marked selected.
            if (isSelectAllChild == true && mListChildTaskCloneDefault.isEmpty()) {
                mItems.forEach {
                    it.isSelect = true
                }
            }
            // With preset ids, a row is marked only if its taskID is among them, even when
            // select-all was also requested.
            if (!mListChildTaskCloneDefault.isEmpty()) {
                mItems.forEach {
                    it.isSelect = false
                }
                mItems.forEach { item ->
                    this.mListChildTaskCloneDefault.forEach {
                        if (item.taskID == it) {
                            item.isSelect = true
                        }
                    }
                }
            }
            // Refreshes whichever list the adapter holds. mItems was changed in place, so the list
            // set in initRecycleView shows the new rows.
            mAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): ISelectSubTaskFragment.ISelectSubTaskFragmentPresenter {
        // Each call builds a new presenter with its own CompositeDisposable.
        return SelectSubTaskPresenter(SelectSubTaskFragment@ this, CompositeDisposable())
    }
}
