package vn.com.cyretro.tms.entity.filter.document

import vn.com.cyretro.tms.utils.TimeFilterEnum

/**
 * The upload-date range of the documents filter.
 */
data class DocumentFilterDateObject(
    var timeEnum: TimeFilterEnum? = null,
    var startDate: String? = null,
    var endDate: String? = null,
)
