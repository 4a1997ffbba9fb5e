/*
 * Shows the overview widgets grouped under their section titles in a list the user can reorder,
 * and passes each reorder to the presenter. newInstance turns the flat widget list into groups and
 * sets mListData and mCallback, so the fragment is meant to be created through it. Every reorder
 * reported by the adapter makes the presenter rebuild its pending payload. The done button asks
 * the presenter to send that payload, and the presenter answers through onSortSuccess or
 * onSortWithNoChange, both of which pop this fragment off the back stack.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.OnClick

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.fragment_widget_sort.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.MobileWidget
import vn.com.cyretro.tms.entity.overview.WidgetChangeEvent
import vn.com.cyretro.tms.entity.overview.WidgetDisplaySortEntity
import vn.com.cyretro.tms.entity.overview.WidgetSortItem
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.WidgetSortAdapter

class WidgetSortFragment() : BaseFragment<IWidgetSortContract.IWidgetSortPresenter>(), IWidgetSortContract.IWidgetSortView {

    companion object {
        fun newInstance(
            listData: ArrayList<WidgetDisplaySortEntity>,
            callback: IDoneCallback
        ): WidgetSortFragment {
            val fragment = WidgetSortFragment()
            fragment.mListData = convertList(listData)
            fragment.mCallback = callback
            return fragment
        }

        /**
         * Each title entry opens a new WidgetSortItem, whose list then collects the following
         * non-title entries until the next title. Entries before the first title are dropped
         * because listLastItem is still null. For example, [TitleA, x, y, TitleB, z] gives A=[x,
         * y] and B=[z], and the title entries themselves are not in either list. On an exception,
         * it is reported and the groups built so far are returned.
         */
        private fun convertList(listData: ArrayList<WidgetDisplaySortEntity>): ArrayList<WidgetSortItem> {
            val listDataConvert = arrayListOf<WidgetSortItem>()
            try {
                var listLastItem: ArrayList<WidgetDisplaySortEntity>? = null
                listData.forEach {
                    // Entries with ID -1 are left out of every group, as are ID-less entries named
                    // like the personal or today's to-do string resources.
                    if (it.widgetID != null && it.widgetID == -1) {
                        return@forEach
                    } else if (it.widgetID == null &&
                        it.widgetName.equals(TMSApplication.mInstance.getString(R.string.personal))
                    ) {
                        return@forEach
                    } else if (it.widgetID == null &&
                        it.widgetName.equals(TMSApplication.mInstance.getString(R.string.To_do_list_today))
                    ) {
                        return@forEach
                    } else {
                        if (it.isTitle) {
                            listLastItem = arrayListOf()
                            listDataConvert.add(
                                WidgetSortItem(
                                    it.widgetName
                                        ?: "", listLastItem!!
                                )
                            )
                        } else {
                            listLastItem?.add(it)
                        }
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            return listDataConvert
        }
    }

    //interface
    interface IDoneCallback {
        fun onDone(mobileWidget: MobileWidget)
    }

    //biến
    lateinit var mListData: ArrayList<WidgetSortItem>
    lateinit var mCallback: IDoneCallback
    lateinit var adapter: WidgetSortAdapter
    private val layoutId = R.layout.fragment_widget_sort


    // lấy layoutId
    override fun getLayoutId(): Int {
        return layoutId
    }

    //Này khởi tạo v ạ
    override fun getPresenter(): IWidgetSortContract.IWidgetSortPresenter = WidgetSortPresenter(this, compositeDisposable)

    //Hàm khởi tạo RCV
    private fun initRcv() {
        try {
            rcvData.layoutManager = LinearLayoutManager(context)
            // The callback uses the adapter's mListSort rather than its list argument, together
            // with all groups, so the presenter rebuilds the whole payload after each move.
            adapter = WidgetSortAdapter(mActivity, object : WidgetSortAdapter.ISortItemCallback {
                override fun OnSort(list: ArrayList<WidgetDisplaySortEntity>) {
                    mPresenter.sortWidget(mListData, adapter.mListSort)
                }
            })
            // The adapter starts with an empty list; initView fills in the grouped data right
            // after.
            adapter.setData(arrayListOf())
            rcvData.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    //Sự kiện nút hoàn thành
    @OnClick(R.id.btnDone)
    fun done() {
        try {
            // Sends whatever payload the last reorder left in the presenter; if nothing was
            // reordered, the presenter just closes the screen.
            mPresenter.callServiceSortItem()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    //Sự kiện nút hủy
    @OnClick(R.id.tvCancel)
    fun cancel() {
        // Cancel finishes the whole host activity, not only this fragment, and sends nothing.
        mActivity.finish()
    }

    //khởi tạo view
    override fun initView(view: View) {
        try {
            initRcv()
            // The adapter is created in initRcv, so that call has to come first.
            adapter.setData(mListData)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    //xử lý event khi sort Widget tại BlockHome thành công
    override fun onSortSuccess(mobileWidget: MobileWidget) {
        try {
            // Other subscribers learn of the change through the event bus before the caller
            // receives the saved layout.
            EventBus.getDefault().post(WidgetChangeEvent())
            mCallback.onDone(mobileWidget)
            MISACommon.disableView(tvCancel)
            parentFragmentManager.popBackStack()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    //Xử lý event nếu người dùng ko sort gì mà ấn xác nhận
    override fun onSortWithNoChange() {
        try {
            MISACommon.disableView(tvCancel)
            parentFragmentManager.popBackStack()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


}
