/*
 * Shows a tag filter that is built through newInstance, which writes the project, the current
 * selection and the consumer straight into fields. initView wires the list and the two buttons,
 * then asks the presenter for the project's tags. The presenter answers in onSuccessListTag, which
 * pre-ticks tags by ID and fills the adapter. Ticks are stored on the tag objects themselves, so
 * the Apply button only has to read them back from the adapter's items.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.tag

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity

/**
 * Tag filter screen: lists the active tags of the project and lets the user tick several. Apply
 * hands the ticked tags to the consumer; closing hands it null, which keeps the filter as it was.
 */
class TagFragment : BaseFragment<TagPresenter>(), ITagContact.ITagView {
    /**
     * This is the ID sent to the presenter when the tags are requested.
     */
    private var projectId: Int = 0
    /**
     * Only the tagID values of this list are read, to decide the initial ticks.
     */
    private var selectedTags: ArrayList<TaskTagEntity> = arrayListOf()
    /**
     * The consumer receives null when the screen closes and the ticked tags on Apply.
     */
    private var consumer: ((ArrayList<TaskTagEntity>?) -> Unit)? = null
    private val tagAdapter = TagSelectAdapter()

    companion object {
        // This is the way to build the screen, because the fields it sets have no other setter.
        fun newInstance(
            projectId: Int,
            selectedTags: ArrayList<TaskTagEntity>,
            consumer: (ArrayList<TaskTagEntity>?) -> Unit
        ): TagFragment {
            val fragment = TagFragment()
            fragment.projectId = projectId
            fragment.selectedTags = selectedTags
            fragment.consumer = consumer
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_filter_tag
    }

    override fun getPresenter(): TagPresenter {
        return TagPresenter(this, compositeDisposable)
    }

    override fun initView(view: View) {
        try {
            view.findViewById<TextView>(R.id.tvTitleFilter).text = getString(R.string.tag)
            val rcvData = view.findViewById<RecyclerView>(R.id.rcvData)
            rcvData.layoutManager = LinearLayoutManager(context)
            rcvData.adapter = tagAdapter
            view.findViewById<View>(R.id.ivClose).setOnClickListener {
                MISACommon.disableView(it)
                // Null tells the caller to keep its current filter, unlike an empty list.
                consumer?.invoke(null)
                parentFragmentManager.popBackStack()
            }
            view.findViewById<View>(R.id.tvApply).setOnClickListener {
                MISACommon.disableView(it)
                // The list is a new copy, but it holds the same tag objects that were received,
                // with their isSelected flags.
                consumer?.invoke(ArrayList(tagAdapter.items.filter { tag -> tag.isSelected }))
                parentFragmentManager.popBackStack()
            }
            // The request is made last, once the adapter is attached, so the response fills a list
            // that is already on screen.
            mPresenter.getListTag(projectId)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A tag starts ticked when the current filter already holds its ID.
     */
    override fun onSuccessListTag(response: ArrayList<TaskTagEntity>?) {
        try {
            // Example: if the filter holds IDs 3 and 7 and the response has 3, 5 and 7, then 3 and
            // 7 start ticked and 5 does not. A filter ID that is missing from the response is not
            // kept when Apply is pressed.
            val selectedIds = selectedTags.map { it.tagID }
            response?.forEach { it.isSelected = selectedIds.contains(it.tagID) }
            // A null response shows an empty list.
            tagAdapter.items = response ?: arrayListOf()
            tagAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * One row per tag: its name in its own colour and a tick when selected; a tap toggles it.
     */
    private inner class TagSelectAdapter : RecyclerView.Adapter<TagSelectAdapter.TagViewHolder>() {
        var items: ArrayList<TaskTagEntity> = arrayListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bottom_sheet_text_with_check, parent, false)
            return TagViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
            val tag = items[position]
            holder.tvTitle.text = tag.tagName.orEmpty()
            try {
                // If parseColor rejects the tag's colour string, the exception falls through to
                // textBlack instead of failing the bind.
                holder.tvTitle.setTextColor(Color.parseColor(tag.tagColor))
            } catch (e: Exception) {
                holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.textBlack))
            }
            // The tick is set both ways so that a recycled row does not keep a tick from another
            // tag.
            holder.ivCheck.visibility = if (tag.isSelected) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // The toggle changes the tag object itself, which is what Apply filters on.
                // position is the one captured at bind time.
                tag.isSelected = !tag.isSelected
                notifyItemChanged(position)
            }
        }

        inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
            val ivCheck: AppCompatImageView = itemView.findViewById(R.id.ivCheck)
        }
    }
}
