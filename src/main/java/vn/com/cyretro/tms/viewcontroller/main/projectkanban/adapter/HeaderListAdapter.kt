/*
 * Binds the kanban columns: each row is a column header (title, task count, colour) plus a nested
 * list of that column's tasks, shown through ListTaskTodayAdapter. Selection is stored on the
 * data. KanbansItem.isSelect is kept in step with each task's isSelect in both directions: the
 * header checkbox pushes its state down, and the nested adapter's callback recomputes it.
 * isDropdown collapses a column and isLoadMore reveals a "more" row that calls consumer.
 * fragmentManager and onClickItem are lateinit, so they must be assigned before rows are bound or
 * clicked.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.content.Context
import android.graphics.Color
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter

class HeaderListAdapter(context: Context, var consumerSelect: (() -> Unit)?, private val listener: ListTaskTodayAdapter.ItemListener, private val taskSelect: (() -> Unit)?) :
    BaseListAdapter<KanbansItem, HeaderListAdapter.HeaderListViewHolder>(context) {
    /**
     * Passed into every nested task adapter. If it is read before assignment, the exception is
     * caught in onBindViewHolder and the rest of that row's binding is skipped.
     */
    lateinit var fragmentManager: FragmentManager
    /**
     * Called with the column when its "more" row is tapped; assigned through setConsumer.
     */
    private var consumer: ((entity: KanbansItem) -> Unit)? = null
    /**
     * Receives taps on ivMore, which is shown only to users allowed to edit the column's project.
     */
    lateinit var onClickItem: OnClickItem


    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    /**
     * A fresh nested adapter is built on every bind, so all per-row state must live on the entity
     * and its tasks, not on the views.
     */
    override fun onBindViewHolder(holder: HeaderListViewHolder, position: Int) {
        try {
            val entity = mData[position]

            holder.binData(entity, position)
            // Visibility comes from the EditProject permission checked against the column's
            // projectID.
            holder.ivMore.visibility =
                if (MISACommon.hasProjectPermission(entity.projectID, ProjectPermissionEnum.EditProject)) View.VISIBLE
                else View.GONE

            // Declared before assignment so the selection lambda below can read the adapter it is
            // passed to.
            var adapter: ListTaskTodayAdapter? = null
            adapter = ListTaskTodayAdapter(
                context,
                fragmentManager,
                listener,
                entity.isShowSelect
            ) {
                // The header is checked only when no task is unselected. Tasks [selected,
                // unselected] give true, so the header turns unchecked. An empty list, or null
                // data, gives a non-true result, so the header turns checked.
                val isAllItemNotCheck = adapter?.data?.any { !it.isSelect }
                //Kiểm tra nếu tất cả item select thì check all . Ngược lại thì none
                entity.isSelect =
                    if (isAllItemNotCheck == true) false
                    else true
                taskSelect?.invoke()
                notifyItemChanged(position)//Cập nhật lại trạng thái select  headerList
            }
            // Null task entries are dropped before handing the list to the nested adapter.
            adapter.setNewData(entity.tasks?.filterNotNull())
            if ((entity.tasks?.size ?: 0) > 0) {
                holder.vLine.visibility = View.VISIBLE
            } else {
                holder.vLine.visibility = View.GONE
            }
            holder.rcvItem.adapter = adapter

            //Nếu tất cả item được select thì ic là ic selected . Ngược lại là ic uncheck
            if (entity.isSelect) holder.ivSelect.setImageResource(R.drawable.ic_checklist_checked_v2)
            else holder.ivSelect.setImageResource(R.drawable.ic_checklist_uncheck)
            // Toggles the header and copies the new state to every task. It then refreshes the
            // nested list and this row before notifying consumerSelect.
            holder.ivSelect.onClick {
                entity.isSelect = !entity.isSelect // ban la ham not nha ờ đo
                entity.tasks?.forEach { task ->
                    task?.isSelect = entity.isSelect
                }

                adapter!!.notifyDataSetChanged()
                notifyItemChanged(position)
                consumerSelect?.invoke()
            }

            // The arrow and the header row both flip isDropdown. Only the arrow animates the
            // nested list. Both rebind every row, not just this one.
            holder.ivDropDown.onClick {
                entity.isDropdown = !entity.isDropdown
                TransitionManager.beginDelayedTransition(holder.rcvItem)

                notifyDataSetChanged()
            }

            holder.rlHeader.onClick {
                entity.isDropdown = !entity.isDropdown
                notifyDataSetChanged()
            }

            holder.ivMore.onClick {
                onClickItem.onClickItem(it, entity)
            }
            // Nếu ẩn thì ko hiển thị bot
            if (entity.isDropdown) {
                holder.rlMore.visibility = View.GONE
            } else {
                if (entity.isLoadMore == true) {
                    holder.rlMore.visibility = View.VISIBLE
                } else {
                    holder.rlMore.visibility = View.GONE
                }
            }
            holder.rlMore.onClick {
                consumer?.invoke(entity)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderListViewHolder {
        val inflater = LayoutInflater.from(context)
        return HeaderListViewHolder(
            inflater.inflate(
                R.layout.header_list_item,
                parent,
                false
            )
        )
    }

    fun getConsumer(): ((entity: KanbansItem) -> Unit)? {
        return consumer
    }

    fun setConsumer(value: ((entity: KanbansItem) -> Unit)?) {
        consumer = value
    }

    /**
     * Puts a newly created top-level task at the head of its column (matched by kanbanID) and
     * counts it in the column total. A task of a column not shown here is ignored.
     */
    fun addFatherItems(task: TaskDetailEntity) {
        val index = mData.indexOfFirst { it?.kanbanID == task.kanbanID }
        if (index < 0) return
        val column = mData[index] ?: return
        // A column with no task list gets an empty one, so its first task can be inserted.
        if (column.tasks == null) column.tasks = arrayListOf()
        column.tasks?.add(0, task)
        // A missing total is treated as 0 before the new task is counted.
        column.totalTaskInKanban = (column.totalTaskInKanban ?: 0) + 1
        notifyItemChanged(index)
    }

    /**
     * class HeaderListViewHolder
     */
    class HeaderListViewHolder(itemView: View) : BaseViewHolder<KanbansItem>(itemView) {
        lateinit var ivMore: AppCompatImageView
        lateinit var ivDropDown: AppCompatImageView
        lateinit var ivSelect: AppCompatImageView
        lateinit var tvTitle: TextView
        lateinit var rcvItem: RecyclerView
        lateinit var rlHeader: RelativeLayout
        lateinit var rlMore: RelativeLayout
        lateinit var vLine: View
        lateinit var tvSumTask: TextView
        /**
         * If any lookup throws, the error is only logged and the remaining fields stay
         * uninitialised, so binData would then fail and log too.
         */
        override fun findViewByID(itemView: View) {
            try {
                ivDropDown = itemView.findViewById(R.id.ivDropDown)
                ivSelect = itemView.findViewById(R.id.ivSelect)
                tvTitle = itemView.findViewById(R.id.tvTitle)
                ivMore = itemView.findViewById(R.id.ivMore)
                rcvItem = itemView.findViewById(R.id.rcvItem)
                rlHeader = itemView.findViewById(R.id.rlHeader)
                rlMore = itemView.findViewById(R.id.rlMore)
                vLine = itemView.findViewById(R.id.vLine)
                tvSumTask = itemView.findViewById(R.id.tvSumTask)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun binData(entity: KanbansItem, position: Int) {
            try {
                tvTitle.text = entity.columnName
                // A new LinearLayoutManager is attached on each bind, because the holder may be
                // reused for another column.
                rcvItem.layoutManager = LinearLayoutManager(context)
                rcvItem.setHasFixedSize(true)
                rcvItem.visibility = if (entity.isDropdown) View.GONE else View.VISIBLE
                tvSumTask.visibility = if (entity.tasks.isNullOrEmpty()) View.GONE else View.VISIBLE
                // The total is capped for display: 150 shows "(99+)" and 12 shows "(12)". The
                // count is hidden while the column has no loaded tasks, even if the total is
                // non-zero.
                tvSumTask.text = String.format(
                    "(%s)",
                    if (entity.totalTaskInKanban != null && entity.totalTaskInKanban.toString().toInt() > 99) "99+" else entity.totalTaskInKanban
                )
                ivDropDown.setColorFilter(ContextCompat.getColor(context, R.color.white))
                // A rotation of 0 marks a collapsed column and -180 an expanded one.
                ivDropDown.rotation = if (entity.isDropdown) {
                    0f
                } else {
                    -180f
                }
                // Selection mode swaps the dropdown arrow for the checkbox, so a column can be
                // collapsed only outside that mode.
                if (entity.isShowSelect) {
                    ivDropDown.visibility = View.GONE
                    ivSelect.visibility = View.VISIBLE
                } else {
                    ivDropDown.visibility = View.VISIBLE
                    ivSelect.visibility = View.GONE
                }

                // Titles longer than 25 characters are limited to the screen width minus 145sdp,
                // leaving room for the header's icons.
                if ((entity.columnName?.length ?: 0) > 25) {
                    tvTitle.maxWidth = MISACommon.getScreenWidth(context) -
                            context.resources.getDimensionPixelOffset(R.dimen._145sdp)
                }
                // The colours invert between modes. In selection mode the header is white with
                // headerColor text; otherwise it uses headerColor with white text. An unparseable
                // headerColor throws, which is caught here and stops the remaining colour
                // settings.
                rlHeader.setBackgroundColor(
                    if (entity.isShowSelect) Color.parseColor("#ffffff")
                    else Color.parseColor(entity.headerColor)
                )
                tvTitle.setTextColor(
                    if (entity.isShowSelect.not()) Color.parseColor("#ffffff")
                    else Color.parseColor(entity.headerColor)
                )
                tvSumTask.setTextColor(
                    if (entity.isShowSelect.not()) Color.parseColor("#ffffff")
                    else Color.parseColor(entity.headerColor)
                )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    }

    /**
     * Implemented by the screen that reacts to a column's more button; it is given the tapped view
     * and the column.
     */
    interface OnClickItem {
        fun onClickItem(view: View, entity: KanbansItem)
    }


}
