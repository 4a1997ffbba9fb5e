/*
 * Shows a dialog that lists eight fixed reject reasons in a set order, with the row at
 * positionSelected checked. When a row is picked, the dialog calls consumer with the reason label,
 * the row index and that reason's ReasonTypeEnum value, then dismisses itself. Touching outside
 * closes it. Its width is the screen width minus a dimension margin.
 */
package vn.com.cyretro.tms.viewcontroller.main.nps

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ReasonNPS
import vn.com.cyretro.tms.entity.enums.ReasonTypeEnum

class SelectReasonRejectDialog(
    var positionSelected: Int,
    consumer: (String, Int, Int) -> Unit
) :
    BaseDialogFragment() {
    /**
     * A nullable holder for the constructor callback, invoked from the adapter's click handler.
     */
    var consumer: ((String, Int, Int) -> Unit)? = consumer

    override fun initView(view: View) {
        try {
            setCanceledOnTouchOutside(true)
            // The order of these adds fixes each row's index. positionSelected and the index
            // passed to consumer both refer to it: index 0 is ProductError and index 7 is
            // ReasonOther.
            val listData = ArrayList<ReasonNPS>()
            listData.add(
                ReasonNPS(
                    ReasonTypeEnum.ProductError
                )
            )
            listData.add(
                ReasonNPS(
                    ReasonTypeEnum.SlowProcessingSpeed
                )
            )
            listData.add(
                ReasonNPS(
                    ReasonTypeEnum.SecurityNotGood
                )
            )
            listData.add(
                ReasonNPS(
                    ReasonTypeEnum.ProductNotGood
                )
            )
            listData.add(
                ReasonNPS(
                    ReasonTypeEnum.UseConvenient
                )
            )
            listData.add(
                ReasonNPS(
                    ReasonTypeEnum.SupportServiceNotGood
                )
            )
            listData.add(
                ReasonNPS(
                    ReasonTypeEnum.HighPrice
                )
            )
            listData.add(
                ReasonNPS(
                    ReasonTypeEnum.ReasonOther
                )
            )
            val rcvAdapter = ReasonRejectAdapter(listData, positionSelected, requireContext()) { s: String, i: Int ->
                consumer?.invoke(s, i, listData[i].reasonType.value)
                // Runs after consumer returns, so the callback sees the choice before the dialog
                // closes.
                dismiss()
            }
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = rcvAdapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.reason_reject_dialog
    }

    override fun getLayoutWidth(): Int {
        // If the screen is 1080 px wide and _36sdp resolves to 100 px, the dialog is 980 px wide.
        return MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._36sdp)
    }
}
