/*
 * Groups the default, department and project widget lists of one response under their JSON keys.
 */
package vn.com.cyretro.tms.entity.overview

import com.google.gson.annotations.SerializedName

/**
 * A missing key leaves an empty list; an explicit JSON null yields null.
 */
data class ListWidgetDataResponse(
        @SerializedName("Widget_Default")
        var widgetDefault: ArrayList<WidgetDefaultEntity>? = arrayListOf(),

        @SerializedName("Widget_Department")
        var widgetDepartment: ArrayList<WidgetDepartmentEntity>? = arrayListOf(),

        @SerializedName("Widget_Project")
        var widgetProject: ArrayList<WidgetProjectEntity>? = arrayListOf(),
)
