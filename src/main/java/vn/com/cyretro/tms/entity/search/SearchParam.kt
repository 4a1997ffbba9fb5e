/*
 * Holds search filters; Gson writes tagID and assignID as TagID and AssignID, and SearchValue
 * under its own name.
 */
package vn.com.cyretro.tms.entity.search

import com.google.gson.annotations.SerializedName

class SearchParam (
    var SearchValue: String? = null,
    @SerializedName("TagID")
    var tagID: String? = null,
    @SerializedName("AssignID")
    var assignID: String? = null
)
