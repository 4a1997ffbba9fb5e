/*
 * Shows the overview widgets as a list of switches and sends each switch change to the presenter.
 * On start it parses the widget layout that the cached user's options hold as JSON. When that JSON
 * is missing it asks the presenter to fetch the user, and onSuccessUserInfo then repeats the same
 * build from the refreshed cache. Each build creates the adapter with initRcv and then fills
 * listData with addData: a quotations row, then labelled personal, department and project blocks.
 * The sort screen receives listData and hands back a new layout, which replaces the rows.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.OnClick

import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.fragment_widget_display.*

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.MobileWidget
import vn.com.cyretro.tms.entity.login.MobileWidgetItem
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.login.UserOptions
import vn.com.cyretro.tms.entity.overview.WidgetDisplaySortEntity
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.WidgetDisplayAdapter

class WidgetDisplayFragment : BaseFragment<IWidgetDisplayContract.IWidgetDisplayPresenter>(),
    IWidgetDisplayContract.IWidgetDisplayView {
    private lateinit var user: User
    /**
     * Declared nullable, but addData dereferences it with !!, so it has to be set before any
     * build.
     */
    private var userOption: UserOptions? = null
    private lateinit var mobileWidget: MobileWidget
    companion object {
        fun newInstance(): WidgetDisplayFragment {
            return WidgetDisplayFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_widget_display
    /**
     * Holds the rows in display order. addData only appends, so a rebuild has to clear it first,
     * as onDone does.
     */
    val listData = ArrayList<WidgetDisplaySortEntity>()
    private fun initRcv() {
        try {
            rcvData.layoutManager = LinearLayoutManager(context)
            // The callback turns a row into a request. The kind of row decides which slots of
            // MobileWidgetItem carry its id and name, and the visible flag sent is always the
            // inverse of isHide.
            adapter = WidgetDisplayAdapter(mActivity, object : WidgetDisplayAdapter.IWidgetCallback{
                override fun onSwitch(item: WidgetDisplaySortEntity) {
                    // A null widgetID takes the personal form, which carries no id or name and
                    // sets the sixth slot to 1.
                    val itemParam = if (item.widgetID != null){
                        // Department rows put their id and name in the first two slots, and
                        // project rows put them in the next two.
                        if (item.isDepartment){
                            MobileWidgetItem(item.widgetID, item.widgetName, null, null, 0, null, !item.isHide)
                        }
                        else{
                            // widgetID -1 marks the quotations entry, which is saved as a user option
                            if (item.widgetID != -1){
                                MobileWidgetItem(null, null, item.widgetID, item.widgetName, 0, null, !item.isHide)
                            }
                            else{
                                null
                            }
                        }
                    }
                    else{
                        MobileWidgetItem(null, null, null, null, 0, 1, !item.isHide)
                    }
                    // itemParam is null only for the quotations row, which is saved as the
                    // IsShowQuotations user option instead of as a widget change.
                    if (itemParam != null){
                        mPresenter.setVisibleItem(itemParam)
                    }
                    else{
                        val updateOptionParam = JsonObject()
                        updateOptionParam.addProperty("IsShowQuotations", !item.isHide)
                        mPresenter.updateUserOption(updateOptionParam)
                    }
                }
            })
            // The adapter starts empty and gets its rows through setNewData in addData. addData
            // needs this adapter, so initRcv has to run first.
            adapter.setData(arrayListOf())
            rcvData.adapter = adapter

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun addData(mobileWidget: MobileWidget) {
        // The quotations row always comes first. A null isShowQuotations leaves it shown, with
        // isHide false.
        listData.add(WidgetDisplaySortEntity(isHide = if (userOption!!.isShowQuotations != null) !userOption!!.isShowQuotations!! else false,
            isLabel = false, isQuote = true,
            widgetName = getString(R.string.inspirational_greetings_and_quotations), widgetID = -1))
        //region add personal
        if (mobileWidget.personal?.isNotEmpty() == true){
            listData.add(WidgetDisplaySortEntity(widgetID = null, isHide = false, isLabel = true, widgetName = getString(R.string.personal)))
            // Only the first personal item sets the to-do row's state, and a null isVisible hides
            // the row.
            listData.add(WidgetDisplaySortEntity(widgetID = null, isHide = !(mobileWidget.personal?.get(0)?.isVisible ?: false),
                isLabel = false, isQuote = true, widgetName = getString(R.string.To_do_list_today)))
        }
        //endregion
        //region add department and project
        // Each block opens with its title row, which the sort screen groups the rows under.
        if (mobileWidget.department?.isNotEmpty() == true){
            listData.add(WidgetDisplaySortEntity(widgetID = null, isHide = false, isLabel = true, widgetName = getString(R.string.department)))
            addChildItem(mobileWidget.department, true)
        }
        if (mobileWidget.project?.isNotEmpty() == true){
            listData.add(WidgetDisplaySortEntity(widgetID = null, isHide = false, isLabel = true, widgetName = getString(R.string.tab_project)))
            addChildItem(mobileWidget.project, false)
        }
        //endregion
        adapter.setNewData(listData)
    }

    /**
     * A project name is chosen over a department name. Personal items and items with neither id
     * get an empty string.
     */
    private fun getName(item: MobileWidgetItem): String? {
        if (item.personalID != null){
            return ""
        }
        else if (item.projectID != null){
            return item.projectName
        }
        else if (item.departmentID != null){
            return item.departmentName
        }
        return ""
    }

    private fun addChildItem(
        list: List<MobileWidgetItem>,
        isDepartment: Boolean
    ) {
        try {
            // For example, an item with projectID 7 and isVisible null becomes a row with widgetID
            // 7 and isHide true. projectID is taken before departmentID.
            list.forEach {
                listData.add(
                    WidgetDisplaySortEntity(
                        widgetID = it.projectID ?: it.departmentID,
                        widgetName = getName(it), isHide = !(it.isVisible ?: false), isLabel = false, isDepartment = isDepartment
                    )
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    lateinit var adapter: WidgetDisplayAdapter


    override fun initView(view: View) {
        try {
            user = MISACommon.getCacheUser()
            userOption = user.userOptions
            // A null widget JSON means the cached user lacks the layout, so the build waits for
            // onSuccessUserInfo.
            if (userOption?.mobileWidget == null){
                mPresenter.getUserInfo()
            }
            else{
                mobileWidget = Gson().fromJson(userOption?.mobileWidget, MobileWidget::class.java)
                initRcv()
                addData(mobileWidget)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    override fun onSuccessUserInfo(){
        try {
            // Reads the cache again because the presenter stores the fetched user there just
            // before calling this.
            user = MISACommon.getCacheUser()
            userOption = user.userOptions
            mobileWidget = Gson().fromJson(userOption?.mobileWidget, MobileWidget::class.java)
            initRcv()
            addData(mobileWidget)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    @OnClick(R.id.tvSort)
    fun sort() {
        MISACommon.disableView(tvSort)
        // The sort screen opens only when the host is an AloneFragmentActivity. It is given
        // listData, and when it is done the rows are rebuilt from the layout it returns.
        if (activity is AloneFragmentActivity){
            (activity as AloneFragmentActivity).addFragment(WidgetSortFragment.newInstance(listData, callback = object : WidgetSortFragment.IDoneCallback{
                override fun onDone(mobileWidget: MobileWidget) {
                    listData.clear()
                    // The quotations row is still built from the userOption held here, not from
                    // the returned layout.
                    addData(mobileWidget)
                }
            }))
        }


    }

    /**
     * Passes this fragment's compositeDisposable to the presenter, so the presenter's
     * subscriptions go into that same container.
     */
    override fun getPresenter(): IWidgetDisplayContract.IWidgetDisplayPresenter =
        WidgetDisplayPresenter(this, compositeDisposable)
    @OnClick(R.id.imgClose)
    fun cancel() {
        mActivity.finish()
    }


}
