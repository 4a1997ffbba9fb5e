package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Data starts as null, not an empty list, so readers must handle both.
 */
data class UpdateMultiTaskParam<D>(
    @SerializedName("Data")
    var data: MutableList<D>? = null,
    // The rows, as some callers name them; init copies them over.
    @Transient var txtSql: MutableList<D>? = null,
) {
    init {
        if (data == null) data = txtSql
    }
}
