/*
 * Lets the user choose which subtasks of one task go into a clone, with one instance of this
 * fragment per level of the task tree. The presenter loads the children of mTaskDetailEntity into
 * mItems. Toggling a row asks the presenter for that row's descendants, and
 * ChildTaskSelectionCallback then updates mListChildTaskClone. Opening a row pushes another
 * instance through newInstance, which hands it the same mListChildTaskClone and mListParentTaskId
 * objects, so every open level edits one shared selection. Tapping the header gives the consumer
 * the selected count and the id list as JSON, then pops back to the previous level.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.selectchildsubtask

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_child_task_clone.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectsubtask.SelectSubTaskBindHolder
import java.util.Locale

class SelectChildSubTaskFragment : BaseFragment<ISelectChildSubTask.ISelectChildSubTaskPresenter>(),
    ISelectChildSubTask.ISelectChildSubTaskView {

    /**
     * Called once when the user leaves this level, with the number of selected rows here and
     * mListChildTaskClone as a JSON array; it is set only through newInstance.
     */
    private var mConsumer: ((position: Int?, listId: String?) -> Unit)? = null

    private var mHolder: SelectSubTaskBindHolder? = null

    /**
     * Properties hold data
     */
    var mTaskDetailEntity: ChildTaskCloneEntity? = null
    var mAdapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Full unfiltered children of this level; the adapter shows either this list or a filtered
     * copy of it.
     */
    private var mItems: ArrayList<ChildTaskCloneEntity> = arrayListOf()
    /**
     * Ids chosen for cloning, which may include null when a task has no id; the object is shared
     * with the other open levels.
     */
    var mListChildTaskClone: ArrayList<Int?> = arrayListOf()
    var mListParentTaskId: ArrayList<Int?> = arrayListOf()

    companion object {
        // The lists are stored, not copied, so the new level mutates the caller's lists directly.
        fun newInstance(
            taskDetailEntity: ChildTaskCloneEntity,
            listTaskClone: ArrayList<Int?>,
            listParentTaskId: ArrayList<Int?>,
            consumer: (position: Int?, listId: String?) -> Unit
        ) = SelectChildSubTaskFragment().apply {
            this.mConsumer = consumer
            this.mTaskDetailEntity = taskDetailEntity
            this.mListChildTaskClone = listTaskClone
            this.mListParentTaskId = listParentTaskId
        }
    }

    /**
     * Function get data
     */
    private fun getData() {
        try {
            mPresenter.getChildTaskAllLevel(mTaskDetailEntity?.taskID)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Function init event
     */
    private fun initEvents() {
        try {
            rlParentName.onClick {
                mConsumer?.invoke(onTotalChildTaskSelected(), Gson().toJsonTree(mListChildTaskClone).toString())
                fragmentManager?.popBackStack()
            }
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s.isNullOrEmpty()) {
                        // Each text change schedules its own update after 500 ms and none is
                        // cancelled, so every scheduled update runs in turn.
                        Handler().postDelayed({
                            mAdapter.items = mItems
                            mAdapter.notifyDataSetChanged()
                        }, 500)
                    } else {
                        Handler().postDelayed({
                            // Case-insensitive substring match on taskName in the default locale,
                            // and rows with a null name are dropped; for example the query "por"
                            // keeps "Report".
                            mAdapter.items = mItems.filter {
                                ((it.taskName?.lowercase(Locale.getDefault())?.contains(s.toString().lowercase(Locale.getDefault()))) == true)
                            }.let { list -> ArrayList(list) }
                            mAdapter.notifyDataSetChanged()
                        }, 500)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // do nothing
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * function init view
     */
    override fun initView(view: View) {
        try {
            // add parent task id clone to list
            if (!mListParentTaskId.contains(mTaskDetailEntity?.taskID))
                mListParentTaskId.add(mTaskDetailEntity?.taskID)
            tvParentName.text = mTaskDetailEntity?.taskName

            getData()
            initRecycleView()
            initEvents()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * function init recycle view
     */
    private fun initRecycleView() {
        try {
            mHolder = SelectSubTaskBindHolder(
                {
                    // The flag is toggled before the presenter call so the callback sees the new
                    // state: selecting adds the row and its descendants, and deselecting removes
                    // them.
                    it.isSelect = !it.isSelect
                    mAdapter.notifyItemChanged(mAdapter.items.indexOf(it))
                    mPresenter.getChildTaskAllLevelByTaskID(
                        it.taskID,
                        ChildTaskSelectionCallback(it, this@SelectChildSubTaskFragment)
                    )
                }, {
                    addFragment(
                        newInstance(
                            it, mListChildTaskClone, mListParentTaskId,
                            SelectResultCallback(this@SelectChildSubTaskFragment, it)
                        )
                    )
                    // The search bar stays hidden until SelectResultCallback shows it again when
                    // the child level closes.
                    lnSearch.visibility = View.GONE
                })

            rcvData.layoutManager = LinearLayoutManager(context)
            rcvData.setHasFixedSize(true)
            mHolder?.let { holder -> mAdapter.register(ChildTaskCloneEntity::class.java, holder) }
            // The adapter holds the mItems object itself, so the in-place clear and addAll in
            // getChildTaskAllLevelSuccess reach it with only a notify.
            mAdapter.items = mItems
            rcvData.adapter = mAdapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Function count total child task is selected - Đếm tổng SubTask là con được select
     * @return - số SubTask con được select
     */
    private fun onTotalChildTaskSelected(): Int {
        try {
            // Counts over mItems rather than the filtered adapter list, so rows hidden by a search
            // still count.
            return mItems.count { it.isSelect }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        // Reached only when counting throws.
        return 0
    }

    /**
     * add any fragment
     * @param f fragment
     */
    fun addFragment(f: Fragment) {
        // Adds rather than replaces, so this level stays underneath, and the back stack entry lets
        // popBackStack return to it.
        fragmentManager?.beginTransaction()
            ?.add(R.id.flContent, f)
            ?.addToBackStack(SelectChildSubTaskFragment::class.java.simpleName)
            ?.commit()
    }

    /**
     * Dom show danh sach tasks
     */
    override fun getChildTaskAllLevelSuccess(listData: ArrayList<ChildTaskCloneEntity>?) {
        try {
            mItems.clear()
            mItems.addAll(listData ?: arrayListOf())

            // truong hop task clone ban dau bi selected, ma bo ra khong clone o trong list con -> mang danh sach cua task ban dau phai bo select
            if (mTaskDetailEntity?.isSelect == true) {
                // When this level's task is itself selected, every row starts unselected; the loop
                // below then reselects rows whose ids are in mListChildTaskClone.
                mItems.forEach {
                    it.isSelect = false
                }
            }

            // check for task selected
            for (item in mItems) {
                // For example, with the list [5, 9] and rows 5 and 7, row 5 becomes selected and
                // row 7 keeps its flag; outside the block above, no row is unselected here.
                for (parentId in mListChildTaskClone) {
                    if (item.taskID == parentId)
                        item.isSelect = true
                }
            }
            mAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter(): ISelectChildSubTask.ISelectChildSubTaskPresenter {
        // Each call builds a new presenter with its own disposable container.
        return SelectChildSubTaskPresenter(this, CompositeDisposable())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_clone
    }

}
