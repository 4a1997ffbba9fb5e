/*
 * Shows a form for adding, editing or deleting one row of a table custom field, with one input per
 * column header. newInstance hands in the row's existing cells (listFormLayout), the table field,
 * the row count, the task ID and a result callback. An empty listFormLayout means add mode;
 * otherwise the form is in edit mode and those cells seed the presenter's editCustomFields.
 * initView fills the headers with values and registers RowTableDelegate on the shared
 * MultiTypeAdapter; each cell change then either appends the field to the presenter's
 * cloneCustomFields or sets isEdit on it. processAddRow sends the adapter items to the presenter
 * with ADD, EDIT or DELETE, and onSuccessSaveListCustomFieldToTable forwards the response to
 * onSuccess and closes the screen.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.addrowtable

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.Date
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime.ChooseTimeFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.CustomFieldListDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.delegate.RowTableDelegate

class AddRowTableFragment : BaseFragment<AddRowTablePresenter>(), IAddRowTableContact.IAddRowTableView {
    var listFormLayout: ArrayList<CustomField>? = null
    /**
     * In add mode this is parsed as an Int and the NUMBER_RANDOM column starts one above it, e.g.
     * "7" gives "8"; when it is null the column starts at "1".
     */
    var lastNumberRandomValue: String? = null
    var customField: CustomField? = null
    /**
     * Passed to the presenter on save; the back button lowers it by one unless it is 0, and a null
     * value stays null because the subtraction uses a safe call.
     */
    var countRow: Int? = null
    var taskID: Int? = null
    /**
     * Receives the presenter's response after a successful save, just before this screen is
     * popped.
     */
    var onSuccess: ((Int?) -> Unit)? = null

    companion object {
        /**
         * State codes passed to the presenter as the state argument of saveListCustomFieldToTable.
         */
        const val ADD: Int = 1
        const val EDIT: Int = 2
        const val DELETE: Int = 3

        fun newInstance(
            listFormLayout: ArrayList<CustomField>?,
            customField: CustomField?, lastNumberRandomValue: String? = null,
            countRow: Int, taskID: Int?, onSuccess: ((Int?) -> Unit)?
        ): AddRowTableFragment {
            val addRowTableFragment = AddRowTableFragment()
            addRowTableFragment.listFormLayout = listFormLayout
            addRowTableFragment.customField = customField
            addRowTableFragment.countRow = countRow
            addRowTableFragment.taskID = taskID
            addRowTableFragment.lastNumberRandomValue = lastNumberRandomValue
            addRowTableFragment.onSuccess = onSuccess
            return addRowTableFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_table_row
    }

    override fun getPresenter(): AddRowTablePresenter {
        return AddRowTablePresenter(this, compositeDisposable)
    }

    /**
     * The same TextView serves as a gray Cancel button in add mode and as a red Delete button in
     * edit mode; the title switches between add and edit text on the same emptiness test.
     */
    override fun initView(view: View) {
        if (listFormLayout.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvCancelOrDelete)
                .setBackgroundResource(R.drawable.selector_button_gray_v2)
            requireView().findViewById<TextView>(R.id.tvCancelOrDelete)
                .setTextColor(Color.parseColor("#616265"))
            requireView().findViewById<TextView>(R.id.tvCancelOrDelete)
                .text = getString(R.string.cancel_button)
        } else {
            // Filled before initRecyclerView runs, so the delegate callbacks can look cells up
            // here and set isEdit on existing cells instead of adding them to cloneCustomFields.
            mPresenter.editCustomFields.addAll(listFormLayout ?: arrayListOf())
            requireView().findViewById<TextView>(R.id.tvCancelOrDelete)
                .setBackgroundResource(R.drawable.bg_delete_row_table_color_red_8dp)
            requireView().findViewById<TextView>(R.id.tvCancelOrDelete)
                .setTextColor(Color.parseColor("#ffffff"))
            requireView().findViewById<TextView>(R.id.tvCancelOrDelete)
                .text = getString(R.string.delete_row)
            mPresenter.setIsEditAllEditCustomFields()
        }
        initRecyclerView()
        initListener()
        requireView().findViewById<TextView>(R.id.tvTitle)
            .text =
            getString(if (listFormLayout.isNullOrEmpty()) R.string.add_row else R.string.edit_row)
    }

    private fun initListener() {
        // In add mode this only leaves the screen; in edit mode it deletes the row only after the
        // confirmation dialog is accepted.
        requireView().findViewById<TextView>(R.id.tvCancelOrDelete).onClick {
            if (listFormLayout.isNullOrEmpty()) {
                mActivity.onBackPressed()
            } else {
                DialogConfimrMessage.newInstance(
                    null,
                    message = getString(R.string.confirm_delete_row),
                    acceptConsumer = {
                        processAddRow(DELETE)
                    }
                ).show(
                    parentFragmentManager
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tvAdd).onClick {
            processAddRow(if (listFormLayout.isNullOrEmpty()) ADD else EDIT)
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivBack).onClick {
            // countRow is decremented only on this back path, not on Cancel or after a save.
            if (countRow != 0) {
                countRow = countRow?.minus(1)
            }
            mActivity.onBackPressed()
        }
    }

    /**
     * Hands orientation control back to the user once this screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    /**
     * Collects every CustomField in the adapter and sends them to the presenter together with the
     * count, task, table field and the ADD, EDIT or DELETE state.
     */
    private fun processAddRow(type: Int) {
        val listCustomFieldsTable = arrayListOf<CustomField>()
        adapter.items.forEach { it ->
            if (it is CustomField) {
                // A cell without an orderID takes the orderID of the first header with the same
                // parentID; if no header matches, it stays null.
                if (it.orderID == null) {
                    val orderID = customField?.listHeader?.firstOrNull { item ->
                        item.parentID == it.parentID
                    }?.orderID
                    it.orderID = orderID
                }
                listCustomFieldsTable.add(it)
            }
        }

        mPresenter.saveListCustomFieldToTable(
            param = listCustomFieldsTable,
            countRow = countRow,
            state = type,
            taskID = taskID, field = customField
        )
    }

    override fun onSuccessSaveListCustomFieldToTable(response: Int?) {
        onSuccess?.invoke(response)
        mActivity.onBackPressed()
    }

    private fun initRecyclerView() {
        try {
            // When the table field has headers, this is the same list as customField.listHeader,
            // so the values written below change the table field's header objects directly.
            val listHeader = customField?.listHeader ?: arrayListOf()
            if (!listFormLayout.isNullOrEmpty()) {
                // Edit mode copies taskValue, customFieldTaskDetailID and orderID from the cell
                // with the same customFieldID; a header without a matching cell gets null for all
                // three.
                listHeader.forEach {
                    it.taskValue =
                        listFormLayout?.firstOrNull { item -> item.customFieldID == it.customFieldID }?.taskValue
                    it.customFieldTaskDetailID =
                        listFormLayout?.firstOrNull { item -> item.customFieldID == it.customFieldID }?.customFieldTaskDetailID
                    it.orderID =
                        listFormLayout?.firstOrNull { item -> item.customFieldID == it.customFieldID }?.orderID
                }
            } else {
                // Add mode clears every header value except NUMBER_RANDOM, which is preset to the
                // next number.
                listHeader.forEach {
                    if (it.dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value) {
                        it.taskValue = (lastNumberRandomValue?.toInt()?.plus(1) ?: 1).toString()
                    } else {
                        it.taskValue = null
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =
                LinearLayoutManager(context)

            // The delegate gets the customSetting of the first NUMBER_RANDOM header only, or null
            // when there is none.
            val customSetting =
                customField?.listHeader?.firstOrNull { it.dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value }?.customSetting
            adapter.register(
                CustomField::class.java,
                RowTableDelegate(
                    lastNumberRandomValue,
                    customSetting
                ) { customFieldData ->
                    when (customFieldData.dataType) {
                        // isTypeDateTime decides whether the picker also asks for a time, and with
                        // it which string pattern the value uses.
                        EnumCustomFieldDataType.DATE.value -> {
                            if (mPresenter.isTypeDateTime(
                                    customFieldData
                                )
                            ) {
                                navigateChooseDate(
                                    chooseTime = true,
                                    customFieldData = customFieldData
                                )
                            } else {
                                navigateChooseDate(
                                    chooseTime = false,
                                    customFieldData = customFieldData
                                )
                            }
                        }
                        // The options come from the field's value JSON, and a null value gives an
                        // empty list. The chosen name and ID are taken from the first checked
                        // item, so when nothing is checked both become null.
                        EnumCustomFieldDataType.LIST.value -> {
                            CustomFieldListDialog(
                                requireContext(), customFieldData.value?.let {
                                    MISACommon.convertJsonToList(
                                        it,
                                        object :
                                            TypeToken<ArrayList<CustomFieldItemInList>>() {}.type
                                    )
                                } ?: arrayListOf(),
                                customFieldData.customFieldName ?: ""
                            ) { listItem ->
                                customFieldData.taskValue =
                                    listItem?.firstOrNull { it.isCheck }?.name
                                customFieldData.currentDetailID = listItem?.firstOrNull {
                                    it.isCheck
                                }?.ID
                                // A field that belongs to the existing row (editCustomFields) is
                                // flagged isEdit; any other field is appended to
                                // cloneCustomFields. The same rule is repeated for the date,
                                // numeric and other branches.
                                if (mPresenter.editCustomFields.find {
                                        it.customFieldID == customFieldData.customFieldID
                                    } == null) {
                                    (mPresenter).cloneCustomFields.add(customFieldData)
                                } else {
                                    customFieldData.isEdit = true
                                }
                                adapter.notifyDataSetChanged()
                            }.show(
                                parentFragmentManager
                            )
                        }
                        else -> {
                            // Changing a PERCENT or DECIMAL cell recomputes every FORMULA column
                            // of the row, but only when at least one FORMULA header exists.
                            if (customFieldData.dataType == EnumCustomFieldDataType.PERCENT.value || customFieldData.dataType == EnumCustomFieldDataType.DECIMAL.value) {
                                val listFormulaIsCheckPercentOrDecimal = listHeader.firstOrNull {
                                    it.dataType == EnumCustomFieldDataType.FORMULA.value
                                }
                                if (listFormulaIsCheckPercentOrDecimal != null) {
                                    listHeader.filter { it.dataType == EnumCustomFieldDataType.FORMULA.value }
                                        .forEach {
                                            // Looks up the header with the same customFieldID
                                            // among the FORMULA headers, which is the current
                                            // header itself, and reads its formula.
                                            val formulaCheck =
                                                listHeader.firstOrNull { item -> item.dataType == EnumCustomFieldDataType.FORMULA.value && item.customFieldID == it.customFieldID }?.formula
                                            // The formula is evaluated over all DECIMAL, PERCENT
                                            // and FORMULA headers of the row, and its result is
                                            // stored as a string.
                                            it.taskValue = MISACommon.formulaTable(
                                                formulaCheck, ArrayList(listHeader.filter { item ->
                                                    item.dataType == EnumCustomFieldDataType.DECIMAL.value
                                                            || item.dataType == EnumCustomFieldDataType.PERCENT.value
                                                            || item.dataType == EnumCustomFieldDataType.FORMULA.value
                                                })
                                            ).toString()
                                            // Formula results are flagged as edited even when
                                            // their field is not in editCustomFields.
                                            it.isEdit = true
                                        }
                                    adapter.notifyDataSetChanged()
                                }
                                if (mPresenter.editCustomFields.find { it.customFieldID == customFieldData.customFieldID } == null) {
                                    (mPresenter).cloneCustomFields.add(customFieldData)
                                } else {
                                    customFieldData.isEdit = true
                                }
                            } else if (customFieldData.dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value) {
                                // NUMBER_RANDOM cells are only flagged isEdit and never added to
                                // cloneCustomFields.
                                customFieldData.isEdit = true
                            } else {
                                if (mPresenter.editCustomFields.find { it.customFieldID == customFieldData.customFieldID } == null) {
                                    (mPresenter).cloneCustomFields.add(customFieldData)
                                } else {
                                    customFieldData.isEdit = true
                                }
                            }
                        }
                    }
                })
            // Items are set after the delegate is registered, because the adapter needs a binder
            // registered for CustomField before it binds any item.
            adapter.items = listHeader
            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Opens the date picker on the cell's current value and writes the picked value back into the
     * cell in the same pattern.
     */
    private fun navigateChooseDate(chooseTime: Boolean, customFieldData: CustomField) {
        try {
            // An empty value opens the picker on the current moment; otherwise the value is parsed
            // as day/month/year.
            var currentDate =
                if (customFieldData.taskValue.isNullOrEmpty()) Date() else DateTimeUtil.convertStringToDate(
                    customFieldData.taskValue ?: "",
                    pattern = "dd/MM/yyyy"
                )
            // Date-time fields parse the value again with hours and minutes, replacing the
            // date-only result.
            if (mPresenter.isTypeDateTime(customFieldData)) {
                currentDate =
                    if (customFieldData.taskValue.isNullOrEmpty()) Date() else DateTimeUtil.convertStringToDate(
                        customFieldData.taskValue ?: "",
                        pattern = "dd/MM/yyyy HH:mm"
                    )
            }
            addFragment(
                ChooseTimeFragment.newInstance(
                    currentDate ?: Calendar.getInstance().time,
                    currentDate ?: Calendar.getInstance().time,
                    chooseTime,
                    object : ChooseTimeFragment.IChooseTimeListener {
                        override fun onDone(fromTime: Calendar?, toTime: Calendar?) {
                            // Only fromTime is used, and it is formatted with the same pattern
                            // choice as the parse above, so the stored string round-trips through
                            // the picker.
                            val value =
                                DateTimeUtil.convertDateToString(
                                    fromTime?.time,
                                    pattern = if (mPresenter.isTypeDateTime(
                                            customFieldData
                                        )
                                    ) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
                                )
                            customFieldData.taskValue =
                                value
                            if ((mPresenter).editCustomFields.find {
                                    it.customFieldID == customFieldData.customFieldID
                                } == null) {
                                (mPresenter).cloneCustomFields.add(customFieldData)
                            } else {
                                customFieldData.isEdit = true
                            }
                            // Refreshes every row so the new value is shown; the change was made
                            // on the item object itself, not through the adapter.
                            adapter.notifyDataSetChanged()
                        }
                    }
                )
            )
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Shared by initRecyclerView, which sets its items, and processAddRow, which reads them back.
     */
    val adapter = MultiTypeAdapter()

    /**
     * Adds the picker on top of frmContainer without replacing this form, and puts it on the back
     * stack so that going back returns to the form with its state.
     */
    fun addFragment(f: Fragment) {
        parentFragmentManager.beginTransaction().apply {
            this.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            this.add(R.id.frmContainer, f).addToBackStack(AddRowTableFragment::class.java.simpleName)
            // commitAllowingStateLoss lets the transaction commit even after the activity's state
            // has been saved, at the cost of losing it if the activity is recreated.
            commitAllowingStateLoss()
        }
    }
}
