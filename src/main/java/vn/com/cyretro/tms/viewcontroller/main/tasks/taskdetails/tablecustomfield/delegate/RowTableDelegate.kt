/*
 * Binds one CustomField to a table row whose widgets depend on its data type: a plain edit box, a
 * currency edit box for DECIMAL and PERCENT, or a read-only content area for NUMBER_RANDOM, LIST,
 * DATE and FORMULA. onBindViewHolder sets text, visibility, icons, height, background, hints and
 * listeners in a fixed order, and later steps override visibility set by earlier ones. When an
 * edit box loses focus, its text is written back into item.taskValue and the item is passed to
 * consumer; tapping the content area also passes the item to consumer. Date text comes from
 * getDateValueTypeDisplay, which uses isTypeDateTime to pick the format.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.delegate

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.google.gson.Gson
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.edittext.CurrencyEditText
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomSetting
import vn.com.cyretro.tms.entity.tasks.EnumValue
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 *Class RowTableDelegate
 */
class RowTableDelegate(lastNumberRandomValue: String?, customSetting: String?, val consumer: (customField: CustomField) -> Unit) :
    ItemViewDelegate<CustomField, RowTableDelegate.Holder>() {

    /**
     * Read on every bind of a NUMBER_RANDOM row, and the shown number is this value plus one. It
     * must be null or integer text, because it is parsed with toInt. Being a var, it can be
     * changed and the row rebound to show a new number.
     */
    var lastNumberRandomValue : String? = lastNumberRandomValue
    /**
     * JSON for CustomSetting, parsed with Gson on every NUMBER_RANDOM bind. When this is null,
     * Gson returns null and the row falls back to showing the stored taskValue.
     */
    var customSetting : String? = customSetting

    /**
     * Khởi tạo view holder
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * create view holder cho recyclerview
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder {
        /**
         * attachToRoot is false because RecyclerView adds the item view to the parent itself.
         */
        val root = LayoutInflater.from(context).inflate(R.layout.item_row_table, parent, false)
        return Holder(root)
    }

    /**
     * bind data cho view holder
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: CustomField) {

        // Views are looked up by id on every bind. Holders are recycled across data types, so each
        // step must reset anything another type may have set, such as the icon, visibility, hint
        // and currency text.
        with(holder.itemView){
            findViewById<AppCompatTextView>(R.id.tvTitle).text = item.customFieldName
            // The literal text "null" is treated as empty. The value is decoded as HTML so that
            // "<br/>" stored for TEXT fields shows as line breaks again, which pairs with the
            // focus listener below.
            findViewById<AppCompatEditText>(R.id.edContent).setText(Html.fromHtml(if (item.taskValue == "null") ("") else (item.taskValue ?: ""), Html.FROM_HTML_MODE_LEGACY))

            if(item.dataType != EnumCustomFieldDataType.FORMULA.value){
                if(item.dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value){
                    val customSettingObj = Gson().fromJson(customSetting, CustomSetting::class.java)
                    if(customSettingObj != null){
                        val prefix = customSettingObj.prefix
                        val suffix = customSettingObj.suffix
                        val value  = StringBuilder()
                        if(prefix.isNotEmpty())
                            value.append(prefix)
                        // Example: with "41" stored, prefix "PO-" and an empty suffix, the row
                        // shows "PO-42". With nothing stored, the number starts at 1.
                        value.append(this@RowTableDelegate.lastNumberRandomValue?.toInt()?.plus(1) ?: 1)
                        if(suffix.isNotEmpty())
                            value.append(suffix)
                        findViewById<RelativeLayout>(R.id.rlContent).visible()
                        findViewById<AppCompatTextView>(R.id.tvContent).text = value.toString()
                    }else{
                        // With no setting, the stored value is shown. A null value shows "1" and
                        // the text "null" shows empty.
                        findViewById<AppCompatTextView>(R.id.tvContent).text = if(item.taskValue == "null") ("") else (item.taskValue ?: "1")
                        findViewById<RelativeLayout>(R.id.rlContent).visible()
                    }
                }else if(item.dataType == EnumCustomFieldDataType.DATE.value){
                    findViewById<AppCompatTextView>(R.id.tvContent).text = if(item.taskValue == "null" || item.taskValue.isNullOrEmpty()) ("")else (getDateValueTypeDisplay(item))
                    // This hide is undone later, because the DATE case in the icon step makes
                    // rlContent visible again.
                    findViewById<RelativeLayout>(R.id.rlContent).gone()
                }else{
                    findViewById<AppCompatTextView>(R.id.tvContent).text = if(item.taskValue == "null") ("") else (item.taskValue ?: "")
                    findViewById<RelativeLayout>(R.id.rlContent).gone()
                }
            } else{

                // A value that contains any of these markers anywhere in its text is shown as
                // empty. The markers are matched as substrings, not whole values.
                var valueFormular = if(item.taskValue?.contains("notenough") == true) ("") else (if(item.taskValue?.contains("notdisplay") == true) ("") else (if(item.taskValue?.contains("null") == true) ("") else (if(item.taskValue?.contains("error") == true) ("") else (item.taskValue)) ))
                val formularSplit = valueFormular?.split(".")
                // Example: "1234567.125" gives an integer part of "1,234,567", which becomes
                // "1.234.567", and the row shows "1.234.567,125". The fraction is cut to 10
                // digits, and an empty integer part (".5") becomes "0,5".
                if(formularSplit?.size ?: 0 > 1){
                    val formattedValue = DecimalFormat("#,###").format(formularSplit?.get(0)?.ifEmpty { "0" }?.toDouble()).replace(",", ".") + "," + (if(formularSplit?.get(1)?.length ?: 0 >= 10) (formularSplit?.get(1)?.substring(0 ,10) ?: "") else (formularSplit?.get(1) ?: ""))
                    findViewById<AppCompatTextView>(R.id.tvContent).text = formattedValue
                }else{
                    // A value with no dot is formatted as a whole number: "1234567" becomes
                    // "1.234.567". A null or empty value is passed through unchanged.
                    findViewById<AppCompatTextView>(R.id.tvContent).text = if(valueFormular.isNullOrEmpty()) (valueFormular) else (DecimalFormat("#,###.##").format(valueFormular.toLong()).replace(",", "."))
                }


                findViewById<RelativeLayout>(R.id.rlContent).gone()
            }

            //Icon bên phải
            findViewById<AppCompatImageView>(R.id.ivRight).setImageResource(0)

            //Icon cho công thức
            this.findViewById<AppCompatImageView>(R.id.ivRightFx).visibility = if(item.dataType == EnumCustomFieldDataType.FORMULA.value && item.taskValue.isNullOrEmpty()) View.VISIBLE else View.GONE
            // Visibility is decided on the previous line: the icon shows only for a FORMULA field
            // with an empty value.
            findViewById<AppCompatImageView>(R.id.ivRightFx).setImageResource(R.drawable.ic_math_function)

            if (listOf(EnumCustomFieldDataType.DECIMAL.value, EnumCustomFieldDataType.PERCENT.value).contains(item.dataType)){
                findViewById<AppCompatEditText>(R.id.edContent).gone()
                findViewById<CurrencyEditText>(R.id.edContentCurrency).visible()

                var valueCurrency = item.taskValue
                val customFieldValueSplit = valueCurrency?.split(".")
                // item.value holds the number of decimal places, defaulting to 2 when null or
                // empty. Example: "12345.6789" with value "2" becomes "12.345,67", so extra digits
                // are cut off, not rounded.
                val numberSeperateDecimal = item.value?.ifEmpty { null }?.toInt() ?: 2
                if(customFieldValueSplit?.size ?: 0 > 1){
                    val formattedValue = DecimalFormat("#,###").format(customFieldValueSplit?.get(0)?.ifEmpty { "0" }?.toDouble()).replace(",", ".") + "," + (if(customFieldValueSplit?.get(1)?.length ?: 0 >= numberSeperateDecimal) (customFieldValueSplit?.get(1)?.substring(0 ,numberSeperateDecimal) ?: "") else (customFieldValueSplit?.get(1) ?: ""))
                    valueCurrency = formattedValue
                }

                // Uses the same decimal count as the split above, so the input widget and the
                // preformatted text agree.
                this.findViewById<CurrencyEditText>(R.id.edContentCurrency).setDecimalDigits(item.value?.ifEmpty { null }?.toInt() ?: 2)
                this.findViewById<CurrencyEditText>(R.id.edContentCurrency).setText( valueCurrency)
            } else{
                findViewById<AppCompatEditText>(R.id.edContent).visible()
                findViewById<CurrencyEditText>(R.id.edContentCurrency).gone()
                // Clearing the text keeps a recycled row from showing a previous field's number in
                // its hidden currency box.
                findViewById<CurrencyEditText>(R.id.edContentCurrency).setText("")
            }


            //Icon hiển thị
            when(item.dataType) {
                // These types show only through tvContent inside rlContent, so both edit boxes are
                // hidden. This also reverses the earlier hiding of rlContent for DATE and FORMULA.
                EnumCustomFieldDataType.LIST.value, EnumCustomFieldDataType.DATE.value, EnumCustomFieldDataType.FORMULA.value -> {
                    findViewById<RelativeLayout>(R.id.rlContent).visible()
                    findViewById<AppCompatEditText>(R.id.edContent).gone()
                    findViewById<CurrencyEditText>(R.id.edContentCurrency).gone()
                    if(listOf(EnumCustomFieldDataType.LIST.value, EnumCustomFieldDataType.DATE.value).contains(item.dataType))
                        findViewById<AppCompatImageView>(R.id.ivRight).setImageResource(if (item.dataType != EnumCustomFieldDataType.DATE.value) R.drawable.ic_nav_down else R.drawable.ic_view_calendar_black_24px)
                }
                else -> {}
            }

            when(item.dataType){
                EnumCustomFieldDataType.TEXT.value ->{
                    // TEXT rows get a taller fixed height so multi-line text has room; every other
                    // type gets the single-line height.
                    findViewById<RelativeLayout>(R.id.rlParent).layoutParams.height = resources.getDimensionPixelOffset(R.dimen._150sdp)
                }

                else ->{
                    findViewById<RelativeLayout>(R.id.rlParent).layoutParams.height = resources.getDimensionPixelOffset(R.dimen._52sdp)
                }
            }
            // The layout params are changed in place, so a layout request is needed for the new
            // height to apply.
            findViewById<RelativeLayout>(R.id.rlParent).requestLayout()



            // NUMBER_RANDOM is not a currency type, so the edit box was made visible above. It is
            // hidden here so only the generated number shows.
            if(item.dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value) findViewById<AppCompatEditText>(R.id.edContent).gone()
            if(item.dataType != EnumCustomFieldDataType.FORMULA.value && item.dataType != EnumCustomFieldDataType.NUMBER_RANDOM.value)
                // Editable types get the gray fill background, while FORMULA and NUMBER_RANDOM,
                // which are read-only, get the bordered one.
                findViewById<RelativeLayout>(R.id.rlParent).setBackgroundResource(R.drawable.bg_search_gray_light)
            else
                findViewById<RelativeLayout>(R.id.rlParent).setBackgroundResource(R.drawable.bg_gray_light_border_8dp)

            // Disabling the edit box for computed types means its focus listener cannot write back
            // a value for them.
            findViewById<AppCompatEditText>(R.id.edContent).isEnabled = !(item.dataType == EnumCustomFieldDataType.FORMULA.value || item.dataType == EnumCustomFieldDataType.NUMBER_RANDOM.value)
            when(item.dataType){
                EnumCustomFieldDataType.TEXT.value -> {
                    findViewById<AppCompatEditText>(R.id.edContent).hint = context.getString(R.string.input_text_hint)
                    findViewById<AppCompatTextView>(R.id.tvContent).hint = context.getString(R.string.input_text_hint)
                    findViewById<CurrencyEditText>(R.id.edContentCurrency).hint = context.getString(R.string.input_text_hint)
                }

                EnumCustomFieldDataType.LIST.value->{
                    findViewById<AppCompatEditText>(R.id.edContent).hint = context.getString(R.string.empty)
                    findViewById<AppCompatTextView>(R.id.tvContent).hint = context.getString(R.string.empty)
                }

                EnumCustomFieldDataType.DATE.value->{
                    if(isTypeDateTime(item)){
                        // The pattern is lowercased, so the hint reads "dd/mm/yyyy hh:mm".
                        findViewById<AppCompatEditText>(R.id.edContent).hint = "dd/MM/yyyy HH:mm".lowercase(Locale.ROOT)
                        findViewById<AppCompatTextView>(R.id.tvContent).hint = "dd/MM/yyyy HH:mm".lowercase(Locale.ROOT)
                    }else{
                        findViewById<AppCompatEditText>(R.id.edContent).hint = "dd/MM/yyyy".lowercase(Locale.ROOT)
                        findViewById<AppCompatTextView>(R.id.tvContent).hint = "dd/MM/yyyy".lowercase(Locale.ROOT)
                    }

                }

                EnumCustomFieldDataType.DECIMAL.value -> {
                    findViewById<AppCompatEditText>(R.id.edContent).hint = "0.0"
                    findViewById<AppCompatTextView>(R.id.tvContent).hint = "0.0"
                    // The decimal count drives both the input precision and the hint. Example: "3"
                    // gives the hint "0.000", and an empty value gives "0.0".
                    val numberNumbers = item.value
                    findViewById<CurrencyEditText>(R.id.edContentCurrency).setDecimalDigits(numberNumbers?.ifEmpty { null }?.toInt() ?: 2)
                    if(numberNumbers != null && numberNumbers.isNotEmpty()){
                        val s = StringBuilder()
                        s.append("0.")
                        for (i in 0 until numberNumbers.toInt())
                            s.append("0")
                        findViewById<CurrencyEditText>(R.id.edContentCurrency).hint = s.toString()
                    }else{
                        findViewById<CurrencyEditText>(R.id.edContentCurrency).hint = "0.0"
                    }
                }

                EnumCustomFieldDataType.PERCENT.value -> {
                    findViewById<AppCompatEditText>(R.id.edContent).hint = "0%"
                    findViewById<AppCompatTextView>(R.id.tvContent).hint = "0%"
                    findViewById<CurrencyEditText>(R.id.edContentCurrency).hint = "0%"
                }

                else -> {
                    findViewById<AppCompatEditText>(R.id.edContent).hint = ""
                    findViewById<AppCompatTextView>(R.id.tvContent).hint = ""
                }
            }


            // Fires when focus is lost. TEXT fields have newlines stored as "<br/>" so the HTML
            // decoding on bind restores them. The item is changed in place before it is passed to
            // consumer.
            findViewById<AppCompatEditText>(R.id.edContent).onFocusChangeListener = View.OnFocusChangeListener { _, b ->
                if(!b){
                    item.taskValue=  if(item.dataType != EnumCustomFieldDataType.TEXT.value) {
                        findViewById<AppCompatEditText>(R.id.edContent).text.toString()
                    } else{
                        findViewById<AppCompatEditText>(R.id.edContent).text.toString().replace("\n", "<br/>")
                    }

                    this@RowTableDelegate.consumer.invoke(item)
                }
            }

            // The text is in display form, with dots for thousands and a comma for decimals.
            // Removing the dots and turning the comma into a dot gives a parseable number, so
            // "1.234,5" is stored as "1234.5". For PERCENT, anything over 100, such as "150", is
            // stored as "100".
            findViewById<CurrencyEditText>(R.id.edContentCurrency).onFocusChangeListener = View.OnFocusChangeListener { _, b ->
                if(!b){
                    item.taskValue =  if(item.dataType == EnumCustomFieldDataType.PERCENT.value) {
                        if(findViewById<CurrencyEditText>(R.id.edContentCurrency).text.toString().isNotEmpty()){
                            if(findViewById<CurrencyEditText>(R.id.edContentCurrency).text.toString().replace(".", "").replace(",", ".").toDouble() > 100) "100"
                            else findViewById<CurrencyEditText>(R.id.edContentCurrency).text.toString().replace(".", "").replace(",", ".")
                        }
                        else findViewById<CurrencyEditText>(R.id.edContentCurrency).text.toString().replace(".", "").replace(",", ".")
                    } else{
                        findViewById<CurrencyEditText>(R.id.edContentCurrency).text.toString().replace(".", "").replace(",", ".")
                    }
                    this@RowTableDelegate.consumer.invoke(item)
                }
            }
            // For the read-only types this is the only route to consumer, and the item is passed
            // unchanged.
            findViewById<RelativeLayout>(R.id.rlContent).onClick {
                this@RowTableDelegate.consumer.invoke(item)
            }
        }

    }

    /**
     * get date value type display
     */
    private fun getDateValueTypeDisplay(customField: CustomField): String {
        // The value goes back to the raw taskValue when formatting yields null, and also when an
        // exception is caught after being passed to MISACommon.handleException.
        var value = ""
        try {
            if (isTypeDateTime(customField)) {
                // For datetime fields, if parsing with the time pattern gives null, the date-only
                // pattern is tried, so a stored date without a time still shows with a time part.
                // An empty value formats the current moment.
                value = DateTimeUtil.convertDateToString(
                    if (customField.taskValue.isNullOrEmpty()) Date() else DateTimeUtil.convertStringToDate(customField.taskValue ?: "", dateFormat = "dd/MM/yyyy HH:mm") ?: DateTimeUtil.convertStringToDate(customField.taskValue ?: "", dateFormat = "dd/MM/yyyy"),
                    "dd/MM/yyyy HH:mm"
                ) ?: (customField.taskValue ?: "")
            } else {
                // The same fallback in reverse: the date-only pattern is tried first, then the
                // pattern with time, and the result is printed without a time.
                value = DateTimeUtil.convertDateToString(
                    if (customField.taskValue.isNullOrEmpty()) Date() else DateTimeUtil.convertStringToDate(customField.taskValue ?: "", dateFormat = "dd/MM/yyyy") ?: DateTimeUtil.convertStringToDate(customField.taskValue ?: "", dateFormat = "dd/MM/yyyy HH:mm"),
                    "dd/MM/yyyy"
                ) ?: (customField.taskValue ?: "")
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
            value =  customField.taskValue ?: value
        }
        return value
    }


    /**
     * Is custom field custom datetime field
     */
    fun isTypeDateTime(customField: CustomField): Boolean{
        // Classifies the field by passing customField.value to EnumValue.getType. For DECIMAL
        // fields this same value is read as a decimal count.
        return EnumValue.getType(customField.value) == EnumValue.type_date_time
    }

}
