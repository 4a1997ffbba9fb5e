/*
 * Shows a list of sub-checklist items. Each item has a weight the user can raise, lower or type
 * in, and one row is highlighted. Each edit writes the new weight into the item's subCheckList
 * entity in mListCheckList, then reports it through itemChangeProportionConsumer as (weight,
 * adapter position). A tap on the row or its buttons stores the bound position in mItemSelection
 * and reports the adapter position through itemSelectConsumer. Exceptions thrown while binding go
 * to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.checklistadapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_sub_task_proportion.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.checklist.SubCheckListItemWithProportionEntity

class ChildCheckListAdapter(val itemSelectConsumer: (proportion: Int) -> Unit, val itemChangeProportionConsumer: (proportion: Int,position: Int) -> Unit) :
    RecyclerView.Adapter<ChildCheckListAdapter.ViewHolder>() {
    /**
     * Read by position on every bind and by the text watcher; weight changes mutate its entities
     * in place.
     */
    var mListCheckList = arrayListOf<SubCheckListItemWithProportionEntity>()
    /**
     * Row drawn with the light blue background. Only clicks set it, and the row colors change only
     * when rows are bound again.
     */
    private var mItemSelection = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sub_task_proportion, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val subCheckListItemWithProportionEntity = mListCheckList[position]
            with(holder.itemView) {

                tvSubTaskName.text =
                    subCheckListItemWithProportionEntity.subCheckList?.contentChecklist
                if (position == mItemSelection) holder.itemView.lnRoot.setBackgroundResource(R.color.primaryTextBlueLight) else holder.itemView.lnRoot.setBackgroundResource(
                    R.color.white
                )
                // A null weight stays null, and the consumer then gets 1. For example, weight 3
                // becomes 4 and (4, adapterPosition) is reported.
                imgIncrease.setOnClickListener {
                    subCheckListItemWithProportionEntity.subCheckList?.weight =
                        subCheckListItemWithProportionEntity.subCheckList?.weight?.let {
                            subCheckListItemWithProportionEntity.subCheckList?.weight?.plus(
                                1
                            )
                        }
                    itemChangeProportionConsumer.invoke(
                        subCheckListItemWithProportionEntity.subCheckList?.weight
                            ?: 1, holder.adapterPosition
                    )
                    mItemSelection = position
                    itemSelectConsumer.invoke(holder.adapterPosition)

                }
                imgDecrease.setOnClickListener {
                    // Null counts as 1 here, so the weight never drops below 1 and a null weight
                    // is left unchanged. The selection is still updated either way.
                    if ((subCheckListItemWithProportionEntity.subCheckList?.weight
                            ?: 1) > 1
                    ) {
                        subCheckListItemWithProportionEntity.subCheckList?.weight =
                            subCheckListItemWithProportionEntity.subCheckList?.weight?.let {
                                subCheckListItemWithProportionEntity.subCheckList?.weight?.minus(
                                    1
                                )
                            }
                        itemChangeProportionConsumer.invoke(
                            subCheckListItemWithProportionEntity.subCheckList?.weight
                                ?: 1, holder.adapterPosition
                        )
                    }
                    mItemSelection = position
                    itemSelectConsumer.invoke(holder.adapterPosition)


                }
                setOnClickListener {
                    mItemSelection = position
                    itemSelectConsumer.invoke(holder.adapterPosition)

                }
                // Removing the previous watcher means setText below can't fire it, and watchers
                // don't pile up on a recycled holder. The new watcher is added only after setText,
                // so the refresh itself reports nothing.
                holder.proportionWatcher?.let { edtProportion.removeTextChangedListener(it) }
                edtProportion.setText(subCheckListItemWithProportionEntity.subCheckList?.weight.toString())
                edtProportion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(e: Editable?) {
                        // Skip when the holder has no adapter position (-1).
                        if (holder.adapterPosition < 0) return
                        // Cleared text resets the weight to 1. Otherwise the text is parsed with
                        // toInt, which throws if it isn't a plain integer. For example, "12"
                        // stores 12 and reports (12, position).
                        if (e != null && e.isNotEmpty() && (holder.adapterPosition > -1)) {
                            mListCheckList[holder.adapterPosition].subCheckList?.weight =
                                e.toString().toInt()
                        } else {
                            mListCheckList[holder.adapterPosition].subCheckList?.weight = 1
                        }
                        itemChangeProportionConsumer.invoke(
                            mListCheckList[holder.adapterPosition].subCheckList?.weight
                                ?: 1, holder.adapterPosition
                        )
                    }

                }.also { holder.proportionWatcher = it })

            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun getItemCount(): Int {
        return mListCheckList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Watcher attached at the last bind, kept so the next bind can remove it.
         */
        var proportionWatcher: TextWatcher? = null
    }
}
