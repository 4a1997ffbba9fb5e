package vn.com.cyretro.tms.entity.project.member

import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview

/**
 * One row of a choice popup: the text shown (option), its code and whether it is chosen.
 * Callers also build rows with name/title for the text, id/valueObject/type for the code and
 * isSelect for the choice; those fill the same fields.
 */
class ObjectPopup(
    var option: String? = null,
    var icon: Int? = null,
    var code: Int? = null,
    var isSelected: Boolean = false,
    var typeReportOverview: EReportEmployeeOverview? = null,
    var display: String? = null,
    var typeOption: Int? = null,
    var textColor: Int? = null,
    name: String? = null,
    title: String? = null,
    id: Int? = null,
    valueObject: Int? = null,
    type: Int? = null,
    isSelect: Boolean? = null
) : Model() {
    init {
        if (option == null) option = name ?: title
        if (code == null) code = id ?: valueObject ?: type
        if (isSelect != null) isSelected = isSelect
    }

    val id: Int?
        get() = code

    var selected: Boolean
        @JvmName("selectedValue")
        get() = isSelected
        @JvmName("changeSelected")
        set(value) {
            isSelected = value
        }
}
