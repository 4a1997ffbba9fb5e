/*
 * Shows a caller-supplied list as a single-choice picker and passes the chosen item to a callback
 * on Done. initView sets isSelected on the caller's own item objects, marking the one whose key
 * matches itemSelected and clearing the rest. It also rebinds itemSelected to that list object so
 * later taps can clear its flag. An optional title appears only when set before the view is
 * created. onStart fixes the window to the layout width and two-thirds of the screen height.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.TaskRepeatSelectAdapter

class TaskRepeatCycleDialog : BaseDialogFragment() {
    var items: ArrayList<ExtKeyPair>? = null
    var itemSelected: ExtKeyPair? = null
    /**
     * The renamed JVM setters here and on title avoid clashing with the explicit setConsumer and
     * setTitle methods.
     */
    @set:JvmName("assignConsumer")
    var consumer: ((itemSelected: ExtKeyPair?) -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_task_repeat_cycle
    }

    override fun getLayoutWidth(): Int {
        return MISACommon.getScreenWidth(activity!!) - (resources.getDimensionPixelOffset(R.dimen._50sdp))
    }

    companion object {
        fun newInstance(
            items: ArrayList<ExtKeyPair>?,
            itemSelected: ExtKeyPair?
        ): TaskRepeatCycleDialog {
            val dialog = TaskRepeatCycleDialog()
            dialog.items = items
            dialog.itemSelected = itemSelected
            return dialog
        }
    }

    lateinit var adapter: TaskRepeatSelectAdapter
    @set:JvmName("assignTitle")
    var title: String? = null
    override fun initView(view: View) {
        items?.forEach {
            // Every item with a matching key is flagged, and the last match becomes itemSelected.
            // When itemSelected is null, items with a null key count as matches.
            if (it?.key == itemSelected?.key) {
                itemSelected = it
                it?.isSelected = true
            } else {
                it?.isSelected = false
            }
        }
        // With no title, tvTitle keeps whatever visibility the layout gives it.
        if (!MISACommon.isNullOrEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
        }
        adapter = TaskRepeatSelectAdapter(
            context!!,
            items
        ) {
            // Tapping the already-selected key does nothing and skips the redraw.
            if (it?.key != itemSelected?.key) {
                itemSelected?.isSelected = false
                it?.isSelected = true
                itemSelected = it
                adapter.notifyDataSetChanged()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvContent).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = adapter

        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
            consumer?.invoke(itemSelected)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Uses integer division before multiplying. For example, a 1000px screen gives 333 * 2 =
        // 666px, and 1920px gives 1280px.
        val height = MISACommon.getScreenHeight(activity!!) / 3 * 2
        try {
            // A failure while resizing is handed to handleException, so onStart does not throw.
            dialog?.window?.setLayout(getLayoutWidth(), height)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun withConsumer(consumer: ((itemSelected: ExtKeyPair?) -> Unit)?): TaskRepeatCycleDialog {
        this.consumer = consumer
        return this
    }

    /**
     * Has an effect only if called before initView, which reads title once.
     */
    fun withTitle(title: String?): TaskRepeatCycleDialog {
        this.title = title
        return this
    }

    fun setConsumer(consumer: ((itemSelected: ExtKeyPair?) -> Unit)?): TaskRepeatCycleDialog {
        return withConsumer(consumer)
    }

    fun setTitle(title: String?): TaskRepeatCycleDialog {
        return withTitle(title)
    }
}
