/*
 * Shows one department, decoded from a JSON argument, as a pager with a project page and, for
 * non-system departments, a department page. initView registers with EventBus, reads the bundle,
 * builds the toolbar and pager, and then asks the presenter to load the department by id. Later,
 * the view callbacks update the title, the right toolbar icon and the error dialog. getDataBundle
 * must fill dataDepartmentEntity before the toolbar and pager read it. Bus events either close the
 * screen or rename it.
 */
package vn.com.cyretro.tms.viewcontroller.department

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import kotlinx.android.synthetic.main.fragment_department.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.ViewPagerBaseAdapter
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.MISACommon.handleException
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.customview.dialog.DialogWarning
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.eventbus.AddProjectSuccess
import vn.com.cyretro.tms.eventbus.ChangeDepartmentNameSuccess
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.LeaveDepartmentEvent
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.MemberInDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.tabdepartment.TabDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.department.tabproject.TabProjectFragment

class DepartmentFragment : BaseFragment<DepartmentPresenter>(), IDepartmentContact.IDepartmentView {
    var adapter: ViewPagerBaseAdapter? = null
    /**
     * Department being shown. It is null until getDataBundle runs and stays null if decoding
     * throws, so every read of it is null-aware.
     */
    var dataDepartmentEntity: DataDepartmentEntity? = null

