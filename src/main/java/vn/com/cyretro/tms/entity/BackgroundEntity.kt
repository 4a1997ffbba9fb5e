/*
 * Describes a background through Gson-mapped fields: text, image links, a numeric ID, and image
 * and upload flags.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null.
 */
data class BackgroundEntity(
    @SerializedName("Background")
    val background: String? = null,
    @SerializedName("LinkImage")
    val linkImage: String? = null,
    @SerializedName("BackgroundID")
    val backgroundID: Int? = null,
    @SerializedName("IsImage")
    val isImage: Boolean? = null,
    @SerializedName("BackgroundLink")
    val backgroundLink: String? = null,
    @SerializedName("IsUpload")
    val isUpload: Boolean? = null
)
