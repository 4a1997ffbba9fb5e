/*
 * Shows each custom field of a task as one row of a RecyclerView and turns user actions on those
 * rows into calls on the owner's ICallback. onCreateViewHolder inflates item_custom_field.
 * onBindViewHolder takes listCustomField[position] and calls ViewHolder.bind. bind first resets
 * every shared widget, then sets up the widgets for the field's dataType from its stored string
 * (JSON, a semicolon list, HTML or plain text). It then enables or covers the inputs by mode and
 * edit permission, and last re-attaches all listeners so they act on the field bound now.
 * emailStrListOrigin and emailValueInput are shared by all rows, so they hold whatever the last
 * email row wrote.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chinalwb.are.android.inner.Html
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date
import kotlinx.android.synthetic.main.item_custom_field.view.*
import kotlinx.android.synthetic.main.item_select_organization.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.chipview.ChipsInput
import vn.com.cyretro.tms.customview.chipview.views.ScrollViewMaxHeight
import vn.com.cyretro.tms.entity.Member
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.CustomSetting
import vn.com.cyretro.tms.entity.tasks.EnumValue
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.hide
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * listCustomField is read by index on every getItemCount and bind, so the owner must notify the
 * adapter after changing it. taskData feeds every edit-permission check in bind. context is used
 * only to hide the keyboard after a Done action; when it is null the keyboard is left open.
 * isAddTask switches bind to the add-task rules: everything but formulas is editable and there are
 * no permission checks.
 */
