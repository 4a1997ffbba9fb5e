package vn.com.cyretro.tms.entity

/**
 * The property shares the class name and defaults to null.
 */
data class CustomFieldValue(

    var CustomFieldValue : String? =null
)
