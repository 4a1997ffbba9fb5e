/*
 * A bottom sheet that lists template documents and hands the one the user taps back to the caller.
 * newInstance stores the callback, the list and the current template id on the fragment before it
 * is shown. initView then builds the list through initRcv and wires the back icon to close the
 * sheet. A tap records the chosen document's id, passes the item to the callback and dismisses.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.dialog

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.bottom_sheet_select_template_document.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentRes
import vn.com.cyretro.tms.extension.onClick

class BottomSheetSelectTemplateDocument : BaseBottomSheetDialogFragment() {
    private var mConsumer: ((TemplateDocumentRes) -> Unit)? = null

    private var documentList: ArrayList<TemplateDocumentRes>? = null
    private var templateID: String? = null
    private var mAdapter: SelectTemplateDocumentAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_select_template_document
    }

    companion object {
        fun newInstance(
            templateID: String?,
            documentList: ArrayList<TemplateDocumentRes>? = null,
            consumer: (TemplateDocumentRes) -> Unit
        ): BottomSheetSelectTemplateDocument {
            return BottomSheetSelectTemplateDocument().apply {
                this.mConsumer = consumer
                this.documentList = documentList
                this.templateID = templateID
            }
        }
    }

    /**
     * Any exception while building the list is passed to MISACommon.handleException, so the sheet
     * still opens, though perhaps without rows.
     */
    private fun initRcv() {
        try {
            rcvData.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The adapter gets the current templateID along with the list. The click lambda
            // updates templateID before calling the consumer, so the field holds the chosen id by
            // the time the caller runs.
            mAdapter = SelectTemplateDocumentAdapter(mActivity, documentList, templateID) {
                templateID = it.document.id
                mConsumer?.invoke(it)
                // The sheet closes only after the consumer has returned.
                dismiss()
            }
            rcvData.adapter = mAdapter
            mAdapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun initView(rootView: View) {
        try {
            //init rcv
            initRcv()
            // The back icon closes the sheet without invoking the consumer.
            ivBackDialog.onClick {
                dismiss()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
