/*
 * Wraps one EnumFilterCondition with a mutable selection flag; Gson writes the condition under
 * "Condition" and isSelect under its own name.
 */
package vn.com.cyretro.tms.entity.kanban

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.EnumFilterCondition

class ConditionEntity constructor(conditionEnum: EnumFilterCondition, var isSelect: Boolean) {
    @SerializedName("Condition")
    var condition: EnumFilterCondition = conditionEnum
}
