/*
 * Shows one project's settings and members and lets the user edit them. The project arrives as
 * JSON in the arguments and is drawn at once, then replaced by the copy the presenter loads, while
 * role areas and the owning department load alongside it. Each user action changes the local
 * Project or listMember and calls a presenter method, and results return through the view
 * callbacks below. Save starts disabled; enableEdit turns it on only with the edit permission. The
 * EventBus registration lasts from onAttach to onDetach, so AddMemberInProjectEvent reaches this
 * fragment only while it is attached.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.userinproject

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_user_in_project.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.dialog.ModernDialogConfirm
import vn.com.cyretro.tms.base.dialog.ModernDialogInfo
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.EStatusArchive
import vn.com.cyretro.tms.entity.ProjectArchiveParam
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.eventbus.AddMemberInProjectEvent
import vn.com.cyretro.tms.eventbus.DeleteProjectSuccess
import vn.com.cyretro.tms.eventbus.OnEditProjectEvent
import vn.com.cyretro.tms.eventbus.ReloadProjectEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.DecentralizeDialog
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.DialogChooseParentDepartment
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember.AddMemberToDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate
import vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.bottomsheet.EMemberRoleValue
import vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.dialog.ChooseIconDialog

class UserInProjectFragment :
    BaseFragment<IUserInProjectContract.IUserInProjectPresenter>(),
    IUserInProjectContract.IUserInProjectView {
    /**
     * The same list instance is handed to MemberAdapter in initRcv, so every add, remove or
     * replace here must be followed by a notify call on adapter.
     */
    lateinit var listMember: ArrayList<User>
    lateinit var adapter: MemberAdapter
    /**
     * Set first from the arguments in getDataBundle, then swapped for the server copy in
     * onSuccessProjectDetail; edits build up here until tvSave or another action sends it.
     */
    lateinit var project: Project

    /**
     * Holds users from the latest AddMemberInProjectEvent. Each event starts a new list, so only
     * that event's users are sent.
     */
    var projectUsersList: ArrayList<User> = ArrayList()
    /**
     * Created in initView after initRcv and filled by onSuccessGetRoleArea; onDecentralize and the
     * add-member screen read it.
     */
    lateinit var listRoleArea: ArrayList<RoleAreaEntity>
    lateinit var addMemberEvent: AddMemberInProjectEvent
    var justDisplayOutProject: Boolean = false
    /**
     * Stays null until getDepartmentByID answers in onSuccessProjectDetail, so earlier permission
     * fallbacks see no department code.
     */
    var dataDepartmentEntity: DataDepartmentEntity? = null
    /**
     * Captured once from the argument copy in initView; tvSave compares the edited text against
     * these, not against the later server copy.
     */
    var oldDescription: String? = null
    var oldProjectName: String? = null
    /**
     * Holds the status to apply to project once onSuccessProjectArchive fires; it is set inside
     * the confirm callback, before the server answers.
     */
    var projectStatus: Int? = 0

    override fun getLayoutId(): Int = R.layout.fragment_user_in_project
    override fun getPresenter(): IUserInProjectContract.IUserInProjectPresenter
        = UserInProjectPresenter(this, compositeDisposable)

    /**
     * Toggles the archive state after a confirmation. The param carries the project's current
     * status, while projectStatus records the opposite status for the success callback.
     */
    private fun callApiProjectArchive() {
        try {
            val b = ProjectArchiveParam(project.projectID)
            // Not archived: ask to archive. The request is sent only if the user accepts the
            // dialog; cancelling leaves projectStatus unchanged.
            if (!project.isProjectArchive) {
                b.projectStatus = EStatusArchive.ACTIVITY.value
                val fragment = DialogConfimrMessage.newInstance(
                    "",
                    getString(R.string.are_you_sure_to_archive_project), null, null,
                    {
                        mPresenter.callApiProjectArchive(b)
                        projectStatus = EStatusArchive.ARCHIVE.value
                    }, null, R.drawable.bg_accept_blue_selector
                )
                fragment.show(parentFragmentManager)
            } else {
                b.projectStatus = EStatusArchive.ARCHIVE.value
                val fragment = DialogConfimrMessage.newInstance(
                    "",
                    getString(R.string.are_you_sure_to_restore), null, null,
                    {
                        mPresenter.callApiProjectArchive(b)
                        projectStatus = EStatusArchive.ACTIVITY.value
                    }, null, R.drawable.bg_accept_blue_selector
                )
                fragment.show(parentFragmentManager)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Copies the display fields of each current member into a Member for the add-member screen;
     * role and state fields are not copied. An exception stops the loop and returns the members
     * converted so far.
     */
    private fun convertUserToMember(): ArrayList<Member> {
        val list = ArrayList<Member>()
        try {

            for (user in listMember) {
                val member = Member()
                member.avatar = user.avatar
                member.avatarColor = user.avatarColor
                member.createdBy = user.createdBy
                member.email = user.email
                member.fullName = user.fullName
                member.createdDate = user.createdDate
                member.userID = user.userID
                list.add(member)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

        return list
    }

    /**
     * Only ever enables Save for users with the project edit permission and disables it otherwise;
     * no caller turns Save off because an edit was undone.
     */
    fun enableEdit() {
        try {
            if (MISACommon.hasProjectPermission(project.projectID, ProjectPermissionEnum.EditProject)) {
                tvSave.alpha = 1f
                tvSave.isEnabled = true
            } else {
                tvSave.alpha = 0.5f
                tvSave.isEnabled = false
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Reads the bundle built by newBundle. Without arguments, project stays unset, and initView's
     * first read of it throws into its catch, skipping the rest of the setup.
     */
    private fun getDataBundle() {
        try {
            val bundle = arguments
            if (bundle != null) {
                val extraData = bundle.getString(EXTRA_PROJECT_ITEM)
                justDisplayOutProject = bundle.getBoolean("justDisplayOutProject")

                // A missing JSON string is passed on as an empty string rather than null.
                project = MISACommon.convertJsonToObject(extraData ?: "", Project::class.java)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Fills the header from project. It is called both for the argument copy and again after the
     * detail load. A null start or end date clears the matching text.
     */
    private fun initData() {
        try {
            edtProjectName.setText(project.projectName)
            edtDescription.setText(project.decription)
            Glide.with(mActivity)
                .load(project.icon?.let { MISACommon.getLinkIcon(it) })
                .into(ivIcon)
            val dr = ContextCompat.getDrawable(mActivity, R.drawable.circle_red)
            // Color.parseColor throws on a null or malformed color string, which lands in the
            // catch after the name, description and icon are already set.
            dr?.setColorFilter(Color.parseColor(project.iconColor), PorterDuff.Mode.SRC_ATOP)
            rlRoundIcon.background = dr

            val startDate = project.startDate
            tvFromDate.text = if (startDate != null) {
                DateTimeUtil.convertDateTime(startDate, "dd/MM/yyyy")
            } else null

            val endDate = project.endDate
            tvToDate.text = if (endDate != null) {
                DateTimeUtil.convertDateTime(endDate, "dd/MM/yyyy")
            } else null
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The order matters: the bundle must be read before any access to project, and initRcv must
     * attach the text watchers before initData sets the text.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.parseColor("#ffffff")
            getDataBundle()
            // Users without the edit permission get neither the archive row nor the department
            // setting row.
            if (!MISACommon.hasProjectPermission(project.projectID, ProjectPermissionEnum.EditProject)) {
                lnSave.visibility = View.GONE
                lnSettingProject.visibility = View.GONE
            } else {
                lnSave.visibility = View.VISIBLE
                lnSettingProject.visibility = View.VISIBLE
            }
            initListener(view)
            lnInfor.gone()
            // Save starts disabled. When initData sets the text, the watchers see values equal to
            // project's, so they do not enable it.
            tvSave.alpha = 0.5f
            tvSave.isEnabled = false
            initRcv()
            initData()
            // Must exist before the role request below, because onSuccessGetRoleArea appends to
            // it.
            listRoleArea = ArrayList()
            ln.visibility = View.VISIBLE
            tvSave.visibility = View.VISIBLE
            // Both requests are asynchronous. The detail result replaces project and appends to
            // listMember; the role result fills listRoleArea.
            project.projectID?.let { mPresenter.getDetailProject(it) }
            project.projectID?.let { mPresenter.callServiceGetRoleArea(it.toString()) }
            lnOutProjectV2.gone()
            oldDescription = project.decription
            oldProjectName = project.projectName
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Registering here and unregistering in onDetach limits event delivery to the attached period.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A null error makes the !! throw into the catch, so no toast is shown.
     */
    override fun onFailEditProject(error: String?) {
        try {
            MISACommon.showToastError(mActivity, error!!, 0)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Receives users picked on another screen. It rebuilds projectUsersList from the event and
     * sends only that batch; onSuccessAddMemberProject later appends the same batch to the local
     * lists.
     */
    @Subscribe
    fun AddMemberInProjectEvent(event: AddMemberInProjectEvent) {
        try {
            addMemberEvent = event
            projectUsersList = ArrayList()
            enableEdit()
            for (member in addMemberEvent.items) {
                val user = User()
                user.avatar = member.avatar
                user.createdBy = MISACommon.cacheUser.userName
                // Created and modified times are stamped with the device's current time in the
                // server's ISO-like format with a zone offset, and the cached user is recorded as
                // creator and modifier.
                user.createdDate =
                    DateTimeUtil.convertDateToString(Calendar.getInstance().time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                user.editVersion = member.editVersion
                user.email = member.email
                user.fullName = member.fullName
                // A null roleType counts as not admin; only an exact match with the ADMIN code
                // sets isAdmin.
                user.isAdmin =
                    member.roleType != null && member.roleType == EMemberRoleValue.ADMIN.code
                user.involved = member.isInvolved
                user.modifiedBy = MISACommon.cacheUser.userName
                user.modifiedDate =
                    DateTimeUtil.convertDateToString(Calendar.getInstance().time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                user.oldData = member.oldData
                user.projectID = project.projectID
                user.projectName = project.projectName
                user.projectUserID = member.projectUserID
                user.roleType = member.roleType
                user.state = 1
                user.tenantID = member.tenantID
                user.userID = member.userID
                user.roleID = member.roleID
                user.roleName = member.roleName
                user.jobPositionName = member.jobPositionName
                user.organizationUnitName = member.organizationUnitName
                projectUsersList.add(user)
            }
            mPresenter.callServiceAddListMemberToProject(projectUsersList)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Merges the server reply into listMember. Each returned user replaces the existing entry with
     * the same userID; then the batch sent from the event is appended. For example, listMember
     * [u1, u2], reply [u2'] and batch [u3] give [u1, u2', u3]. A null or empty reply changes
     * nothing.
     */
    override fun onSuccessAddMemberProject(listUser: List<User>?) {
        try {
            if (listUser != null && listUser.isNotEmpty()) {
                for (i in listUser.indices) {
                    for (j in listMember.indices) {
                        if (listMember[j]?.userID.equals(listUser[i].userID)) {
                            listMember[j] = listUser[i]
                            // Only the first entry with a matching userID is replaced.
                            break
                        }
                    }
                }
                listMember.addAll(projectUsersList)
                // project.projectUsers is kept in step so a later tvSave sends the added users
                // too.
                project.projectUsers?.addAll(projectUsersList)
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    private fun initListener(view: View) {
        try {
            // Posts the current local project, including unsaved changes, before closing the host
            // activity.
            ivBack.setOnClickListener {
                EventBus.getDefault().post(OnEditProjectEvent(project))
                activity?.finish()
            }


            lnSave.setOnClickListener {
                callApiProjectArchive()
            }
            // Opens the add-member screen. It needs the project's delete permission or, failing
            // that, full department permission over the department's root code.
            lnAdd.setOnClickListener {
                if (!MISACommon.hasProjectPermission(
                        project.projectID,
                        ProjectPermissionEnum.DeleteProject
                    )
                ) {
                    if (!MISACommon.hasDepartmentPermissionV2(
                            project.departmentID,
                            arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment),
                            dataDepartmentEntity?.departmentCode.toString().split("/")
                                .firstOrNull()
                        )
                    ) {
                        showToastError(getString(R.string.no_permission))
                        return@setOnClickListener
                    }
                }
                val context = view.context ?: return@setOnClickListener

                AloneFragmentActivity.with(context)
                    .parameters(
                        AddMemberToDepartmentFragment.newBundle(
                            "TYPE_PROJECT",
                            convertUserToMember(),
                            listRoleArea,
                            project.dictionaryKey != 2 && project.isSystem == false,
                            project.projectID ?: 0
                        )
                    )
                    .start(AddMemberToDepartmentFragment::class.java)
            }

            // Picks the start date. The picker is seeded with the current start and bounded by the
            // current end. The choice is only stored in project until Save is pressed.
            rlFromDate.setOnClickListener {
                val rangeDateTimeEntity = RangeDateTimeEntity()
                rangeDateTimeEntity.startDate = DateTimeUtil.convertStringToCalendar(project.startDate)
                rangeDateTimeEntity.endDate = DateTimeUtil.convertStringToCalendar(project.endDate)
                if (!MISACommon.hasProjectPermission(
                        project.projectID,
                        ProjectPermissionEnum.EditProject
                    )
                ) {
                    if (!MISACommon.hasDepartmentPermissionV2(
                            project.departmentID,
                            arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment),
                            dataDepartmentEntity?.departmentCode.toString().split("/")
                                .firstOrNull()
                        )
                    ) {
                        showToastError(getString(R.string.no_permission))
                        return@setOnClickListener
                    }
                }
                val dialog = DialogChooseSingleDate()
                    .setCurrentDate(rangeDateTimeEntity.startDate)
                    .setTitle(getString(R.string.from_date))
                    .setConsumer {
                        tvFromDate.text = DateTimeUtil.convertServerTime(it.time, "dd/MM/yyyy")
                        // Kept in two formats: dd/MM/yyyy for display and the server timestamp
                        // format in project.
                        project.startDate =
                            DateTimeUtil.convertServerTime(it.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        enableEdit()
                    }
                dialog.setDateEnd(rangeDateTimeEntity.endDate)
                dialog.setSelectDateProject(true)
                dialog.show(parentFragmentManager)
            }
            // Mirror of the start-date picker: seeded with the end date and bounded by the start
            // date.
            rlToDate.setOnClickListener {
                val rangeDateTimeEntity = RangeDateTimeEntity()
                rangeDateTimeEntity.startDate = DateTimeUtil.convertStringToCalendar(project.startDate)
                rangeDateTimeEntity.endDate = DateTimeUtil.convertStringToCalendar(project.endDate)

                if (!MISACommon.hasProjectPermission(
                        project.projectID,
                        ProjectPermissionEnum.EditProject
                    )
                ) {
                    if (!MISACommon.hasDepartmentPermissionV2(
                            project.departmentID,
                            arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment),
                            dataDepartmentEntity?.departmentCode.toString().split("/")
                                .firstOrNull()
                        )
                    ) {
                        showToastError(getString(R.string.no_permission))
                        return@setOnClickListener
                    }
                }
                val dialog = DialogChooseSingleDate()
                    .setCurrentDate(rangeDateTimeEntity.endDate)
                    .setTitle(getString(R.string.to_date))
                    .setConsumer {
                        tvToDate.text = DateTimeUtil.convertServerTime(it.time, "dd/MM/yyyy")
                        project.endDate =
                            DateTimeUtil.convertServerTime(it.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        enableEdit()
                    }
                dialog.setDateStart(rangeDateTimeEntity.startDate)
                dialog.setSelectDateProject(true)
                dialog.show(parentFragmentManager)

            }
            // Blank fields keep the project's old name or description, and unchanged text is not
            // copied. Every member is then given state 0 and project state 2 before the whole
            // project is sent; onSuccessEditProject closes the screen.
            tvSave.setOnClickListener {
                if (edtProjectName.text.toString().isNotEmpty()) {
                    if (oldProjectName != edtProjectName.text.toString())
                        project.projectName = edtProjectName.text.toString()
                }
                if (edtDescription.text.toString().isNotEmpty()) {
                    if (oldDescription != edtDescription.text.toString())
                        project.decription = edtDescription.text.toString()
                }
                project.state = 2
                project.projectUsers?.forEach {
                    it.state = 0
                }
                mPresenter.callServiceAddProject(project)
            }
            // Opens the icon picker seeded with the current icon and color, using a default color
            // when none is set. Saving changes the icon locally and tints the round background
            // with the chosen color.
            ivIcon.setOnClickListener {
                val dialog = ChooseIconDialog()
                dialog.setHeaderColor(project.iconColor ?: "#35BE45")
                dialog.setNameIcon(project.icon ?: "")
                dialog.setOnSaveIcon(object : ChooseIconDialog.OnSaveIcon {
                    override fun onSaveIcon(iconName: String, color: String) {
                        project.icon = iconName
                        project.iconColor = color
                        Glide.with(view.context!!)
                            .load(project.icon?.let { MISACommon.getLinkIcon(it) })
                            .into(ivIcon)
                        val dr = ContextCompat.getDrawable(view.context!!, R.drawable.circle_red)
                        dr?.setColorFilter(
                            Color.parseColor(project.iconColor),
                            PorterDuff.Mode.SRC_ATOP
                        )
                        rlRoundIcon.background = dr
                        enableEdit()
                    }
                })
                dialog.show(parentFragmentManager)
            }
            // The second leave row just forwards its click to the first, so both share one flow.
            lnOutProjectV2.onClick {
                lnOutProject.performClick()
            }
            // Leaving takes two server steps: first a check whether the user may leave, then a
            // confirm dialog, then the leave call. On success the fragment is popped, and events
            // tell other screens to drop and reload the project.
            lnOutProject.setOnClickListener {
                mPresenter.validateBeforeLeave(project.projectID ?: 0) { canLeave ->
                    if (canLeave) {
                        ModernDialogConfirm.newInstance(
                            view.context.getString(R.string.leave_project_confirm),
                            view.context.getString(R.string.leave_project),
                            view.context.getString(R.string.leave_accept),
                            view.context.getString(R.string.cancel)
                        ) {
                            mPresenter.leaveProject(project.projectID ?: 0) {
                                mActivity.mNavigator.popFragment()
                                EventBus.getDefault().post(LeaveProjectEvent())
                                EventBus.getDefault().post(ReloadProjectEvent())
                            }
                        }.show(parentFragmentManager)
                    } else {
                        ModernDialogInfo.newInstance(
                            view.context.getString(R.string.leave_project_warning),
                            view.context.getString(R.string.leave_project),
                            view.context.getString(R.string.close)
                        ).show(parentFragmentManager)
                    }
                }
            }

            // Moves the project to another department picked in a dialog; the result is stored so
            // later permission checks use its code. onSuccessChangeNameProject does nothing.
            lnSettingProject.setOnClickListener {
                val dialog = DialogChooseParentDepartment(
                    true,
                    project,
                    dataDepartmentEntity
                ) { result ->
                    dataDepartmentEntity = result
                    project.state = 2
                    // The project moves into the chosen department. A null result keeps the
                    // current values.
                    project.departmentID =
                        result?.departmentID ?: result?.parentID ?: project.departmentID
                    project.departmentName =
                        result?.departmentName ?: result?.parentName
                                ?: project.departmentName
                    mPresenter.changeNameProject(project)
                }
                dialog.show(parentFragmentManager, null)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds the member list UI and the watchers for name and description. The adapter shares
     * listMember, so later changes to the list show after a notify call.
     */
    private fun initRcv() {
        try {
            listMember = ArrayList()
            adapter = MemberAdapter(listMember)
            adapter.setProject(project)
            adapter.setCallback(object : MemberAdapter.CallBack {
                // Opens the role dialog for one member, with the member's current role ticked in
                // listRoleArea.
                override fun onDecentralize(user: User, pos: Int) {
                    if (fragmentManager == null) {
                        return
                    }

                    var hasDefaultRole = false
                    // Ticks the role whose roleID equals the member's and unticks all others, so
                    // at most one match is ticked unless IDs repeat.
                    listRoleArea.forEach { roleAreaEntity ->
                        if (user.roleID.equals(roleAreaEntity.roleID)) {
                            roleAreaEntity.isCheck = true
                            hasDefaultRole = true
                        } else {
                            roleAreaEntity.isCheck = false
                        }
                    }
                    if (!hasDefaultRole) {
                        // Expects listRoleArea to hold at least one role by now.
                        listRoleArea[0].isCheck = true //role mac dinh
                    }

                    val decentralizeDialog = DecentralizeDialog(
                        Member(),
                        listRoleArea,
                        object : DecentralizeDialog.IDialogCallback {
                            // Applies the chosen role to the row at pos, marks it with state 2,
                            // sends the update at once and redraws only that row.
                            override fun onChangeRole(role: RoleAreaEntity) {
                                listMember[pos].state = 2
                                listMember[pos].roleID = role.roleID
                                listMember[pos].roleName = role.roleName
                                mPresenter.callServiceUpdateMember(listMember[pos])
                                adapter.notifyItemChanged(pos)
                                enableEdit()
                            }
                        })

                    // The dialog gets an empty Member in its constructor; the real user is set on
                    // it afterwards.
                    decentralizeDialog.user = user
                    decentralizeDialog.show(fragmentManager!!)

                }

                // Asks for confirmation, then removes the member locally before the delete request
                // is sent; the server result does not put the row back.
                override fun onDelete(pos: Int) {
                    val dialog =
                        DialogMessage.newInstance(
                            getString(R.string.delete_member),
                            getString(
                                R.string.dialog_delete_member_project,
                                listMember[pos]?.fullName
                            )
                        )
                    dialog.setOnClickAccept(object : DialogMessage.OnClickAccept {
                        override fun onClickAccept() {
                            val idMember = ArrayList<User>()
                            val removedMember = listMember[pos]
                            idMember.add(removedMember)
                            listMember.removeAt(pos)
                            // listMember is sorted by name, so the member is removed by identity rather than index
                            project.projectUsers?.remove(removedMember)
                            adapter.listMember = listMember
                            adapter.notifyDataSetChanged()
                            enableEdit()
                            mPresenter.callServiceDeleteMember(idMember)
                        }
                    })
                    dialog.show(parentFragmentManager)
                }
            })

            rvData.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rvData.adapter = adapter

            // Enables Save whenever the description differs from project's stored value. Text set
            // by initData matches that value, so it does not enable Save.
            edtDescription.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (s.toString() != project.decription) {
                        enableEdit()
                    }
                }
            })

            // Same rule for the project name.
            edtProjectName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (s.toString() != project.projectName) {
                        enableEdit()
                    }
                }
            })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * A null error is ignored; otherwise a toast is shown if the fragment still has a context.
     */
    override fun onFailProjectDetail(error: String?) {
        error?.let {
            try {
                context?.let { it1 ->
                    MISACommon.showToastError(it1, error, 0)
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Replaces the argument copy with the server copy and redraws the header. The members are
     * appended to listMember, which is still empty from initRcv unless members were added first.
     */
    override fun onSuccessProjectDetail(project: Project?) {
        try {
            this@UserInProjectFragment.project = project!!
            initData()
            if (project.projectUsers != null) {
                listMember.addAll(project.projectUsers!!)
            }
            // Sorts by full name after passing each name through removeVietnameseSign; a member
            // with a null fullName throws here and skips the steps below.
            listMember.sortWith(Comparator<User?> { user, t1 ->
                MISACommon.removeVietnameseSign(user?.fullName!!).compareTo(
                    MISACommon.removeVietnameseSign(
                        t1?.fullName!!
                    )
                )
            })
            adapter.notifyDataSetChanged()
            ivSave.setImageResource(if (!project.isProjectArchive) R.drawable.ic_archive_g_24 else R.drawable.ic_restore)
            // Archived projects show the archive background and no icon; active ones load the icon
            // and tint the round background.
            if (!project.isProjectArchive) {
                Glide.with(mActivity)
                    .load(project.icon?.let { MISACommon.getLinkIcon(it) })
                    .into(ivIcon)
                val dr = ContextCompat.getDrawable(mActivity, R.drawable.circle_red)
                dr?.setColorFilter(Color.parseColor(project.iconColor), PorterDuff.Mode.SRC_ATOP)
                rlRoundIcon.background = dr
            } else {
                ivIcon.setImageResource(0)
                rlRoundIcon.setBackgroundResource(R.drawable.ic_luutru_chitiet)
            }
            tvArchive.text =
                if (!project.isProjectArchive) getString(R.string.project_info_stored) else getString(
                    R.string.restore
                )
            // Loads the owning department in the background; until it arrives, permission
            // fallbacks use the "null" code.
            project.departmentID?.let { departmentID ->
                mPresenter.getDepartmentByID(departmentID) { data ->
                    dataDepartmentEntity = data
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onSuccessChangeNameProject() {
    }

    /**
     * Tells listeners about the saved project, then closes the host activity.
     */
    override fun onSuccessEditProject(project: Project?) {
        try {
            EventBus.getDefault().post(OnEditProjectEvent(project))
            activity?.finish()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Posts DeleteProjectSuccess before finishing so the list screen can react.
     */
    override fun onDeleteProjectSuccess() {
        try {
            EventBus.getDefault().post(DeleteProjectSuccess())
            mActivity.finish()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Bound by ButterKnife to tvDelete. It uses the same permission rule as adding members: the
     * project's delete permission, or full department permission over the root department code.
     */
    @OnClick(R.id.tvDelete)
    fun deleteProject() {
        try {
            if (!MISACommon.hasProjectPermission(
                    project.projectID,
                    ProjectPermissionEnum.DeleteProject
                )
            ) {
                if (!MISACommon.hasDepartmentPermissionV2(
                        project.departmentID,
                        arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment),
                        dataDepartmentEntity?.departmentCode.toString().split("/")
                            .firstOrNull()
                    )
                ) {
                    showToastError(getString(R.string.no_permission))
                    return
                }
            }
            val fragment = DialogConfimrMessage.newInstance(
                getString(R.string.project_info_delete),
                String.format(
                    getString(R.string.delete_project),
                    project.projectName
                ),
                getString(R.string.delete),
                getString(R.string.cancel),
                {
                    project.projectID?.let {
                        mPresenter.deleteProject(it)
                    }
                }
            )
            fragment.show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Returns the first loaded role whose roleType equals the argument, or null when none matches
     * or no roles are loaded.
     */
    fun getRoleAreaFromRoleType(roleType: Int): RoleAreaEntity? {
        if (listRoleArea.isNotEmpty()) {
            for (role in listRoleArea) {
                if (role.roleType != null && role.roleType == roleType) {
                    return role;
                }
            }
        }

        return null
    }

    override fun onSuccessGetRoleArea(listData: List<RoleAreaEntity>?) {
        try {

            // A non-empty result is appended to listRoleArea.
            if (listData.isNullOrEmpty() != true) {
                listRoleArea.addAll(listData!!)
                return
            }

            listRoleArea.addAll(listData!!)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Applies the status stored by the confirm callback, then redraws the archive button, icon and
     * label from project.isProjectArchive.
     */
    override fun onSuccessProjectArchive(response: Boolean?) {
        try {
            this.hideDiaLogDone()
            project.projectStatus = projectStatus
            ivSave.setImageResource(if (!project.isProjectArchive) R.drawable.ic_archive_g_24 else R.drawable.ic_restore)
            if (project.isProjectArchive) {
                ivIcon.setImageResource(0)
                rlRoundIcon.setBackgroundResource(R.drawable.ic_luutru_chitiet)
            } else {
                Glide.with(mActivity)
                    .load(project.icon?.let { MISACommon.getLinkIcon(it) })
                    .into(ivIcon)
                val dr = ContextCompat.getDrawable(mActivity, R.drawable.circle_red)
                dr?.setColorFilter(Color.parseColor(project.iconColor), PorterDuff.Mode.SRC_ATOP)
                rlRoundIcon.background = dr
            }
            tvArchive.text =
                if (!project.isProjectArchive) getString(R.string.project_info_stored) else getString(
                    R.string.restore
                )

        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The base handling runs first, then the license alert built from the reply is shown.
     */
    override fun onSuccessAddMemberLicense(licenseEntity: LicenseEntity) {
        super.onSuccessAddMemberLicense(licenseEntity)
        try {
            val dialogMessageAlertLicense =
                DialogMessageAlertLicense.newInstance(licenseEntity)
            dialogMessageAlertLicense.show(parentFragmentManager)
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    companion object {
        private const val EXTRA_PROJECT_ITEM = "EXTRA_PROJECT_ITEM"
        /**
         * Serialises the project with Gson under the same key that getDataBundle reads and
         * converts back.
         */
        fun newBundle(project: Project, justDisplayOutProject: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putString(EXTRA_PROJECT_ITEM, Gson().toJson(project))
            bundle.putBoolean("justDisplayOutProject", justDisplayOutProject)
            return bundle
        }
    }
}
