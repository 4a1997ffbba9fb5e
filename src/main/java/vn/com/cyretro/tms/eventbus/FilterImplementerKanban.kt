/*
 * Carries a cached project filter, a cancel flag and an optional list of custom field filters;
 * only the list has a default, which is null.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter

class FilterImplementerKanban(
    var currentFilter: CacheFilterProjectEntity?,
    var isCancelFilter: Boolean,
    var customFieldFilterList: ArrayList<CustomFieldFilter>? = null
)
