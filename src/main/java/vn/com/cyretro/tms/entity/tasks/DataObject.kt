package vn.com.cyretro.tms.entity.tasks

/**
 * Data-class equality compares Name, Level and TaskID together; each may be null.
 */
data class DataObject(
    var Name : String? = null,
    var Level : Int? = null,
    var TaskID : Int? = null)
