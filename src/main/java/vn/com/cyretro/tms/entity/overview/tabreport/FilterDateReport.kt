/*
 * Report date filter, with every field nullable and null by default.
 */
package vn.com.cyretro.tms.entity.overview.tabreport

data class FilterDateReport(
    var FromDate: String? = null,
    var ToDate: String? = null,
    var RangeType: Int? = null,
)
