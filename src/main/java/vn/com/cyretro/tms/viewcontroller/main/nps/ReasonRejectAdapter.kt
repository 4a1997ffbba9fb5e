/*
 * Binds ReasonNPS rows, each labelled with the string resource of its reason type, and shows a
 * check icon only on the row at positionSelected. A tap resolves the same label again and passes
 * it, with the row's position, to consumer. The adapter never changes positionSelected itself, so
 * the check moves only if the owner updates that value and rebinds.
 */
package vn.com.cyretro.tms.viewcontroller.main.nps

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.ReasonNPS

class ReasonRejectAdapter(
    mData: List<ReasonNPS>,
    var positionSelected: Int, context: Context,
    consumer: (String, Int) -> Unit
) :
    RecyclerView.Adapter<ReasonRejectAdapter.MyHolder>() {
    var mData: List<ReasonNPS>? = mData
    var context: Context? = context
    var consumer: ((String, Int) -> Unit)? = consumer

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvReasonReject: TextView? = itemView.findViewById(R.id.tvReasonReject)
        var ivCheck: ImageView? = itemView.findViewById(vn.com.cyretro.misapoint.R.id.ivCheck)
        var lnReasonReject: LinearLayout? = itemView.findViewById(R.id.lnReasonReject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val item =
            LayoutInflater.from(parent.context).inflate(R.layout.item_reason_reject, parent, false)
        return MyHolder(item)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.tvReasonReject?.text =
            context?.getString(mData?.get(position)?.reasonType?.resource ?: R.string.nps_reason_other)
        // A positionSelected outside 0 until itemCount hides the check on every row.
        if (positionSelected == position) {
            holder.ivCheck?.visibility = View.VISIBLE
        } else {
            holder.ivCheck?.visibility = View.GONE
        }
        // The listener captures the position from bind time, so it relies on the list not being
        // reordered without a rebind.
        holder.lnReasonReject?.setOnClickListener {
             context?.getString(mData?.get(position)?.reasonType?.resource ?: R.string.nps_reason_other)
                ?.let { it1 ->
                    consumer?.invoke(
                        it1,
                        position
                    )
                }
        }
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows.
        return mData?.size ?: 0
    }
}
