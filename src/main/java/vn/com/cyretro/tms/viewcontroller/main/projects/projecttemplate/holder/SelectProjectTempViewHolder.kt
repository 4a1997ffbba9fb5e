/*
 * Renders selectable template options as rows, each with a check mark, a label and a nested list
 * of child options taken from taskList. A nested SelectProjectTempViewHolder draws the child list,
 * and its Holder wires the child binder's callbacks. A plain tap flips isSelect, reports the item
 * to consumer and refreshes the adapter. A TaskRemind tap goes to consumerChild instead, which
 * checks the sibling assignee and finish-date options first. A row's child list is shown only
 * while that row is selected.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.item_select_project_temp.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.EProjectTemp
import vn.com.cyretro.tms.entity.project.ETaskTemp
import vn.com.cyretro.tms.entity.project.SelectProjectTempEntity

class SelectProjectTempViewHolder : ItemViewBinder<SelectProjectTempEntity, SelectProjectTempViewHolder.Holder>() {
    @set:JvmName("assignConsumer")
    var consumer: ((SelectProjectTempEntity) -> Unit)? = null

    fun setConsumer(consumer: ((SelectProjectTempEntity) -> Unit)?) {
        this.consumer = consumer
    }
    /**
     * consumerChild is assigned only by a parent Holder when this binder draws a child list. While
     * it is null, tapping a TaskRemind row does nothing.
     */
    var consumerChild: ((SelectProjectTempEntity) -> Unit)? = null
    override fun onBindViewHolder(holder: Holder, item: SelectProjectTempEntity) {
        try {
            // The outer consumer is handed down so that toggles in the nested list reach the same
            // callback.
            holder.bindData(item, consumer)
            holder.itemView.setOnClickListener {
                if (item.codeTask == ETaskTemp.TaskRemind) {
                    consumerChild?.invoke(item)
                } else {
                    // A null isSelect counts as false, so the first tap selects the item.
                    item.isSelect = !(item.isSelect ?: false)
                    consumer?.invoke(item)
                    // A full refresh redraws every row, including the child list visibility, which
                    // depends on isSelect.
                    this.adapter.notifyDataSetChanged()
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_select_project_temp, parent, false))
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each Holder keeps its own child adapter and child binder, so callbacks set for one row's
         * nested list capture that row's items and context.
         */
        var adapterChild: MultiTypeAdapter = MultiTypeAdapter()
        private var selectProjectTempViewHolder = SelectProjectTempViewHolder()
        fun bindData(item: SelectProjectTempEntity, consumer: ((SelectProjectTempEntity) -> Unit)?) {
            try {

                with(itemView) {
                    // Setting, Kanbans and Roles projects and the TaskBaseDetail task are always
                    // disabled with a dimmed check, whatever isEnable says.
                    if (item.codeProject == EProjectTemp.Setting
                        || item.codeProject == EProjectTemp.Kanbans
                        || item.codeProject == EProjectTemp.Roles
                        || item.codeTask == ETaskTemp.TaskBaseDetail
                    ) {
                        itemView.isEnabled = false
                        ivCheck.alpha = 0.5f
                    } else {
                        itemView.isEnabled = item.isEnable
                        ivCheck.alpha = if (item.isEnable) 1f else 0.5f
                    }
                    tvContent.text = item.displayName

                    ivCheck.isVisible = item.isSelect == true
                    tvContent.setTextColor(
                        ContextCompat.getColor(
                            context,
                            if (item.isSelect == true) R.color.textBlue else R.color.textBlack
                        )
                    )
                    rvData.layoutManager = LinearLayoutManager(context)
                    rvData.setHasFixedSize(true)
                    val items = item.taskList ?: arrayListOf()
                    adapterChild.register(SelectProjectTempEntity::class.java, selectProjectTempViewHolder)
                    // The item passed here is a child item that is about to be toggled.
                    selectProjectTempViewHolder.consumerChild = consumerChild@{
                        // Selecting a reminder requires the assignee and finish-date options to be
                        // selected. For example, if assignee is selected but finish date has
                        // isSelect false, the finish-date error toast shows and nothing changes.
                        // If an option is missing, find returns null, null == false is false, and
                        // that check passes.
                        if (it.isSelect == false) {
                            if (items.find { it.codeTask == ETaskTemp.TaskAssignee }?.isSelect == false) {
                                MISACommon.showToastError(context, context.getString(R.string.validate_assignee_temp))

                                return@consumerChild
                            } else if (items.find { it.codeTask == ETaskTemp.TaskFinishDate }?.isSelect == false) {
                                MISACommon.showToastError(context, context.getString(R.string.validate_finish_date_temp))
                                return@consumerChild
                            } else {
                                it.isSelect = !(it.isSelect ?: false)
                                adapterChild.notifyDataSetChanged()
                            }
                        } else {
                            // Clearing a reminder is always allowed, and this branch also runs
                            // when isSelect is null.
                            it.isSelect = false
                            adapterChild.notifyDataSetChanged()
                        }
                    }
                    // Child options other than reminders are reported through the same outer
                    // consumer.
                    selectProjectTempViewHolder.consumer = {
                        consumer?.invoke(it)
                    }
                    // When taskList is non-null, the adapter holds that same list object, so
                    // toggling a child item changes the entity it came from.
                    adapterChild.items = items

                    rvData.adapter = adapterChild

                    // A null isSelect hides the child list.
                    rvData.isGone = item.isSelect != true
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }
}
