package vn.com.cyretro.tms.entity.filter.document

data class DocumentFilterDateObject(
    var fromDate: String? = null,
    var toDate: String? = null,
)
