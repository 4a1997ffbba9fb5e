/*
 * Builds the employee-report request sent through Gson: annotated fields go out under their given
 * keys, while FromDate and Option, having no annotation, use their property names as keys. The
 * alias fields are marked transient, so Gson's default settings leave them out of the JSON. Their
 * only role is to feed the outgoing fields during construction.
 */
package vn.com.cyretro.tms.entity.overview.reportemployee

import com.google.gson.annotations.SerializedName

data class ReportEmployeeParam(
    @SerializedName("ListProjectID")
    var listProjectID: String? = null,
    var FromDate: String? = null,
    @SerializedName("AssigneeID")
    var assigneeID: String? = null,
    @SerializedName("Type")
    var type: Int? = null,
    var Option: Int? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,
    @SerializedName("PageIndex")
    var pageIndex: Int? = null,
    @SerializedName("PageSize")
    var pageSize: Int? = null,
    @SerializedName("ToDate")
    var toDate: String? = null,
    @SerializedName("Offset")
    var offset: Int? = null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var projectIds: String? = null,
    @Transient var userID: String? = null,
    @Transient var startTime: String? = null,
    @Transient var createTimeFrom: String? = null,
    @Transient var startDate: String? = null,
    @Transient var endTime: String? = null,
    @Transient var createTimeTo: String? = null,
    @Transient var endDate: String? = null,
    @Transient var tab: Int? = null,
    @Transient var tabType: Int? = null,
    @Transient var filter: Int? = null,
    @Transient var index: Int? = null,
) {
    /**
     * Runs once, at construction, so changing an alias afterwards does not update its target. A
     * value passed directly for the target always wins over any alias.
     */
    init {
        if (listProjectID == null) listProjectID = projectIds
        if (assigneeID == null) assigneeID = userID
        // The first non-null alias wins, in the order shown; for example, startTime null and
        // createTimeFrom "a" gives FromDate "a".
        if (FromDate == null) FromDate = startTime ?: createTimeFrom ?: startDate
        if (toDate == null) toDate = endTime ?: createTimeTo ?: endDate
        if (Option == null) Option = tab ?: tabType
        if (type == null) type = filter
        if (pageIndex == null) pageIndex = index
    }
}
