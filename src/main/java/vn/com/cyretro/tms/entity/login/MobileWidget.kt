/*
 * Groups widget items into personal, project and department lists, each read by Gson from the
 * matching JSON key; only the personal list defaults to null.
 */
package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

data class MobileWidget(
    @SerializedName("Personal") var personal: List<MobileWidgetItem>? = null,
    @SerializedName("Project") var project: List<MobileWidgetItem>,
    @SerializedName("Department") var department: List<MobileWidgetItem>
)
