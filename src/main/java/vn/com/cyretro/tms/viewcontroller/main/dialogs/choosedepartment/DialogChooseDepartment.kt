/*
 * A bottom sheet that lets the user pick a department, either directly or by drilling into a
 * department's children. When its view is created, it sets the title, wires close and refresh,
 * registers a row delegate on the adapter, sets up search, and loads departments from the service.
 * Each load fills listDepartment, which the adapter displays, and listDepartmentLocal, a full copy
 * that search filters and restores from. A pick either goes straight to consumer and dismisses the
 * sheet, or pushes SelectParentDepartmentFragment onto the child back stack, whose own pick does
 * the same.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.bottom_sheet_choose_project_v2.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentResponse
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.hide
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit

/**
 * parentDepartmentEntity is the preselected parent and is replaced by a direct pick. isFromProject
 * changes the title and the request, and drops the "no selection" row. currentDepartment is sent
 * as the request's department id.
 */
class DialogChooseDepartment(
    var parentDepartmentEntity: DataDepartmentEntity? = null,
    val isFromProject: Boolean = false,
    var currentDepartment: DataDepartmentEntity? = null,
    val consumer: (DataDepartmentEntity) -> Unit
) : BottomSheetDialogFragment() {
    val adapter = MultiTypeAdapter()
    /**
     * The adapter holds this same instance (see initRcv), so the code edits it in place and calls
     * notifyDataSetChanged; reassigning it would disconnect the adapter.
     */
    val listDepartment: ArrayList<DataDepartmentEntity> = arrayListOf()
    /**
     * The unfiltered result of the last load, including the "no selection" row. Search reads from
     * it and the clear button copies it back.
     */
    val listDepartmentLocal: ArrayList<DataDepartmentEntity> = arrayListOf()
    /**
     * Passed to every request in getDepartment and cleared in onDestroyView.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because the style has to be in place before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs once the sheet is shown. It removes the outside-tap listener so a tap outside does
        // not dismiss the sheet, and it drops the BottomSheetBehavior so the sheet cannot be
        // dragged or collapsed.
        dialog.setOnShowListener {
            dialog.window?.findViewById<View>(R.id.touch_outside)?.setOnClickListener(null)
            val bottomSheet = dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
            val params =
                bottomSheet?.layoutParams as CoordinatorLayout.LayoutParams
            params.behavior = null
        }
        return dialog
    }

    private fun addFragment(fragment: Fragment, fragmentName: String) {
        val transaction = childFragmentManager.beginTransaction()
        // The four animations are, in order, enter, exit, pop-enter and pop-exit. Back therefore
        // slides the nested fragment out the way it came in.
        transaction.setCustomAnimations(
            R.anim.slide_right_in,
            R.anim.slide_left_out,
            R.anim.slide_left_in,
            R.anim.slide_right_out
        )
        // The fragment is added on top of the list inside frmContainer instead of replacing it.
        // Popping the back stack shows the list again unchanged.
        transaction.add(R.id.frmContainer, fragment).addToBackStack(fragmentName)
            .commitAllowingStateLoss()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_choose_project_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            if (parentDepartmentEntity == null) {
                parentDepartmentEntity = DataDepartmentEntity()
            }
            ivClose.visible()
            if (isFromProject) {
                tvTitle.text = getString(R.string.add_project_department)
            } else {
                tvTitle.text = getString(R.string.select_parent_department)
            }
            ivAddUser.hide()
            initListener()
            initRcv()
            initSearch()
            // Only this first load may open the nested fragment automatically; refreshes pass
            // false.
            getDepartment(true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun getDepartment(isFirstLoad: Boolean = false) {
        // When no current department is set, the request uses 0 as the id.
        BaseModel().async(
            compositeDisposable,
            ServiceRetrofit.newInstance().getListDepartmentPermissionAdd(
                currentDepartment?.departmentID ?: 0, isFromProject
            ),
            object :
                ICallbackResponse<DepartmentResponse?> {
                override fun onStart() {
                }

                override fun onSuccess(response: DepartmentResponse?) {
                    // Both lists are emptied on every success, so an empty response also clears
                    // the rows already shown.
                    listDepartment.clear()
                    listDepartmentLocal.clear()
                    if (response?.listDepartment.isNullOrEmpty().not()) {
                        // The placeholder row goes at index 0. It is also copied into the local
                        // list, so it returns when search is cleared.
                        if (!isFromProject) {
                            listDepartment.add(
                                DataDepartmentEntity(departmentName = getString(R.string.no_select_department))
                            )
                        }
                        // Both values are non-null here because of the isNullOrEmpty check above.
                        listDepartment.addAll(response!!.listDepartment!!)
                        listDepartmentLocal.addAll(listDepartment)
                        lnEmpty.gone()
                        swipeLayout.visible()
                        adapter.notifyDataSetChanged()
                        // The local list holds only top-level entries, so this fires when the
                        // preselected parent lives deeper. For example, with top-level ids 1 and
                        // 2, a preselected id of 7 opens the nested fragment at once, while a
                        // preselected id of 2 keeps the list.
                        if (isFirstLoad && parentDepartmentEntity?.departmentID != null && listDepartmentLocal.firstOrNull { it.departmentID == parentDepartmentEntity?.departmentID } == null) {
                            val fragment = SelectParentDepartmentFragment.newInstance(
                                parent = null,
                                parentDepartment = parentDepartmentEntity,
                                consumer = { department ->
                                    consumer(department)
                                    dismissAllowingStateLoss()
                                }
                            )
                            addFragment(fragment, DialogChooseDepartment::class.java.simpleName)
                        }
                    } else {
                        // The lists were already cleared, so this shows no rows under the empty
                        // view.
                        adapter.notifyDataSetChanged()
                        lnEmpty.visible()
                    }
                }

                override fun onFail(error: String?) {

                }

                override fun onFinish() {
                    // Stops the pull-to-refresh spinner whether the request succeeded or failed.
                    swipeLayout.isRefreshing = false
                }
            }
        )
    }

    private fun initListener() {
        try {
            ivClose.onClick {
                this.dismissAllowingStateLoss()
            }
            swipeLayout.setOnRefreshListener {
                // Called without isFirstLoad, so a refresh never navigates into a nested level.
                getDepartment()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRcv() {
        try {
            rcvMember.layoutManager = LinearLayoutManager(context)
            // The delegate has two outcomes. consumer stores the tapped department, returns it and
            // dismisses the sheet. selectDepartment opens the children of the tapped department,
            // passing the current preselection along.
            adapter.register(
                DataDepartmentEntity::class.java,
                SelectDepartmentDelegate(
                    currentDepartment = currentDepartment,
                    parentDepartment = parentDepartmentEntity,
                    consumer = {
                        parentDepartmentEntity = it
                        consumer(parentDepartmentEntity!!)
                        dismissAllowingStateLoss()
                    }, selectDepartment = {
                        val fragment = SelectParentDepartmentFragment.newInstance(
                            parent = it,
                            parentDepartment = parentDepartmentEntity,
                            consumer = { department ->
                                consumer(department)
                                dismissAllowingStateLoss()
                            }
                        )
                        addFragment(fragment, DialogChooseDepartment::class.java.simpleName)
                    }
                )
            )
            adapter.items = listDepartment
            rcvMember.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initSearch() {
        try {
            search.findViewById<EditText>(R.id.edtSearch).hint = getString(R.string.add_project_department_search_hint)
            // Clearing restores the full list at once instead of waiting for the delayed filter.
            search.findViewById<AppCompatImageView>(R.id.ivClear).onClick {
                search.findViewById<EditText>(R.id.edtSearch).setText(null)
                listDepartment.clear()
                listDepartment.addAll(listDepartmentLocal)
                adapter.notifyDataSetChanged()
            }
            // Each text change posts its own 500 ms task, and earlier tasks are not cancelled.
            // They all run in order, and the task for the latest text runs last and determines the
            // rows shown.
            search.setOnTextChangeConsumer { text ->
                Handler().also {
                    it.postDelayed({
                        listDepartment.clear()
                        if (text.isEmpty()) {
                            listDepartment.clear()
                            listDepartment.addAll(listDepartmentLocal)
                        } else {

                            // names already added, so that each department name is listed once
                            val idDepartments = arrayListOf<String>()

                            // Matching is a case-insensitive substring test, so "ale" matches
                            // "Sales". Only top-level entries and their direct listDepartments
                            // children are searched.
                            listDepartmentLocal.forEach {

                                if (it.departmentName?.contains(
                                        text,
                                        ignoreCase = true
                                    ) == true && idDepartments.contains(it.departmentName).not()
                                ) {
                                    listDepartment.add(it)
                                    idDepartments.add(it.departmentName ?: "")
                                }

                                // A child is tested on its own, so it can appear even when its
                                // parent does not match. If a top-level "Sales" and a child
                                // "Sales" both match, only the one met first is kept.
                                it.listDepartments?.forEach {
                                    if (it.departmentName?.contains(
                                            text,
                                            ignoreCase = true
                                        ) == true && idDepartments.contains(it.departmentName).not()
                                    ) {
                                        listDepartment.add(it)
                                        idDepartments.add(it.departmentName ?: "")
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }, 500)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
