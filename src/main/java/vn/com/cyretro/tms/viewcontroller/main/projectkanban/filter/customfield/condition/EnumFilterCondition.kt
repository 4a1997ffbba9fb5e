/*
 * Defines each filter condition with a type code, a string resource id for its label and an
 * operator token. ConditionBottomSheet offers subsets of these according to the field's data type.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition

import vn.com.cyretro.tms.R

enum class EnumFilterCondition(val type: Int, val value: Int, val operator: String) {
    BIGGER (0,R.string.Bigger, ">"),
    BIGGER_OR_EQUAL (1,R.string.bigger_or_equal, ">="),
    LESS (2,R.string.Less, "<"),
    LESS_OR_EQUAL (3,R.string.less_or_equal, "<="),
    OTHER (4,R.string.Other, "<>"),
    CONTAIN (5,R.string.Contain, "^*"),
    EQUAL (6,R.string.Equal, "="),
    /**
     * The date conditions reuse the numeric operator signs, so only type and label tell them
     * apart.
     */
    BEFORE_DATE (7,R.string.before_date, "<"),
    BEFORE_OR_EQUAL_DATE (8,R.string.before_or_equal_date, "<="),
    EQUAL_DATE (9,R.string.equal_date, "="),
    AFTER_DATE (10,R.string.after_date, ">"),
    AFTER_OR_EQUAL_DATE (11,R.string.after_or_equal_date, ">="),
    FROM_TO_DATE (12,R.string.from_to_date, "?"),
    EMPTY_DATA (13,R.string.CustomField_Data_Empty, "empty"),
    ALL_DATA (14,R.string.all_filter, "notempty"),
}
