package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.hideKeyboard
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter

class DialogAddTask : BaseFragment<AddTaskPresenter>(), IAddTaskContract.IAddTaskView {
    private var adapterPeopleRelate: PeopleRelateAdapter? = null

    /**
     * hàm khởi tạo các sự kiện click nút
     */
    private fun initEvents() {
        // Any exception while wiring goes to handleException, and listeners after the failing line
        // stay unset. Each view!! throws when the fragment has no view.
        try {
            toolAre.ivAttach.setOnClickListener {
                MISACommon.disableView(toolAre)
                processOpenFile()
            }
            // Same action as rlAddSubTask: adds a subtask and shows rlSubTask.
            toolAre.ivSubTask.onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                addSubTask()
                view!!.findViewById<LinearLayout>(R.id.rlSubTask).visible()
            }
            toolAre.ivPeopleRelate.onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectRelatePeople()
            }
            view!!.findViewById<AppCompatImageView>(R.id.ivClose).onClick {
                mActivity.onBackPressed()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlImplementerNoData).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectImplementer()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlImplementer).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectImplementer()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlDueDate).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectDueDate()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlDueDateNoData).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectDueDate()
            }
            view!!.findViewById<LinearLayout>(R.id.clProject).setOnClickListener {
                MISACommon.disableView(it)
                MISACommon.hideSoftKeyboard(mActivity)
                showChooseProject()
            }
            view!!.findViewById<RelativeLayout>(R.id.rlProjectNoData).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                showChooseProject()
            }
            view!!.findViewById<LinearLayout>(R.id.lnKanbanColumn).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                // A null or empty kanban list, including when no project is chosen, is first
                // loaded through the presenter with projectID, which may then be null. Otherwise
                // the picker opens straight away.
                if (taskItem.project?.kanbans.isNullOrEmpty()) {
                    mPresenter.getKanbanByProjectIdCallBack(
                        taskItem.project?.projectID,
                        KanbanListCallback(this)
                    )
                } else chooseKanban()

            }
            view!!.findViewById<RelativeLayout>(R.id.rlAddSubTask).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                addSubTask()
                view!!.findViewById<LinearLayout>(R.id.rlSubTask).visible()
            }
            view!!.findViewById<AppCompatImageView>(R.id.ivRelationPerson).onClick {
                MISACommon.hideSoftKeyboard(mActivity)
                selectRelatePeople()
            }
            view!!.findViewById<TextView>(R.id.tvSave).setOnClickListener {
                MISACommon.disableView(it)
                MISACommon.hideSoftKeyboard(mActivity)
                view!!.findViewById<RelativeLayout>(R.id.bottomSheetContainer).clearFocus()
                // Saving is refused only when both kanbanID and columnName are null; either one
                // alone is enough. The early return skips createTask.
                if (taskItem.kanbanItem?.kanbanID == null && taskItem.kanbanItem?.columnName == null) {
                    showToastError(getString(R.string.you_have_not_selected_task_group))
                    return@setOnClickListener
                }
                createTask()
            }
            view!!.findViewById<EditText>(R.id.edtTaskName).addTextChangedListener(object : TextWatcher {
                // Here s is still the old text, so the style follows the previous content;
                // onTextChanged sets it again from the new text.
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    view!!.findViewById<EditText>(R.id.edtTaskName)
                        .setTypeface(null, if (s.toString().isEmpty()) Typeface.NORMAL else Typeface.BOLD)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    view!!.findViewById<EditText>(R.id.edtTaskName)
                        .setTypeface(null, if (s.toString().isEmpty()) Typeface.NORMAL else Typeface.BOLD)
                    // Whitespace-only names still count as non-empty and enable the create button.
                    val isEnable = s.toString().length > 0
                    enableBtnCreate(isEnable)

                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
            // Returns false so the touch is not consumed and the scroll view still scrolls. Every
            // touch also hides the keyboard, calls deleteTaskChild and clears focus.
            view!!.findViewById<NestedScrollView>(R.id.nsScroll).setOnTouchListener { v, event ->
                v.hideKeyboard()
                deleteTaskChild()
                v.clearFocus()
                false
            }
            // Same handling as the scroll view, for touches on the sheet container; false again
            // leaves the event to its normal handling.
            view!!.findViewById<RelativeLayout>(R.id.bottomSheetContainer).setOnTouchListener { v, event ->
                v.hideKeyboard()
                deleteTaskChild()
                v.clearFocus()
                false
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Khởi tạo recyclerview customfield
     */
    private fun initRcvCustomField() {
        // A new empty list is made on every call and handed to the adapter.
        listConfigCustomViewForDisplay = ArrayList()
        customFieldAdapter = CustomFieldAdapter(
            null,
            true,
            listConfigCustomViewForDisplay,
            CustomFieldListener(this)
        )
        view!!.findViewById<RecyclerView>(R.id.rcvCustomField).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rcvCustomField).adapter = customFieldAdapter
    }

    /**
     * Khởi tạo recyclerview là các dữ liệu
     */
    private fun initRecyclerViewPeopleRelate() {
        view!!.findViewById<RecyclerView>(R.id.rvPeopleRelate).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Stays null when context is null; the RecyclerView then gets no adapter and setNewData is
        // skipped.
        adapterPeopleRelate =
            context?.let { PeopleRelateAdapter(it) }
        adapterPeopleRelate?.setNewData(arrayListOf())
        view!!.findViewById<RecyclerView>(R.id.rvPeopleRelate).adapter = adapterPeopleRelate
        view!!.findViewById<AppCompatImageView>(R.id.ivAddRelateLayout).onClick {
            MISACommon.hideSoftKeyboard(mActivity)
            selectRelatePeople()
        }
    }


}
