/*
 * Holds one selectable option for a list model, with a display text and flags for centring,
 * selection and day numbers.
 */
package vn.com.cyretro.tms.entity

import vn.com.cyretro.tms.customview.recyclerviews.Model

class ExtKeyPair(
    var key: String? = null,
    var valueInt: Int? = null,
    var textValue: String? = null,
    var isGravityCenter: Boolean = false,
    var isSelected: Boolean = false,
    // Marks the day-of-month entries of the repeat pickers.
    var isDayNumber: Boolean = false,
    keyInt: Int? = null
): Model() {
    init {
        // keyInt is not stored and only fills valueInt when none is given; for example,
        // ExtKeyPair(keyInt = 5) gives valueInt 5.
        if (valueInt == null) valueInt = keyInt
    }
}
