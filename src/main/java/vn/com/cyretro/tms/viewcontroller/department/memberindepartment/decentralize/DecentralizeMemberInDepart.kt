/*
 * Lets the user give one role to a list of picked members, then hands the members back to the
 * caller through an EventBus event. Input comes either as Gson JSON in the arguments (newBundle)
 * or as fields set directly (newInstance). initView runs getDataBundle first, then initRcv, which
 * reads the member list, role list and screen type that step fills. The member list is the
 * adapter's own list, so rows deleted on screen are also gone from what next posts. The chosen
 * role lives in currentRole and in each role's isCheck flag.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.decentralize

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.OnClick

import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.greenrobot.event.EventBus

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.fragment_decentralize_member_department.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.eventbus.AddMemberInDepartmentEvent
import vn.com.cyretro.tms.eventbus.AddMemberInProjectEvent
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.department.adapter.RoleAreaAdapter

class DecentralizeMemberInDepart :
    BaseFragment<IDecentralizeMemberInDepartContract.IDecentralizeMemberInDepartPresenter>(),
    IDecentralizeMemberInDepartContract.IDecentralizeMemberInDepartView {

    private val layoutId = R.layout.fragment_decentralize_member_department
    private lateinit var roleAreaAdapter: RoleAreaAdapter
    /**
     * Screen type: "TYPE_DEPARTMENT" sets department labels and posts AddMemberInDepartmentEvent,
     * "TYPE_PROJECT" posts AddMemberInProjectEvent, and any other value goes back and then posts
     * the project event.
     */
    lateinit var currentString: String
    /**
     * Role that next applies. A tap, the default from getDataBundle, or the first checked role
     * found by next can set it. It stays unset when no role list was given.
     */
    private lateinit var currentRole: RoleAreaEntity
    lateinit var mListRole: ArrayList<RoleAreaEntity>
    private lateinit var multitypeAdapter: MultiTypeAdapter

    /**
     * A tap only records the role. next replaces it with the first role whose isCheck is true, if
     * there is one.
     */
    private val roleAreaListener = object : RoleAreaAdapter.ItemListener {
        override fun onClickItem(entity: RoleAreaEntity) {
            currentRole = entity
        }

    }

    companion object {
        private const val LIST_MEMBER = "LIST_MEMBER"

        /**
         * Both lists travel as JSON strings and are parsed back with a TypeToken in getDataBundle.
         */
        fun newBundle(list: ArrayList<Member>, currentString: String, listRoleArea:ArrayList<RoleAreaEntity>): Bundle {
            val data = Bundle()
            data.putString(LIST_MEMBER, Gson().toJson(list))
            data.putString("TYPE_CURRENT_SCREEN", currentString)
            data.putString("LIST_ROLE_AREA", Gson().toJson(listRoleArea))
            return data
        }

        /**
         * No role list is stored here, so getDataBundle leaves mListRole empty and picks no role.
         */
        fun newBundle(list: ArrayList<Member>, currentString: String): Bundle {
            val data = Bundle()
            data.putString(LIST_MEMBER, Gson().toJson(list))
            data.putString("TYPE_CURRENT_SCREEN", currentString)
            return data
        }
        /**
         * The fields are set without arguments, so getDataBundle skips its parsing and these
         * values are kept.
         */
        fun newInstance(list: ArrayList<Member>, currentString: String, listRoleArea:ArrayList<RoleAreaEntity>): DecentralizeMemberInDepart {
            val fragment =DecentralizeMemberInDepart()
            fragment.items = list
            fragment.currentString = currentString
            fragment.mListRole = listRoleArea
            return fragment
        }
    }

    override fun getLayoutId() = layoutId

    /**
     * This same list object is given to multitypeAdapter, so row deletions and the role updates in
     * next both act on it.
     */
    var items = ArrayList<Member>()
    private fun getDataBundle() {
        try {
            // Runs only when arguments exist. Both lists are then replaced with fresh empty ones
            // before the JSON is parsed into them.
            this.arguments?.let {
                items = arrayListOf()
                mListRole = arrayListOf()
                val json = this.arguments?.getString(LIST_MEMBER)
                var list : ArrayList<Member>?= null
                if(json != null){
                    val type :Type = object : TypeToken<ArrayList<Member>>(){}.type
                    list = MISACommon.convertJsonToList(json, type)
                }
                if (list != null) this.items.addAll(list)
                val listRoleJson = this.arguments?.getString("LIST_ROLE_AREA")
                var listRole: ArrayList<RoleAreaEntity>? = null
                if (listRoleJson != null) {
                    val type: Type = object : TypeToken<ArrayList<RoleAreaEntity>>() {}.type
                    listRole = MISACommon.convertJsonToList(listRoleJson, type)
                }
                if (listRole != null) this.mListRole.addAll(listRole)

                if (mListRole.isNotEmpty()) {
                    var isFound = false
                    // Pre-select the system role with dictionary key 2, otherwise the first role
                    mListRole.forEach {
                        if (it.dictionaryKey == 2 && it.isSystem!!) {
                            isFound = true
                            it.isCheck = true
                            currentRole = it
                        } else {
                            // Clears any isCheck carried in the JSON, so only the picked default
                            // shows as selected.
                            it.isCheck = false
                        }
                    }
                    if (!isFound) {
                        mListRole[0].isCheck = true
                        currentRole = mListRole[0]
                    }
                }
                // A missing screen type falls back to "TYPE_PROJECT", which selects the project
                // labels and event.
                currentString = this.arguments?.getString("TYPE_CURRENT_SCREEN") ?: "TYPE_PROJECT"
            }
        } catch (ex: Exception) {
            // Any parse or access failure goes to handleException, and the screen keeps whatever
            // was already set.
            MISACommon.handleException(ex)
        }
    }

    private fun initRcv() {
        try {

            multitypeAdapter = MultiTypeAdapter()
            // Deleting a row removes the member at that position and notifies only that row, so
            // later members shift down one position.
            multitypeAdapter.register(Member::class.java, MemberBinder(true, object : MemberBinder.IItemCallback {
                override fun onDelete(pos: Int) {
                    items.removeAt(pos)
                    multitypeAdapter.notifyItemRemoved(pos)
                }
            }))
            multitypeAdapter.items = items
            rvData.layoutManager = LinearLayoutManager(mActivity)
            rvData.adapter = multitypeAdapter
            // Department screens hide the limited-role radio and its label; every other type shows
            // them with project texts.
            if (currentString == "TYPE_DEPARTMENT") {
                rbLimit.visibility = View.GONE
                tvLimit.visibility = View.GONE
                tvAdmin.text = getString(R.string.department_admin)
                tvMember.text = getString(R.string.department_member)
            } else {
                tvLimit.text = getString(R.string.project_limit)
                tvAdmin.text = getString(R.string.project_admin)
                tvMember.text = getString(R.string.project_member)
                rbLimit.visibility = View.VISIBLE
                tvLimit.visibility = View.VISIBLE

            }

            roleAreaAdapter = RoleAreaAdapter(mActivity, roleAreaListener)
            rcvRole.layoutManager = LinearLayoutManager(mActivity)
            rcvRole.adapter = roleAreaAdapter
            // With no role checked yet (the newInstance path), the default is the one getDataBundle
            // picks: the system role with dictionary key 2, otherwise the first role.
            if (mListRole.none { it.isCheck }) {
                val defaultRole = mListRole.firstOrNull { it.dictionaryKey == 2 && it.isSystem == true } ?: mListRole.firstOrNull()
                defaultRole?.isCheck = true
            }

            roleAreaAdapter.setNewData(mListRole)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * initRcv reads items, mListRole and currentString, which getDataBundle fills, so the two
     * calls must run in this order.
     */
    override fun initView(view: View) {
        try {
            mActivity.window.statusBarColor = Color.WHITE
            this.getDataBundle()
            this.initRcv()
            rbAdmin.isChecked = true
            multitypeAdapter.notifyDataSetChanged()

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The presenter is built with this view and the base fragment's compositeDisposable.
     */
    override fun getPresenter(): IDecentralizeMemberInDepartContract.IDecentralizeMemberInDepartPresenter =
        DecentralizeMemberInDepartPresenter(this, compositeDisposable)

    /**
     * Both the close icon and a tap on the toolbar finish the hosting activity without posting any
     * event.
     */
    @OnClick(R.id.imgClose, R.id.rlToolbar)
    fun close() {
        mActivity.finish()

    }

    @OnClick(R.id.btnNext)
    fun next() {
        try {

            // The first checked role in list order wins over a role recorded by a tap.
            for (roleAreaEntity in mListRole) {
                if (roleAreaEntity.isCheck) {
                    currentRole = roleAreaEntity
                    break
                }
            }
            // With no role at all (the roles' request failed), there is none to give: the user is
            // told and the screen stays open.
            if (!::currentRole.isInitialized) {
                showToastError(getString(R.string.ServiceError))
                return
            }
            // With an empty member list nothing is posted and the screen stays open.
            if (items.size > 0) {
                items.forEach {
                    // The signed-in user, matched by userID against the cached user, keeps their
                    // current role. Every other member gets the chosen role and state 1.
                    if (it.userID != AppPreferences.cacheUser.userID) {
                        it.roleID = currentRole.roleID
                        it.roleName = currentRole.roleName
                        it.roleCode = currentRole.roleCode
                        it.roleType = currentRole.roleType
                        it.state = 1
                    }
                }
                if (currentString == "TYPE_DEPARTMENT") {
                    EventBus.getDefault()
                        .post(AddMemberInDepartmentEvent(items))
                    mActivity.finish()
                }  else if(currentString == "TYPE_PROJECT") {
                    EventBus.getDefault().post(AddMemberInProjectEvent(items))
                    mActivity.finish()
                } else {
                    // In this branch the screen goes back first, and the project event is posted
                    // afterwards.
                    mActivity.onBackPressed()
                    EventBus.getDefault()
                        .post(AddMemberInProjectEvent(items))
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
