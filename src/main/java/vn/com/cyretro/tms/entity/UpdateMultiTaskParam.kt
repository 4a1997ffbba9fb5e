package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Data starts as null, not an empty list, so readers must handle both.
 */
data class UpdateMultiTaskParam<D>(
    @SerializedName("Data")
    var data: ArrayList<D>? = null,
)
