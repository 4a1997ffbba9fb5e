/*
 * Binds each custom-field filter condition to a list row that shows the field name, the condition
 * label and a value formatted for the field's data type. onBindContentViewHolder first fills in
 * defaults for every row, then the data-type branch overwrites or hides parts of them. Tapping a
 * row passes the filter and its position to the consumer callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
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

class CustomFieldFilterAdapter(
    context: Context,
    items: ArrayList<CustomFieldFilter>? = null,
    var consumer: ProjectKanBanFilterAdapter.OnClickCustomFieldItem?
) : ExtRecyclerViewAdapter<CustomFieldFilter, CustomFieldFilterAdapter.ViewHolder>(context, items) {

    override fun getLayoutContentId(): Int {
        return R.layout.item_custom_field_filter_detail
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * The row's fields are set in sequence: name, then a default value (filterValue if present,
     * else value), then the condition label. The `when` on dataType then reformats the value or
     * hides the label; types that match no branch keep these defaults.
     */
    override fun onBindContentViewHolder(holder: ViewHolder, obj: CustomFieldFilter?, pos: Int) {

        try {
            holder.itemView.run {
                // The condition label is made visible again on every bind because the EMAIL/TEXT
                // branch hides it. Without this, a recycled row that once showed a text field
                // would keep the label hidden for other types.
                findViewById<TextView>(R.id.tvConditionName).visible()
                findViewById<TextView>(R.id.tvCustomFieldName).text = obj?.customFieldName
                findViewById<TextView>(R.id.tvConditionValue).text = obj?.filterValue ?: obj?.value
                // When condition is null, the BIGGER label is used. The enum's value is passed to
                // getString, so it must be a string resource id.
                findViewById<TextView>(R.id.tvConditionName).text =
                    context.getString((obj?.condition ?: EnumFilterCondition.BIGGER).value)
                when (obj?.dataType) {
                    // For percent fields a non-null filterValue is shown as is. Otherwise " %" is
                    // appended to the raw value, so a value of "50" shows "50 %".
                    EnumCustomFieldDataType.PERCENT.value,
                    -> {
                        findViewById<TextView>(R.id.tvConditionValue).text =
                            obj.filterValue ?: (obj.value + " %")
                    }
                    EnumCustomFieldDataType.FORMULA.value -> {
                        // Only a returnFormulaType of 3 gets the percent suffix; any other formula
                        // result is shown like plain text.
                        if (obj.returnFormulaType == 3) {
                            findViewById<TextView>(R.id.tvConditionValue).text =
                                obj.filterValue ?: (obj.value + " %")
                        } else {
                            findViewById<TextView>(R.id.tvConditionValue).text =
                                obj.filterValue ?: obj.value
                        }
                    }
                    // taskValueMultiID holds the selected IDs separated by ";", and value holds a
                    // JSON array of all options. The names are collected in the order of that
                    // array. For example, IDs "2;5" with options (1,A), (2,B), (5,C) give "B;C".
                    EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                        val listString = ArrayList<String>()
                        var listId: List<String>? = null

                        // The split only happens for a non-empty ID string. When the string is
                        // empty, listId stays null, nothing is collected and the row shows an
                        // empty value.
                        if (!MISACommon.isNullOrEmpty(obj.taskValueMultiID)) listId =
                            obj.taskValueMultiID?.split(";")
                        // Collect the names of the items whose IDs are selected
                        if (!listId.isNullOrEmpty() && obj.value != null) {
                            MISACommon.convertJsonToList<CustomFieldItemInList>(obj.value ?: "",
                                object : TypeToken<ArrayList<CustomFieldItemInList>>() {}.type)?.forEach {
                                // IDs are compared as strings through ID.toString(). An ID listed
                                // twice in taskValueMultiID adds its name twice.
                                listId.forEach { id ->
                                    if (it.ID.toString() == id) {
                                        it.name?.let { it1 -> listString.add(it1) }
                                    }
                                }
                            }
                        }
                        findViewById<TextView>(R.id.tvConditionValue).text =
                            listString.joinToString(";")
                    }
                    // Email and text fields hide the condition label and keep the default value
                    // set earlier.
                    EnumCustomFieldDataType.EMAIL.value, EnumCustomFieldDataType.TEXT.value, -> {
                        findViewById<TextView>(R.id.tvConditionName).gone()
                    }
                    // Employee fields read customFieldValue rather than value, as a JSON list of
                    // members, and show their full names separated by ", ". If the conversion
                    // yields null, the text is set to null.
                    EnumCustomFieldDataType.SELECT_EMPLOYEE.value, -> {
                        findViewById<TextView>(R.id.tvConditionValue).text =
                            MISACommon.convertJsonToList<Member>(
                                obj.customFieldValue ?: "",
                                object : TypeToken<ArrayList<Member>>() {}.type,
                            )
                                ?.map { it.fullName }?.joinToString(", ")
                    }
                }


                // The click listener is reattached on every bind, so it always reports the current
                // obj and pos for this holder.
                onClick {
                    consumer?.onClickCustomFieldItem(obj, pos)
                }
            }

        } catch (ex: Exception) {
            // A failure anywhere above is only handed to handleException, so the row may be left
            // partly bound.
            MISACommon.handleException(ex)
        }
    }

    class ViewHolder(itemView: View) :
        ExtRecyclerViewHolder(itemView) {}
}
