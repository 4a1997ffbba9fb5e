/*
 * Holds one quotation text and its author, both optional and null by default.
 */
package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

data class Quotations(
    @SerializedName("Author") val author: String? = null,
    @SerializedName("QuotationsText") val quotationsText: String? = null
)
