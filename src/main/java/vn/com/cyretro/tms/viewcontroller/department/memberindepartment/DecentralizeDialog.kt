/*
 * Shows a dialog for picking a role for one person, and reports the chosen role through
 * IDialogCallback.onChangeRole before closing. The header comes from the Member passed in, or from
 * the User given to setUser when that is non-null. The User path also shows the limit option and
 * sets the three role labels from string resources. The role list comes from listRoleArea into a
 * RoleAreaAdapter. The adapter listener, the scan for the first checked entry and the confirm
 * button all share currentRole. setUser must be called before initView runs, or the Member path is
 * used.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment

import android.graphics.Color
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.viewcontroller.department.adapter.RoleAreaAdapter
import vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.bottomsheet.EMemberRoleValue

class DecentralizeDialog(
    val entity: Member,
    val listRoleArea: ArrayList<RoleAreaEntity>?,
    val callback: IDialogCallback
) : BaseDialogFragment() {

    private lateinit var roleAreaAdapter: RoleAreaAdapter
    /**
     * Stays uninitialized until a role row is tapped or a checked entry is found. Both confirm
     * handlers test isInitialized, so tapping confirm with no selection does nothing and the
     * dialog stays open.
     */
    private lateinit var currentRole: RoleAreaEntity
    /**
     * Renames the generated setter on the JVM so it does not clash with the explicit
     * setUser(User?) below, which has the same signature.
     */
    @set:JvmName("assignUser")
    var user: User? = null

    fun setUser(user: User?) {
        this.user = user
    }

    /**
     * Each tap overwrites currentRole, so the last tapped row wins over the entry that was checked
     * at startup.
     */
    private val roleAreaListener = object : RoleAreaAdapter.ItemListener {
        override fun onClickItem(entity: RoleAreaEntity) {
            currentRole = entity
        }
    }

    interface IDialogCallback {
        fun onChangeRole(role: RoleAreaEntity)
    }

    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener {
                dismiss()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_dicentralize
    }

    override fun getLayoutWidth(): Int {
        // Uses four fifths of the screen width, so a 1080 px screen gives 864 px. context!! throws
        // when the context is null.
        return MISACommon.getScreenWidth(context!!) * 4 / 5
    }

    override fun initView(view: View) {
        try {
            // The branch depends only on whether setUser supplied a non-null user.
            if (user == null) {
                requireView().findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(entity.fullName, entity.avatarColor).setAvatarFromUrl(entity.avatar)
                requireView().findViewById<TextView>(R.id.tvName).text = entity.fullName
                requireView().findViewById<TextView>(R.id.tvEmail).text = entity.email
                //Ẩn người kiểm tra
                requireView().findViewById<RadioButton>(R.id.rbLimit).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvLimit).visibility = View.GONE
                // Only the ADMIN and MEMBER codes check a radio button. Any other roleType leaves
                // both unchecked.
                when (entity.roleType) {
                    EMemberRoleValue.ADMIN.code -> {
                        requireView().findViewById<RadioButton>(R.id.rbAdmin).isChecked = true
                    }
                    EMemberRoleValue.MEMBER.code -> {
                        requireView().findViewById<RadioButton>(R.id.rbMember).isChecked = true
                    }
                }
                // Confirm reports currentRole from the role list. The radio buttons checked above
                // are not read here.
                requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                    if (!::currentRole.isInitialized) return@setOnClickListener
                    callback.onChangeRole(currentRole)
                    dismiss()
                }
            } else {
                // A null avatarColor falls back to Color.RED. A non-null string goes through
                // Color.parseColor, which throws on a malformed value. The outer catch then takes
                // it, and the rest of initView is skipped.
                if (user!!.avatarColor != null) {
                    requireView().findViewById<AvatarView>(R.id.avAvatar).setAvatarFromId(user!!.userID).setTextAvatar(user!!.fullName, Color.parseColor(user!!.avatarColor))
                } else {
                    requireView().findViewById<AvatarView>(R.id.avAvatar).setAvatarFromId(user!!.userID).setTextAvatar(user!!.fullName, Color.RED)
                }
                requireView().findViewById<TextView>(R.id.tvName).text = user!!.fullName
                requireView().findViewById<TextView>(R.id.tvEmail).text = user!!.email
                // Unlike the Member path, LIMIT is matched here as well, because this path keeps
                // the limit option visible.
                when (user!!.roleType) {
                    EMemberRoleValue.ADMIN.code -> {
                        requireView().findViewById<RadioButton>(R.id.rbAdmin).isChecked = true
                    }
                    EMemberRoleValue.MEMBER.code -> {
                        requireView().findViewById<RadioButton>(R.id.rbMember).isChecked = true
                    }
                    EMemberRoleValue.LIMIT.code -> {
                        requireView().findViewById<RadioButton>(R.id.rbLimit).isChecked = true
                    }
                }

                requireView().findViewById<TextView>(R.id.tvAdmin).text = getString(R.string.project_admin)
                requireView().findViewById<TextView>(R.id.tvMember).text = getString(R.string.project_member)
                requireView().findViewById<TextView>(R.id.tvLimit).text = getString(R.string.project_limit)
                requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                    if (!::currentRole.isInitialized) return@setOnClickListener
                    callback.onChangeRole(currentRole)
                    dismiss()
                }
            }

            roleAreaAdapter = RoleAreaAdapter(mActivity, roleAreaListener)
            requireView().findViewById<RecyclerView>(R.id.rcvRole).layoutManager = LinearLayoutManager(mActivity)
            requireView().findViewById<RecyclerView>(R.id.rcvRole).adapter = roleAreaAdapter
            // listRoleArea is passed as it stands and may be null.
            roleAreaAdapter.setNewData(listRoleArea)
            // The first checked role is the initial selection
            if (listRoleArea != null) {
                // With no checked entry, currentRole stays unset until a row is tapped. break
                // keeps only the first checked entry when several are checked.
                for (role in listRoleArea) {
                    if (role.isCheck) {
                        currentRole = role
                        break
                    }
                }
            }
            // When user is null the safe call yields null, so the Member path always hides the job
            // position row.
            if (user?.jobPositionName.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvJobPosition).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvJobPosition).text = user?.jobPositionName
                requireView().findViewById<TextView>(R.id.tvJobPosition).visibility = View.VISIBLE

            }
            // Runs last, so an exception earlier in initView leaves the cancel icon without its
            // click handler.
            initListener()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
