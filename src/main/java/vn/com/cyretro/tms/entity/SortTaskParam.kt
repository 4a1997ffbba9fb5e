/*
 * Carries a nullable, mutable list of integer task IDs to sort.
 */
package vn.com.cyretro.tms.entity

import java.util.ArrayList

data class SortTaskParam(
    var TaskIDs: ArrayList<Int>? = null
)
