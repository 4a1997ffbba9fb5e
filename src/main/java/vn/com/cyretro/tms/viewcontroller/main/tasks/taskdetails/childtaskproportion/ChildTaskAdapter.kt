/*
 * Displays a list of subtasks, each with a name, plus and minus buttons and an editable weight
 * field, and highlights the row at mItemSelection. Button presses and typing write the new weight
 * into that row's subTask, then report it through itemChangeProportionConsumer with the holder's
 * adapter position. Taps on the row or either button also record the selection and pass the
 * position to itemSelectedConsumer. The adapter itself calls no notify method, so the highlight
 * moves only when rows are rebound.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject.SubTaskItemWithProportion

/**
 * Description : Adapter hiển thị danh sách subtask
 */
class ChildTaskAdapter(
    val itemSelectedConsumer : (Int) -> Unit,
    val itemChangeProportionConsumer : (Int, Int) -> Unit
) : RecyclerView.Adapter<ChildTaskAdapter.ViewHolder>(){
    // vị trí subtask đang được chọn
    private var mItemSelection = 0

    // Danh sách subtask
    var listSubTask = arrayListOf<SubTaskItemWithProportion>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sub_task_proportion, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listSubTask.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item : SubTaskItemWithProportion = listSubTask[position]
            holder.itemView.findViewById<TextView>(R.id.tvSubTaskName).text = item.subTask?.taskName
            // The background is chosen at bind time, so a row already on screen keeps its old
            // colour until it is bound again.
            if (position == mItemSelection){
                holder.itemView.findViewById<LinearLayout>(R.id.lnRoot).setBackgroundResource(R.color.primaryTextBlueLight)
            }else{
                holder.itemView.findViewById<LinearLayout>(R.id.lnRoot).setBackgroundResource(R.color.white)
            }

            holder.itemView.findViewById<ImageView>(R.id.imgIncrease).setOnClickListener {
                // A null weight stays null, and the consumer then receives 1 through the elvis
                // fallback.
                item.subTask?.weight = item.subTask?.weight?.plus(1)
                itemChangeProportionConsumer(item.subTask?.weight ?: 1, holder.adapterPosition)
                mItemSelection = position
                itemSelectedConsumer(holder.adapterPosition)
            }

            holder.itemView.findViewById<ImageView>(R.id.imgDecrease).setOnClickListener {
                // The weight has a floor of 1: 3 becomes 2, but 1 is left unchanged and no weight
                // callback fires; the row is still selected below.
                if ((item.subTask?.weight ?: 1) > 1){
                    item.subTask?.weight = item.subTask?.weight?.minus(1)
                    itemChangeProportionConsumer(item.subTask?.weight ?: 1, holder.adapterPosition)
                }
                mItemSelection = position
                itemSelectedConsumer(holder.adapterPosition)
            }

            holder.itemView.setOnClickListener {
                mItemSelection = position
                itemSelectedConsumer(holder.adapterPosition)
            }

            // The previous watcher is detached before the text is set. Otherwise setting the text
            // would fire it and write this item's weight into whatever position the recycled
            // holder last showed.
            holder.textWatcher?.let { holder.itemView.findViewById<EditText>(R.id.edtProportion).removeTextChangedListener(it) }
            holder.itemView.findViewById<TextView>(R.id.edtProportion).text = item.subTask?.weight.toString()

            val watcher = object : TextWatcher{
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    // A holder that no longer has a position is ignored, so the list is never
                    // indexed with NO_POSITION.
                    if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                    if (p0 != null && p0.isNotEmpty() && holder.adapterPosition > -1){
                        listSubTask[holder.adapterPosition].subTask?.weight = p0.toString().toInt()
                    }
                    else{
                        // Empty text is treated as weight 1. For example, clearing the field
                        // stores 1 and reports 1 while the field itself stays blank.
                        listSubTask[holder.adapterPosition].subTask?.weight = 1
                    }

                    itemChangeProportionConsumer(listSubTask[holder.adapterPosition].subTask?.weight ?: 1, holder.adapterPosition)
                }
            }
            holder.textWatcher = watcher
            holder.itemView.findViewById<EditText>(R.id.edtProportion).addTextChangedListener(watcher)
        } catch (ex: Exception) {
            // Exceptions raised during binding are passed to MISACommon.handleException instead of
            // propagating to the RecyclerView.
            MISACommon.handleException(ex)
        }
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Holds the watcher attached in the last bind so the next bind of this holder can remove
         * it.
         */
        var textWatcher: TextWatcher? = null
    }
}
