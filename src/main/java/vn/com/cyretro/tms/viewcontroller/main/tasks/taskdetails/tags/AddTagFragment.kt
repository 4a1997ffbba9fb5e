/*
 * Lets the user choose tags for one task. The task arrives as JSON in the arguments, the presenter
 * holds the full, selected and unselected tag lists, and this view redraws itself from those
 * lists. initView reads the bundle first, then wires the views, then loads tags, because the
 * presenter needs taskDetail and isDraftTask before any request. The presenter reports back
 * through changeTagSuccess, which updates the empty state, unselected list, selected chips and
 * toolbar count, then posts an AddTagEvent.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_add_tag.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.eventbus.AddTagEvent
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogAddNewTag
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.adapters.ItemAddTagSelected
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.adapters.TagUnSelectAdapter

class AddTagFragment : BaseFragment<AddTagPresenter>(), IAddTagView {
    var isDraftTask: Boolean? = false

    companion object {
        var KEY_TASK = "KEY_TASK"
        var KEY_DRAFT_TASK = "KEY_DRAFT_TASK"
        /**
         * Serializes the task with Gson so getDataBundle can rebuild it, and stores a null draft
         * flag as false.
         */
        fun newBundle(task: TaskDetailEntity?, isDraftTask: Boolean? = false): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_TASK, Gson().toJson(task))
            bundle.putBoolean(KEY_DRAFT_TASK, isDraftTask ?: false)
            return bundle
        }
    }

    private lateinit var unSelectAdapter: TagUnSelectAdapter

    override fun getPresenter(): AddTagPresenter {
        return AddTagPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_tag
    }

    private fun getDataBundle() {
        val json = arguments?.getString(KEY_TASK)
        // When arguments are missing, isDraftTask becomes null rather than false.
        isDraftTask = arguments?.getBoolean(KEY_DRAFT_TASK)
        try {
            mPresenter.isDraftTask = isDraftTask
            // A parse failure goes to handleException and leaves taskDetail unset, though
            // isDraftTask has already been given to the presenter.
            val task = Gson().fromJson(json, TaskDetailEntity::class.java)
            mPresenter.taskDetail = task
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initViews() {
        setupToolbar()
        // The refresh spinner is cleared as soon as loadData returns, not when the results are
        // shown.
        slRefresh.setOnRefreshListener {
            loadData()
            slRefresh.isRefreshing = false
        }
        // Tapping a row in the unselected list hands that tag to the presenter's selectTag.
        unSelectAdapter = TagUnSelectAdapter(mActivity, arrayListOf()) { tag ->
            mPresenter.selectTag(tag)
        }
        rvTagUnSelect.layoutManager =
            LinearLayoutManager(context)
        rvTagUnSelect.adapter = unSelectAdapter
        rvTagUnSelect.setHasFixedSize(true)

        svSearch.etSearch.hint = resources.getString(R.string.search_tag)
        // Each text change searches through onSearch, while the search action goes through
        // loadData; the cancel button is hidden.
        svSearch.setOnSearchConsumer {
            loadData()
        }.setOnTextChangeConsumer { mPresenter.onSearch(it) }.tvCancel.visibility = View.GONE

        lnAddNewTag.setOnClickListener { v ->
            disableView(v)
            // A tag built from the dialog's key and value is saved, then added to both the full
            // and selected lists and counted before changeTagSuccess draws its chip, so the
            // toolbar count already includes it.
            DialogAddNewTag()
                .setConsumer { key, value ->
                    val tag = TaskTagEntity(
                        1,
                        key,
                        null,
                        value,
                        null,
                        1,
                        true
                    )
                    mPresenter.saveTag(tag)
                    mPresenter.tags.add(tag)
                    mPresenter.selectedTags.add(tag)
                    mPresenter.tagSelectedCount += 1
                    changeTagSuccess(true, tag)
                }.show(parentFragmentManager)
        }
    }

    private fun loadData() {
        // An empty query clears the chips and fetches every tag; otherwise the current query is
        // searched again.
        if (MISACommon.isNullOrEmpty(svSearch.getQuery())) {
            flTag.removeAllViews()
            mPresenter.getAllTag()
        } else mPresenter.onSearch(svSearch.getQuery())
    }

    private fun notifyTag() {
        // With no selected tags the chip row is left untouched; otherwise it is rebuilt in
        // selectedTags order.
        if (mPresenter.selectedTags.size == 0) return
        try {
            flTag.removeAllViews()
            mPresenter.selectedTags.forEach { tag ->
                addTag(tag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addTag(tag: TaskTagEntity) {
        try {
            // Each chip passes its own tag to the presenter's UnSelectTag when tapped.
            val ivExpandTag =
                ItemAddTagSelected(
                    mActivity,
                    tag
                ) { tagItem ->
                    mPresenter.UnSelectTag(tagItem)
                }
            flTag.addView(
                ivExpandTag
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeTag(tag: TaskTagEntity) {
        try {
            // Matches by tagID and removes only the first matching chip. The cast expects every
            // child of flTag to be an ItemAddTagSelected, and a failed cast is caught and printed.
            for (i in 0 until flTag.flexItemCount) {
                val item = flTag.getFlexItemAt(i) as ItemAddTagSelected
                val mTag = item.entity
                if (mTag?.tagID == tag.tagID) {
                    flTag.removeView(item)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupToolbar() {
        tbToolbar.setOnClickListener(object : CustomToolbar.OnClickListener {
            override fun actionClickLeft() {
                mActivity.finish()
            }
        })

        tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight)!!
            .setTextColor(ContextCompat.getColor(mActivity, R.color.textBlack))
        tbToolbar.findViewById<AppCompatImageView>(R.id.ivLeft)!!.setColorFilter((Color.parseColor("#616161")))

    }

    @SuppressLint("SetTextI18n")
    override fun changeTagSuccess(isAdd: Boolean, tag: TaskTagEntity?) {
        if (mPresenter.selectedTags.isEmpty()) {
            flTag.visibility = View.GONE
            vLine.visibility = View.GONE
        } else {
            flTag.visibility = View.VISIBLE
            vLine.visibility = View.VISIBLE
        }
        unSelectAdapter.setItems(mPresenter.unSelectTags)

        // The empty message depends on the search box, giving a no-results text while a query is
        // typed and the plain empty text otherwise.
        if (mPresenter.unSelectTags.isEmpty() && mPresenter.selectedTags.isEmpty()) {
            ivEmpty.visibility = View.VISIBLE
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text =
                getString(if (svSearch.getQuery().isNotEmpty()) R.string.no_search_date else R.string.no_date)
        } else {
            ivEmpty.visibility = View.GONE
            tvEmpty.visibility = View.GONE
        }

        // isAdd with a tag appends one chip, isAdd with a null tag rebuilds all chips, and no
        // isAdd removes the chip of a non-null tag only.
        if (isAdd) tag?.let {
            addTag(it)
        } ?: notifyTag() else tag?.let { removeTag(it) }

        // Shows the selected count over all tags, so 2 selected out of 5 reads "2/5".
        tbToolbar.findViewById<AppCompatTextView>(R.id.tvRight)!!.text =
            "${mPresenter.tagSelectedCount}/${mPresenter.tags.size}"

        // Posted only for a single tag change; taskID is null if the task could not be parsed.
        tag?.let {
            val taskDetail = mPresenter.taskDetail
            EventBus.getDefault().post(
                AddTagEvent(
                    taskDetail?.taskID,
                    it,
                    isAdd
                )
            )
        }
    }


    override fun initView(view: View) {
        mActivity.window.statusBarColor = Color.WHITE
        getDataBundle()
        initViews()
        loadData()
    }

    override fun setVisibleShimmer(isVisible: Boolean) {
        // Showing the shimmer hides the list and the add button at once, while hiding it is run
        // through subscribeWithDelay.
        if (isVisible) {
            sflShimmer.visibility = View.VISIBLE
            slRefresh.visibility = View.INVISIBLE
            lnAddNewTag.visibility = View.INVISIBLE
            sflShimmer.startShimmer()
        } else {
            subscribeWithDelay {
                sflShimmer.visibility = View.INVISIBLE
                slRefresh.visibility = View.VISIBLE
                lnAddNewTag.visibility = View.VISIBLE
                sflShimmer.stopShimmer()
            }
        }
    }

    override fun getTagFail() {
        showToastError(getString(R.string.get_task_error))
    }
}
