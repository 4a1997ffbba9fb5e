package vn.com.cyretro.tms.entity.activeuser

/**
 * Free-text search of a paged list: the text and the columns it is matched against.
 */
data class QuickSearch(
    var searchValue: String? = null,
    var columns: ArrayList<String>? = null,
)
