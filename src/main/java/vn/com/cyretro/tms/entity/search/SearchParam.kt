package vn.com.cyretro.tms.entity.search

/**
 * Every filter is optional and defaults to null.
 */
class SearchParam (
    var SearchValue: String? = null,
    var TagID: String? = null,
    var AssignID: String? = null
)
