/*
 * Lets the user pick tags for a task. The presenter holds selectedTags and unSelectTags, and
 * reports each change through changeTagSuccess, which redraws the unselected list, the chips in
 * flTag and the empty state. The chosen tags are collected in listTag. Save hands listTag to the
 * consumer given to newInstance and then goes back. Each single add or remove is also posted on
 * EventBus as an AddTagEvent carrying the task ID.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.fragment_add_tag.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.eventbus.AddTagEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.adapters.ItemAddTagSelected
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.adapters.TagUnSelectAdapter

class AddTagProcessFragment : BaseFragment<AddTagPresenter>(), IAddTagView {
    /**
     * Set only through newInstance. When it is null, Save just closes the screen.
     */
    private var consumer: ((ArrayList<TaskTagEntity>) -> Unit)? = null

    companion object {
        fun newInstance(consumer: ((ArrayList<TaskTagEntity>) -> Unit)? = null): AddTagProcessFragment {
            val fragment = AddTagProcessFragment()
            fragment.consumer = consumer
            return fragment
        }
    }


    override fun getPresenter(): AddTagPresenter {
        return AddTagPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_tag
    }


    private lateinit var unSelectAdapter: TagUnSelectAdapter
    /**
     * The tags that Save hands over. addTag grows it without duplicates and removeTag shrinks it.
     * notifyTag never clears it, so tags whose chips are hidden by a search stay in it.
     */
    private var listTag = ArrayList<TaskTagEntity>()


    /**
     * A null entity with isAdd rebuilds every chip from selectedTags; otherwise one chip is added
     * or removed. checkValidateSave runs after listTag has changed so the Save state matches it,
     * and the event is posted only for a single, non-null tag.
     */
    @SuppressLint("SetTextI18n")
    override fun changeTagSuccess(isAdd: Boolean, entity: TaskTagEntity?) {
        if (mPresenter.selectedTags.isEmpty()) {
            requireView().flTag.visibility = View.GONE
            requireView().vLine.visibility = View.GONE
        } else {
            requireView().flTag.visibility = View.VISIBLE
            requireView().vLine.visibility = View.VISIBLE
        }
        unSelectAdapter.setItems(mPresenter.unSelectTags)

        if (mPresenter.unSelectTags.isEmpty() && mPresenter.selectedTags.isEmpty()) {
            requireView().ivEmpty.visibility = View.VISIBLE
            requireView().tvEmpty.visibility = View.VISIBLE
            // With a search query typed, the no-result text is shown; otherwise the plain no-data
            // text.
            requireView().tvEmpty.text =
                if (requireView().svSearch.getQuery().isNotEmpty()) getString(R.string.no_search_date) else getString(R.string.no_date)
        } else {
            requireView().ivEmpty.visibility = View.GONE
            requireView().tvEmpty.visibility = View.GONE
        }


        if (isAdd) {
            if (entity == null) {
                notifyTag()
            } else {
                addTag(entity)
            }
        } else {
            // A removal with a null entity leaves the chips and listTag as they are.
            if (entity != null) {
                removeTag(entity)
            }
        }
        checkValidateSave()
        if (entity != null)
            EventBus.getDefault().post(
                AddTagEvent(
                    mPresenter.taskDetail?.taskID,
                    entity,
                    isAdd
                )
            )
    }

    private fun notifyTag() {
        // With nothing selected it returns before clearing, so the chips already shown stay.
        if (mPresenter.selectedTags.size == 0) {
            return
        }
        try {
            // The clear avoids duplicate chips. addTag skips tags already in listTag, so a redraw
            // of filtered chips keeps the hidden selected tags there.
            requireView().flTag.removeAllViews()
            for (i in mPresenter.selectedTags) {
                addTag(i)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    override fun getTagFail() {
        showToastError(getString(R.string.get_task_error))
    }


    override fun initView(view: View) {
        mActivity.window.statusBarColor = Color.WHITE
        initViews()
        loadData()
    }

    override fun setVisibleShimmer(isVisible: Boolean) {

        if (isVisible) {
            requireView().sflShimmer.visibility = View.VISIBLE
            requireView().slRefresh.visibility = View.INVISIBLE
            requireView().sflShimmer.startShimmer()
        } else {
            // Showing the shimmer is immediate, but hiding it is deferred through
            // subscribeWithDelay.
            subscribeWithDelay {
                requireView().sflShimmer.visibility = View.INVISIBLE
                requireView().slRefresh.visibility = View.VISIBLE
                requireView().sflShimmer.stopShimmer()
            }
        }
    }


    private fun initViews() {
        setupToolbar()
        checkValidateSave()
        requireView().slRefresh.run {
            setOnRefreshListener {
                loadData()
                // The refresh spinner is turned off right away, not when the load finishes.
                isRefreshing = false
            }
        }

        // A tap on an unselected row passes only its position to the presenter, which maps it to a
        // tag.
        unSelectAdapter = TagUnSelectAdapter(mActivity, ArrayList<TaskTagEntity>()) { position ->
            mPresenter.selectTag(position)
        }
        requireView().rvTagUnSelect.run {
            layoutManager = LinearLayoutManager(this@AddTagProcessFragment.context)
            adapter = unSelectAdapter
            setHasFixedSize(true)
        }

        requireView().svSearch.etSearch.hint = resources.getString(R.string.search_tag)

        // The search action reloads through loadData, while every text change goes straight to
        // onSearch.
        requireView().svSearch.apply {
            setOnSearchConsumer {
                loadData()
            }
                .setOnTextChangeConsumer {
                    mPresenter.onSearch(it)
                }
                .tvCancel.visibility = View.GONE
        }

        requireView().lnAddNewTag.gone()
    }


    private fun loadData() {
        // With an empty query the chips are cleared before all tags are fetched, so they are drawn
        // again from scratch.
        if (MISACommon.isNullOrEmpty(requireView().svSearch.getQuery())) {
            requireView().flTag.removeAllViews()
            mPresenter.getAllTag()
        } else {
            mPresenter.onSearch(requireView().svSearch.getQuery())
        }
    }


    /**
     * Runs at setup and after each tag change. Save is enabled only while listTag is not empty.
     */
    private fun checkValidateSave() {
        // Looks up tvRight inside the toolbar on each call; any failure goes to
        // MISACommon.handleException instead of crashing.
        try {
            requireView().findViewById<CustomToolbar>(R.id.tbToolbar)
                .findViewById<AppCompatTextView>(R.id.tvRight).isEnabled = listTag.isNotEmpty()
            requireView().findViewById<CustomToolbar>(R.id.tbToolbar)
                .findViewById<AppCompatTextView>(R.id.tvRight).alpha =
                if (listTag.isNotEmpty()) 1.0f else 0.5f
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun addTag(item: TaskTagEntity?) {
        try {
            // The contains check keeps a tag from being added twice when chips are redrawn. A null
            // item is not recorded, but a chip is still built for it.
            item?.let { if (!listTag.contains(it)) listTag.add(it) }
            val itemTagAdd = ItemAddTagSelected(mActivity, item) {
                // Tapping the chip passes its tag to mPresenter.UnSelectTag.
                mPresenter.UnSelectTag(it)
            }
            requireView().flTag.addView(itemTagAdd)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun removeTag(item: TaskTagEntity?) {
        try {
            // listTag is matched by the entity's equality, while the chip below is matched by
            // tagID.
            listTag.remove(item)
            val countChip = requireView().flTag.flexItemCount
            if (countChip >= 0) {
                // Remove the first chip whose tag ID matches the removed tag
                for (i in 0 until countChip) {
                    // The cast assumes every child of flTag is an ItemAddTagSelected; any other
                    // view throws and is caught below.
                    val chip = requireView().flTag.getFlexItemAt(i) as ItemAddTagSelected
                    if (chip.entity?.tagID == item?.tagID) {
                        requireView().flTag.removeView(chip)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupToolbar() {
        requireView().tbToolbar.apply {
            setOnClickListener(object : CustomToolbar.OnClickListener {
                override fun actionClickLeft() {
                    mActivity.onBackPressed()
                }
            })
            findViewById<AppCompatTextView>(R.id.tvRight).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.textBlue
                )
            )
            findViewById<AppCompatTextView>(R.id.tvRight).text = getString(R.string.save)
            findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.add_tag)
            findViewById<AppCompatTextView>(R.id.tvTitle).visible()
            findViewById<RelativeLayout>(R.id.rlTitle).visible()
            findViewById<LinearLayoutCompat>(R.id.lnChoose).gone()
            findViewById<AppCompatImageView>(R.id.ivLeft).setColorFilter(Color.parseColor("#616161"))
            // Passes the listTag object itself, not a copy, then leaves the screen.
            findViewById<AppCompatTextView>(R.id.tvRight).onClick {
                consumer?.invoke(listTag)
                mActivity.onBackPressed()
            }
        }
    }
}
