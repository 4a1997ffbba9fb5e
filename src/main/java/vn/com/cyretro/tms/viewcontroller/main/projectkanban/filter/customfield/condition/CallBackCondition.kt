/*
 * Callback a condition picker uses to return the chosen custom field and condition, either of
 * which may be null; cancelFilterCondition does nothing unless overridden.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition

import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter

interface CallBackCondition {
    fun callBackCondition(customField: CustomFieldFilter?, conditionEnum: EnumFilterCondition?)
    fun cancelFilterCondition() {}
}
