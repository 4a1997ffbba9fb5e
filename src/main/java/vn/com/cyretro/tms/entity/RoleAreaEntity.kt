/*
 * Gson maps a role record's capitalised JSON keys onto nullable fields, while isCheck, with no key
 * and false by default, holds selection state that check mirrors.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class RoleAreaEntity(
    @SerializedName("RoleID")
    val roleID: String? = null,
    @SerializedName("RoleName")
    val roleName: String? = null,
    @SerializedName("RoleCode")
    val roleCode: String? = null,
    @SerializedName("Description")
    val description: String? = null,
    @SerializedName("RoleType")
    val roleType: Int? = null,
    @SerializedName("IsSystem")
    val isSystem: Boolean? = null,
    @SerializedName("DictionaryKey")
    val dictionaryKey: Int? = null,
    var isCheck: Boolean = false,
) {
    // The chosen state, as some callers name it.
    var check: Boolean
        @JvmName("checkAlias")
        get() = isCheck
        /**
         * Renamed because the JVM setter generated for isCheck is already setCheck, which this
         * setter's default name would clash with.
         */
        @JvmName("checkAliasAssign")
        set(value) {
            isCheck = value
        }
}
