/*
 * Records one widget placement (department, project, widget, dictionary key, sort order and
 * column), with every field nullable.
 */
package vn.com.cyretro.tms.entity.overview

data class UsedWidgetEntity(
    var DepartmentID: Int? = null,
    var ProjectID: Int? = null,
    var WidgetID: Int? = null,
    var DictionaryKey: Int? = null,
    var SortOrder: Int? = null,
    var ColumnID: Int? = null,
)
