/*
 * Shows the members of one department in a swipeable list and lets the user add, re-role or remove
 * members, rename or re-parent the department, delete it, or leave it, depending on department
 * permissions. Arguments from newBundle are read first, then the list and adapter are built, then
 * the presenter is asked for the department and its role list; its callbacks fill `items` and
 * `listRoleArea`. Members chosen on the add screen come back through an EventBus event, are merged
 * into `items` by userID, and are sent to the presenter. Every member change is sent as a
 * ListDepartmentUserEntity whose state is 1 for additions, 2 for updates and 3 for deletions.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.OnClick
import com.drakeet.multitype.MultiTypeAdapter
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.base.dialog.ModernDialogConfirm
import vn.com.cyretro.tms.base.dialog.ModernDialogInfo
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.SwipeMenuRecyclerView
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.LeaveDepartChild
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.department.BodyListDepartmentUser
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.ListDepartmentUserEntity
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.eventbus.AddMemberInDepartmentEvent
import vn.com.cyretro.tms.eventbus.ChangeDepartmentNameSuccess
import vn.com.cyretro.tms.eventbus.DeleteProjectSuccess
import vn.com.cyretro.tms.extension.joinWithAndLimit
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.department.DeleteDepartmentEntity
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember.AddMemberToDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.binder.HeaderBinder
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.binder.MemberInDepartBinder

class MemberInDepartmentFragment : BaseFragment<MemberInDepartPresenter>(), IMemberInDepartContract.IMemberInDepartView {
    /**
     * Set by onEvent and read again in onSuccessActionMember, so it holds the most recent add
     * event.
     */
    lateinit var addMemberEvent: AddMemberInDepartmentEvent
    lateinit var adapter: MultiTypeAdapter
    /**
     * Backing list of the adapter. The same instance is handed to the adapter, so code changes it
     * in place and then calls a notify method.
     */
    lateinit var items: ArrayList<Member>
    var dataDepartmentEntity: DataDepartmentEntity? = null
    lateinit var typeScreen: String
    lateinit var listRoleArea: ArrayList<RoleAreaEntity>
    /**
     * Holds the list last delivered by displayMemberInDepartment.
     */
    var mListMember: MutableList<Member> = mutableListOf()
    /**
     * Gathers the items of each add event whose server reply returned a non-empty member list.
     */
    private val addMember: ArrayList<Member> = arrayListOf()
    /**
     * Holds only the member pending deletion. It is cleared on every swipe delete, so it never has
     * more than one entry.
     */
    private val deleteMember: ArrayList<Member> = arrayListOf()
    /**
     * Stays 0 when the arguments carry no DEPARTMENT_ID, because Bundle.getInt falls back to 0.
     */
    var departmentId: Int = 0
    override fun getLayoutId(): Int = R.layout.fragment_member_in_department
    var departmentName = ""
    /**
     * Order matters here: the bundle must be read before the permission checks use the id and
     * code, and initRcv must run before the presenter requests whose callbacks write into `items`
     * and `adapter`.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE

            getDataBundle()
            // Starts empty before the role request, because onSuccessGetRoleArea only appends.
            listRoleArea = arrayListOf()
            Log.e("DepartmentCode", dataDepartmentEntity?.toJson() ?: "")
            // The permission check gets the first "/" segment of departmentCode, e.g. "12/34/56"
            // gives "12". When the entity is null, toString() yields "null" and that is passed
            // instead.
            requireView().findViewById<LinearLayout>(R.id.lnAddMember).visibility = if (MISACommon.hasDepartmentPermissionV2(departmentId, arrayOf(DepartmentPermissionEnum.AddUserInSystemToDepartment),
                    dataDepartmentEntity?.departmentCode.toString().split("/").firstOrNull())
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

            requireView().findViewById<LinearLayout>(R.id.lnSettingDepartment).visibility = if (MISACommon.hasDepartmentPermissionV2(departmentId, arrayOf(DepartmentPermissionEnum.SettingInfoDepartment, DepartmentPermissionEnum.SettingInfoDepartment),
                    dataDepartmentEntity?.departmentCode.toString().split("/").firstOrNull())
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Unlike the two checks above, this one takes the id from the parsed entity, which may
            // be null, rather than departmentId.
            requireView().findViewById<LinearLayout>(R.id.lnDeleteDepartment).visibility = if (MISACommon.hasDepartmentPermissionV2(dataDepartmentEntity?.departmentID, arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment),
                    dataDepartmentEntity?.departmentCode.toString().split("/").firstOrNull())
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

            requireView().findViewById<LinearLayout>(R.id.lnDeleteDepartment).setOnClickListener {
                val dialogConfirm = ModernDialogConfirm.newInstance("Bạn có muốn xóa phòng ban này không", context?.getString(R.string.delete_department), context?.getString(R.string.agree), context?.getString(R.string.cancel)) {
                    mPresenter.deleteDepartment(departmentId) {
                        // A result of 1 is the failure case. Any other value posts
                        // DeleteProjectSuccess, closes the activity and then posts
                        // DeleteDepartmentEntity with the id.
                        if (it != 1) {
                            EventBus.getDefault().post(DeleteProjectSuccess())
                            mActivity.finish()
                            EventBus.getDefault().post(DeleteDepartmentEntity(departmentId))
                        } else {
                            val dialog: BaseDialogFragment = ModernDialogInfo.newInstance(getString(R.string.delete_department_false), context?.getString(R.string.delete_department), context?.getString(R.string.close))
                            dialog.show(childFragmentManager)
                        }
                    }
                }
                dialogConfirm.show(childFragmentManager)
            }
            requireView().findViewById<TextView>(R.id.tvDepartmentName).text = departmentName
            // The chooser starts from the presenter's copy of the department. On a pick, the local
            // entity and the title are updated first, and then only id, name and parentID are sent
            // to changeDepartmentParent.
            requireView().findViewById<LinearLayout>(R.id.lnSettingDepartment).onClick {
                DialogChooseParentDepartment(false, null, mPresenter.dataDepartmentEntity,
                    {
                        dataDepartmentEntity = it
                        requireView().findViewById<TextView>(R.id.tvDepartmentName).text = it?.departmentName
                        mPresenter.changeDepartmentParent(
                            DataDepartmentEntity(
                                departmentID = it?.departmentID,
                                departmentName = it?.departmentName,
                                parentID = it?.parentID
                            )
                        )
                    }).show(parentFragmentManager, null)
            }

            // Must precede the presenter calls below, since their callbacks use `items` and
            // `adapter`.
            initRcv()

            mPresenter.getDepartmentByID(departmentId)
            mPresenter.callServiceGetRoleArea(departmentId.toString())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Reads the keys written by newBundle. Missing strings become "", and DEPARTMENT_ENTITY is
     * JSON parsed into a DataDepartmentEntity, which stays null when absent. Exceptions are
     * handled here and do not reach initView.
     */
    private fun getDataBundle() {
        try {
            arguments?.apply {
                departmentId = this.getInt(DEPARTMENT_ID)
                departmentName = getString(DEPARTMENT_NAME) ?: ""
                typeScreen = getString(TYPE_CURRENT_SCREEN) ?: ""
                dataDepartmentEntity = getString(DEPARTMENT_ENTITY)?.let { MISACommon.convertJsonToObject<DataDepartmentEntity>(it, DataDepartmentEntity::class.java) }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Builds the text shown when leaving is blocked. Only entries whose subSystemCode is "Project"
     * count. When there are any, their project names go through joinWithAndLimit with ";" and 3
     * into warning 2. Otherwise the generic warning 1 is used, and "" is returned if formatting
     * throws.
     */
    private fun getWarningLeaveDepartString(listChild: ArrayList<LeaveDepartChild>): String {
        return try {
            val projectOutRoleLeader = listChild.filter { it.subSystemCode == "Project" }
            if (projectOutRoleLeader.isNotEmpty()) {
                String.format(requireContext().getString(R.string.leave_department_warning_2), projectOutRoleLeader.map { it.projectName }.joinWithAndLimit(";", 3))
            } else {
                requireContext().getString(R.string.leave_department_warning_1)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
            ""
        }
    }

    /**
     * Registers a Member row binder whose callbacks handle role change and delete, plus a header
     * binder for String items, and attaches the adapter to the vertical list.
     */
    private fun initRcv() {
        try {
            items = arrayListOf()
            adapter = MultiTypeAdapter()
            adapter.register(Member::class.java, MemberInDepartBinder(object : MemberInDepartBinder.IItemCallback {
                // Marks as checked every loaded role whose roleID equals the member's roleID and
                // clears the others, so the dialog opens with the current role selected.
                override fun onDecentralize(item: Member, pos: Int) {
                    var isExistRole = false

                    listRoleArea.forEach {
                        if (item.roleID.equals(it.roleID)) {
                            it.isCheck = true
                            isExistRole = true
                        } else {
                            it.isCheck = false
                        }
                    }
                    if (!isExistRole) {
                        // Preselects the first role when none matches the member's roleID. When
                        // no role has been loaded yet, nothing is preselected.
                        listRoleArea.firstOrNull()?.isCheck = true
                    }

                    // `pos` is captured when the dialog opens. The row is changed in place and
                    // only that row is redrawn, and then a state-2 update carrying the new role is
                    // sent.
                    DecentralizeDialog(item, listRoleArea, object : DecentralizeDialog.IDialogCallback {
                        override fun onChangeRole(role: RoleAreaEntity) {
                            items[pos].roleID = role.roleID
                            items[pos].roleName = role.roleName
                            adapter.notifyItemChanged(pos)
                            val member = ListDepartmentUserEntity().apply {
                                this.departmentID = departmentId
                                this.departmentName = this@MemberInDepartmentFragment.departmentName
                                this.departmentUserID = items[pos].departmentUserID
                                this.editVersion = items[pos].editVersion
                                this.email = items[pos].email
                                this.fullName = items[pos].fullName
                                this.isAdmin = false
                                this.roleType = items[pos].roleType
                                this.roleID = items[pos].roleID
                                this.roleName = items[pos].roleName
                                this.tenantID = items[pos].tenantID
                                this.userID = items[pos].userID
                                this.state = 2
                            }
                            mPresenter.updateMemberInDepartment(member)
                        }
                    }).show(parentFragmentManager)
                }

                // One swipe deletes one member. The list is reset and refilled with the swiped
                // item before the confirm dialog is shown.
                override fun onDelete(pos: Int) {
                    deleteMember.clear()
                    deleteMember.add(items[pos])
                    if (deleteMember.isNotEmpty()) {
                        val message = DialogMessage()
                        message.title = getString(R.string.delete_member)
                        message.message = getString(R.string.dialog_delete_member, items[pos].fullName)
                        message.onClickAccept = object : DialogMessage.OnClickAccept {
                            // Builds one state-3 entity per pending member. If listDepartmentUser
                            // is null, the safe call adds nothing and the request is sent with no
                            // entries.
                            override fun onClickAccept() {
                                val listMembersEntity = BodyListDepartmentUser()
                                deleteMember.forEach {
                                    val entity = ListDepartmentUserEntity().apply {
                                        this.departmentID = departmentId
                                        this.departmentName = this@MemberInDepartmentFragment.departmentName
                                        this.editVersion = it.editVersion
                                        this.email = it.email
                                        this.fullName = it.fullName
                                        this.isAdmin = false
                                        this.roleType = it.roleType
                                        this.tenantID = it.tenantID
                                        this.userID = it.userID
                                        this.departmentUserID = it.departmentUserID
                                        this.state = 3
                                    }
                                    listMembersEntity.listDepartmentUser?.add(entity)
                                }
                                mPresenter.deleteMemberInDepartment(listMembersEntity)
                                // The row is removed locally right after the request is issued,
                                // without waiting for the presenter's reply.
                                items.removeAt(pos)
                                adapter.notifyDataSetChanged()
                            }
                        }
                        message.show(fragmentManager!!)
                    }

                }

            }))
            adapter.register(String::class.java, HeaderBinder())
            adapter.items = items
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.rcv).adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Matches on userID only, so a member with an already listed userID counts as present even if
     * other fields differ.
     */
    private fun isExist(item: Member, listSource: MutableList<Member>): Boolean {
        listSource.forEach {
            if (it.userID == item.userID) {
                return true
            }
        }
        return false
    }

    /**
     * Opens the add screen in its own activity with the current members, roles, the flag true and
     * the id. Its picks return through the AddMemberInDepartmentEvent handled in onEvent.
     */
    @OnClick(R.id.lnAddMember)
    fun addMember() {
        try {
            AloneFragmentActivity.with(requireContext())
                .parameters(AddMemberToDepartmentFragment.newBundle(typeScreen, items, listRoleArea, true, departmentId))
                .start(AddMemberToDepartmentFragment::class.java)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Appends rather than replaces, so each call adds to whatever `items` already holds. Every
     * incoming member is marked state 2 first.
     */
    override fun displayMemberInDepartment(listDataMember: MutableList<Member>) {
        try {
            listDataMember.forEach {
                it.state = 2
            }
            dataDepartmentEntity = mPresenter.dataDepartmentEntity
            mListMember = listDataMember
            items.addAll(listDataMember)
            // Sort by full name with Vietnamese diacritics removed
            items.sortWith(Comparator { member1, member2 ->
                MISACommon.removeVietnameseSign(member1?.fullName!!).compareTo(MISACommon.removeVietnameseSign(member2?.fullName!!))
            })
            // The leave button shows only when the cached current user's userID is among the
            // members. An empty list hides it.
            requireView().findViewById<LinearLayout>(R.id.lnOutProject).visibility = if (items.isNotEmpty() && items.map { it.userID }.contains(AppPreferences.cacheUser.userID)) View.VISIBLE else View.GONE
            // A null fullName makes the `!!` in the sort throw. The catch then skips both the
            // button update and this refresh.
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Registration happens on attach, so events such as member additions are received for as long
     * as the fragment stays attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistered both here and in onDetach.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only members whose userID is not yet listed are appended locally, but every item in the
     * event is sent in the add request. The list is not redrawn here; onSuccessActionMember does
     * that after the reply.
     */
    @Subscribe
    fun onEvent(event: AddMemberInDepartmentEvent) {
        try {
            addMemberEvent = event
            addMemberEvent.items.forEach { item ->
                if (!isExist(item, items)) {
                    items.add(item)
                }
            }
            // An empty or null item list sends no request.
            if (!event.items.isNullOrEmpty()) {
                val listMembersEntity = BodyListDepartmentUser()
                event.items.forEach {
                    val entity = ListDepartmentUserEntity().apply {
                        this.departmentID = departmentId
                        this.departmentName = this@MemberInDepartmentFragment.departmentName
                        this.editVersion = it.editVersion
                        this.email = it.email
                        this.fullName = it.fullName
                        this.isAdmin = false
                        this.roleType = it.roleType
                        this.roleID = it.roleID
                        this.roleName = it.roleName
                        this.tenantID = it.tenantID
                        this.userID = it.userID
                        this.state = 1
                    }
                    listMembersEntity.listDepartmentUser?.add(entity)
                }
                mPresenter.addMemberInDepartment(listMembersEntity)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A null error shows nothing. Otherwise the message is shown as an error toast.
     */
    override fun onFail(error: String?) {
        try {
            error?.apply {
                MISACommon.showToastError(mActivity, this, 0)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * For each returned member, the first listed item with the same userID takes its
     * departmentUserID, so later update and delete requests carry the server id. A null or empty
     * reply changes nothing and skips the refresh.
     */
    override fun onSuccessActionMember(listMembers: ArrayList<Member>?) {
        try {
            listMembers?.apply {
                if (this.isNotEmpty()) {
                    for (i in this.indices) {
                        for (j in 0 until items.size) {
                            if (items[j].userID.equals(this[i].userID)) {
                                items[j].departmentUserID = this[i].departmentUserID
                                break
                            }
                        }
                    }
                    // Reads the event stored by onEvent.
                    addMember.addAll(addMemberEvent.items)
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Calls the base handler, then shows the license alert built from the returned entity.
     */
    override fun onSuccessAddMemberLicense(licenseEntity: LicenseEntity) {
        super.onSuccessAddMemberLicense(licenseEntity)
        try {
            val dialog: BaseDialogFragment = DialogMessageAlertLicense.newInstance(licenseEntity)
            dialog.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Appends to the list used to preselect roles in onDecentralize. A null listData makes `!!`
     * throw, so the catch leaves the list unchanged.
     */
    override fun onSuccessGetRoleArea(listData: List<RoleAreaEntity>?) {
        try {
            listData?.apply {
                if (isNotEmpty()) {
                }
            }
            listRoleArea.addAll(listData!!)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The presenter first checks for blockers. A null or empty result asks for confirmation and
     * then leaves the department, pops this fragment and posts LeaveDepartmentEvent. Any blockers
     * show the warning built by getWarningLeaveDepartString instead.
     */
    @OnClick(R.id.lnOutProject)
    fun outDepartment() {
        try {
            mPresenter.validateBeforeLeave(departmentId) {
                if (it.isNullOrEmpty()) {
                    val dialogConfirm = ModernDialogConfirm.newInstance(
                        requireContext().getString(R.string.leave_project_confirm), requireContext().getString(R.string.leave_depart), requireContext().getString(R.string.leave_depart3), requireContext().getString(R.string.cancel)
                    ) {
                        mPresenter.leaveDepartment(departmentId) {
                            mActivity.mNavigator.popFragment()
                            EventBus.getDefault().post(LeaveDepartmentEvent())
                        }
                    }
                    dialogConfirm.show(parentFragmentManager)
                } else {
                    ModernDialogInfo.newInstance(
                        getWarningLeaveDepartString(it), requireContext().getString(R.string.leave_depart2), requireContext().getString(R.string.close)
                    ).show(parentFragmentManager)
                }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The name is read back from the title view, which the settings chooser may have changed. All
     * members are marked state 2 before being sent with it.
     */
    @OnClick(R.id.tvSave)
    fun save() {
        try {
            departmentName = requireView().findViewById<TextView>(R.id.tvDepartmentName).text.toString()
            items.forEach { it.state = 2 }

            mPresenter.save(items, departmentName)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * A null name makes `!!` throw, and the catch then keeps the activity open with no event
     * posted.
     */
    override fun saveDepartmentSuccess(departmentName: String?) {
        try {
            EventBus.getDefault().post(ChangeDepartmentNameSuccess(departmentName!!))
            mActivity.finish()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @OnClick(R.id.ivClose)
    fun close() {
        mActivity.finish()
    }

    /**
     * Builds the presenter with this view and the base class's compositeDisposable.
     */
    override fun getPresenter(): MemberInDepartPresenter
        = MemberInDepartPresenter(this, compositeDisposable)

    companion object {
        private const val DEPARTMENT_ID = "DEPARTMENT_ID"
        const val CURRENT_ID = "CURRENT_ID"
        private const val DEPARTMENT_NAME = "DEPARTMENT_NAME"
        const val LIST_CURRENT_MEMBER = "LIST_CURRENT_MEMBER"
        const val TYPE_CURRENT_SCREEN = "TYPE_CURRENT_SCREEN"
        const val TYPE_PROJECT = "TYPE_PROJECT"
        const val TYPE_PROJECT_TEMP = "TYPE_PROJECT_TEMP"
        const val TYPE_DEPARTMENT = "TYPE_DEPARTMENT"
        const val LIST_ROLE_AREA = "LIST_ROLE_AREA"
        const val DEPARTMENT_ENTITY = "DEPARTMENT_ENTITY"
        const val IS_ADD_USER_NOT_IN_SYSTEM = "IS_ADD_USER_NOT_IN_SYSTEM"

        // Writes the four keys that getDataBundle reads. dataDepartmentEntity is expected as a
        // JSON string of DataDepartmentEntity.
        fun newBundle(dataDepartmentEntity: String?, departmentId: Int, departmentName: String, type: String): Bundle {
            val bundle = Bundle()
            bundle.putInt(DEPARTMENT_ID, departmentId)
            bundle.putString(DEPARTMENT_NAME, departmentName)
            bundle.putString(DEPARTMENT_ENTITY, dataDepartmentEntity)
            bundle.putString(TYPE_CURRENT_SCREEN, type)
            return bundle
        }


    }
}
