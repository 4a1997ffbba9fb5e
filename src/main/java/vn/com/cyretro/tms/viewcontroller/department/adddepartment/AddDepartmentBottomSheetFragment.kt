/*
 * Bottom-sheet form that creates a department from a typed name, a horizontal member list seeded
 * with the signed-in user, and an optional parent department. Save stays disabled until the name
 * field has text. Tapping save turns listMember into User entries and sends an AddDepartmentParam
 * through ServiceRetrofit. Member edits arrive as AddMemberInDepartmentEvent on the default
 * EventBus, which the fragment listens to between onViewCreated and onDestroyView. Parent choices
 * arrive through ParentDepartmentSelectListener, which writes currentParentDepartment and redraws
 * its label. A successful response with data is broadcast as AddDepartmentSuccess.
 */
package vn.com.cyretro.tms.viewcontroller.department.adddepartment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.AddDepartmentParam
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.eventbus.AddDepartmentSuccess
import vn.com.cyretro.tms.eventbus.AddMemberInDepartmentEvent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.department.adapter.MemberDepartmentDelegate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.DialogChooseDepartment
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.addmemberdepartment.AddMemberDepartmentFragment

/**
 * currentParentDepartment is the preselected parent. A null value and a null departmentID both
 * count as no parent. It is replaced whenever a parent is picked in the choose-department dialog.
 */
