package vn.com.cyretro.tms.entity.checklist

/**
 * PascalCase property names match the JSON keys without annotations; every field may be null.
 */
data class CheckListProportionEntity(
    var UserID: String? = null,
    var Weight: Int? = null,
    var FullName: String? = null,
    var IsChecked: Boolean? = null,
    var SortOrder: Int? = null,
    var UpdateDate: String? = null,
    var ContentChecklist: String? = null
)
