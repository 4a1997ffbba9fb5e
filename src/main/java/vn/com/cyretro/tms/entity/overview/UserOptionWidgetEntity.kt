/*
 * Groups a column's widget placements under one nullable ColumnID.
 */
package vn.com.cyretro.tms.entity.overview

data class UserOptionWidgetEntity(
    var ColumnID: Int? = null,
    var ListWidget: ArrayList<UsedWidgetEntity>? = null
)
