package vn.com.cyretro.tms.entity.kanban

/**
 * CustomField defaults to null rather than an empty list.
 */
data class CustomParam constructor(
    var OrderByOption: Int? = null,
    var CustomField: ArrayList<CustomFieldFilterParam>? = null
)
