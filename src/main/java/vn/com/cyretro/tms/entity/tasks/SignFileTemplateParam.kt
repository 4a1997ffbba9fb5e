package vn.com.cyretro.tms.entity.tasks

/**
 * Both ids default to null, so a no-argument instance is possible.
 */
data class SignFileTemplateParam constructor(
    var PrintTemplates: Int? = null,
    var Tasks: Int? = null
)
