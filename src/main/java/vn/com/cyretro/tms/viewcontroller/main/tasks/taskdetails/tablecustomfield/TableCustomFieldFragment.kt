/*
 * Shows a task's table-type custom field as a grid built in code: a bold header row, one row per
 * orderID and an optional totals row, each ending in an edit/delete column. initView links the
 * field to the task's saved values and calls getData, which first fetches the column headers if
 * they are missing (onSuccessCustomFieldDetail then calls getData again), or else draws the header
 * and requests the rows. onSuccessPagingTable stores the cells, resets the column totals and draws
 * the data rows before the totals row, since totals are summed during drawing. The add, edit and
 * delete success paths all store the returned customFieldTaskDetailID, reload and post
 * ReloadTaskEvent.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.Html
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale
import kotlinx.android.synthetic.main.edit_and_delete_layout.view.cardViewDelete
import kotlinx.android.synthetic.main.edit_and_delete_layout.view.cardViewEdit
import kotlinx.android.synthetic.main.edit_and_delete_layout.view.line
import kotlinx.android.synthetic.main.edit_and_delete_layout.view.lnOption
import kotlinx.android.synthetic.main.fragment_table_custom_field.flRoot
import kotlinx.android.synthetic.main.fragment_table_custom_field.ivBack
import kotlinx.android.synthetic.main.fragment_table_custom_field.lnAddRow
import kotlinx.android.synthetic.main.fragment_table_custom_field.lnTable
import kotlinx.android.synthetic.main.fragment_table_custom_field.tvTitle
import kotlinx.android.synthetic.main.layout_row_sum.view.lnSumValue
import kotlinx.android.synthetic.main.layout_row_sum.view.tvSumTitle
import kotlinx.android.synthetic.main.layout_row_sum.view.tvSumValue
import kotlinx.android.synthetic.main.layout_row_table.view.lnValue
import kotlinx.android.synthetic.main.layout_row_table.view.tvText
import kotlinx.android.synthetic.main.layout_title_table.view.lnTitle
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.CustomSetting
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.eventbus.ReloadTaskEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.hide
import vn.com.cyretro.tms.extension.isNumeric
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.addrowtable.AddRowTableFragment

class TableCustomFieldFragment : BaseFragment<TableCustomFieldPresenter>(), ITableCustomFieldContact.ITableCustomFieldView {
    /**
     * The table field itself. Its listHeader gives the columns in display order, and its
     * customFieldTaskDetailID is the ParentID that getData filters rows by. initView and every
     * save callback overwrite that ID.
     */
    var customField: CustomField? = null
    /**
     * Handed to the add/edit screen. It is recomputed before navigating only when the field's
     * dataType is TABLE, and otherwise keeps its last value, which starts as null.
     */
    var lastNumberRandomValue: String? = null
    var taskResponse: TaskDetailResponse? = null
    var widthScreen: Int? = null
    /**
     * Holds the highest row orderID, not a count. Rows are drawn for orderIDs 0..countRow, so a
     * last orderID of 2 draws three rows (0, 1, 2). It is read from the last returned item, so it
     * matches the highest orderID only when results come ordered by it.
     */
    var countRow = 0
    /**
     * Set in initHeader from the header count; every header, data and sum cell uses this width,
     * falling back to widthScreen and then 0.
     */
    var widthItemTable: Int? = null
    /**
     * Every cell of every row in one flat list. orderID marks the row and customFieldID the
     * column. It is refilled on each page result.
     */
    val listValue: ArrayList<CustomField> = ArrayList()
    /**
     * Holds the same CustomField objects as customField.listHeader (addAll copies references), so
     * totalColumn written through this list is written on the headers too.
     */
    val listColumnSum: ArrayList<CustomField> = ArrayList()
    
    companion object {
        fun newInstance(
            customField: CustomField?,
            task: TaskDetailResponse?
        ): TableCustomFieldFragment {
            // The field and task are set as plain properties after construction rather than passed
            // as arguments.
            val fragment = TableCustomFieldFragment()
            fragment.customField = customField
            fragment.taskResponse = task
            return fragment
        }
    }

    override fun getPresenter(): TableCustomFieldPresenter
        = TableCustomFieldPresenter(this, compositeDisposable)
    override fun getLayoutId(): Int
        = R.layout.fragment_table_custom_field

    /**
     * Runs on first view creation and again on every configuration change, so each step here must
     * tolerate being repeated.
     */
    override fun initView(view: View) {
        try {
            widthScreen = MISACommon.getScreenWidth(mActivity)
            tvTitle.text = customField?.customFieldName
            // The task stores its custom field values as a JSON list of CustomFieldUpdate. The
            // entry with this field's customFieldID supplies the customFieldTaskDetailID used as
            // ParentID when loading rows. Without a match, the ID the field already carries is
            // kept.
            if (taskResponse?.taskData?.customFieldValue?.isNotEmpty() == true) {
                val customFields = taskResponse?.taskData?.customFieldValue ?: ""
                val customFieldValue =
                    MISACommon.convertJsonToList<CustomFieldUpdate>(
                        customFields,
                        object : TypeToken<ArrayList<CustomFieldUpdate>>() {}.type
                    )
                // This local val shadows the property, so the property is reached as
                // this.customField.
                val customField = customFieldValue?.firstOrNull { it.customFieldID == this.customField?.customFieldID }
                if (customField != null) {
                    this.customField?.customFieldTaskDetailID =
                        customField.customFieldTaskDetailID
                }
            }

            initListener()

            getData()
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * A rotation re-runs initView, which re-reads the screen width and calls getData. getData
     * clears lnTable and requests the rows again, so cells are re-sized for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        initView(requireView())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving this screen forces the activity back to portrait.
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        // While this screen is resumed, the user may rotate the activity.
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    private fun initListener() {
        // khi click vào nền thì không cho các view bên dưới nhận click
        flRoot.onClick { }
        ivBack.onClick {
            mActivity.onBackPressed()
        }

        // The Add Row button shows only when the edit-permission check passes. A null field is
        // checked as an empty CustomField.
        lnAddRow.visibility =
            if (MISACommon.checkPerEditCustomFieldInTask(
                    customField ?: CustomField(),
                    taskResponse
                )
            ) View.VISIBLE else View.GONE

        lnAddRow.onClick {
            // The add screen is shown in portrait. Its onDestroy sets USER again when it is
            // closed, and onDestroy leaves the activity in portrait.
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            if (customField?.dataType == EnumCustomFieldDataType.TABLE.value) {
                // Takes the NUMBER_RANDOM cell with the largest integer value, counting a null
                // taskValue as 0. For values "3", "10" and "7" this gives "10", where a text
                // comparison would give "7". With no such cell, the result is null.
                lastNumberRandomValue = listValue
                    .filter { it.currentDataType == EnumCustomFieldDataType.NUMBER_RANDOM.value }
                    .maxByOrNull { it.taskValue?.toInt() ?: 0 }
                    ?.taskValue
            }
            // A new row gets the next orderID: with rows 0..2, countRow is 2 and the new row is 3.
            // An empty table keeps countRow, which onSuccessPagingTable reset to 0, so the first
            // row is 0.
            val numberRow = if (listValue.isNotEmpty()) {
                countRow + 1
            } else {
                countRow
            }
            val taskId = taskResponse?.taskData?.taskID
            // A null first argument means a new row. After a save, the callback stores the
            // returned table ID, redraws via getData and posts ReloadTaskEvent so its subscribers
            // reload the task.
            addFragment(
                AddRowTableFragment.newInstance(
                    null,
                    customField,
                    lastNumberRandomValue,
                    numberRow,
                    taskId
                ) { customFieldTaskDetailID ->
                    customField?.customFieldTaskDetailID = customFieldTaskDetailID
                    getData()
                    EventBus.getDefault().post(ReloadTaskEvent())
                }
            )
        }

    }

    /**
     * Builds the table in two phases: headers first, then rows. Every reload path in this class
     * ends here.
     */
    fun getData() {
        // Clearing first keeps repeated calls from stacking a second header or copies of the rows.
        lnTable.removeAllViews()

        // Without headers, the rows cannot be laid out. The detail request's answer arrives in
        // onSuccessCustomFieldDetail, which sets listHeader and calls this method again. An empty
        // but non-null list already takes the header branch.
        if (customField?.listHeader == null) {
            //get customFieldDetail
            mPresenter.getCustomFieldDetail(
                CustomField(
                    customFieldID = customField?.customFieldID
                    )
                )
            return
        } else {
            // The header is added before the request, so it is always the first child of lnTable.
            initHeader()

        }
        // The filter is a JSON condition built as text and Base64-encoded: rows whose TaskID
        // equals this task's ID and whose ParentID equals customFieldTaskDetailID. A null ID is
        // written into the text as null. Base64.DEFAULT breaks its output into lines, so the
        // newlines are removed. The fixed encoded sort value is passed unchanged. The result
        // arrives in onSuccessPagingTable.
        mPresenter.getPagingTable(
            BaseParams(
                null,
                -1,
                null,
                Base64.encodeToString(
                    "[[[\"TaskID\", \"=\" , \"${taskResponse?.taskData?.taskID}\"]],\"and\",[[\"ParentID\", \"=\" , \"${customField?.customFieldTaskDetailID}\"]]]".toByteArray(),
                    Base64.DEFAULT
                ).replace("\n", ""),
                null,
                "W3sic2VsZWN0b3IiOiJPcmRlcklEIiwiZGVzYyI6ZmFsc2V9XQ==",
                -1,
                null,
                null,
                null,
                null,
                null,
                "",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                Any()
            )
        )
    }

    private fun initHeader() {
        try {
            // Column width from the header count: 1 column gets the full width, 2 get half each,
            // and any other count, including 0 or null, gets a third. On a 1080-pixel screen, 5
            // headers give 360 each, a row wider than the screen. With one header and no screen
            // width, this stays null.
            widthItemTable = when (customField?.listHeader?.size) {
                1 -> {
                    widthScreen
                }
                2 -> {
                    (widthScreen ?: 0) / 2
                }
                else -> {
                    (widthScreen ?: 0) / 3
                }
            }
            val linearLayout = LinearLayout(context)
            linearLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            linearLayout.orientation = LinearLayout.HORIZONTAL

            // Header text is wrapped in <b> and rendered through Html.fromHtml on top of the bold
            // text style.
            customField?.listHeader?.forEachIndexed { index, item ->
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.layout_title_table, null)
                view.tvText.setTextAppearance(R.style.TextNormalBold)
                view.tvText.text = Html.fromHtml("<b>${item.customFieldName}</b>", Html.FROM_HTML_MODE_LEGACY)
                view.lnTitle.layoutParams.width =
                    widthItemTable ?: (widthScreen ?: 0)
                linearLayout.addView(view)

                // After the last header, an edit/delete cell is appended so the header row ends in
                // the same trailing column as the data rows. When editing is allowed, its buttons
                // use hide() and the divider shows; otherwise both use gone().
                if (index == customField?.listHeader?.size?.minus(1)) {
                    val viewEditDelete =
                        LayoutInflater.from(context)
                            .inflate(R.layout.edit_and_delete_layout, null)
                    if (MISACommon.checkPerEditCustomFieldInTask(
                            customField ?: CustomField(),
                            taskResponse
                        )
                    ) {
                        viewEditDelete.lnOption.hide()
                        viewEditDelete.line.visible()
                    } else {
                        viewEditDelete.lnOption.gone()
                        viewEditDelete.line.gone()
                    }
                    linearLayout.addView(viewEditDelete)
                }
            }

            lnTable.addView(linearLayout)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Draws one horizontal row per orderID from 0 to countRow and one cell per header in
     * listHeader order. A cell is matched by orderID and customFieldID, so a missing cell is shown
     * as an empty value.
     */
    private fun addValueInTable(
        itemLists: ArrayList<CustomField>
    ) {
        try {
            if (countRow >= 0) {
                // An orderID that no returned cell uses still gets a row of empty cells.
                for (index in 0..countRow) {
                    val linearLayout = LinearLayout(context)
                    linearLayout.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    linearLayout.orientation = LinearLayout.HORIZONTAL
                    val item = ArrayList<CustomField>()
                    // The cells of the current row, found by scanning the whole list once per row.
                    itemLists.forEach { it ->
                        if (it.orderID == index) {
                            item.add(it)
                        }
                    }
                    customField?.listHeader?.forEachIndexed { positionHeader, itemHeader ->
                        val customFieldInTable =
                            item.find { it.customFieldID == itemHeader.customFieldID }
                        val view =
                            LayoutInflater.from(context)
                                .inflate(R.layout.layout_row_table, null)
                        var taskValueString = ""
                        // Formula values lose trailing zeros, and the change is written back into
                        // the shared cell object in listValue. The markers notdisplay, error and
                        // notenough, in any case, are shown as empty text.
                        if (customFieldInTable?.currentDataType == EnumCustomFieldDataType.FORMULA.value) {
                            customFieldInTable.taskValue = removeTrailingZeros(customFieldInTable.taskValue)
                            val taskValue =
                                customFieldInTable.taskValue?.lowercase(Locale.ROOT)
                            taskValueString =
                                if (taskValue == "notdisplay" || taskValue == "error" || taskValue == "notenough") {
                                    ""
                                } else customFieldInTable.taskValue
                                    ?: ""
                        } else if (customFieldInTable?.currentDataType == EnumCustomFieldDataType.NUMBER_RANDOM.value) {
                            customFieldInTable.taskValue = removeTrailingZeros(customFieldInTable.taskValue)
                            val settings = Gson().fromJson(
                                itemHeader.customSetting,
                                CustomSetting::class.java
                            )

                            taskValueString = if (settings != null) {

                                val prefix = settings.prefix
                                val suffix = settings.suffix
                                buildString {
                                    if (prefix.isNotEmpty()) {
                                        append(prefix)
                                    }
                                    append(customFieldInTable.taskValue ?: "")
                                    if (suffix.isNotEmpty()) {
                                        append(suffix)
                                    }
                                }
                            } else {
                                customFieldInTable.taskValue ?: ""
                            }
                        } else if (customFieldInTable?.currentDataType == EnumCustomFieldDataType.DECIMAL.value || customFieldInTable?.currentDataType == EnumCustomFieldDataType.PERCENT.value) {

                            if (customFieldInTable.taskValue.isNullOrEmpty().not()){
                                if (customFieldInTable.taskValue?.isNumeric() == true) {
                                    val numberDouble =
                                        customFieldInTable.taskValue?.toDouble()
                                    customFieldInTable.taskValue = numberDouble.toString()
                                }
                            }

                            taskValueString = customFieldInTable.taskValue ?: ""
                        } else {
                            taskValueString = customFieldInTable?.taskValue ?: ""
                        }
                        // The shown text depends on the cell's type. Percent values have an empty
                        // value treated as "0" and are formatted with at most two decimals, with
                        // commas swapped for dots and " %" appended.
                        view.tvText.text =
                            when {
                                customFieldInTable?.currentDataType == EnumCustomFieldDataType.PERCENT.value -> {
                                    val value = taskValueString.ifEmpty {"0"}
                                    val valuePercent = value.toDouble()
                                    DecimalFormat("#,###.##").format(valuePercent).toString().replace(",", ".") + " %"
                                }

                                customFieldInTable?.currentDataType == EnumCustomFieldDataType.FORMULA.value -> {
                                    formatFormulaValue(customFieldInTable, taskValueString)
                                }

                                customFieldInTable?.currentDataType == EnumCustomFieldDataType.DECIMAL.value -> {
                                    formatDecimalValue(taskValueString, customFieldInTable)
                                }

                                else -> {
                                    // Any other type is passed through Html.fromHtml to strip
                                    // markup, and newlines are removed so the cell stays on one
                                    // line.
                                    Html.fromHtml(taskValueString, Html.FROM_HTML_MODE_LEGACY).toString().replace("\n", "")
                                }
                            }
                        // A column is totaled only when its header's customSetting contains
                        // TotalGridTable. Only formula, percent and decimal cells whose shown
                        // value is numeric are added. Indexing by positionHeader works because
                        // listColumnSum holds the headers in listHeader order, and
                        // onSuccessPagingTable starts each total at 0.0.
                        if (itemHeader.customSetting?.contains("TotalGridTable") == true) {
                            //lấy ra tổng
                            var total = listColumnSum[positionHeader].totalColumn
                            if (customFieldInTable?.currentDataType in listOf(
                                    EnumCustomFieldDataType.FORMULA.value,
                                    EnumCustomFieldDataType.PERCENT.value,
                                    EnumCustomFieldDataType.DECIMAL.value
                                )
                                && taskValueString.isNumeric()
                            ) {
                                total = total?.plus(
                                    taskValueString.ifEmpty {
                                        "0"
                                    }.toDouble()
                                )
                            }
                            listColumnSum[positionHeader].totalColumn = total
                        }

                        view.lnValue.layoutParams.width =
                            widthItemTable ?: (widthScreen ?: 0)
                        // A click anywhere on the cell opens the edit screen for this row.
                        // navigateEditScreen checks the permission itself.
                        view.onClick { navigateEditScreen(index) }
                        linearLayout.addView(view)
                        // Each row ends with its own edit/delete cell, bound to this row's
                        // orderID.
                        if (positionHeader == customField?.listHeader?.size?.minus(1)) {
                            val viewEditDelete =
                                LayoutInflater.from(context)
                                    .inflate(R.layout.edit_and_delete_layout, null)

                            viewEditDelete.cardViewEdit.onClick { navigateEditScreen(index) }

                            viewEditDelete.cardViewDelete.onClick { deleteRow(index) }

                            if (MISACommon.checkPerEditCustomFieldInTask(
                                    customField ?: CustomField(),
                                    taskResponse
                                )
                            ) {
                                viewEditDelete.lnOption.visible()
                                viewEditDelete.line.visible()
                            } else {
                                viewEditDelete.lnOption.gone()
                                viewEditDelete.line.gone()
                            }
                            linearLayout.addView(viewEditDelete)
                        }
                    }
                    lnTable.addView(linearLayout)
                }
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun deleteRow(index: Int) {
        // Deleting requires the same edit permission. The presenter only runs after the user
        // confirms the dialog, and it receives the whole listValue with the row's orderID. The
        // result arrives in onSuccessSaveListCustomFieldToTable.
        if (MISACommon.checkPerEditCustomFieldInTask(customField ?: CustomField(), taskResponse)) {
            DialogConfimrMessage.newInstance(
                title = null, message = getString(R.string.confirm_delete_row),
                acceptConsumer = {
                    mPresenter.saveListCustomFieldToTable(
                        listValue,
                        index,
                        3,
                        taskResponse?.taskData?.taskID,
                        customField
                    )
                })
                .show(parentFragmentManager)
        }
    }

    /**
     * Digits are cut, not rounded. The limit comes from the value of this cell's column header.
     * For example, "1234.5678" with value 2 gives "1.234,56".
     */
    private fun formatDecimalValue(taskValueString: String, customFieldInTable: CustomField): String {
        // The exponent form that the cell rewrite can produce, such as "1.2345678E7", is turned
        // back into plain digits here; text that is not a number stays as it is.
        var formattedValue = convertScientificToDecimal(taskValueString) // Chuyển đổi số mũ 10^... về dạng số không mũ

        val parts = formattedValue.split(".")
        // A header with no value behaves as a limit of 2: the length check compares against 0 and
        // take uses 2.
        val maxDecimalLength = customField?.listHeader?.find { it.customFieldID == customFieldInTable.customFieldID }?.value?.toInt()

        formattedValue = if (parts.size > 1) {
            val integerPart = DecimalFormat("#,###").format(parts[0].ifEmpty { "0" }.toDouble()).replace(",", ".")
            // A fraction shorter than the limit is kept whole, so "1.5" with limit 3 gives "1,5".
            // A value earlier rewritten from "5" to "5.0" is shown as "5,0".
            val decimalPart = if (parts[1].length >= (maxDecimalLength ?: 0)) {
                parts[1].take(maxDecimalLength ?: 2)
            } else {
                parts[1].substring(0, parts[1].length)
            }
            "$integerPart,$decimalPart"
        } else if (taskValueString.isNumeric()) {
            val formattedNumber = DecimalFormat("#,###.##").format(taskValueString.ifEmpty { "0" }.toDouble())
            formattedNumber.replace(",", ".")
        } else {
            formattedValue
        }

        return formattedValue
    }

    /**
     * Reads the cell's own taskValue, already stripped of trailing zeros, and the cell's own value
     * as the digit limit, unlike formatDecimalValue, which uses the header's.
     */
    private fun formatFormulaValue(customFieldInTable: CustomField, taskValueString: String): String {

        // Marker values such as "error" have no dot, so they fall through to the branches that
        // test taskValueString, which was already blanked for them.
        val parts = customFieldInTable.taskValue?.split(".") ?: listOf()
        val maxDecimalLength = customFieldInTable.value?.toInt()

        var returnVal = when {
            parts.size > 1 -> {
                val integerPart = DecimalFormat("#,###").format(parts[0].ifEmpty { "0" }.toDouble()).replace(",", ".")
                // With a limit set, the inner test is always false once the outer one holds, so
                // the fraction is cut to the limit: "3.14159" with value 3 gives "3,141". With no
                // limit, at most two digits are kept.
                val decimalPart = if (parts[1].length >= (maxDecimalLength ?: 0)) {
                    if (parts[1].length < (maxDecimalLength ?: 2)) {
                        parts[1]
                    } else parts[1].substring(0, maxDecimalLength ?: 2)
                } else {
                    parts[1].substring(0, parts[1].length)
                }
                "$integerPart,$decimalPart"
            }

            // A whole number is formatted with dots as thousands separators, so "2500" becomes
            // "2.500".
            taskValueString.isNumeric() -> {
                DecimalFormat("#,###.##").format(taskValueString.ifEmpty { "0" }.toDouble()).replace(",", ".")
            }

            else -> {
                ""
            }
        }

        // kiểu trả về phần trăm thì thêm % vào sau
        if (customFieldInTable.returnFormulaType == 3) {
            returnVal+= " %"
        }

        return returnVal
    }

    /**
     * Opens the row with this orderID for editing, in portrait, only when editing is allowed.
     */
    private fun navigateEditScreen(index: Int) {
        if (MISACommon.checkPerEditCustomFieldInTask(customField ?: CustomField(), taskResponse)) {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            if (customField?.dataType == EnumCustomFieldDataType.TABLE.value) {
                // Unlike adding, this takes the last NUMBER_RANDOM cell in list order, not the
                // largest value.
                lastNumberRandomValue = listValue.lastOrNull { it.currentDataType == EnumCustomFieldDataType.NUMBER_RANDOM.value }?.taskValue
            }
            // A new list holding only this row's cells is passed. countRow is passed as the row
            // number, not this row's index.
            val value = ArrayList(listValue.filter { it.orderID == index })
            addFragment(
                AddRowTableFragment.newInstance(
                    value,
                    customField,
                    lastNumberRandomValue,
                    countRow,
                    taskResponse?.taskData?.taskID
                ) { customFieldTaskDetailID ->
                    customField?.customFieldTaskDetailID =
                        customFieldTaskDetailID
                    getData()
                    EventBus.getDefault().post(ReloadTaskEvent())
                }
            )
        }
    }

    /**
     * The screen is added on top of this one in frmContainer and put on the back stack, so going
     * back returns here with this view still in place.
     */
    fun addFragment(f: Fragment) {
        val transaction = parentFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_right_in,
            R.anim.slide_left_out,
            R.anim.slide_left_in,
            R.anim.slide_right_out
        )
        transaction.add(R.id.frmContainer, f)
            .addToBackStack(TableCustomFieldFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * The detail response becomes the column list. Calling getData again now takes the header
     * branch and requests the rows.
     */
    override fun onSuccessCustomFieldDetail(responses: ArrayList<CustomField>?) {
        customField?.listHeader = responses
        getData()
    }

    override fun onSuccessPagingTable(customFields: ArrayList<CustomField>?) {
        try {
            listValue.clear()
            // On an empty result listValue is left empty and countRow is reset to 0, so
            // only the header row shows.
            if (customFields == null || customFields.isEmpty()) {
                countRow = 0
                return
            }
            listValue.addAll(customFields)
            // The last item's orderID becomes the highest row index used by addValueInTable.
            countRow = customFields.lastOrNull()?.orderID ?: 0
            listColumnSum.clear()
            // Totals are reset on the header objects themselves, since listColumnSum shares them.
            // Without this, each reload would add onto the previous sums.
            customField?.listHeader?.forEach {
                it.totalColumn = 0.0
            }
            listColumnSum.addAll(customField?.listHeader ?: arrayListOf())
            // Rows must be drawn before addRowSum, because totalColumn is filled while the rows
            // are drawn.
            addValueInTable(customFields)
            addRowSum()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Follows the same path as the add and edit callbacks: keep the returned table ID, redraw, and
     * notify subscribers of the task.
     */
    override fun onSuccessSaveListCustomFieldToTable(customFieldTaskDetailID: Int?) {
        customField?.customFieldTaskDetailID = customFieldTaskDetailID
        getData()
        EventBus.getDefault().post(ReloadTaskEvent())
    }

    /**
     * toPlainString writes the number without an exponent: "1.2345678E7" becomes "12345678".
     */
    fun convertScientificToDecimal(scientificNotation: String): String {
        return try {
            val bigDecimal = BigDecimal(scientificNotation)
            bigDecimal.toPlainString()
        } catch (e: Exception) {
            // Trường hợp không thể phân tích như một số hợp lệ
            scientificNotation
        }
    }

    private fun addRowSum() {
        try {
            // The totals row is added only when at least one column is totaled and there is at
            // least one cell.
            val hasTotalGrid = listColumnSum.any { it.customSetting?.contains("TotalGridTable") == true }
            if (listColumnSum.isNotEmpty() && hasTotalGrid && listValue.isNotEmpty()) {
                val linearLayout = LinearLayout(context)
                linearLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                linearLayout.orientation = LinearLayout.HORIZONTAL

                // One sum cell is drawn per header, at the same width as the data cells, so the
                // sums line up with their columns.
                listColumnSum.forEachIndexed { index, itemHeader ->
                    val view =
                        LayoutInflater.from(context)
                            .inflate(R.layout.layout_row_sum, null)
                    view.lnSumValue.layoutParams.width =
                        widthItemTable ?: (widthScreen ?: 0)

                    if (hasTotalGrid) {
                        // Only the first column shows the sum title. A colon is added when that
                        // column is not NUMBER_RANDOM and is itself totaled.
                        if (index == 0) {
                            view.tvSumTitle.visible()

                            if (itemHeader.dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value) {
                                view.tvSumTitle.text = getString(R.string.title_sum)
                            } else {
                                if (itemHeader.customSetting?.contains("TotalGridTable") == true) {
                                    view.tvSumTitle.text =
                                        getString(R.string.title_sum) + ":"
                                } else {
                                    view.tvSumTitle.text =
                                        getString(R.string.title_sum)
                                }
                            }

                        } else {
                            view.tvSumTitle.gone()
                        }

                        if (itemHeader.totalColumn == null) {
                            view.tvSumValue.text = ""
                        } else {
                            // A column without TotalGridTable gets an empty cell even though its
                            // totalColumn is 0.0. The format is chosen by the header's dataType,
                            // not the cells' currentDataType.
                            if (itemHeader.customSetting?.contains("TotalGridTable") == true) {
                                view.tvSumValue.text =

                                    when {
                                        itemHeader.dataType == EnumCustomFieldDataType.FORMULA.value -> {

                                            // BigDecimal.valueOf uses the double's shortest
                                            // decimal form, e.g. 0.1 stays 0.1; 12.0 becomes 12.
                                            // The fraction is then cut to two digits.
                                            var result =
                                                BigDecimal.valueOf(itemHeader.totalColumn ?: 0.0).toPlainString().removeSuffix(".0")

                                            val parts = result.split(".")
                                            val maxDecimalLength = itemHeader.value?.toInt()

                                            // The fraction is cut to two digits here: a total of
                                            // 1234.5678 gives "1.234,56".
                                            result = if (parts.size > 1) {
                                                val integerPart = DecimalFormat("#,###").format(parts[0].ifEmpty { "0" }.toDouble()).replace(",", ".")
                                                val decimalPart = if (parts[1].length >= 2) {
                                                    parts[1].substring(0, 2)
                                                } else {
                                                    parts[1].substring(0, parts[1].length)
                                                }
                                                "$integerPart,$decimalPart"
                                            } else if (result.isNumeric()){
                                                DecimalFormat("#,###.##").format(result.ifEmpty { "0" }.toDouble()).replace(",", ".")
                                            }else result

                                            // nếu là kiểu phần trăm thì thêm % vào sau
                                            if (itemHeader.returnFormulaType == 3){
                                                result += " %"
                                            }
                                            result
                                        }

                                        itemHeader.dataType == EnumCustomFieldDataType.PERCENT.value -> {
                                            // Formats with at most two decimals and appends " %".
                                            // For example, 12.5 gives "12.5 %".
                                            DecimalFormat("#,###.##").format(itemHeader.totalColumn).toString() + " %"
                                        }

                                        itemHeader.dataType == EnumCustomFieldDataType.DECIMAL.value -> {
                                            // Double.toString can give the exponent form, for
                                            // example 1.0E7, which convertScientificToDecimal
                                            // turns into "10000000". That string has no dot, so it
                                            // is formatted by the else branch as "10.000.000".
                                            val parts =
                                                convertScientificToDecimal(itemHeader.totalColumn.toString()).split(".")
                                            var result = ""
                                            val maxDecimalLength = itemHeader.value?.toInt()

                                            if (parts.size > 1) {
                                                val integerPart = DecimalFormat("#,###").format(parts[0].ifEmpty { "0" }.toDouble()).replace(",", ".")
                                                // The fraction is cut to the header's value, or 2
                                                // when that is null.
                                                val decimalPart = if (parts[1].length >= (maxDecimalLength ?: 0)) {
                                                    parts[1].take(maxDecimalLength ?: 2)
                                                } else {
                                                    parts[1].substring(0, parts[1].length)
                                                }

                                                // A fraction of exactly "0" is dropped: a total of
                                                // 30.0 gives "30.0", which is split and shown as
                                                // "30".
                                                result = if (decimalPart == "0") {
                                                    integerPart
                                                } else integerPart + "," + decimalPart
                                            } else {
                                                val decimals = DecimalFormat("#,###.##").format(itemHeader.totalColumn).toString().replace(",", ".")
                                                result = decimals
                                            }
                                            result
                                        }

                                        else -> {
                                            ""
                                        }
                                    }
                            } else {
                                view.tvSumValue.text = ""
                            }
                        }
                    }


                    linearLayout.addView(view)

                    // Like the header row, the totals row ends in an edit/delete cell. It has no
                    // click handlers, so the last column lines up with the rows above.
                    if (index == customField?.listHeader?.size?.minus(1)) {
                        val viewEditDelete =
                            LayoutInflater.from(context)
                                .inflate(R.layout.edit_and_delete_layout, null)
                        if (MISACommon.checkPerEditCustomFieldInTask(
                                customField ?: CustomField(),
                                taskResponse
                            )
                        ) {
                            viewEditDelete.lnOption.hide()
                            viewEditDelete.line.visible()
                        } else {
                            viewEditDelete.lnOption.gone()
                            viewEditDelete.line.gone()
                        }
                        linearLayout.addView(viewEditDelete)
                    }
                }
                lnTable.addView(linearLayout)
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Zeros are stripped only after a dot, so "12.500" gives "12.5", "12.000" gives "12", and
     * "100" is unchanged.
     */
    fun removeTrailingZeros(value: String?): String {
        // Chuỗi null hoặc rỗng trả về "", không có dấu chấm thì trả về chuỗi gốc
        if (value.isNullOrEmpty()) return ""
        if (!value.contains(".")) return value

        // Nếu có dấu chấm, xử lý loại bỏ số 0 ở cuối
        val result = value.replace("0+$".toRegex(), "")
        return if (result.endsWith(".")) {
            result.removeSuffix(".")  // Loại bỏ dấu chấm nếu còn
        } else {
            result
        }
    }
}
