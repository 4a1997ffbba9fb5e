package vn.com.cyretro.tms.entity.checklist

/**
 * Gson maps the JSON key Task straight to this field name.
 */
data class CheckListEntity(
        var Task: TaskEntity? = null
)
