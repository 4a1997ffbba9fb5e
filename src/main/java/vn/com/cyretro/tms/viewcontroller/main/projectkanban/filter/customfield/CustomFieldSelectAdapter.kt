package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.EnumFilterCondition

/**
 * Adapter for the custom-field filter list. Each row toggles a field on or off and, when it is on,
 * shows the input matching the field's data type. Typed values and default conditions are written
 * back into the CustomFieldFilter items.
 */
class CustomFieldSelectAdapter ( var activity: Activity,
    context: Context,
    items: ArrayList<CustomFieldFilter>,
    val consumer: ((CustomFieldFilter?, Int) -> Unit)? = null,
    val consumerCondition: ((CustomFieldFilter?) -> Unit)? =null,
    val consumerValue: ((CustomFieldFilter?) -> Unit)? =null,
    val consumerFocusChange: ((Boolean) -> Unit)? =null
) :
    ExtRecyclerViewAdapter<CustomFieldFilter, CustomFieldSelectAdapter.ViewHolder>(context, items){
    /**
     * Rows are recycled, so every bind must reset visibility and text for every control it may
     * touch. Otherwise state from another field's row stays on screen.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindContentViewHolder(holder: ViewHolder, item: CustomFieldFilter?, position: Int) {
        // Any exception while binding goes to handleException instead of crashing the list, so the
        // row can be left only partly bound.
        try {
            with(holder.itemView) {
                holder.textWatcher?.let { findViewById<EditText>(R.id.edtText).removeTextChangedListener(it) }
                holder.numberWatcher?.let { findViewById<EditText>(R.id.edtNumber).removeTextChangedListener(it) }
                findViewById<TextView>(R.id.tvCustomFieldName).text = item?.customFieldName
                val imageView = findViewById<AppCompatImageView>(R.id.ivSelect)
                imageView.setImageResource(if (item?.isSelect == true) R.drawable.ic_checklist_checked_v2 else R.drawable.checkbox_selector)
                //Thiết lập các edittext trên bàn phím
                findViewById<EditText>(R.id.edtNumber).imeOptions = EditorInfo.IME_ACTION_DONE
                // Returning false leaves the DONE action unconsumed, so the keyboard's default
                // handling still runs after focus is cleared.
                findViewById<EditText>(R.id.edtNumber).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        // Clearing focus also fires the focus listener set below, so
                        // consumerFocusChange receives false.
                        findViewById<EditText>(R.id.edtNumber).clearFocus()
                    }
                    return@OnEditorActionListener false
                })
                findViewById<EditText>(R.id.edtText).imeOptions = EditorInfo.IME_ACTION_DONE
                findViewById<EditText>(R.id.edtText).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        findViewById<EditText>(R.id.edtText).clearFocus()
                    }
                    return@OnEditorActionListener false
                })
                // The checkbox and the whole name row both toggle selection, and both pass the
                // position along with the item.
                findViewById<AppCompatImageView>(R.id.ivSelect).setOnClickListener {
                    consumer?.invoke(item,position)

                }
                findViewById<LinearLayout>(R.id.lnCustomField).setOnClickListener {
                    consumer?.invoke(item,position)

                }
                findViewById<LinearLayout>(R.id.lnConditions).setOnClickListener {
                    consumerCondition?.invoke(item)

                }
                // Single-value and multi-value pickers open through the same consumerValue
                // callback. The caller tells them apart by the item's dataType.
                findViewById<LinearLayout>(R.id.lnSelectValue).setOnClickListener {
                    consumerValue?.invoke(item)

                }
                findViewById<RelativeLayout>(R.id.lnMutiSelectValue).setOnClickListener {
                    consumerValue?.invoke(item)
                }
                // Unselected or null rows show only the name and checkbox. The return also skips
                // the focus and text listeners below, so after this point item is non-null for
                // those closures.
                if(item == null || item.isSelect != true){
                    findViewById<LinearLayout>(R.id.lnFilter).gone()
                    return
                }
                //Hiển thị các loại filter và thiết lập dữ liệu
                findViewById<LinearLayout>(R.id.lnFilter).visible()
                //Mặc định khi hiển thị
                //Khi hiển thị thì ẩn hết các thành phần và chỉ hiện thị thành phần cần thiết
                //Ẩn edt chuỗi
                findViewById<EditText>(R.id.edtText).gone()
                //Ẩn edt số
                findViewById<EditText>(R.id.edtNumber).gone()
                //Ẩn chọn điều kiện
                findViewById<LinearLayout>(R.id.lnConditions).gone()
                //Ẩn chọn giá trị
                findViewById<LinearLayout>(R.id.lnSelectValue).gone()
                //Ẩn multi chọn giá trị
                findViewById<RelativeLayout>(R.id.lnMutiSelectValue).gone()
                findViewById<AppCompatImageView>(R.id.ivArrowDown).visible()
                // The layout keeps every kind of input. Each branch shows only the controls its
                // data type uses, after all of them were hidden above.
                when (item.dataType) {
                    //Nếu là đơn vị
                    EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                        //Hiện chọn giá trị hiển thị popup chọn giá trị
                        findViewById<LinearLayout>(R.id.lnSelectValue).visible()
                        //Hiển thị chọn điều kiện
                        findViewById<LinearLayout>(R.id.lnConditions).visible()
                        //điều kiện là giống nhau khi giá trị là null
                        if (item.condition == null){
                            // The default is stored in the item, not only shown, so the filter
                            // model carries EQUAL even if the user never opens the condition
                            // picker.
                            item.condition = EnumFilterCondition.EQUAL
                        }
                        //Set điều kiện
                        findViewById<AppCompatTextView>(R.id.tvConditions).text = context.getString((item.condition ?: EnumFilterCondition.EQUAL).value)
                        // An empty value clears any text left from a recycled row, so the hint is
                        // visible.
                        if (item.filterValue.isNullOrEmpty()) {
                            //Set compound văn bản là trống
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).text = ""
                            //Set giá trị mặc định hiển thị là chưa chọn giá trị
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).hint = context.getString(R.string.select_unit)
                        }else{
                            //Set compound văn bản với filter value
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).text = item.filterValue
                        }
                    }
                    EnumCustomFieldDataType.EMAIL.value -> {
                        // The email input type is set on every bind because TEXT rows share this
                        // same EditText.
                        findViewById<EditText>(R.id.edtText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        //Hiển thị edittext
                        findViewById<EditText>(R.id.edtText).visible()
                        if (item.filterValue.isNullOrEmpty()) {
                            findViewById<EditText>(R.id.edtText).setText("")
                            //Set giá trị mặc định hiển thị là chưa chọn giá trị
                            findViewById<EditText>(R.id.edtText).hint = context.getString(R.string.enter_email)
                        }else{
                            //Set compound văn bản với filler value
                            findViewById<EditText>(R.id.edtText).setText(item.filterValue)
                        }
                    }
                    // Dates reuse the select-value row. The down arrow is hidden only here, and
                    // every bind shows it again before the branches run.
                    EnumCustomFieldDataType.DATE.value -> {
                        //Hiển thị chọn điều kiện
                        findViewById<LinearLayout>(R.id.lnConditions).visible()
                        findViewById<LinearLayout>(R.id.lnSelectValue).visible()
                        findViewById<AppCompatImageView>(R.id.ivArrowDown).gone()
                        //Điều kiện mặc định khi giá trị là null
                        if (item.condition == null){
                            item.condition = EnumFilterCondition.BEFORE_DATE
                        }
                        //Set điều kiện
                        findViewById<AppCompatTextView>(R.id.tvConditions).text = context.getString(item.condition?.value?:EnumFilterCondition.BEFORE_DATE.value)
                        if (item.filterValue.isNullOrEmpty()) {
                            //Set value
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).text = ""
                            // A range condition gets a two-part hint, the date hint written twice
                            // with " - " between.
                            if(item.condition == EnumFilterCondition.FROM_TO_DATE){
                                findViewById<AppCompatTextView>(R.id.tvSelectValue).hint =  context.getString(R.string.hint_date) +" - "+ context.getString(R.string.hint_date)
                            }else {
                                findViewById<AppCompatTextView>(R.id.tvSelectValue).hint =  context.getString(R.string.hint_date)
                            }
                        }else{
                            //Set compound văn bản với filler value
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).text = item.filterValue
                        }

                    }
                    // The plain text input type is set here, replacing the type a recycled EMAIL
                    // row left.
                    EnumCustomFieldDataType.TEXT.value -> {
                        //Hiển thị edittext
                        findViewById<EditText>(R.id.edtText).visible()
                        findViewById<EditText>(R.id.edtText).inputType = InputType.TYPE_CLASS_TEXT

                        if (item.filterValue.isNullOrEmpty()) {
                            findViewById<EditText>(R.id.edtText).setText("")
                            //Set giá trị mặc định hiển thị là chưa chọn giá trị
                            findViewById<EditText>(R.id.edtText).hint = context.getString(R.string.input_text_hint)
                        }else{
                            //Set compound văn bản với filler value
                            findViewById<EditText>(R.id.edtText).setText(item.filterValue)
                        }
                    }
                    // DECIMAL and NUMBER_RANDOM share the numeric input, with BIGGER as the
                    // default condition.
                    EnumCustomFieldDataType.DECIMAL.value,
                    EnumCustomFieldDataType.NUMBER_RANDOM.value -> {
                        //Hiển thị edit text
                        findViewById<EditText>(R.id.edtNumber).visible()
                        //Hiển thị chọn điều kiện
                        findViewById<LinearLayout>(R.id.lnConditions).visible()
                        //Điều kiện mặc định khi giá trị là null
                        if (item.condition == null){
                            item.condition = EnumFilterCondition.BIGGER
                        }
                        //Set điều kiện
                        findViewById<AppCompatTextView>(R.id.tvConditions).text = context.getString(item.condition?.value?:EnumFilterCondition.BIGGER.value)
                        if (item.filterValue.isNullOrEmpty()) {
                            findViewById<EditText>(R.id.edtNumber).setText("")
                            //Set giá trị mặc định hiển thị là chưa chọn giá trị
                            findViewById<EditText>(R.id.edtNumber).hint = context.getString(R.string.enter_number)
                        }else{
                            //Set compound văn bản với filler value
                            findViewById<EditText>(R.id.edtNumber).setText(item.filterValue)
                        }
                    }
                    // PERCENT works like the numeric branch, with "0%" as the hint. Values above
                    // 100 are clamped by the text watcher on edtNumber.
                    EnumCustomFieldDataType.PERCENT.value -> {
                        //Hiển thị edit text
                        findViewById<EditText>(R.id.edtNumber).visible()
                        //Hiển thị chọn điều kiện
                        findViewById<LinearLayout>(R.id.lnConditions).visible()
                        //Điều kiện mặc định khi giá trị là null
                        if (item.condition == null){
                            item.condition = EnumFilterCondition.BIGGER
                        }
                        //Set điều kiện
                        findViewById<AppCompatTextView>(R.id.tvConditions).text = context.getString(item.condition?.value?:EnumFilterCondition.BIGGER.value)
                        if (item.filterValue.isNullOrEmpty()) {
                            findViewById<EditText>(R.id.edtNumber).setText("")
                            //Set giá trị mặc định hiển thị là chưa chọn giá trị
                            findViewById<EditText>(R.id.edtNumber).hint = "0%"
                        }else{
                            //Set compound văn bản với filler value
                            findViewById<EditText>(R.id.edtNumber).setText(item.filterValue)
                        }
                    }
                    EnumCustomFieldDataType.LIST.value -> {
                        //Hiển thị chọn giá trị
                        findViewById<LinearLayout>(R.id.lnSelectValue).visible()
                        //Hiển thị chọn điều kiện
                        findViewById<LinearLayout>(R.id.lnConditions).visible()
                        //điều kiện là giống nhau khi giá trị là null
                        if (item.condition == null){
                            item.condition = EnumFilterCondition.EQUAL
                        }
                        //Set điều kiện
                        findViewById<AppCompatTextView>(R.id.tvConditions).text = context.getString(item.condition?.value?:EnumFilterCondition.EQUAL.value)
                        //Nếu filter value rỗng thì hiển thị hint
                        if (item.filterValue.isNullOrEmpty()) {
                            //Set compound văn bản là trống
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).text = ""
                            //Set giá trị mặc định hiển thị là chưa chọn giá trị
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).hint = context.getString(R.string.empty)
                        }else{
                            //Set compound văn bản giá trị filter
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).text = item.filterValue
                        }
                    }
                    // taskValueMultiID holds the chosen IDs joined by ";", and value holds the
                    // JSON list of options. A tag is drawn for every option whose ID text matches
                    // a chosen ID. For example, "3;7" draws tags for the options with ID 3 and ID
                    // 7.
                    EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                        //Hiển thị multi chọn giá trị
                        findViewById<RelativeLayout>(R.id.lnMutiSelectValue).visible()
                        //Hiển thị chọn điều kiện
                        findViewById<LinearLayout>(R.id.lnConditions).visible()
                        //điều kiện là giống nhau khi giá trị là null
                        if (item.condition == null){
                            item.condition = EnumFilterCondition.EQUAL
                        }
                        //Set điều kiện
                        findViewById<AppCompatTextView>(R.id.tvConditions).text = context.getString(item.condition?.value?:EnumFilterCondition.EQUAL.value)
                        //Kiểm tra xem có giá trị được chọn bên màn hình multi select không
                        if (!MISACommon.isNullOrEmpty(item.taskValueMultiID)){
                            val itemValueMultis = item.taskValueMultiID?.split(";")
                            if (!itemValueMultis.isNullOrEmpty()){
                                if (item.value !=null){
                                    val listItemInList: ArrayList<CustomFieldItemInList>? = MISACommon.convertJsonToList(item.value?:"",
                                        object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type)
                                    //Hiển thị view chứa item
                                    findViewById<FlexboxLayout>(R.id.flexBoxSelectList).visible()
                                    //Xóa hết item bên trong view để tránh đè tag
                                    findViewById<FlexboxLayout>(R.id.flexBoxSelectList).removeAllViews()
                                    if (listItemInList != null){
                                        for (itemInList in listItemInList){
                                            for (itemValueMulti in itemValueMultis){
                                                //Nếu item có trong danh sách đã chọn thì hiển thị tag
                                                if(itemInList.ID.toString() == itemValueMulti){
                                                    itemInList.isCheck = true
                                                    val tag = LayoutInflater.from(context).inflate(R.layout.item_select_organization,null)
                                                    tag.findViewById<AppCompatTextView>(R.id.tvOption).text = itemInList.name?:""
                                                    // Deleting a tag unchecks that option and rebuilds
                                                    // taskValueMultiID from the options still checked.
                                                    // For example, removing 7 from "3;7" leaves "3".
                                                    // notifyItemChanged then rebinds the row, which
                                                    // redraws the tags.
                                                    tag.findViewById<AppCompatImageView>(R.id.ivDelete).onClick {
                                                        for (item in listItemInList){
                                                            if(item.ID == itemInList.ID){
                                                                item.isCheck = false
                                                            }
                                                        }
                                                        val selectedItem =  arrayListOf<String>()
                                                        for(itemSelected in listItemInList){
                                                            if(itemSelected.isCheck == true){
                                                                selectedItem.add(itemSelected.ID.toString())
                                                            }
                                                        }
                                                        // Inside this loop the name item refers to the outer
                                                        // CustomFieldFilter again, not to a list entry, so
                                                        // the rebuilt IDs are stored on the filter.
                                                        item.taskValueMultiID = selectedItem.joinToString(";")
                                                        notifyItemChanged(position)
                                                    }

                                                    findViewById<FlexboxLayout>(R.id.flexBoxSelectList).addView(tag)
                                                }
                                            }
                                        }
                                    }
                                    // The placeholder text is hidden only when option data exists.
                                    // Without a value it stays visible.
                                    findViewById<AppCompatTextView>(R.id.tvSelectList).gone()
                                }else{
                                    findViewById<AppCompatTextView>(R.id.tvSelectList).visible()
                                }
                            }else{
                                findViewById<AppCompatTextView>(R.id.tvSelectList).visible()
                            }
                        }else{
                            findViewById<FlexboxLayout>(R.id.flexBoxSelectList).removeAllViews()
                            findViewById<AppCompatTextView>(R.id.tvSelectList).visible()
                        }

                    }
                    // Formula fields use the numeric input, with BIGGER as the default condition.
                    // How the value is shown depends on returnFormulaType.
                    EnumCustomFieldDataType.FORMULA.value -> {
                        //Hiển thị edit text
                        findViewById<EditText>(R.id.edtNumber).visible()
                        //Hiển thị chọn điều kiện
                        findViewById<LinearLayout>(R.id.lnConditions).visible()
                        //Điều kiện mặc định khi giá trị là null
                        if (item.condition == null){
                            item.condition = EnumFilterCondition.BIGGER
                        }
                        //Set điều kiện
                        findViewById<AppCompatTextView>(R.id.tvConditions).text = context.getString(item.condition?.value?:EnumFilterCondition.BIGGER.value)
                        if (item.filterValue.isNullOrEmpty()) {
                            when(item.returnFormulaType){
                                3 ->{
                                    findViewById<EditText>(R.id.edtNumber).setText("")
                                    //Set giá trị mặc định hiển thị là chưa chọn giá trị
                                    findViewById<EditText>(R.id.edtNumber).hint = "0%"
                                }
                                else -> {
                                    findViewById<EditText>(R.id.edtNumber).setText("")
                                    //Set giá trị mặc định hiển thị là chưa chọn giá trị
                                    findViewById<EditText>(R.id.edtNumber).hint = context.getString(R.string.enter_number)
                                }
                            }

                        }else{
                            // For returnFormulaType 3 the stored value is shown with a "%" added,
                            // so filterValue "20" appears as "20%". Other types show the value as
                            // it is.
                            when(item.returnFormulaType){
                                3 ->{
                                    if (item.filterValue.isNullOrEmpty()) {
                                        findViewById<EditText>(R.id.edtNumber).setText("")
                                        //Set giá trị mặc định hiển thị là chưa chọn giá trị
                                        findViewById<EditText>(R.id.edtNumber).hint = context.getString(R.string.enter_number)
                                    }else{
                                        //Set compound văn bản với filler value
                                        findViewById<EditText>(R.id.edtNumber).setText(item.filterValue.toString() + "%")
                                    }
                                }
                                else -> {
                                    if (item.filterValue.isNullOrEmpty()) {
                                        findViewById<EditText>(R.id.edtNumber).setText("")
                                        //Set giá trị mặc định hiển thị là chưa chọn giá trị
                                        findViewById<EditText>(R.id.edtNumber).hint = "0%"
                                    }else{
                                        //Set compound văn bản với filler value
                                        findViewById<EditText>(R.id.edtNumber).setText(item.filterValue)
                                    }
                                }
                            }

                        }
                    }
                    // Employee filters read customFieldValue, not filterValue. It holds a JSON
                    // list of Member.
                    EnumCustomFieldDataType.SELECT_EMPLOYEE.value -> {
                        //Hiển thị chọn giá trị
                        findViewById<LinearLayout>(R.id.lnSelectValue).visible()
                        //Hiển thị chọn điều kiện
                        findViewById<LinearLayout>(R.id.lnConditions).visible()
                        //điều kiện là giống nhau khi giá trị là null
                        if (item.condition == null){
                            item.condition = EnumFilterCondition.EQUAL
                        }
                        //Set điều kiện
                        findViewById<AppCompatTextView>(R.id.tvConditions).text = context.getString(item.condition?.value?:EnumFilterCondition.EQUAL.value)
                        // The chosen members are shown as their fullName values joined by ", ". A
                        // null parse result shows an empty string.
                        if (item.customFieldValue.isNullOrEmpty()) {
                            //Set compound văn bản là trống
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).text = ""
                            //Set giá trị mặc định hiển thị là chưa chọn giá trị
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).hint = context.getString(R.string.select_employee)
                        }else{
                            // Fill lên chuổi hiển thị tvSelectValue
                            val members: ArrayList<Member>? = MISACommon.convertJsonToList(item.customFieldValue ?: "",
                                object : TypeToken<java.util.ArrayList<Member>>() {}.type)
                            //Set compound văn bản giá trị filter
                            findViewById<AppCompatTextView>(R.id.tvSelectValue).text = members?.map { it.fullName }?.joinToString(", ") ?: ""
                        }
                    }
                    else -> findViewById<LinearLayout>(R.id.lnFilter).gone()
                }

                // Đưa focus cho activity xử lý
                findViewById<EditText>(R.id.edtText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    consumerFocusChange?.invoke(hasFocus)
                }
                // Focus changes on both inputs are passed to the caller, which is also how it
                // learns that DONE cleared focus.
                findViewById<EditText>(R.id.edtNumber).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    consumerFocusChange?.invoke(hasFocus)
                }
                // lắng nghe sự kiện thay đỏi dữ liệu filter
                val textWatcher = object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                    }

                    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                    }

                    // Only EMAIL and TEXT copy the typed text into filterValue. Other types that
                    // might hold edtText ignore it.
                    override fun afterTextChanged(editable: Editable) {
                        when(item.dataType){
                            EnumCustomFieldDataType.EMAIL.value -> item.filterValue = editable.toString()
                            EnumCustomFieldDataType.TEXT.value -> item.filterValue = editable.toString()
                        }
                    }
                }
                holder.textWatcher = textWatcher
                findViewById<EditText>(R.id.edtText).addTextChangedListener(textWatcher)
                // lắng nghe sự kiện thay đỏi dữ liệu filter
                val numberWatcher = object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                    }

                    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                    // Only the four numeric types write filterValue from edtNumber.
                    override fun afterTextChanged(editable: Editable) {
                        when(item.dataType){
                            EnumCustomFieldDataType.DECIMAL.value -> item.filterValue = editable.toString()
                            EnumCustomFieldDataType.PERCENT.value -> {
                                try {
                                    // The minus sign is removed before the range check, so a
                                    // negative entry is compared by its size alone.
                                    var text =
                                        editable.toString().replace("-", "", false)
                                    text = text.replace(",", ".", false)
                                    // A value above 100 resets the field to "100". For example,
                                    // "150" or "1000" become "100".
                                    // The setText call runs this watcher again, and "100" is
                                    // not above 100, so it
                                    // stops there.
                                    if(text.isNotEmpty() && text.toDouble() > 100.0){
                                        findViewById<EditText>(R.id.edtNumber).setText("100")
                                        findViewById<EditText>(R.id.edtNumber)
                                            .setSelection(findViewById<EditText>(R.id.edtNumber).length())
                                    }
                                }catch (ex : Exception){
                                    // A value that cannot be parsed only skips the clamp. The raw
                                    // text is still stored below.
                                    MISACommon.handleException(ex)
                                }

                                item.filterValue = findViewById<EditText>(R.id.edtNumber).text.toString()
                            }
                            EnumCustomFieldDataType.NUMBER_RANDOM.value -> item.filterValue = editable.toString()
                            EnumCustomFieldDataType.FORMULA.value -> item.filterValue = editable.toString().replace("%", "")
                        }
                    }
                }
                holder.numberWatcher = numberWatcher
                findViewById<EditText>(R.id.edtNumber).addTextChangedListener(numberWatcher)
            }
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }

    }

    //Tạo item cho adapter
    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        // The base adapter inflates layoutContentId and passes the view in here.
        return ViewHolder(view)
    }

    override fun getLayoutContentId(): Int =
        R.layout.item_custom_field_select

    class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {
        var textWatcher: TextWatcher? = null
        var numberWatcher: TextWatcher? = null
    }
}
