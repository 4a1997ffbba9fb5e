/*
 * Binds department rows in a multitype RecyclerView list and runs in one of two modes set by
 * isDepartment. In department mode each row shows a checkbox. Leaf rows toggle their own
 * selection, while rows with child departments are handed to consumer. In the other mode every tap
 * goes to consumer, and the name turns blue when the item or anything nested under it is selected.
 * Selection changes mutate the entity in place, redraw the whole adapter, then notify
 * selectDepartment.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.sort.child

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import kotlinx.android.synthetic.main.item_child_department_v2.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.extension.hide
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

/**
 * consumer receives rows to open. selectDepartment is optional and runs after a selection toggle.
 */
class DepartmentReportViewBinder(
    val isDepartment: Boolean = false,
    val consumer: (DataDepartmentEntity) -> Unit,
    var selectDepartment: ((DataDepartmentEntity) -> Unit)? = null
) : ItemViewBinder<DataDepartmentEntity, DepartmentReportViewBinder.Holder>() {

    /** True when a grandchild department or a child's project is selected. */
    fun forHighLight(
        item: DataDepartmentEntity
    ): Boolean {
        // Returns on the first match. Null child or project lists are skipped through the safe
        // calls.
        item.listDepartments?.forEach { child ->

            child.listDepartments?.firstOrNull {
                it.isSelected == true
            }?.let {
                return true
            }
            child.listProject?.firstOrNull {
                // Project entries may be null, and a null entry counts as unselected.
                it?.isSelected == true
            }?.let {
                return true
            }
        }
        return false
    }

    /**
     * Returns false at once when the item has no child departments, even if its own projects are
     * selected.
     */
    fun isHighLight(
        item: DataDepartmentEntity
    ): Boolean {
        if (!item.listDepartments.isNullOrEmpty()) {
            item.listDepartments?.forEach { child ->
                child.listDepartments?.firstOrNull {
                    it.isSelected == true
                }?.let {
                    return true
                }
                child.listProject?.firstOrNull {
                    it?.isSelected == true
                }?.let {
                    return true
                }
                // Searches one level further down, covering great-grandchild departments and
                // grandchildren's projects.
                if (forHighLight(child)) {
                    return true
                }
            }
            // The item's own projects are checked only after every child has been searched.
            item.listProject?.firstOrNull {
                it?.isSelected == true
            }?.let {
                return true
            }
        }
        return false
    }

    override fun onBindViewHolder(holder: Holder, item: DataDepartmentEntity) {
        // Any exception thrown while binding is passed to MISACommon.handleException, and the row
        // stays as bound so far.
        try {
            with(holder) {
                if (isDepartment) {
                    itemView.ivItemCheckedV2.visible()
                } else {
                    itemView.ivItemCheckedV2.hide()
                }
                // Clearing the image leaves the background drawable as the visible icon.
                itemView.ivProjectAvatarV2.setImageResource(0)
                itemView.ivProjectAvatarV2.setBackgroundResource(R.drawable.ic_child_department)

                itemView.tvSettingWidgetNameV2.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (isDepartment) {
                            // Setting the arrow's visibility here is a side effect of choosing the
                            // color: the arrow shows only when child departments exist.
                            itemView.ivNavForward.visibility =
                                if (item.listDepartments.isNullOrEmpty()) View.GONE else View.VISIBLE
                            if (item.isSelected == true || item.listDepartments?.firstOrNull {
                                    it.isSelected == true
                                } != null) {
                                // For example, a selected leaf stays black, and a parent with a
                                // selected direct child turns blue.
                                if (item.listDepartments.isNullOrEmpty()) {
                                    R.color.textBlack
                                } else {
                                    R.color.textBlue
                                }
                            } else {
                                R.color.textBlack
                            }
                        } else {
                            itemView.ivNavForward.visible()
                            // The row is blue if the item, any direct child, any of its projects,
                            // or any deeper entry found by isHighLight is selected.
                            if (isHighLight(item) || item.isSelected == true || item.listDepartments?.firstOrNull {
                                    it.isSelected == true
                                } != null ||
                                item.listProject?.firstOrNull { item ->
                                    item?.isSelected == true
                                } != null
                            ) {
                                R.color.textBlue
                            } else {
                                R.color.textBlack
                            }
                        }
                    )
                )

                // The listener is replaced on every bind, so it always captures the item currently
                // shown in this holder.
                itemView.ivItemCheckedV2.onClick {
                    item.isSelected = !(item.isSelected ?: false)
                    // A full refresh rebinds every row, so the check icons and colors reflect the
                    // new state.
                    adapter.notifyDataSetChanged()
                    selectDepartment?.invoke(item)
                }
                itemView.ivItemCheckedV2.setImageResource(
                    if (item.isSelected == true) {
                        R.drawable.ic_checklist_checked_v2
                    } else {
                        R.drawable.ic_checklist_uncheck
                    }
                )
                // The cast requires the checkbox's parent to be a LinearLayout. Otherwise it
                // throws, and the catch below handles the exception.
                val params = itemView.ivItemCheckedV2.layoutParams as LinearLayout.LayoutParams
                if (isDepartment) {
                    params.marginStart =
                        itemView.resources.getDimensionPixelOffset(R.dimen._36sdp)
                } else {
                    params.marginStart =
                        itemView.resources.getDimensionPixelOffset(R.dimen._16sdp)
                }

                itemView.tvSettingWidgetNameV2.text = item.departmentName
                // The params are assigned back so the new margin takes effect.
                itemView.ivItemCheckedV2.layoutParams = params

                itemView.onClick {
                    // Department rows with children open through consumer, and leaf rows toggle
                    // exactly as the checkbox does.
                    if (isDepartment) {
                        if (!item.listDepartments.isNullOrEmpty()) {
                            consumer.invoke(item)
                        } else {
                            item.isSelected = !(item.isSelected ?: false)
                            adapter.notifyDataSetChanged()
                            selectDepartment?.invoke(item)
                        }
                    } else {
                        consumer.invoke(item)
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater, parent: ViewGroup
    ): Holder {

        // attachToRoot is false because RecyclerView attaches item views itself.
        return Holder(
            inflater.inflate(
                R.layout.item_child_department_v2, parent, false
            )
        )
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
