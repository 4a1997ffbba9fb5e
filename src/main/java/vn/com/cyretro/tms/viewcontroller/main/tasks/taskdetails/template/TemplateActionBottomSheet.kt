/*
 * Offers download, share and, when allowed, electronic signature as rows in a bottom sheet, and
 * reports the chosen one as a TemplateActionEnum. Callers build it with newInstance, which stores
 * the task detail, then chain setConsumer before showing it. When the view is set up, the task
 * detail decides whether the signature row is visible. Each row then disables the tapped view,
 * reports its action and dismisses the sheet.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template

import android.view.View
import android.widget.LinearLayout

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TemplateActionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class TemplateActionBottomSheet: BaseBottomSheetDialogFragment() {

    /**
     * Stays null unless setConsumer is called; in that case a tap only dismisses the sheet.
     */
    private var consumer: ((TemplateActionEnum) -> Unit)? = null
    private var taskDetail:TaskDetailEntity?=null

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_template_action
    }


    override fun initView(rootView: View) {
        // Visibility is decided once, when the view is set up. GONE removes the signature row from
        // the layout, not just from sight.
        if(MISACommon.checkPermissionRequestSignWeSign(taskDetail,context,true)){
            requireView().findViewById<LinearLayout>(R.id.lnElectricSignature).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.lnElectricSignature).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.lnDownload).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(TemplateActionEnum.DOWNLOAD)
            dismiss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnShare).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(TemplateActionEnum.SHARE)
            dismiss()
        }
        requireView().findViewById<LinearLayout>(R.id.lnElectricSignature).setOnClickListener {
            MISACommon.disableView(it)
            consumer?.invoke(TemplateActionEnum.ELECTRONIC_SIGNATURE)
            dismiss()
        }
    }


    /**
     * Returns this so it can be chained directly after newInstance.
     */
    fun setConsumer(consumer: ((TemplateActionEnum) -> Unit)?): TemplateActionBottomSheet {
        this.consumer = consumer
        return this
    }

    companion object {
        fun newInstance(
            taskDetail: TaskDetailEntity?,
        ): TemplateActionBottomSheet {
            val bottomSheet = TemplateActionBottomSheet()
            bottomSheet.taskDetail = taskDetail
            return bottomSheet
        }
    }
}
