package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.proportionObject

/**
 * Place of a segment in the weight bar: the rounded first and last segments, and those between.
 */
enum class ProportionEnum {
    LEFT_ITEM,
    MIDDLE_ITEM,
    RIGHT_ITEM
}
