/*
 * A dialog for entering a tag name and picking a colour from the colorTag string array. initView
 * attaches the save handler and then calls initData, which sets the title and buttons and fills a
 * horizontal colour list. The AddTagAdapter callback keeps colorSelected current. Save passes the
 * text and chosen colour to the consumer set through setConsumer, then closes.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.TagEntity
import vn.com.cyretro.tms.viewcontroller.main.adapter.AddTagAdapter

class DialogAddNewTag : BaseDialogFragment() {
    /**
     * Receives the entered text and the selected colour string; it stays null unless setConsumer
     * is called, and then save only closes the dialog.
     */
    private var consumer: ((tag: String, color: String?) -> Unit)? = null
    private var colorSelected: TagEntity? = null

    companion object {
        fun newInstance(): DialogAddNewTag {
            return DialogAddNewTag()
        }


    }

    /**
     * Builds one TagEntity per colour string and marks the first as selected. An empty array
     * leaves colorSelected null, so the consumer would get a null colour.
     */
    private fun getDataDummy(): MutableList<TagEntity> {
        val listColor = resources.getStringArray(R.array.colorTag)
        val listResult = listColor.mapTo(ArrayList<TagEntity>(listColor.size)) {
            TagEntity(
                color = it
            )
        }
        // colorSelected is reset to the first colour each time the list is built, so this runs
        // before the user picks.
        colorSelected = listResult.getOrNull(0)
        listResult.getOrNull(0)?.isSelect = true
        return listResult
    }

    private fun initData() {
        try {
            view?.findViewById<TextView>(R.id.tvTitle)?.text=resources.getString(R.string.add_new_tag)
            view?.findViewById<AppCompatImageView>(R.id.ivAddUser)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvSave)?.visibility = View.VISIBLE
            initRecyclerTag()
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    private fun initRecyclerTag() {
        try {
            view?.findViewById<RecyclerView>(R.id.rcvMember)?.apply {
                layoutManager = LinearLayoutManager(this@DialogAddNewTag.context, LinearLayoutManager.HORIZONTAL, false)
                setHasFixedSize(true)
            }
            // Each pick in the adapter replaces colorSelected, which save reads.
            val tagAdapter = AddTagAdapter(
                context!!
            ) {
                colorSelected = it
            }
            tagAdapter.setData(getDataDummy())
            view?.findViewById<RecyclerView>(R.id.rcvMember)?.adapter = tagAdapter
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    override fun initView(view: View) {
        try {
            // The listener is attached through this.view, not the view parameter.
            this.view?.findViewById<TextView>(R.id.tvSave)?.setOnClickListener {
                MISACommon.disableView(it)
                val tagText = this.view?.findViewById<EditText>(R.id.edInputTag)?.text.toString()
                // Empty input closes the dialog without calling the consumer, because the dismiss
                // below runs in both cases.
                if (!MISACommon.isNullOrEmpty(tagText)){
                    consumer?.invoke(tagText, colorSelected?.color)
                }
                // The state-loss variant lets the dismiss go through even after the host's state
                // has been saved.
                dismissAllowingStateLoss()
            }
            initData()
        }catch (e:Exception)
        {
            MISACommon.handleException(e)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_add_new_tag
    }

    override fun getLayoutWidth(): Int {
        // The width is the screen width minus the _50sdp dimension, leaving a margin around the
        // dialog.
        return MISACommon.getScreenWidth(activity!!) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    /**
     * Returns this, so it can be chained onto newInstance().
     */
    fun setConsumer(consumerAddTag: ((tag: String, color: String?) -> Unit)?): DialogAddNewTag {
        consumer = consumerAddTag
        return this
    }
}
