/*
 * Shows a task's approval requests as one row per approval group, with a shimmer while loading and
 * an empty state when nothing comes back. initView reads the task from the arguments into the
 * presenter, wires the buttons and the list adapter, then calls getData. getData clears the list
 * and asks the presenter to load, and the presenter answers through visibleShimmer and
 * getListSuccess. listGroupApprovalID is state shared across a load, so getListSuccess can keep
 * only the first item of each group. Save and update events on the default EventBus, including the
 * one revokeSuccess posts itself, trigger a full reload.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.enums.ApprovalMoreOptionEnum
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskApprovalSaveEvent
import vn.com.cyretro.tms.eventbus.TaskApprovalUpdateEvent
import vn.com.cyretro.tms.extension.hide
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters.BottomDecoration
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.ApprovalAddAndEditFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.ApprovalDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list.adapters.ApprovalListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list.dialog.HistoryApprovalMultipleDialog

/**
 *[ApprovalListFragment] màn hình  danh sách phê duyệt của công việc
 */
class ApprovalListFragment : BaseFragment<ApprovalListPresenter>(), IApprovalList {

    /**
     * The layout must contain ivBack, ivAddNew, rvData, lnEmpty and sflShimmer, which are looked
     * up by id throughout this class.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_approval_list
    }

    companion object {
        const val KEY_TASK = "KEY_TASK"
        /**
         * The task travels as a JSON string under KEY_TASK and getDataBundle parses it back, so
         * both sides must agree on the key and the entity type.
         */
        fun newBundle(taskDetailEntity: TaskDetailEntity?): Bundle {
            return bundleOf(
                KEY_TASK to Gson().toJson(taskDetailEntity)
            )
        }
    }

    /**
     * Group IDs already turned into a row during the current load; it must be emptied before each
     * load, or every group seen before would be skipped.
     */
    private val listGroupApprovalID = arrayListOf<String>()

    lateinit var rvData: ExtRecyclerView<TaskApproval, ApprovalListAdapter.ViewHolder>
    lateinit var adapter: ApprovalListAdapter
    /**
     * True when the cached user is the task's owner, assignee or assigner; it drives the add
     * icon's visibility and is checked again before opening the add screen.
     */
    var isShowAdd = false

    private fun getData() {
        rvData.clear()
        listGroupApprovalID.clear()
        mPresenter.getApprovalList()
    }

    /**
     * lấy dữ liệu của bundle gửi sang
     */
    private fun getDataBundle() {
        // A missing argument or a parse failure leaves mPresenter.taskDetail as it was, which the
        // null check below then catches.
        val objString = arguments?.getString(KEY_TASK) ?: ""
        if (objString.isNotEmpty()) {
            val obj = try {
                Gson().fromJson(objString, TaskDetailEntity::class.java)
            } catch (ex: Exception) {
                null
            }

            mPresenter.taskDetail = obj
        }
        // finish only asks the activity to close, so the rest of this method and of initView still
        // run with a null taskDetail.
        if (mPresenter.taskDetail == null) {
            showToastError(getString(R.string.ApplicationError))
            mActivity.finish()
        }
        val userModelCache = MISACommon.getCacheUser()
        isShowAdd = mPresenter.taskDetail?.ownerID == userModelCache.userID || mPresenter.taskDetail?.assigneeID == userModelCache.userID || mPresenter.taskDetail?.assignerID == userModelCache.userID
    }

    /**
     * hàm ẩn bàn phím
     */
    private fun hideKeyboard() {
        // Uses the focused view's window token, falling back to the decor view when nothing has
        // focus.
        val imm: InputMethodManager =
            getActivity()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            (getActivity()?.currentFocus ?: getActivity()?.window?.decorView)?.windowToken,
            0
        )
    }


    /**
     * Example: A1(group g1, status 1), B1(g2, status 2), A2(g1, status 3). After the sort, A1
     * becomes g1's row with count 2 and listApproval [A1, A2], B1 becomes g2's row with count 1,
     * and A2 is skipped because g1 is already listed. An item with a null groupApprovalID is never
     * recorded in listGroupApprovalID, so each such item gets its own row.
     */
    override fun getListSuccess(listData: ArrayList<TaskApproval>?) {
        //sort tăng dần theo status
        listData?.sortBy {
            it?.status
        }
        val listFilter = arrayListOf<TaskApproval>()
        listData?.forEach { item ->
            if (!listGroupApprovalID.contains(item?.groupApprovalID)) {
                //nếu mà chưa có trong list này thì get
                item?.groupApprovalID?.let {
                    listGroupApprovalID.add(it)
                }
                item?.countGroupApprovalID= listData.count {
                    it?.groupApprovalID == item?.groupApprovalID
                }
                item?.listApproval = ArrayList(listData.filter {
                    it?.groupApprovalID == item?.groupApprovalID
                })
                val listApprovalMap = ArrayList(listData.filter {
                    it?.groupApprovalID == item?.groupApprovalID
                })
                listApprovalMap.sortByDescending {
                    it?.taskApprovalStatus
                }
                // The row takes the highest taskApprovalStatus in its group; nulls go last in a
                // descending sort, so it is null only when every member's status is null.
                item?.taskApprovalStatus = listApprovalMap.firstOrNull()?.taskApprovalStatus
                item?.let{
                    listFilter.add(it)
                }
            }
        }
        //sort ngày mới lên trên cùng
        listFilter.sortByDescending {
            it.createdDate
        }
        listFilter.forEach { item ->

            rvData.addItem(item)
        }
        //xét enable cho nút tạo mới
        //Nếu là chủ việc/giao việc/người nhận việc và dữ liệu trả về không chứa bản ghi status gửi = 2 trạng thái bị từ chối = 4=> Enable
        if (listData?.isNullOrEmpty() == false) {
            if (isShowAdd && (listData.none { it?.status == 2 }) && (listData.none { it?.status == 4 })) {
                // INVISIBLE rather than GONE keeps the icon's space in the header.
                requireView().findViewById<AppCompatImageView>(R.id.ivAddNew).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivAddNew).visibility =
                    View.INVISIBLE
            }
            rvData.visible()
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).hide()

        } else {
            //thì ẩn rvData
            rvData.hide()
            //thì hiện lnEmpty
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visible()
            //danh sách phiếu phê duyệt trống thì sẽ hiển thị nút tạo mới
            requireView().findViewById<AppCompatImageView>(R.id.ivAddNew).visible()
        }
    }

    override fun initView(view: View) {
        mActivity.window?.statusBarColor = Color.WHITE
        getDataBundle()
        requireView().findViewById<AppCompatImageView>(R.id.ivBack).onClick {
            mActivity.finish()
        }
        // On an empty list the icon is shown even to users without isShowAdd, so the flag is
        // checked again inside the callback before opening the add screen.
        requireView().findViewById<AppCompatImageView>(R.id.ivAddNew).onClick {
            try {
                // The navigation runs inside the lambda handed to the presenter's check; only
                // exceptions thrown synchronously here reach handleException.
                mPresenter.checkValidateSendApproval(
                    mPresenter.taskDetail?.project?.projectID,
                    mPresenter.taskDetail?.taskID
                ) {
                    //kiểm tra có quyền add

                    if (isShowAdd) {
                        AloneFragmentActivity.with(mActivity)
                            .parameters(ApprovalAddAndEditFragment.newBundle(mPresenter.taskDetail))
                            .start(ApprovalAddAndEditFragment::class.java)
                    }
                }
            } catch (exx: Exception) {
                MISACommon.handleException(exx)
            }
        }

        rvData = view.findViewById(R.id.rvData)
        // A null action is a plain row tap and opens the detail screen; EDIT, DELETE and MORE come
        // from the row's option menu.
        adapter = ApprovalListAdapter(mActivity, null) { approval, action ->
            when (action) {
                null -> {
                    AloneFragmentActivity.with(mActivity)
                        .parameters(
                            ApprovalDetailFragment.newBundle(
                                mPresenter.taskDetail,
                                approval
                            )
                        )
                        .start(ApprovalDetailFragment::class.java)
                }
                ApprovalMoreOptionEnum.EDIT -> {
                    AloneFragmentActivity.with(mActivity)
                        .parameters(
                            ApprovalAddAndEditFragment.newBundle(
                                mPresenter.taskDetail,
                                approval
                            )
                        )
                        .start(ApprovalAddAndEditFragment::class.java)
                }
                ApprovalMoreOptionEnum.DELETE -> {
                    // Revocation starts only when the user accepts the confirmation dialog.
                    DialogConfimrMessage.newInstance(title = getString(R.string.revoke),
                        getString(R.string.revoke_approval_alert), acceptText = getString(R.string.revoke),
                        acceptConsumer = {
                            mPresenter.revokeApproval(approval)
                        }).show(parentFragmentManager)
                }
                ApprovalMoreOptionEnum.MORE -> {
                    // listApproval is filled only on a group's first item, which is exactly the
                    // item added as a row, so the dialog gets the whole group.
                    HistoryApprovalMultipleDialog.newInstance(approval?.listApproval).show(parentFragmentManager)
                }
            }

        }

        // Pull-to-refresh reuses getData, and build runs before the first getData so the list is
        // fully set up when rows arrive.
        rvData.setRefreshListener {
            getData()
        }
            .setAdapter(adapter)
            .setItemDecoration(BottomDecoration(mActivity))
            .build()
        getData()
        // The guard avoids the exception EventBus throws when the same subscriber registers twice,
        // as can happen if the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


    }

    @Subscribe
    fun onSaveApprovalSuccess(info: TaskApprovalSaveEvent) {
        // Reloads the list, then hides the keyboard half a second later on the main thread.
        listGroupApprovalID.clear()
        getData()
        Handler().postDelayed(Runnable {
            hideKeyboard()
        }, 500)

    }

    @Subscribe
    fun onUpdateApprovalSuccess(info: TaskApprovalUpdateEvent) {
        // Same reload as a save; this also runs after this fragment's own revoke, through the
        // event posted in revokeSuccess.
        listGroupApprovalID.clear()
        getData()
        Handler().postDelayed(Runnable {
            hideKeyboard()
        }, 500)

    }

    /**
     * The list is not changed here; the posted update event makes onUpdateApprovalSuccess reload
     * it.
     */
    override fun revokeSuccess(item: TaskApproval?) {
        showToastError(getString(R.string.revoke_approval_success))
        EventBus.getDefault().post(TaskApprovalUpdateEvent())
    }


    override fun getPresenter(): ApprovalListPresenter {
        // The presenter receives this fragment as its view and shares the fragment's
        // compositeDisposable.
        return ApprovalListPresenter(this, compositeDisposable)
    }

    /**
     * Showing the shimmer hides both the list and the empty state; hiding it only stops the
     * shimmer and leaves getListSuccess to choose between rvData and lnEmpty.
     */
    override fun visibleShimmer(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility =
                View.VISIBLE
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).startShimmer()
            rvData.visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEmpty).visibility =
                View.INVISIBLE
        } else {
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility =
                View.INVISIBLE
            requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).stopShimmer()
        }
    }
}
