/*
 * Shows a dialog for choosing which task components carry over when a task repeats, and whether
 * repeating goes by first or last, then hands the choice to a callback. Callers chain the setters
 * before showing it, because initView reads the preset values once. initView builds one shared
 * list of component items, which the adapter's click handler toggles and the counter and the Done
 * button read. On Done, the selected items become enum values, CHECKLIST is added when DESCRIPTION
 * is chosen, the consumer gets the result and the dialog closes.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs

import android.annotation.SuppressLint
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.dialog_task_repeat_setting.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.TaskComponentEnum
import vn.com.cyretro.tms.entity.enums.TaskRepeatSettingByDataEnum
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.TaskComponentAdapter

class TaskRepeatSettingDialog : BaseDialogFragment() {

    private lateinit var listTaskComponents: ArrayList<ExtKeyPair?>
    private var componentSelected: List<TaskComponentEnum>? = null
    /**
     * Starts as BY_FIRST, but setRepeatByData can set null; null is drawn as the second option
     * being selected, because it falls into the else branch of setViewRepeatData.
     */
    private var repeatData: TaskRepeatSettingByDataEnum? = TaskRepeatSettingByDataEnum.BY_FIRST
    /**
     * Renames the generated setter so it does not clash on the JVM with the setConsumer builder
     * method below.
     */
    @set:JvmName("assignConsumer")
    var consumer: ((TaskRepeatSettingByDataEnum?, ArrayList<TaskComponentEnum>) -> Unit)? = null
    lateinit var adapter: TaskComponentAdapter
    /**
     * Each item is selected only when its code appears in componentSelected; a null or empty
     * preset leaves every item unselected.
     */
    private fun initDataView() {
        try {
            listTaskComponents = TaskComponentEnum.values().map {
                ExtKeyPair(
                    it.code,
                    null,
                    getString(it.textId),
                    false,
                    componentSelected?.find { item ->
                        item.code == it.code
                    } != null
                )
            } as ArrayList<ExtKeyPair?>
            // The checklist is not offered as a separate choice
            listTaskComponents.find {
                // Removed after mapping, so the counter's total also leaves out CHECKLIST.
                it?.key == TaskComponentEnum.CHECKLIST.code
            }?.let {
                listTaskComponents.remove(it)
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setTextCount() {
        // With 2 of 5 items selected, for example, this shows "2/5".
        requireView().tvCount.text =
            "${listTaskComponents.count { it?.isSelected == true }}/${listTaskComponents.size}"
    }

    private fun setViewRepeatData() {
        if (repeatData == TaskRepeatSettingByDataEnum.BY_FIRST) {
            requireView().ivRadioFirst.setImageResource(R.drawable.ic_group_30383)
            requireView().ivRadioSecond.setImageResource(R.drawable.ic_group_30384)
        } else {
            requireView().ivRadioSecond.setImageResource(R.drawable.ic_group_30383)
            requireView().ivRadioFirst.setImageResource(R.drawable.ic_group_30384)

        }
    }


    override fun initView(view: View) {
        // Must run first, since setTextCount and the adapter read the lateinit list it fills.
        initDataView()
        setViewRepeatData()
        setTextCount()
        // The handler changes the item inside the shared list, so the Done button sees the new
        // state without copying anything.
        adapter = TaskComponentAdapter(requireContext(), listTaskComponents) {
            // The task name always stays selected
            if (it?.key == TaskComponentEnum.TASK_NAME.code) {
                it.isSelected = true
            } else it?.isSelected = it?.isSelected?.not() == true
            setTextCount()
            adapter.notifyDataSetChanged()
        }
        requireView().rvTaskComponent.layoutManager = LinearLayoutManager(context)
        requireView().rvTaskComponent.setHasFixedSize(true)
        requireView().rvTaskComponent.adapter = adapter
        requireView().tvDone.setOnClickListener {
            MISACommon.disableView(it)
            val data =
                ArrayList(
                    listTaskComponents.filter { it?.isSelected == true }.map {
                        // valueOf looks up a constant by name, so this works only where each key
                        // equals its constant's name; otherwise it throws. A null key maps to
                        // TASK_NAME.
                        return@map TaskComponentEnum.valueOf(
                            it?.key ?: TaskComponentEnum.TASK_NAME.code
                        )
                    }.distinct()
                )
            // The checklist goes along with the description
            if (data.find { it.fieldValue == TaskComponentEnum.DESCRIPTION.fieldValue } != null
            ) {
                // CHECKLIST was removed from the list, so this is the only way it reaches the
                // consumer.
                data.add(TaskComponentEnum.CHECKLIST)
            }
            // With no consumer set, Done only closes the dialog.
            consumer?.invoke(
                repeatData,
                data
            )
            // Allowing state loss lets the dialog close even after the host has saved its state.
            dismissAllowingStateLoss()
        }
        requireView().ivClose.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().lnRadioFirst.setOnClickListener {
            MISACommon.disableView(it)
            // The choice only reaches the consumer when Done is pressed.
            repeatData = TaskRepeatSettingByDataEnum.BY_FIRST
            setViewRepeatData()
        }
        requireView().lnRadioSecond.setOnClickListener {
            MISACommon.disableView(it)
            repeatData = TaskRepeatSettingByDataEnum.BY_LAST
            setViewRepeatData()

        }
    }

    override fun onStart() {
        super.onStart()
        // The division runs first, so the remainder is dropped: a screen height of 2001 gives 500
        // * 3 = 1500.
        val height = MISACommon.getScreenHeight(requireActivity()) / 4 * 3
        try {
            dialog?.window?.setLayout(
                getLayoutWidth(),
                height
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_task_repeat_setting
    }

    override fun getLayoutWidth(): Int
        = MISACommon.getScreenWidth(requireActivity()) - resources.getDimensionPixelOffset(R.dimen._50sdp)

    /**
     * The builder methods return this for chaining and take effect only if called before the view
     * is created.
     */
    fun setRepeatByData(dataSelected: TaskRepeatSettingByDataEnum?): TaskRepeatSettingDialog {
        this.repeatData = dataSelected
        return this
    }

    fun setRepeatComponent(components: List<TaskComponentEnum>?): TaskRepeatSettingDialog {
        this.componentSelected = components
        return this
    }

    fun setConsumer(consumer: ((TaskRepeatSettingByDataEnum?, ArrayList<TaskComponentEnum>) -> Unit)?): TaskRepeatSettingDialog {
        this.consumer = consumer
        return this
    }

}
