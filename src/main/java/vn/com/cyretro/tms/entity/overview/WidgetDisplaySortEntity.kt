package vn.com.cyretro.tms.entity.overview

data class WidgetDisplaySortEntity(
    var WidgetID: Int? = null,
    var WidgetName: String? = null,

    var IsHide: Boolean = false,
    var IsTitle: Boolean = false,
    val IsDepartment: Boolean = false,
    var isGreeting : Boolean? = false
)
