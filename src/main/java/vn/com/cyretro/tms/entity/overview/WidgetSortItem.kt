package vn.com.cyretro.tms.entity.overview

import vn.com.cyretro.tms.entity.overview.WidgetDisplaySortEntity

/**
 * A group of widgets in the sort screen.
 */
data class WidgetSortItem(
    var title: String? = null,
    var listData: ArrayList<WidgetDisplaySortEntity> = arrayListOf(),
)