class AddDepartmentBottomSheetFragment(
        var currentParentDepartment: DataDepartmentEntity? = null
) : BottomSheetDialogFragment(),
        View.OnClickListener {
    lateinit var ivCancel: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvSave: TextView
    lateinit var edtContent: EditText
    /**
     * Members shown in rvMember and the only source of the users sent on save. It starts with the
     * signed-in user and is replaced wholesale by each AddMemberInDepartmentEvent.
     */
    private var listMember = ArrayList<Member>()
    private val adapter = MultiTypeAdapter()
    /**
     * Read from the cache when the fragment is constructed; onViewCreated overwrites its role
     * fields before copying it into listMember.
     */
    val userInfo: User = MISACommon.getCacheUser()
    /**
     * Holds the signed-in user after onViewCreated, but callServiceAddDepartment clears and
     * refills it from listMember before each request.
     */
    private val userList = ArrayList<User>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_department, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in a view callback.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the stored parent-department id to 0 each time the sheet's view is torn down.
        AppPreferences.setInt("SAVE_DEPARTMENT_PARENT_ID", 0)
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Registration is undone in onDestroyView, so onEvent only runs while the sheet's
            // views exist.
            EventBus.getDefault().register(this)
            ivCancel = view.findViewById(R.id.ivCancel)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvSave = view.findViewById(R.id.tvSave)
            edtContent = view.findViewById(R.id.edtContent)
            activity?.let {
                MISACommon.setFirebaseCurrentScreen(it, AddDepartmentBottomSheetFragment::class.java)
            }
            // Starts disabled so an empty name cannot be saved; only the text watcher below turns
            // it on.
            tvSave.isEnabled = false
            // Add the current user as the department admin

            userInfo.roleCode = "Member_Task"
            // The avatar link is formatted from the add_project_avatar_link string with the user's
            // ID, the same way callServiceAddDepartment builds it for every member.
            userInfo.avatarLink = String.format(
                    getString(R.string.add_project_avatar_link),
                    userInfo.userID
            )
            userInfo.IsAdmin = true
            userInfo.roleType = 1
            userInfo.roleName = getString(R.string.admin_role2)
            userInfo.state = 1
            userList.add(userInfo)

            // This entry is built from the just-edited userInfo, so it carries the same role
            // values. It is what actually reaches the server, because callServiceAddDepartment
            // rebuilds userList from listMember.
            listMember.add(
                    Member(
                            jobPositionName = userInfo.jobPositionName,
                            organizationUnitName = userInfo.organizationUnitName,
                            organizationUnitID = userInfo.organizationUnitID,
                            userID = userInfo.userID,
                            fullName = userInfo.fullName,
                            avatar = userInfo.avatar,
                            avatarLink = String.format(
                                    getString(R.string.add_project_avatar_link),
                                    userInfo.userID
                            ),
                            email = userInfo.email,
                            roleType = userInfo.roleType,
                            roleName = userInfo.roleName,
                            roleCode = userInfo.roleCode,
                            state = 1,
                            tenantID = userInfo.tenantID,
                            avatarColor = userInfo.avatarColor,
                            MISAIDEmail = userInfo.MISAIDEmail,
                            IsAdmin = false,
                    )
            )
            Handler().postDelayed(
                    {
                        // Show the keyboard for the content field after a short delay
                        MISACommon.showKeyboardWithEditText(edtContent)
                    }, 200
            )
            edtContent.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Any non-empty text enables save at full opacity, including text made only of
                // spaces; empty or null text disables it at half opacity. Example: typing one
                // character and deleting it gives alpha 1, then 0.5.
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        if (s.length > 0) {
                            tvSave.isEnabled = true
                            tvSave.alpha = 1f
                        } else {
                            tvSave.isEnabled = false
                            tvSave.alpha = 0.5f
                        }
                    } else {
                        tvSave.isEnabled = false
                        tvSave.alpha = 0.5f
                    }
                }
            })
            //handle UI member in fragment addDepartment
            showHideMember()
            //init recyclerview member
            initRecyclerViewMember()
            //show the selected parent department
            showTextParentDepartment()
            //init event onClick
            initListener()

        } catch (e: Exception) {
            // An exception at any step skips every later step in this block.
            MISACommon.handleException(e)
        }
    }

    /**
     * Replaces listMember with the event's items, redraws the row and picks which member view is
     * visible. If items is empty, rlAddMember is shown again.
     */
    @Subscribe
    fun onEvent(addMemberInDepartmentEvent: AddMemberInDepartmentEvent) {
        try {
            listMember.clear()
            listMember.addAll(addMemberInDepartmentEvent.items)
            adapter.notifyDataSetChanged()
            showHideMember()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            ivCancel.setOnClickListener(this)
            tvSave.setOnClickListener(this)
            // tvCancel closes the sheet with the same call as ivCancel, but through the onClick
            // extension rather than the shared onClick method below.
            requireView().findViewById<TextView>(R.id.tvCancel).onClick {
                dismissAllowingStateLoss()
            }
            // Both the empty-state row and the filled member row open AddMemberDepartmentFragment
            // in AloneFragmentActivity, passing listMember serialized to JSON. After setup,
            // listMember changes only when an AddMemberInDepartmentEvent reaches onEvent.
            requireView().findViewById<RelativeLayout>(R.id.rlAddMember).onClick {
                AloneFragmentActivity.with(requireContext())
                        .parameters(AddMemberDepartmentFragment.newBundle(listMember.toJson()))
                        .start(AddMemberDepartmentFragment::class.java)
            }
            requireView().findViewById<LinearLayout>(R.id.lnMember).onClick {
                AloneFragmentActivity.with(requireContext())
                        .parameters(AddMemberDepartmentFragment.newBundle(listMember.toJson()))
                        .start(AddMemberDepartmentFragment::class.java)
            }
            // The current parent is handed to the dialog. The choice comes back through
            // ParentDepartmentSelectListener, which updates currentParentDepartment and the label.
            requireView().findViewById<RelativeLayout>(R.id.rlSelectParentDepartment).onClick {
                DialogChooseDepartment(
                        null,
                        currentDepartment = currentParentDepartment,
                        consumer = ParentDepartmentSelectListener(this)
                ).show(parentFragmentManager, null)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initRecyclerViewMember() {
        try {
            // The horizontal layout puts members in a single scrolling row.
            requireView().findViewById<RecyclerView>(R.id.rvMember).layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter.register(
                    Member::class.java,
                    MemberDepartmentDelegate(MemberItemClickListener)
            )
            // The adapter is given listMember itself; onEvent edits that list in place and then
            // calls notifyDataSetChanged instead of setting items again.
            adapter.items = listMember
            requireView().findViewById<RecyclerView>(R.id.rvMember).adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Exactly one of the two member views is visible: rlAddMember when listMember is empty,
     * lnMember otherwise. Because onViewCreated seeds the list with the signed-in user, the first
     * call shows lnMember.
     */
    private fun showHideMember() {
        try {
            if (listMember.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.rlAddMember).visible()
                requireView().findViewById<LinearLayout>(R.id.lnMember).gone()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlAddMember).gone()
                requireView().findViewById<LinearLayout>(R.id.lnMember).visible()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.tvSave -> {
                    // Disabling save before the request stops repeated taps from starting more
                    // requests while one is in flight. Editing the name again re-enables it
                    // through the text watcher.
                    tvSave.isEnabled = false
                    callServiceAddDepartment()
                }
                R.id.ivCancel -> {
                    dismissAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun callServiceAddDepartment() {
        try {

            // Clearing first drops the userInfo entry added in onViewCreated, so the request's
            // users come only from listMember. Each member becomes a User with state 1 and IsAdmin
            // false.
            userList.clear()
            listMember.forEach { member ->
                userList.add(User(
                        roleType = member.roleType,
                        roleName = member.roleName,
                        avatarLink = String.format(getString(R.string.add_project_avatar_link), member.userID),
                        fullName = member.fullName,
                        email = member.email,
                        jobPositionName = member.jobPositionName,
                        MISAIDEmail = member.MISAIDEmail,
                        userID = member.userID,
                        avatar = member.avatar,
                        organizationUnitName = member.organizationUnitName,
                        organizationUnitID = member.organizationUnitID,
                        roleCode = member.roleCode,
                        tenantID = member.tenantID,
                        IsAdmin = false,
                        state = 1))
            }
            // With no parent selected, both parent fields are null. The department name is sent
            // exactly as typed, without trimming.
            val addDepartmentParam = AddDepartmentParam(
                    userCreate = MISACommon.getCacheUser().userID,
                    type = 1,
                    departmentName = edtContent.text.toString(),
                    userList = userList,
                    parentDepartmentID = currentParentDepartment?.departmentID,
                    parentDepartmentName = currentParentDepartment?.departmentName,
            )
            // subscribeOn(io) runs the request off the main thread. observeOn(mainThread) delivers
            // onNext and onError on the main thread, where the toast, the EventBus post and
            // dismiss run.
            ServiceRetrofit.newInstance()
                    .saveDepartment(addDepartmentParam)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object :
                            Observer<BaseAppResponse<DataDepartmentEntity>> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        // Every outcome dismisses the sheet if it is still attached.
                        // AddDepartmentSuccess is posted only when success is true and data is
                        // non-null.
                        override fun onNext(response: BaseAppResponse<DataDepartmentEntity>) {
                            if (response.success) {
                                response.data?.let {
                                    EventBus.getDefault().post(AddDepartmentSuccess(it))
                                    if (isAdded) dismiss()
                                } ?: kotlin.run {
                                    // The toast is shown only if the fragment is still attached
                                    // when the response arrives.
                                    context?.let { ctx -> MISACommon.showToastError(ctx, ctx.getString(R.string.ServiceError), 0) }
                                    if (isAdded) dismiss()
                                }
                            } else {
                                context?.let { ctx -> MISACommon.showToastError(ctx, ctx.getString(R.string.ServiceError), 0) }
                                if (isAdded) dismiss()
                            }
                        }

                        // Any error from the call gets the same toast and dismissal as an
                        // unsuccessful response.
                        override fun onError(e: Throwable) {
                            context?.let { ctx -> MISACommon.showToastError(ctx, ctx.getString(R.string.ServiceError), 0) }
                            if (isAdded) dismiss()
                        }

                        override fun onComplete() {
                        }
                    })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Internal so ParentDepartmentSelectListener can refresh the label. requireView throws if this
     * is called after the view is destroyed. A parent with a null departmentID is shown as
     * unselected, the same as having no parent.
     */
    internal fun showTextParentDepartment() {
        if (currentParentDepartment == null) {
            requireView().findViewById<AppCompatTextView>(R.id.tvParentDepartment).text = getString(
                    R.string.no_select_department
            )
        } else if( currentParentDepartment?.departmentID == null){
            requireView().findViewById<AppCompatTextView>(R.id.tvParentDepartment).text = getString(
                    R.string.no_select_department
            )
        }else {
            requireView().findViewById<AppCompatTextView>(R.id.tvParentDepartment).text = currentParentDepartment?.departmentName
        }
    }
}
