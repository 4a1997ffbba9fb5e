/*
 * Groups a time filter, an optional from/to date range and two status codes.
 */
package vn.com.cyretro.tms.entity.department

import java.util.Calendar
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter

/**
 * Every field defaults to null, meaning unset.
 */
data class SettingCacheDepartmentEntity(
    var timeFilter: EnumTimeFilter?= null,
    var fromDate : Calendar? = null,
    var toDate : Calendar? = null,
    var status : Int? = null,
    var projectStatus : Int? = null
)
