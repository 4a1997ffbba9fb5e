/*
 * Binds each row of a department selection list: it colours the name, shows a forward arrow only
 * for departments that have child entries, and sends taps to two callbacks supplied by the caller.
 * Tapping the row body passes the item to consumer, and tapping the arrow passes it to
 * selectDepartment. Every bind reads currentDepartment and parentDepartment, which are mutable
 * fields, so changing them affects only rows bound afterwards. Any exception thrown while binding
 * goes to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_choose_department.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick

class SelectDepartmentDelegate(
    
    var currentDepartment: DataDepartmentEntity?,
    var parentDepartment: DataDepartmentEntity?,
    var consumer: (DataDepartmentEntity) -> Unit,
    var selectDepartment: (DataDepartmentEntity) -> Unit
) : ItemViewBinder<DataDepartmentEntity, SelectDepartmentDelegate.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: DataDepartmentEntity) {
        try {
            holder.itemView.apply {
                // The parent department takes precedence over the current one when it is set
                val nameParentDepartmentId =
                    if (parentDepartment != null) parentDepartment?.departmentID else currentDepartment?.departmentID
                tvDepartmentName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (nameParentDepartmentId == null && item.departmentID == null) {
                            R.color.textBlue
                        } else {
                            // Otherwise the name is blue if the item is the reference department
                            // or one of its direct children has that ID. For example, with
                            // reference ID 5, an item with children 3 and 5 is blue, and an item
                            // with only child 3 is black. Deeper levels are not searched.
                            if (item.listDepartments?.firstOrNull {
                                    it.departmentID == nameParentDepartmentId
                                } != null || nameParentDepartmentId == item.departmentID) R.color.textBlue else {
                                R.color.textBlack
                            }
                        }
                    )
                )

                // A row without an ID never shows the arrow. Any other row shows it only when
                // listDepartments has at least one entry.
                if (item.departmentID == null) {
                    ivForward.gone()
                } else {
                    ivForward.visibility =
                        if (item.listDepartments.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                tvDepartmentName.apply {
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    text = item.departmentName
                }

                // A tap on the row reports the item itself, while a tap on the arrow hands the
                // item to selectDepartment instead.
                onClick { consumer.invoke(item) }

                ivForward.onClick {
                    selectDepartment(item)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // The row is inflated without being attached to the parent, because RecyclerView attaches
        // rows itself.
        return Holder(
            inflater.inflate(
                R.layout.item_choose_department,
                parent,
                false
            )
        )
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
