/*
 * Selectable wrapper around a weighted checklist row, without an item type; it starts unselected.
 */
package vn.com.cyretro.tms.entity.checklist

data class SubCheckListItemWithProportionEntity(var isSelected: Boolean = false, val subCheckList: CheckListProportionEntity?)
