/*
 * List item pairing a weighted checklist row with a mutable selection flag and a ProportionEnum
 * type; the row itself may be null.
 */
package vn.com.cyretro.tms.entity.checklist

import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject.ProportionEnum

data class ProportionItemCheckListEntity(var isSelected: Boolean = false, val subCheckList: CheckListProportionEntity?, val itemType: ProportionEnum)
