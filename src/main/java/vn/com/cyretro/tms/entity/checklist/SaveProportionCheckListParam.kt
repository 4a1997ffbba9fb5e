package vn.com.cyretro.tms.entity.checklist

/**
 * Checklist is sent as a single string, not as a list.
 */
data class SaveProportionCheckListParam(
        var TaskID: Int? = null,
        var Checklist: String? = null
)
