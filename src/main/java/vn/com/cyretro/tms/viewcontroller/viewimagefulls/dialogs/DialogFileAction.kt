/*
 * Shows a bottom sheet of file actions and reports the tapped action to one callback as a
 * FileActionEnum. newInstance stores the flags that decide which rows are visible, and initView
 * reads them when the view is built, so they must be set before it runs. The close icon dismisses
 * the sheet, while the action rows only notify the callback and leave the sheet open.
 */
package vn.com.cyretro.tms.viewcontroller.viewimagefulls.dialogs

import android.view.View
import androidx.core.view.isVisible
import kotlinx.android.synthetic.main.dialog_file_action.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.FileActionEnum
import vn.com.cyretro.tms.extension.onClick

class DialogFileAction : BaseBottomSheetDialogFragment() {

    /**
     * Null until setConsumer is called, so any tap before that does nothing.
     */
    private var consumer: ((FileActionEnum) -> Unit)? = null
    /**
     * Public and mutable, so changing it after newInstance still works as long as initView has not
     * yet run.
     */
    var isCanDeleteFile: Boolean = false
    private var isHistoryApproval: Boolean = false
    private var mIsCropImage  = false

    companion object {
        /**
         * Leaving isCropImage at its default of false hides the crop row.
         */
        fun newInstance(isHistoryApproval: Boolean, isCanDeleteFile: Boolean, isCropImage: Boolean = false) =
            DialogFileAction().apply {
                this.isCanDeleteFile = isCanDeleteFile
                this.mIsCropImage = isCropImage
                this.isHistoryApproval = isHistoryApproval
            }
    }

    override fun initView(rootView: View) {
        ivClose.setOnClickListener {
            MISACommon.disableView(it)
            dismissAllowingStateLoss()
        }
        lnHistoryApproval.isVisible = isHistoryApproval
        // Unlike the other rows, this one uses the onClick extension and does not call
        // MISACommon.disableView.
        lnHistoryApproval.onClick { consumer?.invoke(FileActionEnum.HISTORY_APPROVAL) }
        lnDownload.setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(FileActionEnum.DOWNLOAD)
        }
        lnShare.setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(FileActionEnum.SHARE)
        }
        // The delete row appears only when isCanDeleteFile is true. When the row is hidden, its
        // listener below cannot be reached by a tap.
        if (isCanDeleteFile) {
            lnDelete.visibility = View.VISIBLE
        } else {
            lnDelete.visibility = View.GONE
        }
        lnDelete.setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(FileActionEnum.DELETE)
        }
        lnCropImage.isVisible = mIsCropImage
        lnCropImage.setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(FileActionEnum.CROP_IMAGE)
        }
    }

    override fun getLayoutId() = R.layout.dialog_file_action

    /**
     * Returns the dialog itself, so a caller can chain newInstance(...).setConsumer { } before
     * showing it.
     */
    fun setConsumer(consumer: ((FileActionEnum) -> Unit)?) = this.apply {
        this.consumer = consumer
    }
}
