package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>
    override fun initOnClick() {
        // Leaving the checklist input adds its text as a new checklist item
        requireView().findViewById<EditText>(R.id.edEnterCheckList).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    if (requireView().findViewById<EditText>(R.id.edEnterCheckList).text.isNotEmpty()) {
                        val content = requireView().findViewById<EditText>(R.id.edEnterCheckList).text.toString()
                        val checkList: TaskChecklistEntity = TaskChecklistEntity(
                            false,
                            content,
                            checkListAdapter.getData()!!.size + 1
                        )
                        checkListAdapter.add(checkList)
                        checkListAdapter.notifyDataSetChanged()
                        // Clearing the field stops the same text from being added again on the
                        // next focus loss.
                        requireView().findViewById<EditText>(R.id.edEnterCheckList).setText("")
                        updateCheckListToServer()
                    }
                    // The input row is hidden even when nothing was typed.
                    requireView().findViewById<RelativeLayout>(R.id.rlEnterCheckList).visibility =
                        View.GONE
                }

            }
        requireView().findViewById<EditText>(R.id.edEnterCheckList)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Dropping focus fires the focus listener above, so pressing Done adds the
                    // typed item through the same path as leaving the field.
                    requireView().findViewById<EditText>(R.id.edEnterCheckList).clearFocus()
                }
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs.
                return@setOnEditorActionListener false
            }
    }
    private fun initRcvCustomField() {
        // The list must exist before the adapter is built, because it is passed to the adapter.
        listConfigCustomViewForDisplay = arrayListOf()
        val customFieldCallback = CustomFieldCallback(this)
        // Custom fields are editable with an edit permission, or by the task's owner or assigner
        customFieldAdapter = CustomFieldAdapter(
            null, false, listConfigCustomViewForDisplay, customFieldCallback,
            MISACommon.hasProjectPermission(
                mPresenter.taskDetail?.projectID,
                ProjectPermissionEnum.EditAllTaskInProject,
                ProjectPermissionEnum.EditTaskAssignToMe,
                ProjectPermissionEnum.EditAllTaskAssignMeInProject
            ) || mPresenter.taskDetail?.ownerID == MISACommon.cacheUser.userID || mPresenter.taskDetail?.assignerID == MISACommon.cacheUser.userID
        )
        requireView().findViewById<RecyclerView>(R.id.rcvCustomField).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcvCustomField).adapter = customFieldAdapter
    }
}
