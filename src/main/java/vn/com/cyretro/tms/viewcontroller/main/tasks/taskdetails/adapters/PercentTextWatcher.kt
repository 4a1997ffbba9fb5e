/*
 * Caps the value typed into a percent custom field's edtValue box at 100. Fields of any other data
 * type are left untouched, and the other two TextWatcher callbacks do nothing.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField

class PercentTextWatcher(val customField: CustomField, val holder:CustomFieldAdapter.ViewHolder) : TextWatcher {
    override fun afterTextChanged(e: Editable?) {
        try {
            if (customField.dataType != null && customField.dataType == EnumCustomFieldDataType.PERCENT.value) {
                // Minus signs are dropped and a comma becomes the decimal point only for this
                // check, so "-150,5" is read as 150.5.
                val itemValue = e.toString().replace("-", "").replace(",", ".")
                if (itemValue.isNotEmpty() && itemValue.toDouble() > 100) {
                    // setText fires afterTextChanged again, but "100" is not above 100, so the
                    // re-entry ends after one pass; the cursor is then moved to the end. Text that
                    // fails to parse, such as "1.2.3", throws and goes to handleException.
                    holder.itemView.findViewById<EditText>(R.id.edtValue).setText("100")
                    holder.itemView.findViewById<EditText>(R.id.edtValue).setSelection(holder.itemView.findViewById<EditText>(R.id.edtValue).length())
                }
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
