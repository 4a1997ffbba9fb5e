/*
 * Bundles the optional parameters a list or search request can carry: paging, sorting, filters,
 * quick search and task-related ids. It is an open class, so subclasses can add fields, and Gson
 * maps it to JSON.
 */
package vn.com.cyretro.tms.base

import com.google.gson.annotations.SerializedName
import vn.com.cyretro.tms.entity.activeuser.QuickSearch

open class BaseParams(
    @SerializedName("DetailFilter")
    var detailFilter: String? = null,
    @SerializedName("PageSize")
    var pageSize: Int? = null,
    @SerializedName("CustomFilter")
    var customFilter: String? = null,
    @SerializedName("Filter")
    var filter: String? = null,
    @SerializedName("QuickSearch")
    var quickSearch: QuickSearch? = null,
    @SerializedName("Sort")
    var sort: String? = null,
    @SerializedName("PageIndex")
    var pageIndex: Int? = 1,
    @SerializedName("TaskID")
    var TaskID: Int? = null,
    @SerializedName("TagIDs")
    var TagIDs: String? = null,
    @SerializedName("Keyword")
    var Keyword: String? = null,
    @SerializedName("TaskCommentID")
    var TaskCommentID: Int? = null,
    @SerializedName("TaskCommentIDs")
    var TaskCommentIDs: String? = null,
    @SerializedName("Columns")
    var Columns: String? = null,
    @SerializedName("Offset")
    var Offset: Int? = null,
    @SerializedName("ParamPaging") var ParamPaging: ParamPaging? = null,
    var ProjectID: Int? = null,
    var Key: String? = null,
    var FromDate: String? = null,
    var ToDate: String? = null,
    var MarkImportant: Int? = null,
    var typeTask: String? = null,
    var CustomParam: Any? = null,
    var OwnerID: String? = null,
) {

}
