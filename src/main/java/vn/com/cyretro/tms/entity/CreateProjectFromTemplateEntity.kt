package vn.com.cyretro.tms.entity

/**
 * Both option lists default to null, which is distinct from an empty list.
 */
data class CreateProjectFromTemplateEntity(
    var DuplicateProjectOption: ArrayList<Int>? = null,
    var DuplicateProjectTaskOption: ArrayList<Int>? = null

)
