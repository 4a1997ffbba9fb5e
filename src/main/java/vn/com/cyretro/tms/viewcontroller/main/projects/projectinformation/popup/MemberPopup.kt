/*
 * Shows a popup window with two actions for a project member, change role and reject, and forwards
 * the chosen one to selectPopupConsumer. onViewCreated sets up the list and builds a
 * MemberPopupAdapter whose tap callback dismisses the popup before invoking the consumer. It then
 * loads the two items from getItems. Callers tell the actions apart by typeOption, comparing it
 * with CHANGE_ROLE or REJECT rather than with the displayed text.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.popup_list_select.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePopupWindow
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.project.member.ObjectPopup

class MemberPopup(
    context: Context,
    private var selectPopupConsumer: ((ObjectPopup) -> Unit)? = null
) : BasePopupWindow(context) {
    /**
     * Assigned only in onViewCreated; reading it before then throws because it is lateinit.
     */
    private lateinit var adapter: ExtRecyclerViewAdapter<ObjectPopup, MemberPopupAdapter.PopupViewHolder>

    companion object {
        const val CHANGE_ROLE = 0
        const val REJECT = 1
    }

    /**
     * If a string lookup throws, the error is handled here and the popup shows an empty list.
     */
    private fun getItems(): ArrayList<ObjectPopup> {
        return try {
            arrayListOf(
                ObjectPopup(option = context.getString(R.string.change_role), typeOption = CHANGE_ROLE),
                ObjectPopup(option = context.getString(R.string.reject), typeOption = REJECT)
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
            arrayListOf()
        }
    }

    override fun getLayout(): Int {
        return R.layout.popup_list_select
    }

    override fun onViewCreated(rootView: View) {
        try {
            /**
             * khai báo adapter
             */
            rootView.rvPopupList.run {
                layoutManager = LinearLayoutManager(rootView.context)
                setHasFixedSize(true)
            }
            // The popup is dismissed before the consumer runs, so anything the consumer opens
            // appears after this window has closed.
            adapter = MemberPopupAdapter(rootView.context, { res ->
                dismiss()
                selectPopupConsumer?.invoke(res)
            })
            adapter.setItems(getItems())
            rootView.rvPopupList.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun initView(rootView: View) {
    }

    override fun onCreate() {

    }
}
