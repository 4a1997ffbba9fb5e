/*
 * Report request body that Gson serializes, with Status and Option given capitalized JSON names.
 */
package vn.com.cyretro.tms.entity.enums

import com.google.gson.annotations.SerializedName

data class ListTypeReport (
    var projectID: Int? = null,
    var departmentID: Int? = null,
    var formDate: String? = null,
    var toDate: String? = null,
    var type: Int? = null,
    @SerializedName("Status")
    var status: Int? = null,
    @SerializedName("Option")
    var option: Int? = null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var depID: Int? = null,
    @Transient var projectIDs: Int? = null,
    @Transient var fromDate: String? = null
) {
    /**
     * An explicitly set main field wins. ListTypeReport(depID = 5) gives departmentID 5, while
     * adding departmentID = 3 keeps 3.
     */
    init {
        if (departmentID == null) departmentID = depID
        if (projectID == null) projectID = projectIDs
        if (formDate == null) formDate = fromDate
    }
}
