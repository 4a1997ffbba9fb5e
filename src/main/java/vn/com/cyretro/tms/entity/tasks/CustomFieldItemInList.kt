/*
 * Holds one selectable option of a list custom field, mapped from JSON by Gson, plus client-only
 * selection state that Gson skips, and exposes these values under alternate property names.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class CustomFieldItemInList(
    val ID: Int,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Color")
    val color: String?,
    @SerializedName("SortOrder")
    val sortOrder: Int,
    @Transient var isCheck: Boolean = false,
    @Transient var customFieldId: Int? = null
    ) {
    // Other names callers read these under.
    val iD: Int
        /**
         * ID and iD would both compile to a getID getter on the JVM, so this getter is renamed to
         * avoid a signature clash.
         */
        @JvmName("iDAlias")
        get() = ID

    val id: Int
        get() = ID

    val value: String?
        get() = name

    var check: Boolean
        @JvmName("checkAlias")
        get() = isCheck
        @JvmName("checkAliasAssign")
        set(v) {
            isCheck = v
        }
}
