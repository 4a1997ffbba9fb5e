/*
 * Gson model of a widget's display, visibility and title flags.
 */
package vn.com.cyretro.tms.entity.overview

import com.google.gson.annotations.SerializedName

data class WidgetDisplaySortEntity(
    @SerializedName("WidgetID")
    var widgetID: Int? = null,
    @SerializedName("WidgetName")
    var widgetName: String? = null,

    @SerializedName("IsHide")
    var isHide: Boolean = false,
    @SerializedName("IsTitle")
    var isTitle: Boolean = false,
    @SerializedName("IsDepartment")
    val isDepartment: Boolean = false,
    var isGreeting : Boolean? = false,
    // The quotation row is built with isQuote and the title rows with isLabel.
    @Transient var isQuote : Boolean? = null,
    @Transient var isLabel : Boolean? = null
) {
    /**
     * A non-null isQuote or isLabel overrides isGreeting or isTitle; for example, isTitle = true
     * with isLabel = false ends with isTitle false.
     */
    init {
        if (isQuote != null) isGreeting = isQuote
        if (isLabel != null) isTitle = isLabel == true
    }

    /**
     * Renamed on the JVM, since the isGreeting property's getter has the same signature.
     */
    @JvmName("checkGreeting")
    fun isGreeting(): Boolean? = isGreeting
}
