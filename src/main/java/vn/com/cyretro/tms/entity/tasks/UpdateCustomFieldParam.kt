package vn.com.cyretro.tms.entity.tasks

/**
 * CustomFieldValue has no default and cannot be null, so every caller must supply it.
 */
data class UpdateCustomFieldParam (
    val CustomFieldValue: String,
)
