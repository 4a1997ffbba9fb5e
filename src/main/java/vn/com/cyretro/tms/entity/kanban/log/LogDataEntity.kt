/*
 * Gson maps this page of log items and its total count, while the untyped summary and custom data
 * come back as generic maps, lists or primitives.
 */
package vn.com.cyretro.tms.entity.kanban.log

import com.google.gson.annotations.SerializedName

data class LogDataEntity (
    @SerializedName("PageData")
    val pageLogData: ArrayList<PageLogDataItem>? = null,
    @SerializedName("Total")
    val total: Int? = null,
    @SerializedName("SummaryData")
    val summaryData: Any? = null,
    @SerializedName("CustomData")
    val customData: Any? = null
)
