package vn.com.cyretro.tms.entity

import java.util.ArrayList

/**
 * Data starts as null, not an empty list, so readers must handle both.
 */
data class UpdateMultiTaskParam<D>(
    var Data: ArrayList<D>? = null,
)