class CustomFieldAdapter(
    var taskData: TaskDetailResponse?,
    private val isAddTask: Boolean = false,
    private val listCustomField: MutableList<CustomField>,
    val adapterCallback: ICallback,
    var hasPermissionEdit: Boolean = false,
    var context: Context? = null
) :
    RecyclerView.Adapter<CustomFieldAdapter.ViewHolder>() {

    /**
     * Written by the bind of each EMAIL row, as its value split on ';'. With several email rows
     * this holds the list of the one bound last.
     */
    var emailStrListOrigin: List<String>? = null
    /**
     * Set to the text of the last Done action in any row's chip input, before that text is
     * reported through onDoneKeyboard.
     */
    var emailValueInput: String? = ""

    /**
     * chuyển dữ liệu thời gian ở dạng string về dành để show lên ui
     */
    private fun getDateValueTypeDisplay(customField: CustomField): String {
        // An empty or null value shows the current time rather than a placeholder. Otherwise the
        // value is parsed with the pattern that matches the field's kind first, and with the other
        // pattern when the first parse gives null. This lets a value saved with or without a time
        // still be shown in the field's own format.
        try {
            // Date-time fields try "dd/MM/yyyy HH:mm" before "dd/MM/yyyy"; plain date fields try
            // the two patterns in the opposite order (see the else branch).
            if (isTypeDateTime(customField)) {
                val date: Date? =
                    if (customField.customFieldValue.isNullOrEmpty()) Date() else DateTimeUtil.convertStringToDate(
                        customField.customFieldValue ?: "",
                        null,
                        "dd/MM/yyyy HH:mm"
                    ) ?: DateTimeUtil.convertStringToDate(
                        customField.customFieldValue ?: "",
                        null,
                        "dd/MM/yyyy"
                    )
                // If formatting yields null, the raw stored string is shown instead, and an empty
                // string if that is null too.
                return DateTimeUtil.convertDateToString(date, "dd/MM/yyyy HH:mm")
                    ?: customField.customFieldValue ?: ""
            } else {
                val date: Date? =
                    if (customField.customFieldValue.isNullOrEmpty()) Date() else DateTimeUtil.convertStringToDate(
                        customField.customFieldValue ?: "",
                        null,
                        "dd/MM/yyyy"
                    ) ?: DateTimeUtil.convertStringToDate(
                        customField.customFieldValue ?: "",
                        null,
                        "dd/MM/yyyy HH:mm"
                    )
                // Plain date fields are always formatted without a time part, even when the stored
                // value parsed only with the time pattern.
                return DateTimeUtil.convertDateToString(date, "dd/MM/yyyy")
                    ?: customField.customFieldValue ?: ""
            }
        } catch (e: Exception) {
            // Any exception from parsing or formatting is passed to handleException, and the row
            // shows the raw value, so a bad date never breaks the bind.
            MISACommon.handleException(e)
            return customField.customFieldValue ?: ""
        }
    }

    /**
     * lấy giá trị task của các kiểu custom field được hỗ trợ, các kiểu khác trả về rỗng
     */
    fun getTaskValue(dataType: Int, rawString: String?): String? {
        // Seven types return rawString unchanged: PERCENT, TEXT, DECIMAL, LIST, FORMULA, EMAIL and
        // ORGANIZATION_STRUCTURE. Every other type, DATE included, gives an empty string rather
        // than null. rawString itself may be null for the seven listed types.
        when (dataType) {
            EnumCustomFieldDataType.PERCENT.value -> {
                return rawString
            }
            EnumCustomFieldDataType.TEXT.value -> {
                return rawString
            }
            EnumCustomFieldDataType.DECIMAL.value -> {
                return rawString
            }
            EnumCustomFieldDataType.LIST.value -> {
                return rawString
            }
            EnumCustomFieldDataType.FORMULA.value -> {
                return rawString
            }
            EnumCustomFieldDataType.EMAIL.value -> {
                return rawString
            }
            EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                return rawString
            }
            else -> {
                return ""
            }
        }
    }

    /**
     * get type date time
     */
    fun isTypeDateTime(customField: CustomField) =
        EnumValue.getType(customField.value) == EnumValue.type_date_time

    /**
     * callback update UI
     */
    interface IViewHolderTextChangeCallback {
        /**
         * Called from focus loss of edtMoney and edtValue. pos is the holder's adapterPosition at
         * that moment, so it can be RecyclerView.NO_POSITION if the row was removed meanwhile.
         */
        fun onLostFocus(pos: Int, text: String)
        /**
         * Called when the email chip input reports a Done action, with the text typed there.
         */
        fun onDoneKeyboard(pos: Int, text: String)
    }

    /**
     * Implemented by the screen that owns the adapter. The six methods with empty default bodies
     * are optional; chooseDate, showDialog, showPermissionWarning, onUpdateListCustomFieldListType
     * and onCustomFieldLostFocus must be implemented.
     */
    interface ICallback {
        fun chooseDate(customField: CustomField)
        /**
         * v is always the row's tvValue. listInString is the field's value string, name falls back
         * to "" and customFieldId falls back to 0 when the field has none.
         */
        fun showDialog(
            v: View,
            listInString: String?,
            name: String,
            customFieldId: Int,
            pos: Int
        )

        fun showDialogMutiSelect(customField: CustomField, adapterPosition: Int) {}
        fun showPermissionWarning()
        /**
         * Called during every bind of a LIST row, so scrolling a list row back into view calls it
         * again with the same data.
         */
        fun onUpdateListCustomFieldListType(value: String?, customFieldId: Int)
        fun onCustomFieldLostFocus(customFieldUpdate: CustomFieldUpdate)
        /**
         * listData is the full option list parsed during that bind, with the removed option's
         * check flag already set to false and the remaining chosen options still true.
         */
        fun removeMutilSelect(listData: ArrayList<CustomFieldItemInList>?, customField: CustomField, adapterPosition: Int) {}
        fun showDialogSelectEmployee(customField: CustomField, adapterPosition: Int) {}
        /**
         * Called after the adapter has already written the shortened organization list back into
         * customField.customFieldValue as JSON.
         */
        fun removeOrganization(customField: CustomField, adapterPosition: Int) {}
        fun clickOrganization(customField: CustomField, adapterPosition: Int) {}
        fun clickTable(customField: CustomField) {}
    }

    /**
     *class viewholder cho việc bind dữ liệu
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the watcher added in the previous bind of this holder so it can be removed first.
         * Without this, a recycled row would keep old watchers that still report changes for the
         * field it showed before.
         */
        private var edtValueWatcher: TextWatcher? = null
        /**
         * Text of edtValue when it gained focus, after any '%' was stripped. Focus loss compares
         * against it to tell whether the user really edited.
         */
        private var textOnFocus: String? = null

        /**
         * Holders are recycled across fields of any type, so bind must put back every widget state
         * that another type's branch may change. The order is reset, then a per-type branch, then
         * permission gating that can disable or cover what the branch showed, then listeners.
         * Listeners come last so each click and focus handler captures this customField and
         * replaces the handler left by the previous bind.
         */
        @SuppressLint("SetTextI18n")
        fun bind(customField: CustomField, callback: IViewHolderTextChangeCallback) {
            // Snapshot of the value as it stood when the row was bound, taken before any edit made
            // in this row can change customFieldValue.
            customField.oldCustomFieldValue = customField.customFieldValue
            itemView.edtMoney.gone()
            // Either required flag alone is enough to use require_custom_field. That string is
            // filled with the field name and parsed as HTML, so it may carry markup; fields that
            // are not required show the bare name.
            itemView.tvCustomFieldName.text =
                if (customField.isRequireToDoneTask == true || customField.isRequireToSendApproval == true) HtmlCompat.fromHtml(
                    itemView.context.getString(R.string.require_custom_field, customField.customFieldName),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ) else customField.customFieldName
            /**
             * custom lại ui vì custom field có rất nhiều kiểu
             */
            itemView.lnCustomField.visible()
            // The FORMULA error case paints edtValue red, so the black text colour is restored on
            // every bind.
            itemView.edtValue.setTextColor(ContextCompat.getColor(itemView.context, R.color.textBlack))
            itemView.ivFormula.gone()
            itemView.lnDate.gone()
            itemView.rlTable.gone()
            itemView.rlChipInput.gone()
            itemView.rlMutilSelect.gone()
            itemView.viewTransparent.gone()
            itemView.edtValue.gone()
            itemView.tvValue.gone()
            itemView.rlOrganization.gone()
            itemView.icRight.gone()
            // Inputs are re-enabled here because the permission block at the end of a previous
            // bind may have disabled them.
            itemView.edtValue.isEnabled = true
            itemView.edtMoney.isEnabled = true
            itemView.chips_input.isEnabled = true
            itemView.chips_input.findViewById<ScrollViewMaxHeight>(R.id.container).isEnabled = true
            itemView.rlSelectEmployee.gone()
            // Exactly one branch runs, chosen by dataType. LOCATION hides the whole row and
            // unknown types fall to the read-only else branch.
            val dataType = customField.dataType
            when {
                dataType == EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> { // phong ban
                    itemView.edtMoney.hide()
                    itemView.edtValue.hide()
                    itemView.tvValue.gone()
                    itemView.flexBoxOrganizationFake.gone()
                    itemView.rlOrganization.visible()
                    val rawStringData = customField.customFieldValue
                    // The value is a JSON array of organization units. A null value or a parse
                    // that returns null both give an empty list, so the placeholder text is shown.
                    val listOrganization: ArrayList<OrganizationEntity> = rawStringData?.let {
                        val listCustomFieldItemInListToken: Type =
                            object : TypeToken<ArrayList<OrganizationEntity>>() {}.type
                        MISACommon.convertJsonToList(
                            it,
                            listCustomFieldItemInListToken
                        ) ?: ArrayList()
                    } ?: ArrayList()
                    if (listOrganization == null || listOrganization.isEmpty()) {
                        itemView.tvSelectOrganization.visible()
                        itemView.flexBoxOrganization.gone()
                    } else {
                        itemView.tvSelectOrganization.gone()
                        itemView.flexBoxOrganization.visible()
                        // Old chips are cleared before adding new ones, or a recycled row would
                        // show units from the field it showed before.
                        itemView.flexBoxOrganization.removeAllViews()
                        listOrganization.forEach { item ->
                            val viewCustom =
                                LayoutInflater.from(itemView.context)
                                    .inflate(R.layout.item_select_organization, null)
                            viewCustom.tvOption.text = item.organizationUnitName ?: ""
                            // Removing a unit changes only this bind's parsed list and the field's
                            // stored JSON. For example, with two units, deleting one stores a
                            // one-element array. The chip stays on screen until the owner rebinds
                            // the row.
                            viewCustom.ivDelete.onClick {
                                listOrganization.remove(item)
                                customField.customFieldValue = Gson().toJson(listOrganization)
                                adapterCallback.removeOrganization(customField, adapterPosition)
                            }
                            itemView.flexBoxOrganization.addView(viewCustom)
                        }
                    }
                }
                dataType == EnumCustomFieldDataType.EMAIL.value -> {
                    itemView.edtMoney.hide()
                    itemView.edtValue.hide()
                    itemView.tvValue.gone()
                    itemView.rlChipInput.visible()
                    // Emails are stored as one ';'-separated string; "one;two;" splits into "one",
                    // "two" and an empty piece, which is skipped below.
                    emailStrListOrigin = customField.customFieldValue?.split(";")
                    // Chips from the previous bind are removed before adding this field's chips.
                    itemView.chips_input.removeAllChip()
                    if (emailStrListOrigin != null) {
                        for (i in emailStrListOrigin!!) {
                            if (i.isNotEmpty()) itemView.chips_input.addChip(i, null)
                        }
                    }
                }
                dataType == EnumCustomFieldDataType.TABLE.value -> {
                    // The table has no inline content; clicks on rlTable go to clickTable.
                    itemView.rlTable.visible()
                }
                dataType == EnumCustomFieldDataType.DATE.value -> {
                    itemView.lnDate.visible()
                    // With no value, the label shows the expected pattern as a placeholder,
                    // date-time or date only; otherwise it shows getDateValueTypeDisplay's
                    // formatted value. Taps on lnDate go to chooseDate.
                    itemView.tvDate.text =
                        if (customField.customFieldValue.isNullOrEmpty()) if (isTypeDateTime(
                                customField
                            )
                        ) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy" else getDateValueTypeDisplay(
                            customField
                        )
                    itemView.edtMoney.hide()
                    itemView.tvValue.gone()
                    itemView.edtValue.hide()
                    itemView.viewColor.gone()
                }
                dataType == EnumCustomFieldDataType.LOCATION.value -> {
                    // Location fields hide the whole content layout, so the row shows nothing.
                    itemView.lnCustomField.gone()
                }
                dataType == EnumCustomFieldDataType.DECIMAL.value -> {
                    itemView.edtMoney.visible()
                    itemView.tvValue.gone()
                    itemView.edtValue.hide()
                    itemView.viewColor.gone()
                    // For DECIMAL fields customField.value holds the number of decimal digits as
                    // text. A non-integer string makes toInt throw, which onBindViewHolder
                    // catches.
                    itemView.edtMoney.decimalDigits = customField.value?.toInt() ?: 0
                    if (customField.customFieldValue != null && customField.customFieldValue.toString().isNotEmpty()) {
                        // Stored values use '.' and are shown with ','; "12.5" shows as "12,5".
                        itemView.edtMoney.setText(customField.customFieldValue?.replace(".", ","))
                    } else {
                        // The hint shows zero with as many zeros after the point as the field
                        // allows. For example, two digits give "0.00" and zero digits give "0".
                        var string = ""
                        val numberDecimalDigit = customField.value?.toInt() ?: 0
                        if (numberDecimalDigit > 0) {
                            string = "."
                            for (i in 0 until numberDecimalDigit) {
                                string += "0"

                            }
                        }
                        itemView.edtMoney.setHint(String.format("0%s", string))
                        itemView.edtMoney.setText("")
                    }
                }
                dataType == EnumCustomFieldDataType.TEXT.value -> { // html
                    // TEXT values are HTML. They are turned into plain text, with links kept
                    // clickable through LinkMovementMethod.
                    itemView.edtValue.setLinksClickable(true)
                    itemView.edtValue.movementMethod = LinkMovementMethod.getInstance()
                    itemView.tvValue.visibility = View.GONE
                    itemView.edtValue.visibility = View.VISIBLE
                    itemView.viewColor.visibility = View.GONE
                    itemView.edtValue.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
                    // Any input filters are cleared so the field accepts free text.
                    itemView.edtValue.filters = arrayOf()

                    if (customField.customFieldValue != null && customField.customFieldValue.toString().isNotEmpty()) {

                        Log.e("log_text", customField.customFieldValue.toString())
                        // The HTML is flattened to a String, so styling is dropped. The regex
                        // removes a single trailing newline only.
                        itemView.edtValue.setText(
                            Html.fromHtml(
                                customField.customFieldValue.toString(),
                                Html.FROM_HTML_MODE_COMPACT
                            ).toString().replace("\n$".toRegex(), "")
                        )
                    } else {
                        // An empty TEXT field shows "-" as its hint.
                        itemView.edtValue.hint = "-"
                        itemView.edtValue.setText("")
                    }
                }
                dataType == EnumCustomFieldDataType.PERCENT.value -> {
                    itemView.tvValue.visibility = View.GONE
                    itemView.edtValue.visibility = View.VISIBLE
                    itemView.viewColor.visibility = View.GONE
                    // The percent field gets a signed decimal number keyboard; the '%' sign is
                    // added only for display.
                    itemView.edtValue.inputType = InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL or
                        InputType.TYPE_NUMBER_FLAG_SIGNED
                    itemView.edtValue.filters = arrayOf()
                    if (customField.customFieldValue != null && customField.customFieldValue.toString().isNotEmpty()) {
                        // A value whose fraction is all zeros keeps only its integer part, so
                        // "50.00" shows "50%". Any other value swaps '.' for ',', so "12.5" shows
                        // "12,5%".
                        if (customField.customFieldValue?.contains(Regex("\\.0+$")) == true) {
                            itemView.edtValue.setText(
                                "${
                                    (customField.customFieldValue ?: "0").replace(Regex("\\.0+$"), "")
                                }%"
                            )
                        } else {
                            itemView.edtValue.setText(
                                (customField.customFieldValue?.replace(".", ",")) + "%"
                            )
                        }
                    } else {
                        // An empty percent shows "0%" as its hint.
                        itemView.edtValue.hint = "0%"
                        itemView.edtValue.setText("")
                    }
                }
                dataType == EnumCustomFieldDataType.LIST.value -> {
                    // LIST fields show the chosen option in tvValue; taps there open showDialog
                    // with the option list stored in customField.value.
                    itemView.tvValue.visibility = View.VISIBLE
                    itemView.edtValue.hide()
                    itemView.edtValue.filters = arrayOf()
                    adapterCallback.onUpdateListCustomFieldListType(customField.value, customField.customFieldID ?: 0)
                    val rawStringData = customField.customFieldValue
                    // The value is one JSON object for the chosen option; its name is shown and,
                    // when a colour is set, viewColor is filled with it.
                    if (MISACommon.isNullOrEmpty(rawStringData)) {
                        itemView.viewColor.visibility = View.GONE
                        itemView.tvValue.text = ""
                    } else {
                        val customFieldItemInList =
                            MISACommon.convertJsonToObject(
                                rawStringData.toString(),
                                CustomFieldItemInList::class.java
                            )
                        if (customFieldItemInList.color == null) {
                            itemView.viewColor.visibility = View.GONE
                        } else {
                            itemView.viewColor.visibility = View.VISIBLE
                            // Color.parseColor throws on a string it cannot read; the exception
                            // ends the bind and is caught in onBindViewHolder.
                            itemView.viewColor.setBackgroundColor(Color.parseColor(customFieldItemInList?.color))
                        }
                        itemView.tvValue.text = customFieldItemInList?.name
                    }
                }
                dataType == EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                    // Chosen ids come from taskValueMultiID as a ';'-separated string. The full
                    // option list comes from customField.value as a JSON array.
                    itemView.edtMoney.hide()
                    itemView.edtValue.hide()
                    itemView.tvValue.gone()
                    itemView.rlChipInput.gone()
                    itemView.rlMutilSelect.visible()
                    val rawStringData = customField.taskValueMultiID
                    if (MISACommon.isNullOrEmpty(rawStringData)) {
                        itemView.tvSelectList.visible()
                        itemView.flexBoxSelectList.gone()
                    } else {
                        val listId = rawStringData?.split(";") // danh sach chua id
                        if (listId == null || listId.isEmpty()) {
                            itemView.tvSelectList.visible()
                            itemView.flexBoxSelectList.gone()
                        } else {
                            /**
                             * mấy cái cardview add vào sẽ phải remove đi
                             */
                            if (customField.value != null) {
                                val rawStringData = customField.value ?: ""
                                val listCustomFieldItemInListToken: Type =
                                    object :
                                        TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
                                // The option list is parsed again on every bind, so check flags
                                // set below exist only in this parsed copy, which is the copy
                                // handed to removeMutilSelect.
                                val listFullData: ArrayList<CustomFieldItemInList>? =
                                    MISACommon.convertJsonToList(
                                        rawStringData,
                                        listCustomFieldItemInListToken
                                    )
                                itemView.flexBoxSelectList.removeAllViews()
                                // Chips follow the order of the option list, not the order of the
                                // ids. For example, ids "3;7" with options 7, 3, 5 give chips for
                                // 7 then 3, and both are marked checked.
                                listFullData?.forEach { item ->
                                    listId.forEach { id ->
                                        if (item.id.toString() == id) {
                                            item.check = true
                                            val viewCustom = LayoutInflater.from(itemView.context)
                                                .inflate(R.layout.item_select_organization, null)
                                            viewCustom.tvOption.text = if (item.name.isNullOrEmpty()) "" else item.name
                                            // Deleting a chip only clears that option's check flag
                                            // and passes the whole list on; the owner decides the
                                            // new value.
                                            viewCustom.ivDelete.onClick {
                                                item.check = false
                                                adapterCallback.removeMutilSelect(
                                                    listFullData,
                                                    customField,
                                                    adapterPosition
                                                )
                                            }
                                            itemView.flexBoxSelectList.addView(viewCustom)
                                        }
                                    }
                                }
                                // The chip box is shown whenever the option list is present, even
                                // if no id matches, in which case it is empty.
                                itemView.tvSelectList.gone()
                                itemView.flexBoxSelectList.visible()
                            } else {
                                itemView.tvSelectList.visible()
                                itemView.flexBoxSelectList.gone()
                            }
                        }
                    }
                }
                dataType == EnumCustomFieldDataType.SELECT_EMPLOYEE.value -> {
                    // SELECT_EMPLOYEE values are a JSON array of members. At most three are shown
                    // in a horizontal list, with a "+N" count for the rest.
                    itemView.edtMoney.hide()
                    itemView.edtValue.hide()
                    itemView.tvValue.gone()
                    itemView.rlChipInput.gone()
                    itemView.rlSelectEmployee.visible()
                    itemView.rlTable.gone()
                    val rawStringData = customField.customFieldValue
                    if (MISACommon.isNullOrEmpty(rawStringData)) {
                        itemView.lnData.gone()
                        itemView.tvSelectEmployee.visible()
                    } else {
                        // A new PeopleRelateAdapter is created on each bind, so no member list
                        // carries over from the row's earlier field.
                        itemView.rvSelectEmployee.layoutManager =
                            LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                        val adapter = PeopleRelateAdapter(itemView.context)
                        adapter.setNewData(ArrayList())
                        itemView.rvSelectEmployee.adapter = adapter
                        val listEmployee: ArrayList<*>? =
                            rawStringData?.let {
                                val listMemberToken: Type =
                                    object : TypeToken<ArrayList<Member>>() {}.type
                                MISACommon.convertJsonToList<Member>(
                                    it,
                                    listMemberToken
                                )
                            }
                        if (listEmployee == null || listEmployee.isEmpty()) {
                            itemView.lnData.gone()
                            itemView.tvSelectEmployee.visible()
                        } else {
                            // For example, five members show the first three and "+2". With three
                            // or fewer, the count label is hidden and all are shown.
                            val listEmployeeForShow: ArrayList<Member> = if (listEmployee.size > 3) {
                                itemView.tvNumberEmployee.visible()
                                itemView.tvNumberEmployee.text = "+${listEmployee.size - 3}"
                                ArrayList(
                                    listEmployee.subList(
                                        0,
                                        3
                                    )
                                ) as ArrayList<Member>
                            } else {
                                itemView.tvNumberEmployee.gone()
                                listEmployee as ArrayList<Member>
                            }
                            itemView.lnData.visible()
                            itemView.tvSelectEmployee.gone()
                            adapter.setNewData(listEmployeeForShow)
                        }
                    }
                }
                dataType == EnumCustomFieldDataType.FORMULA.value -> {
                    // Formula rows are never editable here. edtValue is disabled and the
                    // transparent overlay is shown, and the permission block below keeps it that
                    // way.
                    itemView.tvValue.visibility = View.GONE
                    itemView.edtValue.visibility = View.VISIBLE
                    itemView.edtValue.isEnabled = false
                    itemView.viewColor.visibility = View.GONE
                    itemView.edtValue.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
                    itemView.edtValue.filters = arrayOf()
                    itemView.viewTransparent.visible()
                    // The marker checks run in order: empty, "notenough", "notdisplay", then
                    // "error". A value containing more than one marker takes the first matching
                    // branch; the first three show only the formula icon.
                    if (customField.customFieldValue == null || customField.customFieldValue.toString().isEmpty()) {
                        itemView.edtValue.hide()
                        itemView.edtMoney.hide()
                        itemView.ivFormula.visible()
                        itemView.edtValue.setText("")
                    } else if (customField.customFieldValue?.contains("notenough") == true) {
                        itemView.ivFormula.visible()
                        itemView.edtValue.gone()
                        itemView.edtMoney.gone()
                    } else if (customField.customFieldValue?.contains("notdisplay") == true) {
                        itemView.ivFormula.visible()
                        itemView.edtMoney.gone()
                        itemView.edtValue.gone()
                        itemView.edtValue.setText("")
                    } else if (customField.customFieldValue?.contains("error") == true) { // xu ly error
                        // An error value shows the error_formula text in red; that colour is reset
                        // at the start of the next bind.
                        itemView.edtMoney.gone()
                        itemView.edtValue.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.redTag
                            )
                        )
                        itemView.edtValue.setText(itemView.context.getString(R.string.error_formula))
                    } else {
                        // A plain result goes to edtMoney with ',' as the decimal sign, unless
                        // returnFormulaType is 3 (handled below).
                        itemView.edtValue.gone()
                        itemView.edtMoney.visible()
                        // For returnFormulaType 3 the result is shown as a percent in edtValue. A
                        // value whose fraction is all zeros keeps only its integer part, so "75.0" shows
                        // "75%". Other values go through getFormulaWithFormat with 2 digits.
                        if (customField.returnFormulaType == 3) {
                            itemView.edtValue.visible()
                            itemView.edtMoney.gone()
                            if (customField.customFieldValue?.contains(Regex("\\.0+$")) == true) {
                                itemView.edtValue.setText(
                                    "${
                                        (customField.customFieldValue?.split(".")?.get(0) ?: "0").toInt()
                                    }%"
                                )
                            } else {
                                customField.customFieldValue?.let {
                                    itemView.edtValue.setText("${MISACommon.getFormulaWithFormat(it, 2)}%")
                                }
                            }
                        } else {
                            itemView.edtMoney.setText(
                                customField.customFieldValue?.replace(".", ",")
                            )
                        }
                    }
                }
                dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value -> {
                    // In add-task mode, random-number fields show only the random-number icon,
                    // whatever their value.
                    if (isAddTask) {
                        itemView.icRight.visibility = View.VISIBLE
                        itemView.tvValue.visibility = View.GONE
                        itemView.icRight.setImageResource(R.drawable.ic_random_number)
                    } else if (customField.customFieldValue.isNullOrEmpty() == false && customField.customFieldValue != "notenough" && customField.customFieldValue != "notdisplay") {
                        itemView.edtValue.visibility = View.GONE
                        itemView.viewColor.visibility = View.GONE
                        // Any compound drawables tvValue kept from another field's row are
                        // removed.
                        itemView.tvValue.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            null,
                            null
                        )
                        val customSettingStr = customField.customSetting.toString()
                        val gson = Gson()
                        val customSetting =
                            gson.fromJson(customSettingStr, CustomSetting::class.java)
                        val prefix = customSetting.prefix
                        val suffix = customSetting.suffix
                        val builder = StringBuilder()
                        if (customField.customFieldValue.toString().isNotEmpty()) {
                            itemView.tvValue.visibility = View.VISIBLE
                            if (prefix.isNotEmpty()) {
                                builder.append(prefix)
                            }
                            if (customField.customFieldValue.isNullOrEmpty() == false) {
                                builder.append(customField.customFieldValue ?: "")
                            }
                            if (suffix.isNotEmpty()) {
                                builder.append(suffix)
                            }
                            itemView.tvValue.text = builder.toString()
                        } else {
                            itemView.tvValue.visibility = View.GONE
                        }
                        itemView.icRight.visibility = View.GONE
                    } else if (customField.customFieldValue == "notdisplay") {
                        itemView.icRight.visibility = View.VISIBLE
                        itemView.tvValue.visibility = View.GONE
                        itemView.icRight.setImageResource(R.drawable.ic_random_number)
                    } else {
                        itemView.icRight.visibility = View.VISIBLE
                        itemView.tvValue.visibility = View.GONE
                        itemView.icRight.setImageResource(R.drawable.ic_random_number)
                    }
                }
                else -> {
                    // Types not handled above are shown read-only. The value is rendered as HTML
                    // into edtValue as styled text, unlike the TEXT branch, which keeps only the
                    // plain string.
                    itemView.edtValue.isEnabled = false
                    itemView.edtMoney.isEnabled = false
                    itemView.rlTable.gone()
                    itemView.rlChipInput.gone()
                    itemView.rlMutilSelect.gone()
                    if (customField.customFieldValue != null && customField.customFieldValue.toString().isNotEmpty()) {
                        Log.e("log_text", customField.customFieldValue.toString())
                        itemView.edtValue.setText(
                            Html.fromHtml(
                                customField.customFieldValue.toString(),
                                Html.FROM_HTML_MODE_LEGACY
                            )
                        )
                    } else {
                        itemView.edtValue.hint = "-"
                        itemView.edtValue.setText("")
                    }
                }
            }
            // Add-task mode skips permission checks and never shows the overlay; only formula
            // inputs stay disabled.
            if (isAddTask) {
                itemView.viewTransparent.gone()
                if (customField.dataType == EnumCustomFieldDataType.FORMULA.value) {
                    itemView.edtValue.isEnabled = false
                    itemView.edtMoney.isEnabled = false
                } else {
                    itemView.edtValue.isEnabled = true
                    itemView.edtMoney.isEnabled = true
                }
            } else {
                // On an existing task a formula row is always disabled and covered, so a tap shows
                // the formula message instead of editing.
                if (customField.dataType == EnumCustomFieldDataType.FORMULA.value) {
                    itemView.edtValue.isEnabled = false
                    itemView.edtMoney.isEnabled = false
                    itemView.viewTransparent.visible()
                    // The overlay matches its frame's height so it covers every input in the row.
                    itemView.viewTransparent.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    // With edit permission the overlays are removed. Email rows still disable
                    // edtMoney and edtValue because they edit through the chip input.
                    if (MISACommon.checkPerEditCustomFieldInTask(customField, taskData)) {
                        if (customField.dataType == EnumCustomFieldDataType.EMAIL.value) {
                            itemView.edtMoney.isEnabled = false
                            itemView.edtValue.isEnabled = false
                            itemView.viewTransparent.gone()
                            itemView.viewChipInputFake.gone()
                        } else {
                            itemView.edtValue.isEnabled = true
                            itemView.edtMoney.isEnabled = true
                            itemView.viewTransparent.gone()
                        }
                        itemView.flexBoxOrganizationFake.gone()
                    } else {
                        // Without permission, email and organization rows use their own fake
                        // overlays, which raise the permission warning. Other types get disabled
                        // inputs and the shared overlay. TABLE rows skip the overlay so they stay
                        // clickable.
                        if (customField.dataType == EnumCustomFieldDataType.EMAIL.value) {
                            itemView.chips_input.isEnabled = false
                            itemView.chips_input.findViewById<ScrollViewMaxHeight>(R.id.container).isEnabled = false
                            itemView.viewTransparent.gone()
                            itemView.viewChipInputFake.visible()
                        } else {
                            if (customField.dataType == EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value
                            ) {
                                itemView.viewTransparent.gone()
                                itemView.flexBoxOrganization.isEnabled = false
                                itemView.flexBoxOrganizationFake.visible()
                            } else {
                                itemView.edtMoney.isEnabled = false
                                itemView.edtValue.isEnabled = false
                                itemView.viewTransparent.visibility =
                                    if (customField.dataType == EnumCustomFieldDataType.TABLE.value) View.GONE else View.VISIBLE
                            }
                        }
                    }
                }
            }
            // Hides the chip input again for every type except EMAIL after the permission block
            // has run.
            if (customField.dataType != EnumCustomFieldDataType.EMAIL.value) {
                itemView.rlChipInput.gone()
            }
            itemView.lnDate.onClick {
                adapterCallback.chooseDate(customField)
            }
            itemView.rlTable.onClick {
                adapterCallback.clickTable(customField)
            }
            itemView.rlOrganization.onClick {
                adapterCallback.clickOrganization(customField, adapterPosition)
            }
            // In add-task mode any tap opens the option dialog. On an existing task, random-number
            // fields show a toast, and other fields open the dialog only when the permission check
            // passes.
            itemView.tvValue.setOnClickListener {
                if (isAddTask) {
                    adapterCallback.showDialog(
                        itemView.tvValue,
                        customField.value,
                        customField.customFieldName ?: "",
                        customField.customFieldID ?: 0,
                        adapterPosition
                    )
                } else {
                    if (customField.dataType != EnumCustomFieldDataType.NUMBER_RANDOM.value) {
                        if (MISACommon.checkPerEditCustomFieldInTask(customField, taskData)) {
                            adapterCallback.showDialog(
                                itemView.tvValue,
                                customField.value,
                                customField.customFieldName ?: "",
                                customField.customFieldID ?: 0,
                                adapterPosition
                            )
                        } else {
                            adapterCallback.showPermissionWarning()
                        }
                    } else {
                        MISACommon.showToastError(
                            itemView.context,
                            itemView.context.getString(R.string.permission_number_random)
                        )
                    }
                }
            }
            // These click listeners are set again on every bind, replacing the previous ones so
            // they use the field and position bound now.
            itemView.rlMutilSelect.setOnClickListener {
                adapterCallback.showDialogMutiSelect(customField, adapterPosition)
            }
            itemView.rlSelectEmployee.setOnClickListener {
                adapterCallback.showDialogSelectEmployee(customField, adapterPosition)
            }
            itemView.vSelectEmployee.setOnClickListener {
                adapterCallback.showDialogSelectEmployee(customField, adapterPosition)
            }
            // Removes the previous bind's watcher before adding a new one, so only one watcher per
            // row reports.
            edtValueWatcher?.let { itemView.edtValue.removeTextChangedListener(it) }
            val edtValueTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                // This reports only while the field has focus. setText calls from bind on an
                // unfocused field are therefore not sent as user edits.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // chỉ báo thay đổi khi người dùng đang nhập
                    if (itemView.edtValue.hasFocus()) {
                        // Each change made while the field has focus builds a new
                        // CustomFieldTextChangeCallback for the bound field and reports the full
                        // current text, so typing reports on every keystroke.
                        CustomFieldTextChangeCallback(customField, this@CustomFieldAdapter)
                            .onDoneKeyboard(adapterPosition, p0.toString())
                    }
                }

                override fun afterTextChanged(p0: Editable?) {

                }
            }
            edtValueWatcher = edtValueTextWatcher
            itemView.edtValue.addTextChangedListener(edtValueTextWatcher)
            // On focus loss, edtMoney writes its text into the field before reporting. Unlike
            // edtValue, it reports even when the text did not change.
            itemView.edtMoney.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus == false) {
                    customField.customFieldValue = itemView.edtMoney.text.toString()
                    callback.onLostFocus(adapterPosition, (view as EditText).text.toString())
                }
            }

            // Done clears focus from both inputs, which triggers their focus-loss listeners and so
            // reports the value. It then hides the keyboard. Returning false leaves the default
            // IME handling in place.
            itemView.edtValue.setOnEditorActionListener { textView, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    itemView.edtMoney.clearFocus()
                    itemView.edtValue.clearFocus()
                    context?.let { it1 -> MISACommon.hideKeyBoard(it1) }
                }
                return@setOnEditorActionListener false
            }
            itemView.edtMoney.setOnEditorActionListener { textView, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    itemView.edtMoney.clearFocus()
                    itemView.edtValue.clearFocus()
                    context?.let { it1 -> MISACommon.hideKeyBoard(it1) }
                }
                return@setOnEditorActionListener false
            }
            // callback focus cho edittext, xu ly rieng cho percent
            itemView.edtValue.setOnFocusChangeListener { view, hasFocus ->
                if (view is EditText) {
                    // Focus loss reports only real edits. For percent, '%' is stripped before
                    // reporting and put back on screen.
                    if (hasFocus == false) {
                        // The callback is skipped when the text still equals the stored value or
                        // the text it had on focus, so focusing and leaving a row without editing
                        // sends nothing.
                        if (view.text.toString() != customField.customFieldValue && view.text.toString() != textOnFocus) {
                            // For example, a percent edited to "15" is reported as "15" and shown
                            // as "15%". A stored "12.5" shown as "12,5" on focus and left
                            // unchanged matches textOnFocus, so nothing is reported and only the
                            // '%' is put back.
                            if (customField.dataType == EnumCustomFieldDataType.PERCENT.value) { // xu ly edit text number
                                callback.onLostFocus(
                                    adapterPosition, view.text.toString().
                                    replace("%", "")
                                ) // phan percent out fake value, phai convert ra 1 so hoan chinh
                                if (view.text?.isNotEmpty() == true) {
                                    view.setText(view.text.toString().replace(".", ",") + "%")
                                } else {
                                    view.setText("")
                                }
                            } else if (customField.dataType == EnumCustomFieldDataType.DECIMAL.value) {
                                callback.onLostFocus(adapterPosition, view.text.toString())
                            } else {
                                callback.onLostFocus(
                                    adapterPosition,
                                    view?.text.toString().replace("(.+)", "$1")
                                )
                            }
                        } else if (customField.dataType == EnumCustomFieldDataType.PERCENT.value && view.text?.isNotEmpty() == true) {
                            view.setText(view.text.toString() + "%")
                        }
                    } else {
                        // On focus gain the '%' is removed so the user edits only the number.
                        if (customField.dataType == EnumCustomFieldDataType.PERCENT.value) {
                            if (view.text?.isNotEmpty() == true) {
                                view.setText(view.text.toString().replace("%", ""))
                            } else {
                                view.setText("")
                            }
                        }
                        // Recorded after stripping '%', so the comparison on focus loss uses the
                        // same form of the text.
                        textOnFocus = view.text.toString()
                    }
                }
            }
            // The fake overlays are shown only when the row lacks edit permission, so their taps
            // raise the permission warning instead of editing.
            itemView.viewChipInputFake.setOnClickListener {
                if (customField.dataType == EnumCustomFieldDataType.EMAIL.value) {
                    adapterCallback.showPermissionWarning()
                }
            }
            itemView.flexBoxOrganizationFake.setOnClickListener {
                if (customField.dataType == EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value) {
                    adapterCallback.showPermissionWarning()
                }
            }
            // Taps on the shared overlay show the formula message for formula rows and the
            // permission warning for all other types.
            itemView.viewTransparent.setOnClickListener {
                if (customField.dataType == EnumCustomFieldDataType.FORMULA.value) {
                    MISACommon.showToastError(
                        itemView.context,
                        itemView.context.getString(R.string.permission_formula)
                    )
                } else {
                    adapterCallback.showPermissionWarning()
                }
            }
            // Taps on the chip container open the option dialog only when the permission check
            // passes, which is checked again at tap time.
            itemView.chips_input.findViewById<ScrollViewMaxHeight>(R.id.container).setOnClickListener {
                if (MISACommon.checkPerEditCustomFieldInTask(customField, taskData)) {
                    adapterCallback.showDialog(
                        itemView.tvValue,
                        customField.value,
                        customField.customFieldName ?: "",
                        customField.customFieldID ?: 0,
                        adapterPosition
                    )
                } else {
                    adapterCallback.showPermissionWarning()
                }
            }
            // Done in the chip input stores the text in the shared emailValueInput and reports it
            // through the row's text callback.
            itemView.chips_input.setiActionEditText(object : ChipsInput.IActionEditText {
                override fun onActionDone(text: String) {
                    emailValueInput = text
                    callback.onDoneKeyboard(adapterPosition, text)
                }
            })
            // Every row uses the Done action, which the two editor-action listeners above rely on
            // to clear focus and report.
            itemView.edtValue.imeOptions = EditorInfo.IME_ACTION_DONE
            itemView.edtMoney.imeOptions = EditorInfo.IME_ACTION_DONE
            itemView.chips_input.mChipsAdapter.setClearFocus(true)
        }
    }

    /**
     * One row per custom field; the count follows the current size of listCustomField.
     */
    override fun getItemCount(): Int {
        return listCustomField.size
    }

    /**
     * Both callbacks report with the customField captured at bind time. An exception anywhere in
     * bind is passed to handleException, and the row keeps its partial state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The field is taken at bind time, so the callbacks created here keep pointing at this
            // field object even after the list changes.
            val customField = listCustomField[position]
            holder.bind(
                customField,
                CustomFieldTextChangeCallback(customField, this)
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Inflating with the parent while passing false gives the row layout params from the
     * RecyclerView without attaching it; RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_custom_field, parent, false)
        )
    }
}
