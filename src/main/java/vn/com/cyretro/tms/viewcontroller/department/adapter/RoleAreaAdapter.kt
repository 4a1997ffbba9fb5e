/*
 * Lists RoleAreaEntity rows as radio buttons with a description, with one role checked at a time.
 * A single click listener is built at construction and shared by every row. It finds the row
 * through the root view's tag, which binData writes on each bind. On a click it clears isCheck on
 * all items in mData, checks the clicked item, redraws the list and reports the item to the
 * ItemListener.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RoleAreaEntity

class RoleAreaAdapter(
    context: Context,
    private val listener : RoleAreaAdapter.ItemListener
) : BaseListAdapter<RoleAreaEntity, RoleAreaAdapter.ViewHolder>(context) {

    /**
     * One instance serves all rows, so it cannot hold a row's item itself and relies on the view
     * tag to find it.
     */
    private var clickListener: View.OnClickListener

    init {
        clickListener = View.OnClickListener { v ->
            try {
                MISACommon.disableView(v)
                for (item in mData){
                    item.isCheck = false
                }
                // The tag holds the position stored by binData; if the tag is missing or not an
                // Int, the cast throws and handleException receives the error.
                val item = getItem(v.tag as Int)
                item.isCheck = true
                notifyDataSetChanged()
                listener.onClickItem(item)
            }catch (ex : Exception){
                MISACommon.handleException(ex)
            }
        }
    }

    override fun onBindViewHolder(k: ViewHolder, i: Int) {
        try {
            k.binData(mData[i], i)
            // The shared listener is attached on every bind, so recycled rows always point at the
            // same handler.
            k.lnRoot.setOnClickListener(clickListener)
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_role_area, viewGroup, false)
        return ViewHolder(v)
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    override fun getItemCount(): Int = mData.size

    /**
     * Receives the clicked role after its isCheck flag is set and the list has been asked to
     * redraw.
     */
    interface ItemListener {
        fun onClickItem(entity: RoleAreaEntity)
    }

    /**
     * The lateinit views are filled in findViewByID; binData reads them, so it must only run after
     * findViewByID has set them.
     */
    class ViewHolder(itemView: View) : BaseViewHolder<RoleAreaEntity>(itemView) {
        lateinit var lnRoot : LinearLayout
        lateinit var rabSelect : AppCompatRadioButton
        lateinit var tvDescription : TextView

        override fun findViewByID(itemView: View) {
            try {
                lnRoot = itemView.findViewById(R.id.lnRoot)
                rabSelect = itemView.findViewById(R.id.rabSelect)
                tvDescription = itemView.findViewById(R.id.tvDescription)
            }catch (ex : Exception){
                MISACommon.handleException(ex)
            }
        }

        override fun binData(entity: RoleAreaEntity, position: Int) {
            try {
                rabSelect.isChecked = entity.isCheck
                rabSelect.text = entity.roleName
                tvDescription.text = entity.description
                // The position is written here so the shared click listener can map the root view
                // back to its item.
                lnRoot.tag = position
            }catch (ex : Exception){
                MISACommon.handleException(ex)
            }
        }
    }
}
