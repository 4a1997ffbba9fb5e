/*
 * Generic RecyclerView adapter over a nullable ArrayList of models, where a null entry serves as
 * the loading row. Each mutator changes items, fires the matching notify call and returns the
 * adapter so calls can be chained. getItemViewType maps each position to CONTENT or LOADING,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes only content rows
 * to the subclass's onBindContentViewHolder.
 */
package vn.com.cyretro.tms.customview.recyclerviews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.utils.CollectionUtility

abstract class ExtRecyclerViewAdapter<T : Model?, VH : ExtRecyclerViewHolder>(
    ctx: Context,
    its: ArrayList<T>? = null
) :
        RecyclerView.Adapter<ExtRecyclerViewHolder>() {
    /**
     * The JvmName renames keep this property's generated accessors from clashing on the JVM with
     * the explicit getItems() function below; data is renamed for the same reason against
     * getData().
     */
    @get:JvmName("itemsValue")
    @set:JvmName("itemsValue")
    var items: ArrayList<T>? = its
    var context: Context = ctx
    /**
     * Built once from ctx, so assigning a new context later does not change the inflater.
     */
    var layoutInflater: LayoutInflater = LayoutInflater.from(ctx)

    val data: ArrayList<T>?
        @JvmName("dataValue") get() = items

    /* get, set*/
    fun getData(): ArrayList<T>? {
        return items
    }

    fun getItem(position: Int): T? {
        // A null or empty list yields null, which getItemViewType then reports as LOADING.
        return if (CollectionUtility.isNullOrEmpty(items))
            null
        else items!![position]
    }

    override fun getItemCount(): Int {
        return CollectionUtility.with(items).size()
    }

    fun getItems(): ArrayList<T>? {
        return items
    }

    /* public method */
    fun addItem(item: T?): ExtRecyclerViewAdapter<T, VH> {
        CollectionUtility.with(items).doIfEmpty {
            items = ArrayList()
        }
        items!!.add(item as T)
        // After the add, itemCount is already the new size, so with 3 existing items the new row
        // is reported at index 3.
        notifyItemInserted(itemCount - 1)
        return this
    }

    fun addItem(index: Int, item: T?): ExtRecyclerViewAdapter<T, VH> {
        CollectionUtility.with(items).doIfEmpty {
            items = ArrayList()
        }
        items!!.add(index, item as T)
        notifyItemInserted(index)
        return this
    }

    fun addItems(its: ArrayList<T>?): ExtRecyclerViewAdapter<T, VH> {
        if (CollectionUtility.isNullOrEmpty(its)) return this
        CollectionUtility.with(items).doIfEmpty {
            items = ArrayList()
        }
        items!!.addAll(its!!)
        // The range starts at the old size: 3 items plus 2 new gives itemCount 5, so the start is
        // 3 and the count is 2.
        notifyItemRangeInserted(itemCount - its.size, its.size)
        return this
    }

    fun clear(): ExtRecyclerViewAdapter<T, VH> {
        if (CollectionUtility.isNullOrEmpty(items)) return this
        items!!.clear()
        notifyDataSetChanged()
        return this
    }

    override fun getItemViewType(position: Int): Int {
        // Here only a null entry counts as a loading row, so a non-null model is always CONTENT
        // whatever its viewType.
        return if (getItem(position) != null) ViewTypeEnum.CONTENT.code else ViewTypeEnum.LOADING.code
    }

    fun isLoading(): Boolean {
        if (CollectionUtility.isNullOrEmpty(items)) return false
        // A null entry is the loading placeholder
        return items!!.filter {
            it == null || it.viewType == ViewTypeEnum.LOADING.code
        }.size > 0

    }

    fun notifyItemChanged(item: T?) {
        // indexOf uses equals and finds only the first match, and -1 means absent, in which case
        // nothing is notified.
        getItems()?.indexOf(item)?.let {
            if (it > -1)
                notifyItemChanged(it)
        }
    }

    fun removeItem(index: Int): ExtRecyclerViewAdapter<T, VH> {
        if (CollectionUtility.isNullOrEmpty(items) || index < 0) return this
        items?.removeAt(index)
        notifyItemRemoved(index)
        return this
    }

    fun removeItem(item: T?): ExtRecyclerViewAdapter<T, VH> {
        if (CollectionUtility.isNullOrEmpty(items)) return this
        items!!.indexOf(item).let {
            if (it > -1) removeItem(it)
        }
        return this
    }

    fun setItems(its: ArrayList<T>?): ExtRecyclerViewAdapter<T, VH> {
        CollectionUtility.with(items).doIfEmpty {
            items = ArrayList()
        }
        // The list is copied before clearing, so passing the adapter's own list back in does not
        // empty the source.
        val source = its?.let { ArrayList(it) }
        items!!.clear()
        CollectionUtility.with(source).doIfPresent {
            items!!.addAll(it)
        }
        notifyDataSetChanged()
        return this
    }

    fun showLoading(): ExtRecyclerViewAdapter<T, VH> {
        CollectionUtility.with(items).doIfEmpty {
            items = ArrayList()
        }
        // Adding is skipped when a null or LOADING-typed entry already exists, so repeated calls
        // add only one placeholder.
        if (!isLoading())
            addItem(null)
        return this
    }

    fun update(index: Int, item: T?): ExtRecyclerViewAdapter<T, VH> {
        if (CollectionUtility.isNullOrEmpty(items)) return this
        items!![index] = item as T
        notifyItemChanged(index)
        return this
    }

    /* abstract method */
    abstract fun getLayoutContentId(): Int

    /* view */
    override fun onBindViewHolder(holder: ExtRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        // Loading rows are never bound, so only content rows reach the subclass.
        if (getItemViewType(position) == (ViewTypeEnum.CONTENT.code))
            onBindContentViewHolder(holder as VH, item, position)
    }

    abstract fun onBindContentViewHolder(holder: VH, data: T?, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtRecyclerViewHolder {
        // A non-positive content layout id sends content rows down the loading branch as well.
        if (viewType == ViewTypeEnum.CONTENT.code && getLayoutContentId() > 0) {
            val item = layoutInflater.inflate(getLayoutContentId(), parent, false);
            return onCreateContentViewHolder(item, viewType)
        } else {
            // Falls back to R.layout.view_loading when a subclass returns a non-positive loading
            // id.
            val item = layoutInflater.inflate(
                if (getLayoutLoadingId() > 0)
                    getLayoutLoadingId()
                else
                    R.layout.view_loading, parent, false
            );
            return onCreateLoadingViewHolder(item, viewType)
        }
    }

    abstract fun onCreateContentViewHolder(view: View, viewType: Int): VH

    open fun onCreateLoadingViewHolder(view: View, viewType: Int): ExtRecyclerViewHolder {
        return LoadingViewHolder(view)
    }

    open fun getLayoutLoadingId(): Int {
        return R.layout.view_loading;
    }

    fun hideLoading(): ExtRecyclerViewAdapter<T, VH> {
        // Removes only the first null entry, found by indexOf.
        removeItem(null)
        return this
    }

    class LoadingViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView)

    /** Holder for adapters whose rows need nothing beyond the row view. */
    open class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView)
}
