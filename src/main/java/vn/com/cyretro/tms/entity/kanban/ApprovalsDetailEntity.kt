package vn.com.cyretro.tms.entity.kanban

import com.google.gson.annotations.SerializedName

/**
 * Chi tiết người phê duyệt/từ chối từng bước một
 */
data class ApprovalsDetailEntity(
    //Số người phê duyệt hoặc từ chối
    @SerializedName("numApproveOrReject")
    val numApproveOrReject: Int? = null,
    //Đã hoàn thành chưa
    @SerializedName("isDone")
    val isDone: Boolean? = false,
    //Tổng số người của bước đó
    @SerializedName("sumPeople")
    val sumPeople: Int? = null,
    // Bị từ chối không 
    @SerializedName("isReject")
    val isReject: Boolean? = false,
    // Đã phê duyệt chưa
    @SerializedName("isApproved")
    val isApproved: Boolean? = false,
)
