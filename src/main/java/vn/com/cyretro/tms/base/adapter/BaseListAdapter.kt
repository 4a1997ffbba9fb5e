/*
 * Base RecyclerView adapter that keeps its items in the mutable list mData, which subclasses bind
 * through their own view holders. Single-item edits (indexed add, delete and moveEntity) send
 * fine-grained notifications. setData diffs a new list into the current one by equality, using
 * those same edits. setNewData replaces the items and setNewDataList appends them, and both then
 * notify the whole set. addAll, add(entity) and clear change mData without any notification.
 */
package vn.com.cyretro.tms.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

/**
 * Renaming the JVM getter to "context" avoids a clash with the explicit getContext() below, and
 * the same is done for mData and data.
 */
abstract class BaseListAdapter<V, K : RecyclerView.ViewHolder>(@get:JvmName("context") var context: Context) : RecyclerView.Adapter<K>(), Filterable {

    @get:JvmName("mData")
    var mData: MutableList<V> = ArrayList()
    var mInflater: LayoutInflater = LayoutInflater.from(context)

    // Getter-style accessors some adapters call.
    fun getContext(): Context = context

    fun getMData(): MutableList<V> = mData

    abstract override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): K
    abstract override fun onBindViewHolder(holder: K, position: Int)

    /**
     * For example, move(list, 0, 2) on [A, B, C] removes A to give [B, C], then inserts it at
     * index 2 to give [B, C, A], which matches what notifyItemMoved(0, 2) reports.
     */
    private fun move(data: MutableList<V>, a: Int, b: Int) {
        data.add(b, data.removeAt(a))
    }

    fun add(i: Int, entity: V) {
        mData.add(i, entity)
        this.notifyItemInserted(i)
    }

    fun addAll(data: List<V>) {
        mData.addAll(data)
    }

    fun delete(i: Int) {
        if (mData.size>0) {
            mData.removeAt(i)
            this.notifyItemRemoved(i)
        }
    }

    /**
     * Compares items with equals and returns the first matching index, or -1 when none matches.
     */
    fun getPosition(data: List<V>, entity: V): Int {
        val size = data.size
        for (i in 0 until size) {
            if (entity == data[i]) {
                return i
            }
        }
        return -1
    }

    fun moveEntity(i: Int, loc: Int) {
        move(mData, i, loc)
        this.notifyItemMoved(i, loc)
    }

    /**
     * First deletes items missing from data, walking backwards so earlier indices stay valid. Then
     * it walks data, inserting or moving items so mData ends up in data's order. For example, [A,
     * B, C] to [C, A] deletes B, moves C from index 1 to 0, and leaves A where it is. Expects
     * non-null data.
     */
    fun setData(data: List<V>?) {
        for (i in mData.size - 1 downTo 0) {
            if (getPosition(data!!, mData[i]) < 0)
                delete(i)
        }
        val size = data!!.size
        for (i in 0 until size) {
            val position = getPosition(mData, data[i])
            if (position < 0) {
                add(i, data[i])
            } else if (position != i) {
                // Bring the existing item from its current slot to index i
                moveEntity(position, i)
            }
        }
    }

    fun setNewData(items: List<V>?) {
        this.mData.clear()
        if (items == null) {
            //If null incoming data
            this.mData.addAll(ArrayList())
        } else {
            this.mData.addAll(items)
        }
        notifyDataSetChanged()
    }

    /**
     * Appends to the current items instead of replacing them, unlike setNewData.
     */
    fun setNewDataList(items: List<V>?) {
        if (items != null) {
            this.mData.addAll(items)
        }
        notifyDataSetChanged()
    }

    fun addAll(position: Int, data: List<V>) {
        mData.addAll(position, data)
    }

    fun add(entity: V) {
        mData.add(entity)
    }

    fun clear() {
        mData.clear()
    }

    @get:JvmName("data")
    val data: List<V>?
        get() = mData

    fun getData(): List<V>? = mData

    fun getItem(position: Int): V {
        return mData[position]
    }

    override fun getItemCount(): Int {
        return mData.size
    }


    val itemCountAdapter: Int
        get() =mData.size

}
