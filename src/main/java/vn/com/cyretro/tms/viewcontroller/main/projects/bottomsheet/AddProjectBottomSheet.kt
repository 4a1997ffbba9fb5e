/*
 * Shows a bottom sheet where the user names a new project and picks its department, sends it to
 * the server through the presenter, then opens the created project's kanban screen. initView
 * disables Save, creates the presenter with the shared CompositeDisposable, wires the listeners
 * and requests the department list. getListDepartmentSuccess picks a default department when none
 * was passed in, filters the list and marks the selected entry. Save is enabled only when a
 * department is set and the name is non-empty. onClick builds the Project and calls the presenter,
 * whose result comes back through addProjectSuccess, showToastError or onErrorService.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.bottom_sheet_add_project.*
import kotlinx.android.synthetic.main.bottom_sheet_add_project.view.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomProgressDialog
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.eventbus.AddProjectSuccess
import vn.com.cyretro.tms.eventbus.ReloadProjectEvent
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.DialogChooseDepartment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.ProjectTemplateFragment

/**
 * currentDepartment may be null on entry and is replaced later, either by the choose-department
 * dialog or by the default picked in getListDepartmentSuccess.
 */
class AddProjectBottomSheet(var currentDepartment: DataDepartmentEntity?) : BottomSheetDialogFragment(), IAddProjectContract.IAddProjectView,
    View.OnClickListener {
    /**
     * One field serves both the department-loading dialog from initView and the saving dialog from
     * onClick, so a save replaces the earlier reference.
     */
    private var progressDialog: CustomProgressDialog? = null
    /**
     * Handed to the presenter and cleared in onDestroyView.
     */
    private var compositeDisposable = CompositeDisposable()
    private lateinit var tvSave: TextView
    /**
     * After loading, this holds the filtered list with isSelected flags set.
     */
    private var listDepartment: ArrayList<DataDepartmentEntity>? = arrayListOf()
    lateinit var presenter: AddProjectPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run in onCreate, before the dialog is built, for the style to apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_add_project, container, false)
        initView(view)
        return view
    }

    private val chooseDepartmentListener = View.OnClickListener {
        try {
            MISACommon.disableView(it)
            // The dialog opens with the current department and reports the pick back through the
            // lambda, which stores it and refreshes the label.
            val dialog = DialogChooseDepartment(
                currentDepartment,
                true
            ) { listCountrySelected: DataDepartmentEntity? ->
                currentDepartment = listCountrySelected
                displayDepartment()
            }
            dialog.show(childFragmentManager, null)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Save needs both a department and a name. For example, a department with the name "A" enables
     * Save at alpha 1, while an empty name disables it at alpha 0.5. A name made only of spaces
     * counts as non-empty.
     */
    private fun checkEnableDisableSave() {
        try {
            if (currentDepartment == null) {
                tvSave.isEnabled = false
                tvSave.alpha = 0.5f
            } else {
                val projectName = edProjectName.text.toString()
                if (projectName.isEmpty()) {
                    tvSave.isEnabled = false
                    tvSave.alpha = 0.5f
                } else {
                    tvSave.isEnabled = true
                    tvSave.alpha = 1f
                }
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }


    private fun initListener(view: View) {
        try {
            view.lnChooseDepartment.setOnClickListener(chooseDepartmentListener)
            // Only afterTextChanged does anything, so the Save state is recomputed after each
            // edit.
            view.edProjectName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(edProjectName: Editable?) {
                    try {
                        checkEnableDisableSave()
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }

                override fun beforeTextChanged(
                    edProjectName: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    edProjectName: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }
            })
            view.ivClose.setOnClickListener(this)
            view.tvSave.setOnClickListener(this)
            // Choosing a template opens ProjectTemplateFragment in a separate activity and closes
            // this sheet without waiting for saved state.
            view.tvChooseTemp.setOnClickListener {
                AloneFragmentActivity.with(view.context)
                    .start(ProjectTemplateFragment::class.java)
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initView(view: View) {
        try {
            // edProjectName is a synthetic lookup through the fragment's view, which only exists
            // after onCreateView returns, so the keyboard call is posted 200 ms later.
            Handler().postDelayed({
                MISACommon.showKeyboardWithEditText(edProjectName)
            }, 200)
            tvSave = view.findViewById(R.id.tvSave)
            // Save starts disabled before the check runs, so it stays off even if the check
            // throws.
            tvSave.isEnabled = false
            tvSave.alpha = 0.5f
            checkEnableDisableSave()
            presenter = AddProjectPresenter(this, compositeDisposable)
            initListener(view)
            // With no department passed in, the default comes from the list response, so a loading
            // dialog covers the wait. It is dismissed in getListDepartmentSuccess or by the error
            // callbacks.
            if (currentDepartment == null) {
                progressDialog = MISACommon.showProgressDialog(requireActivity())
            } else {
                displayDepartment()
            }
            // The list is always requested, even when a department was passed in, because it is
            // needed to set the isSelected flags.
            presenter.callServiceGetListDepartment()
            activity?.let {
                MISACommon.setFirebaseCurrentScreen(
                    it,
                    AddProjectBottomSheet::class.java
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A null project still shows the done status, but it posts no reload event and opens no kanban
     * screen.
     */
    override fun addProjectSuccess(project: Project?) {
        try {
            if (project != null) {
                EventBus.getDefault().post(ReloadProjectEvent(project))
            }
            progressDialog?.showDoneStatus()
            if(project != null)
            {
                val bundle =
                    ProjectKanBanFragment.newBundle(project)
                if (bundle != null) {
                    AloneFragmentActivity.with(requireContext()).parameters(bundle)
                        .start(ProjectKanBanFragment::class.java)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getListDepartmentSuccess(listDepartment: ArrayList<DataDepartmentEntity>?) {
        try {
            if (currentDepartment == null) {
                // With personal projects enabled, default to the system department
                if (AppPreferences.cacheUser.userOptions?.IsEnabledPersonal == true) {
                    // forEach does not stop at the first match, so the last system entry wins. For
                    // example, [A(system), B, C(system)] selects C. With no system entry,
                    // currentDepartment stays null.
                    listDepartment?.forEach { department ->
                        if (department != null) {
                            if (department.isSysTem) {
                                currentDepartment = department
                            }
                        }
                    }
                }
                else
                {
                    // With personal projects off or unknown, the first entry that stays offered
                    // is the default. System entries are only removed after this choice.
                    currentDepartment = listDepartment?.firstOrNull {
                        // The condition is false only for system entries when the option is
                        // explicitly false. So [S(system), B] yields B when the option is false,
                        // but S when the option is null. Null entries also match.
                        it == null || !(it.isSysTem && AppPreferences.cacheUser.userOptions?.IsEnabledPersonal == false)
                    }
                }
                displayDepartment()
            }
            // Closes the loading dialog that initView opened when no department was passed in.
            if (progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
            // System entries are dropped only when the option is exactly false; null keeps them.
            if( AppPreferences.cacheUser.userOptions?.IsEnabledPersonal==false)
            {
                listDepartment?.removeAll { department ->
                    department != null && department.isSysTem
                }
            }
            this.listDepartment = listDepartment
            // A null list, a null entry or a null departmentID throws here and lands in the catch,
            // which skips the final displayDepartment.
            listDepartment!!.forEach {
                it!!.isSelected = if (currentDepartment != null) {
                    it.departmentID!! == currentDepartment?.departmentID
                } else {
                    false
                }
            }
            displayDepartment()

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun displayDepartment() {
        try {
            // Falls back to the placeholder string when no department is set, and hides the title
            // in that case.
            tvDepartment.text =
                currentDepartment?.departmentName ?: getString(R.string.add_project_department)
            tvDepartmentTitle.visibility = (if (currentDepartment == null) View.GONE else View.VISIBLE)
            currentDepartment?.departmentName?.let { Log.e("department_name", it) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun onClick(view: View?) {

        // The clicked view is passed to disableView before any branch runs.
        view?.let { MISACommon.disableView(it) }
        try {
            when (view?.id) {
                R.id.ivClose -> {
                    dismissAllowingStateLoss()
                }
                R.id.tvSave -> {
                    try {
                        progressDialog = MISACommon.showProgressDialog(requireActivity())
                        // The done listener posts AddProjectSuccess and closes the sheet.
                        progressDialog?.setDoneListener {
                            EventBus.getDefault().post(AddProjectSuccess())
                            dismissAllowingStateLoss()
                        }
                        // The icon, colour, state, role and manager flag are fixed values. Only
                        // the name and the department fields come from the input.
                        val project = Project(
                            projectName = edProjectName.text.toString(),
                            departmentID = currentDepartment?.departmentID,
                            departmentName = currentDepartment?.departmentName,
                            icon = "ic_blood_16",
                            colorIcon = "#2196F3",
                            state = 1,
                            role = 1,
                            isManager = true,
                            isSystem = currentDepartment?.isSysTem
                        )
                        // The fields are set on the object cacheUser returns, because also hands
                        // back that same object. That user becomes the project's only member.
                        val user = MISACommon.cacheUser.also {
                            it.roleCode = "Member_Task"
                            it.avatarLink =
                                resources.getString(R.string.add_project_avatar_link)
                                    .format(it.userID)
                            it.isAdmin = true
                            it.roleName = getString(R.string.admin_role2)
                            it.roleType = 1
                            it.state = 1
                        }
                        project.projectUsers = arrayListOf()
                        project.statusApproval = 1
                        project.isAllowDeleteTaskApproval = true
                        project.isAllowDeleteFileApproval = true
                        project.projectUsers!!.add(user)
                        // isSystem is compared with the integer 1 here, while isSysTem is used
                        // above. Only in that case does dictionaryKey become 2.
                        if(currentDepartment?.isSystem==1)
                        {
                            project.dictionaryKey=2
                        }
                        // The result arrives asynchronously through addProjectSuccess,
                        // showToastError or onErrorService.
                        presenter.callServiceAddProject(project)

                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                        // The sheet closes when building the project threw.
                        dismissAllowingStateLoss()
                    }
                }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        // The preference key is reset to 0 and the disposables are cleared before the view goes
        // away, so pending presenter subscriptions are dropped.
        MISACommon.hideSoftKeyboard(requireActivity())
        AppPreferences.setInt("SAVE_DEPARTMENT_PARENT_ID", 0)
        compositeDisposable.clear()
        super.onDestroyView()

    }

    /**
     * The progress dialog is dismissed without showing any message.
     */
    override fun onErrorService() {
        try {
            progressDialog?.dismiss()

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun showToastError(error: String?) {
        try {
            if (progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
            // A null or empty error only dismisses the dialog; no toast is shown.
            if (error != null && error.isNotEmpty()) {
                MISACommon.showToastError(requireContext(), error, Toast.LENGTH_LONG)
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Loading state is handled through progressDialog instead, so these callbacks do nothing.
     */
    override fun hideDialogLoading() {
    }

    override fun showDialogLoading() {
    }

}
