package vn.com.cyretro.tms.entity.kanban

import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.EnumFilterCondition

/**
 * A plain class, so equality is by reference, not by condition and flag.
 */
class ConditionEntity constructor(conditionEnum: EnumFilterCondition, var isSelect: Boolean) {
    var Condition: EnumFilterCondition = conditionEnum
}
