/*
 * Mutable holder for paging request values: page index and size plus filter, sort, column and
 * custom parameter fields, all nullable.
 */
package vn.com.cyretro.tms.base

data class ParamPaging(var PageIndex: Int? = null,
                       var PageSize: Int? = null,
                       var Filter: String? = null,
                       var Sort : String? = null,
                       var Columns : String? = null,
                        var CustomParam : Any? = null)
