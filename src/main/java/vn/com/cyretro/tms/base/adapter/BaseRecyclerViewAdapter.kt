/*
 * Generic base for RecyclerView adapters whose items live in mData and are bound by BaseViewHolder
 * subclasses. onBindViewHolder fetches the item for a position and passes it, with that position,
 * to the holder's binData. Indexed add, delete and moveEntity notify RecyclerView of each single
 * change. add(entity), addAll and clear edit the list without notifying.
 */
package vn.com.cyretro.tms.base.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.common.MISACommon

abstract class BaseRecyclerViewAdapter<E>(var context: Context) : RecyclerView.Adapter<BaseViewHolder<E>>(), Filterable {

    var mData: ArrayList<E> = ArrayList()
    var mInflater: LayoutInflater= LayoutInflater.from(context)

    /**
     * Returns no filter. Being an override, getFilter stays open for subclasses to replace.
     */
    override fun getFilter(): Filter? {
        return null
    }

    abstract override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseViewHolder<E>

    private fun getLocation(data: List<E>, entity: E): Int {
        val size = data.size
        for (i in 0 until size) {
            if (entity == data[i]) {
                return i
            }
        }
        return -1
    }

    private fun move(data: MutableList<E>, a: Int, b: Int) {
        data.add(b, data.removeAt(a))
    }


    fun add(i: Int, entity: E) {
        mData.add(i, entity)
        this.notifyItemInserted(i)
    }

    fun addAll(data: List<E>) {
        mData.addAll(data)
    }

    fun delete(i: Int) {
        mData.removeAt(i)
        this.notifyItemRemoved(i)
    }

    fun moveEntity(i: Int, loc: Int) {
        move(mData, i, loc)
        this.notifyItemMoved(i, loc)
    }

    /**
     * Keeps the given list itself, so later changes through either reference affect both, and
     * sends no notification.
     */
    fun setData(data: ArrayList<E>) {
        this.mData = data
    }

    override fun onBindViewHolder(holder: BaseViewHolder<E>, @SuppressLint("RecyclerView") position: Int) {
        // Any exception thrown while binding goes to MISACommon.handleException instead of
        // propagating out of the bind call.
        try {
            holder.binData(getItem(position),position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun add(entity: E) {
        mData.add(entity)
    }

    fun clear() {
        mData.clear()
    }

    val data: ArrayList<E>
        get() = mData

    fun getItem(position: Int): E {
        return mData[position]
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * A holder whose view lookup and binding both do nothing, so its row shows only the inflated
     * view as given.
     */
    inner class LoadingViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        override fun findViewByID(itemView: View) {}
        override fun binData(entity: String, position: Int) {}

    }

    interface IOnChangedData {
        fun onChangedData(count: Int)
    }

    interface IViewDetailListener<T> {
        fun onViewDetail(entity: T, position: Int)
    }

}
