/*
 * Runs the screen that creates a new project from a template Project: it shows the template's name
 * and icon, collects a name, description, dates, department and member list, and submits them
 * through the presenter. initView sets things up in a fixed order. The save button starts
 * disabled, then initData seeds listMember with the cached current user and either requests
 * departments or shows the stored one, and finally the listeners and RecyclerView are attached.
 * listMember is the shared state that the add, change-role and delete paths edit, and save copies
 * it into project.projectUsers. The presenter answers through onSuccessAddProject,
 * onFailAddProject and getListDepartmentSuccess.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.addprojecttemp

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import de.greenrobot.event.EventBus
import java.util.Calendar
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.entity.CreateProjectFromTemplateEntity
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.SaveUserOptionParam
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.EProjectTemp
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.eventbus.AddProjectTempEvent
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.DecentralizeDialog
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember.AddMemberToDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.dialog.ChooseDepartmentDialog
import vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.bottomsheet.EMemberRoleValue
import vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.MemberAdapter

class AddProjectTempFragment : BaseFragment<AddProjectTempPresenter>(),
    IAddProjectTempContact.IAddProjectTempView {
    /**
     * Template chosen by the caller. The date pickers write its startDate and endDate, and
     * processSaveProject rebuilds its projectUsers list.
     */
    var project: Project? = null
    /**
     * Assigned in initRcv, which initView runs last, so every callback that calls notify on it
     * runs after that assignment.
     */
    lateinit var adapter: MemberAdapter
    /**
     * Role given to the creator's row; picked in initData from listRoleArea and left null when no
     * entry matches.
     */
    private var roleAreaEntity: RoleAreaEntity? = null
    /**
     * Roles offered by the role dialog and the member picker. newInstance replaces this default
     * with the caller's list, which may be null.
     */
    var listRoleArea: ArrayList<RoleAreaEntity>? = arrayListOf()
    /**
     * Rows shown by the adapter; the creator row from initData comes first, and added members are
     * appended after it.
     */
    var listMember = ArrayList<User>()
    /**
     * Empty until getListDepartmentSuccess stores the presenter's list, which may be null.
     */
    private var listDepartment: ArrayList<DataDepartmentEntity>? = arrayListOf()
    /**
     * Selected department. Save reads its id, name and isSystem() value, and a non-null value
     * skips the department request in initData.
     */
    var currentDepartment: DataDepartmentEntity? = null
    var user = MISACommon.getCacheUser()
    /**
     * Values are set straight on the new instance rather than through an arguments Bundle, so they
     * exist only on this object.
     */
    companion object {
        fun newInstance(
            project: Project?,
            listRole: ArrayList<RoleAreaEntity>?
        ): AddProjectTempFragment {
            val addProjectTempFragment = AddProjectTempFragment()
            addProjectTempFragment.project = project
            addProjectTempFragment.listRoleArea = listRole
            return addProjectTempFragment
        }
    }

    override fun getPresenter(): AddProjectTempPresenter {
        return AddProjectTempPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_project_temp
    }

    override fun initView(view: View) {
        try {
            // The save button stays disabled until the name field has text; see the name watcher
            // in initRcv.
            enableButtonSave(false)
            initData()
            initListener()
            initRcv()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initData() {
        try {
            requireView().findViewById<AppCompatTextView>(R.id.tvProjectNameTemp).text =
                getString(R.string.name_project_temp, project?.projectName)

            // A null icon becomes an empty string before being passed to getLinkIcon; the
            // placeholder drawable is set on the Glide request.
            Glide.with(mActivity)
                .load(MISACommon.getLinkIcon(project?.icon ?: ""))
                .placeholder(R.drawable.ic_project_24)
                .into(requireView().findViewById<AppCompatImageView>(R.id.ivIcon))
            // Falls back to a fixed hex color when the template has none. An unparsable string
            // makes Color.parseColor throw, and the catch below receives it.
            requireView().findViewById<CardView>(R.id.rlRoundIcon).setCardBackgroundColor(
                Color.parseColor(
                    project?.iconColor ?: "#2680EB"
                )
            )
            // The department list is requested only when no department is set yet;
            // getListDepartmentSuccess later picks a default and redraws.
            if (currentDepartment == null) {
                mPresenter.callServiceGetListDepartment()
            } else {
                displayDepartment()
            }

            // Every entry is checked and the last one with isSystem true and dictionaryKey 1 wins.
            // With no match, the creator row gets a null role id and name.
            listRoleArea?.let {
                for (item in it) {
                    if (item.isSystem == true && item.dictionaryKey == 1) {
                        roleAreaEntity = item
                    }
                }
            }
            // Builds the creator's row from the cached user and always marks it involved.
            listMember.add(
                User(
                    createdBy = user.createdBy,
                    createdDate = user.createdDate,
                    email = user.email,
                    fullName = user.fullName,
                    userID = user.userID,
                    roleID = roleAreaEntity?.roleID,
                    roleName = roleAreaEntity?.roleName,
                    involved = true,
                    avatar = user.avatar,
                    avatarColor = user.avatarColor,

                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun enableButtonSave(isEnable: Boolean) {
        try {
            // Enabled shows at full opacity and disabled at half. For example, typing "A" gives
            // isEnable true and alpha 1f, and clearing the field gives false and 0.5f.
            requireView().findViewById<AppCompatTextView>(R.id.tvSave).isEnabled = isEnable
            requireView().findViewById<AppCompatTextView>(R.id.tvSave).alpha =
                if (isEnable) 1f else 0.5f
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            // Cancel and the back arrow both route to the activity's back handling.
            requireView().findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener {
                mActivity.onBackPressed()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvSave).setOnClickListener {
                processSaveProject()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                mActivity.onBackPressed()
            }
            requireView().findViewById<LinearLayout>(R.id.lnAdd).setOnClickListener {
                processAddMember()
            }
            // The same handler serves both date rows, and the flag selects start (true) or end
            // (false).
            requireView().findViewById<RelativeLayout>(R.id.rlFromDate).setOnClickListener {
                processChooseDate(true)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlToDate).setOnClickListener {
                processChooseDate(false)
            }
            requireView().findViewById<LinearLayout>(R.id.lnChooseDepartment).setOnClickListener {
                processChooseDepartment()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRcv() {
        try {
            adapter = MemberAdapter(listMember)
            adapter.setCallback(object : MemberAdapter.CallBack {
                // Marks the role matching the tapped user's roleID as checked and clears every
                // other flag, so the dialog opens with the current role selected.
                override fun onDecentralize(user: User, pos: Int) {

                    var check = false
                    listRoleArea?.let { list ->
                        for (item in list) {
                            if (user.roleID == item.roleID) {
                                check = true
                                item.isCheck = true
                            } else item.isCheck = false
                        }
                    }
                    // When no role matches, the first role in the list is preselected instead.
                    if (!check) listRoleArea?.get(0)?.isCheck = true
                    // A blank Member is passed; the tapped user reaches the dialog through setUser
                    // below.
                    val member = Member()
                    val dialog = DecentralizeDialog(member, listRoleArea, object : DecentralizeDialog.IDialogCallback {
                        override fun onChangeRole(role: RoleAreaEntity) {
                            // pos is captured when the dialog opens. The row at that index is
                            // marked state 2 and gets the new role, and only that row is redrawn.
                            listMember[pos].state = 2
                            listMember[pos].roleID = role.roleID
                            listMember[pos].roleName = role.roleName
                            adapter.notifyItemChanged(pos)
                        }

                    })
                    dialog.setUser(user)
                    dialog.show(parentFragmentManager)
                }

                override fun onDelete(pos: Int) {
                    // The confirmation text names the member at pos, read before anything is
                    // removed.
                    val dialog = DialogMessage.newInstance(
                        getString(R.string.delete_member),
                        getString(R.string.dialog_delete_member_project, listMember[pos]?.fullName)
                    )
                    dialog.setOnClickAccept(object : DialogMessage.OnClickAccept {
                        override fun onClickAccept() {
                            val listProjectUsersDelete = arrayListOf<User?>()
                            listMember[pos]?.let { listProjectUsersDelete.add(it) }
                            // The row is removed from listMember, and the same removed object is
                            // dropped from project.projectUsers when that list holds it. The whole
                            // adapter is then refreshed.
                            val removedUser = listMember.removeAt(pos)
                            project?.projectUsers?.remove(removedUser)
                            adapter.notifyDataSetChanged()
                        }

                    })
                    dialog.show(fragmentManager!!)
                }

            })
            requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter

            // The description watcher reacts to nothing; the text is read only when saving.
            requireView().findViewById<EditText>(R.id.edtDescription)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })

            requireView().findViewById<AppCompatEditText>(R.id.edtProjectName)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Only the name field controls the save button: text of length 1 or more
                        // enables it, and an empty or null Editable disables it.
                        enableButtonSave(s != null && s.isNotEmpty())
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processAddMember() {
        try {
            // The safe cast yields null when the host is not an AloneFragmentActivity, and then no
            // picker opens.
            val activity: AloneFragmentActivity? = mActivity as? AloneFragmentActivity
            // The last argument is the template's projectID (0 when null) only when
            // duplicateProjectOption contains the Members code; otherwise it is -1. For example,
            // options containing that code and projectID 12 give 12.
            activity?.addFragment(
                AddMemberToDepartmentFragment.newInstance(
                    "TYPE_PROJECT_TEMP",
                    convertUserToMember(),
                    listRoleArea ?: arrayListOf(),
                    false,
                    if (project?.duplicateProjectOption?.any { it == EProjectTemp.Members.code } == true) project?.projectID
                        ?: 0 else -1
                ) { listMemberChosen ->
                    for (item in listMemberChosen) {
                        // Each chosen Member becomes a new User with state 1. It is stamped with
                        // the cached user's userName and the current time in both the created and
                        // modified fields, and isAdmin is true only for the admin role type.
                        val projectUser = User().apply {
                            item.let {
                                avatar = it.avatar
                                createdBy = user.userName
                                createdDate =
                                    DateTimeUtil.convertDateToString(
                                        Calendar.getInstance().time,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                    )
                                editVersion = it.editVersion
                                email = it.email
                                fullName = it.fullName
                                isAdmin = it.roleType == EMemberRoleValue.ADMIN.code
                                involved = it.isInvolved
                                modifiedBy = MISACommon.getCacheUser().userName
                                modifiedDate =
                                    DateTimeUtil.convertDateToString(
                                        Calendar.getInstance().time,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                    )
                                oldData = it.oldData
                                projectID = project?.projectID
                                projectName = project?.projectName
                                projectUserID = it.projectUserID
                                roleType = it.roleType
                                state = 1
                                tenantID = it.tenantID
                                userID = it.userID
                                roleID = it.roleID
                                roleName = it.roleName
                                jobPositionName = it.jobPositionName
                                organizationUnitName = it.organizationUnitName
                            }
                        }
                        // Rows are appended as returned by the picker, with no comparison against
                        // rows already in listMember here.
                        listMember.add(projectUser)

                    }
                    adapter.notifyDataSetChanged()
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processChooseDate(isFromDate: Boolean) {
        try {
            // Both ends of the range are parsed from the template's stored strings each time, so
            // earlier picks saved into project are seen here.
            val timeEntity = RangeDateTimeEntity().apply {
                startDate = DateTimeUtil.convertStringToCalendar(project?.startDate)
                endDate = DateTimeUtil.convertStringToCalendar(project?.endDate)
            }
            DialogChooseSingleDate()
                .setCurrentDate(if (isFromDate) timeEntity.startDate else timeEntity.endDate)
                .setTitle(
                    if (isFromDate) getString(R.string.from_date) else getString(
                        R.string.to_date
                    )
                )
                .setConsumer {
                    // The chosen date is shown as dd/MM/yyyy and also written back to project in
                    // the server pattern, so the next dialog opens on it.
                    if (isFromDate) {
                        requireView().findViewById<TextView>(R.id.tvFromDate).text =
                            DateTimeUtil.convertServerTime(it.time, "dd/MM/yyyy")
                        project?.startDate = DateTimeUtil.convertServerTime(
                            it.time,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.tvToDate).text =
                            DateTimeUtil.convertServerTime(it.time, "dd/MM/yyyy")
                        project?.endDate = DateTimeUtil.convertServerTime(
                            it.time,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                        )
                    }
                }
                .apply {
                    // The start picker gets the current end date, and the end picker gets the
                    // current start date, as the opposite bound of the range.
                    if (isFromDate) {
                        setDateEnd(timeEntity.endDate)
                    } else {
                        setDateStart(timeEntity.startDate)
                    }
                    setSelectDateProject(true)
                }.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Selection result from ChooseDepartmentDialog. The matching department becomes current and is
     * redrawn, and all other entries are unselected.
     */
    private val chooseDepartmentDoneListener = object : ChooseDepartmentDialog.DialogListener {
        override fun onChoose(department: DataDepartmentEntity) {
            try {
                // The loop uses not-null assertions on the list, items and departmentID; a null
                // among them throws into the catch below, leaving earlier items already updated.
                for (item in listDepartment!!) {
                    if (item!!.departmentID!! == department.departmentID) {
                        item.isSelected = true
                        currentDepartment = item
                        displayDepartment()
                    } else {
                        item.isSelected = false
                    }
                }

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    private fun processChooseDepartment() {
        try {
            // The dialog receives the same list objects, so their isSelected flags drive its
            // display.
            ChooseDepartmentDialog(listDepartment, chooseDepartmentDoneListener).show(
                parentFragmentManager
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * project.projectUsers is created when null or empty, then cleared and filled with every row of
     * listMember. The Project sent below refers to that same list.
     */
    private fun processSaveProject() {
        try {
            if (project?.projectUsers.isNullOrEmpty()) project?.projectUsers = arrayListOf()
            project?.projectUsers?.clear()
            project?.projectUsers?.addAll(listMember)

            // With no department chosen, both values are null and are sent that way.
            val departmentID = currentDepartment?.departmentID
            val departmentName = currentDepartment?.departmentName

            // Name and description are read from the views at save time rather than tracked while
            // typing.
            val projectName = requireView().findViewById<AppCompatEditText>(R.id.edtProjectName).text.toString()
            val desc = requireView().findViewById<EditText>(R.id.edtDescription).text.toString()
            val listRoleArea = arrayListOf<User>()

            // Derived from the department's isSystem() result. A value of 0 gives
            // allowTasksToHaveNoTasklist false and privacy null. Any other value, including a null
            // department, gives true and privacy 2.
            val projectEntity = Project(
                projectID = project?.projectID,
                projectName = projectName,
                departmentID = departmentID,
                departmentName = departmentName,
                description = desc,
                projectUsers = project?.projectUsers,
                roleAreas = listRoleArea,
                state = 1,
                status = 4,
                allowTasksToHaveNoTasklist = currentDepartment?.isSystem() != 0,
                privacy = if (currentDepartment?.isSystem() == 0) null else 2,
                isNotifyAssignee = true,
                isNotifyFollower = true,
                duplicateProjectOption = project?.duplicateProjectOption,
                duplicateProjectTaskOption = project?.duplicateProjectTaskOption ?: arrayListOf(),
                isTemplate = false,
                isFollow = false,
                isAutoCompleteTask = project?.isAutoCompleteTask,
                isAutoProcessTask = project?.isAutoProcessTask,
                isArchiveDelete = project?.isArchiveDelete,
                action = "SaveFromTemplate",
            )
            // The presenter replies through onSuccessAddProject or onFailAddProject.
            mPresenter.callServiceAddProject(projectEntity)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onSuccessAddProject(project: Project?) {
        try {
            // Copies the template's project and task duplication options into fresh lists, using
            // empty lists where the template has none.
            val createProjectFromTemplateEntity: CreateProjectFromTemplateEntity =
                CreateProjectFromTemplateEntity().apply {
                    duplicateProjectOption = arrayListOf()
                    duplicateProjectTaskOption = arrayListOf()
                    this@AddProjectTempFragment.project?.let {
                        duplicateProjectOption?.addAll(it.duplicateProjectOption ?: arrayListOf())
                        duplicateProjectTaskOption?.addAll(it.duplicateProjectTaskOption ?: arrayListOf())
                    }
                }
            // The host is finished first, and mActivity is still used afterwards to launch the
            // kanban screen.
            mActivity.finish()
            // save user option
            mPresenter.saveUserOption(
                SaveUserOptionParam().apply {
                    CreateProjectFromTemplate =
                        MISACommon.convertObjectToJson(createProjectFromTemplateEntity)
                }
            )

            // The kanban screen opens only when the server returned a project; a null result skips
            // it.
            val bundle: Bundle? = project?.let {
                ProjectKanBanFragment.newBundle(it)
            }
            if (bundle != null) {
                AloneFragmentActivity.with(mActivity).parameters(bundle)
                    .start(ProjectKanBanFragment::class.java)
            }
            // Subscribers to AddProjectTempEvent are notified after the navigation steps.
            EventBus.getDefault().post(AddProjectTempEvent())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Copies seven identity fields of each listMember row into a Member for the member picker; an
     * exception returns the rows copied so far.
     */
    private fun convertUserToMember(): ArrayList<Member> {
        val list = arrayListOf<Member>()
        try {
            for (item in listMember) {
                val member = Member().apply {
                    item.let {
                        avatar = it.avatar
                        avatarColor = it.avatarColor
                        createdBy = it.createdBy
                        email = it.email
                        fullName = it.fullName
                        createdDate = it.createdDate
                        userID = it.userID
                    }
                }
                list.add(member)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return list
    }

    override fun getListDepartmentSuccess(listDepartment: ArrayList<DataDepartmentEntity>?) {
        try {
            // When no department is set yet, the last entry whose isSysTem() is true becomes
            // current, and the label is redrawn even if none matched.
            if (currentDepartment == null) {
                listDepartment?.forEach { item ->
                    if (item != null) {
                        if (item.isSysTem()) currentDepartment = item
                    }
                }
                displayDepartment()
            }
            this.listDepartment = listDepartment
            // Each department's isSelected is true only when its id equals the current
            // department's; a null list, item or id throws into the catch.
            listDepartment!!.forEach {
                it!!.isSelected =
                    currentDepartment != null && it.departmentID!! == currentDepartment!!.departmentID
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun displayDepartment() {
        try {
            // With no department, a prompt string is shown and the title row is hidden.
            requireView().findViewById<TextView>(R.id.tvDepartment).text =
                currentDepartment?.departmentName ?: getString(R.string.add_project_department)
            requireView().findViewById<TextView>(R.id.tvDepartmentTitle).visibility =
                if (currentDepartment != null) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onFailAddProject(error: String?) {
        try {
            // The presenter's error text is shown to the user as an error toast.
            showToastError(error)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
