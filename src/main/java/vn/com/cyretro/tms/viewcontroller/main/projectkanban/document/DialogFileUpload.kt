/*
 * Shows a bottom sheet with a title, a close button and three upload sources: camera, gallery and
 * document. Tapping a source passes the matching FileUpLoadEnum value to the consumer, if one is
 * set, and then dismisses the sheet. Close only dismisses, with no callback. Each tapped view
 * first goes through MISACommon.disableView. The consumer is attached with setConsumer before the
 * sheet is shown.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.FileUpLoadEnum

class DialogFileUpload(
    var title: String? = ""
) : BaseBottomSheetDialogFragment() {

    /**
     * Stays null until setConsumer is called; while null, tapping a source only dismisses the
     * sheet.
     */
    private var consumer: ((FileUpLoadEnum) -> Unit)? = null

    override fun initView(rootView: View) {
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).apply {
            text = title
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { view ->
            MISACommon.disableView(view)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnAddCamera).setOnClickListener { view ->
            MISACommon.disableView(view)
            consumer?.invoke(FileUpLoadEnum.CAMERA)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnAddGallery).setOnClickListener { view ->
            MISACommon.disableView(view)
            consumer?.invoke(FileUpLoadEnum.GALLERY)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnAddDocument).setOnClickListener { view ->
            MISACommon.disableView(view)
            consumer?.invoke(FileUpLoadEnum.DOCUMENT)
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_file_upload
    }

    /**
     * Returns this so it can be chained after construction; passing null clears any earlier
     * consumer.
     */
    fun setConsumer(consumer: ((FileUpLoadEnum) -> Unit)?): DialogFileUpload {
        this.consumer = consumer
        return this
    }

}