    /**
     * Reads the JSON stored by newBundle; a missing key is passed on as an empty string. If
     * conversion throws, the assignment never happens and handleException receives the error.
     */
    private  fun getDataBundle() {
        try {
            arguments?.let {
                dataDepartmentEntity =
                    MISACommon.convertJsonToObject(
                        it.getString(EXTRA_DETAIL_DEPARTMENT_ITEM) ?: "",
                        DataDepartmentEntity::class.java
                    )
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    private  fun initToolBar() {
        try {
            toolbar.findViewById<AppCompatTextView>(R.id.tvTitle)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))

            // Only the left and right actions do anything beyond the defaults: left finishes the
            // hosting activity, and right opens the member list.
            toolbar.setOnClickListener(object : CustomToolbar.OnClickListener {
                override fun actionClickTextRight() {
                    super.actionClickTextRight()
                }

                override fun actionClickLeft() {
                    super.actionClickLeft()
                    activity?.finish()
                }

                override fun actionClickLeftSecond() {
                    super.actionClickLeftSecond()
                }

                override fun actionClickRight() {
                    super.actionClickRight()
                    val typeDepartment = "TYPE_DEPARTMENT"
                    // The member screen opens only when both the converted id and the name are
                    // non-null; the whole entity is passed again as JSON, along with the literal
                    // type marker.
                    dataDepartmentEntity?.departmentID?.toInt()?.let { idDepartment ->
                        dataDepartmentEntity?.departmentName?.let { nameDepartment ->
                            val bundle = MemberInDepartmentFragment.newBundle(
                                dataDepartmentEntity?.toJson(), idDepartment,
                                nameDepartment, typeDepartment
                            )
                            bundle.let {
                                AloneFragmentActivity.with(mActivity)
                                    .parameters(it)
                                    .start(MemberInDepartmentFragment::class.java)
                            }
                        }
                    }
                }

                override fun actionClickCircle() {
                    super.actionClickCircle()
                }

                override fun actionClickRightSecond() {
                    super.actionClickRightSecond()
                }

                override fun actionClickChooseOption() {
                    super.actionClickChooseOption()
                }

            })
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    private  fun initViewPager() {
        try {
            // Both tab titles are set, but the strip stays hidden unless the department page is
            // added. Only isSysTem == true hides it, because a null flag counts as non-system
            // here.
            tab.setUpTab(arrayListOf(getString(R.string.project), getString(R.string.department)))
            tab.gone()
            val listFragment = arrayListOf<BaseFragment<*>>()
            listFragment.add(TabProjectFragment(dataDepartmentEntity))
            if (dataDepartmentEntity?.isSysTem != true) {
                listFragment.add(TabDepartmentFragment(dataDepartmentEntity))
                tab.visible()
            }
            // childFragmentManager is used because the pages are nested inside this fragment.
            adapter = ViewPagerBaseAdapter(childFragmentManager, listFragment)
            vpContent.adapter = adapter
            tab.setUpWithViewpager(vpContent)
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    override fun initView(view: View) {
        try {
            // Registration must be paired with the unregister in onDestroy; otherwise the bus
            // keeps delivering to a destroyed fragment.
            EventBus.getDefault().register(this)
            mActivity.window.statusBarColor = Color.parseColor("#f5f6f8")
            getDataBundle()
            initToolBar()
            initViewPager()

            // The emptiness check guarantees the name is non-null by the time the !! below runs.
            if (dataDepartmentEntity?.departmentName.isNullOrEmpty()
                    .not()
            ) toolbar.setTitle(dataDepartmentEntity?.departmentName!!)

            // The right icon starts hidden, and validateButtonToolbarRight decides later whether
            // to show it.
            toolbar.goneIvRight()
            // With no decoded entity, the presenter is asked for id 0.
            mPresenter.getDepartmentByID(dataDepartmentEntity?.departmentID ?: 0)
            Log.e("departmentcode", dataDepartmentEntity?.toJson() ?: "")
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * A deleted department can no longer be shown, so the current fragment is popped from the
     * navigator.
     */
    @Subscribe
    fun onDeleteDepartment(event: DeleteDepartmentEntity) {
        try {
            mActivity.mNavigator.popFragment()
        } catch (ex: Exception) {
            handleException(ex)
        }

    }

    /**
     * Unregisters before super.onDestroy, matching the registration in initView.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Closing the warning triggers a back press, so a load error always leads away from this
     * screen.
     */
    override fun onErrorGetReport(error: String?) {
        try {
            val dialogWarning = DialogWarning.newInstance(
                error
            )
            dialogWarning.setOnClickClose(object : DialogWarning.OnClickClose {
                override fun onClickClose() {
                    activity?.onBackPressed()
                }
            })
            dialogWarning.show(
                parentFragmentManager
            )
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    companion object {
        /**
         * Serialises the entity with Gson under the same key that getDataBundle reads, so the two
         * must stay in step.
         */
        fun newBundle(entity: DataDepartmentEntity): Bundle {
            val bundle = Bundle()
            bundle.putString(EXTRA_DETAIL_DEPARTMENT_ITEM, Gson().toJson(entity))
            return bundle
        }

        private const val EXTRA_DETAIL_DEPARTMENT_ITEM = "EXTRA_DETAIL_DEPARTMENT_ITEM"

    }

    /**
     * Adding a project asks MISACommon.getAllPermission to run again, which may change what
     * validateButtonToolbarRight allows.
     */
    @Subscribe
    fun onEvent(event: AddProjectSuccess) {
        try {
            MISACommon.getAllPermission(mActivity)
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    @Subscribe
    fun onLeaveDepartmentSuccess(event: LeaveDepartmentEvent) {
        try {
            mActivity.mNavigator.popFragment()
        } catch (ex: Exception) {
            handleException(ex)
        }

    }

    /**
     * Empty names are ignored. The black title colour is applied again after setting the text, as
     * initToolBar does.
     */
    override fun setTitleDepartment(department: String) {
        try {
            if (department.isNotEmpty()) {
                toolbar.setTitle(department)
                toolbar.findViewById<AppCompatTextView>(R.id.tvTitle)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * For a department whose isSysTem is not true, the icon shows when the presenter's member list
     * is null or empty, or contains the cached user's id. Otherwise the permission check decides:
     * it needs FullPermissonAllProjectInDepartment, takes the department code up to the first
     * slash (for example "A/B" gives "A"), and requires isSysTem to be exactly false. A null flag
     * can therefore pass the first branch but never this one.
     */
    override fun validateButtonToolbarRight() {
        val listMemberInDepartment = mPresenter.listMemberInDepartment
        if (dataDepartmentEntity?.isSysTem != true) {
            if (listMemberInDepartment.isNullOrEmpty() || listMemberInDepartment.map { it.userID }
                    .contains(AppPreferences.cacheUser.userID)) {
                toolbar.visibleIvRight()
                return
            }
        }
        if (MISACommon.hasDepartmentPermissionV2(
                dataDepartmentEntity?.departmentID,
                arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment),
                dataDepartmentEntity?.departmentCode.toString().split("/").firstOrNull()
            ) && dataDepartmentEntity?.isSysTem == false
        ) {
            toolbar.visibleIvRight()
        } else {
            toolbar.goneIvRight()
        }

    }

    /**
     * Builds the presenter with this view and the fragment's compositeDisposable, so its
     * subscriptions share this fragment's lifetime.
     */
    override fun getPresenter(): DepartmentPresenter {
        return DepartmentPresenter(this, compositeDisposable)

    }

    override fun onNoData() {

    }

    /**
     * Updates both the title and the stored entity, so a later right-button tap passes the new
     * name to the member screen.
     */
    @Subscribe
    fun onEvent(event: ChangeDepartmentNameSuccess) {
        try {
            if (event.departmentName.isNotEmpty()) {
                toolbar.setTitle(event.departmentName)
                dataDepartmentEntity?.departmentName = event.departmentName
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    interface ILoadProjectInDepartmentCallback {
        fun onSuccess()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_department
    }
}
