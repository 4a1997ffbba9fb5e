/*
 * A department node with nested sub-departments, projects and members, also usable as a list row
 * through Model. Every server field is nullable. showCheckbox is @Transient, so serialisation
 * skips it. The numeric isSystem is read as a Boolean through isSysTem. JvmName annotations give
 * the accessor functions their own JVM names so they can sit beside the property accessors.
 */
package vn.com.cyretro.tms.entity.department

import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member

data class DataDepartmentEntity(
    var departmentID: Int? = null,
    var departmentName: String? = null,
    var departmentCode: String? = null,  // codes of the parents and the department, joined by "/"
    var parentID: Int? = null,
    var parentName: String? = null,
    var isSystem: Int? = null,
    var state: Int? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var finish: Int? = null,
    var unFinish: Int? = null,
    var listDepartments: ArrayList<DataDepartmentEntity>? = null,
    var listProject: ArrayList<Project>? = null,
    var listDepartmentUser: ArrayList<Member>? = null,
    var data: List<Project>? = null,
    var isSelected: Boolean? = null,
    var isExpanded: Boolean = false,
    var isInit: Boolean? = null,
) : Model() {
    // Whether the row shows a checkbox (the report settings pickers), kept on the client only.
    @Transient
    var showCheckbox: Boolean = false

    /**
     * This is a property view of showCheckbox, and reading or writing it changes that field.
     */
    var isShowCheckbox: Boolean
        get() = showCheckbox
        /**
         * Without this rename the setter's JVM name would be setShowCheckbox, the same as the
         * showCheckbox property setter.
         */
        @JvmName("changeShowCheckbox")
        set(value) {
            showCheckbox = value
        }

    /**
     * True only when isSystem is exactly 1; null, 0 or any other number give false.
     */
    val isSysTem: Boolean
        get() = isSystem == 1

    /**
     * Returns the raw number. The rename is needed because the isSystem property getter is already
     * named isSystem on the JVM.
     */
    @JvmName("isSystemValue")
    fun isSystem(): Int? = isSystem

    /**
     * The isSysTem property getter already uses the JVM name isSysTem, so this function needs
     * another.
     */
    @JvmName("checkSysTem")
    fun isSysTem(): Boolean = isSysTem
}
