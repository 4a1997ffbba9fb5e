/*
 * Holds five task counts for today, which Gson reads from the capitalised JSON keys named in each
 * field's annotation; every count is a non-null Int.
 */
package vn.com.cyretro.tms.entity.overview.sumtasktoday

import com.google.gson.annotations.SerializedName

data class SumTaskTodayEntity(
    @SerializedName("TotalTaskAssign")
    val totalTaskAssign: Int,
    @SerializedName("TotalTaskDue")
    val totalTaskDue: Int,
    @SerializedName("TotalTaskDueSoon")
    val totalTaskDueSoon: Int,
    @SerializedName("TotalTaskExpire")
    val totalTaskExpire: Int,
    @SerializedName("TotalTaskPending")
    val totalTaskPending: Int
)
