/*
 * Receives the option list returned by the list dialog and turns it into a posted update for one
 * LIST field. It reads the fragment's display configs and cached option lists, overwrites the
 * matching config's value and refreshes its adapter row at position. It then sends the update
 * through CustomFieldCallback.onCustomFieldLostFocus.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class CustomFieldListCallback(val fragment: TaskDetailFragment, val customFieldId: Int,val position:Int,val callback:CustomFieldCallback) : (ArrayList<CustomFieldItemInList>?) -> Unit {
    override fun invoke(list: ArrayList<CustomFieldItemInList>?) {
        updateCustomFieldValue(list)
    }

    fun updateCustomFieldValue(list: ArrayList<CustomFieldItemInList>?) {
        fragment.listConfigCustomViewForDisplay.forEach {
            if (it.dataType == EnumCustomFieldDataType.LIST.value) {
                //se tim danh sach duoc chon trong truong nay
                if (it.customFieldID == customFieldId) {
                    // An update is built only when options for this field id are cached. The break
                    // ends the inner loop after the first cached match, but forEach still visits
                    // any other config with the same id.
                    for (data in fragment.listCustomFieldItemInList ?: arrayListOf()) {
                        if (data.customFieldId == customFieldId) {
                            // The value is the JSON of the first checked option, or empty when
                            // none is checked; a null list counts as none checked.
                            val customFieldUpdate = CustomFieldUpdate(
                                customFieldID = it.customFieldID ?: 0,
                                customFieldName = it.customFieldName ?: "",
                                dataType = EnumCustomFieldDataType.LIST.value,
                                customFieldValue =
                                if ((list?.filter { x -> x.isCheck }?.size ?: 0)> 0) Gson().toJson(list?.firstOrNull{x-> x.isCheck}) else "",
                                permissions = it.permissions,
                                value = it.value,
                                isValid = true, returnFormulaType = it.returnFormulaType,
                                permissionsView = it.permissionsView ?: ""
                            )
                            it.customFieldValue = customFieldUpdate.taskValue
                            fragment.customFieldAdapter.notifyItemChanged(position)
                            callback.onCustomFieldLostFocus(customFieldUpdate)
                            break
                        }
                    }
                }
            }
        }
    }
}
