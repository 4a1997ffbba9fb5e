/*
 * Paged document response read by Gson; PageData holds DocumentEntity rows, and the other keys
 * match property names.
 */
package vn.com.cyretro.tms.entity.document

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class DocumentResponse(
    var SummaryData: Any? = null,
    @SerializedName("PageData")
    var pageData: ArrayList<DocumentEntity>? = null,
    var Total: Int? = null,
    var CustomData: Any? = null,
)
