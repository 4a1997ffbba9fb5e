/*
 * Document descriptor for Gson; its JSON keys come from the SerializedName annotations.
 */
package vn.com.cyretro.tms.entity.documentsign

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and a JSON body without
 * AppCode leaves appCode as TMS.
 */
@Keep
data class DocumentParam(
    @SerializedName("AppCode")
    var appCode: String? ="TMS",
    @SerializedName("AppSubSystem")
    var appSubSystem: Any? = null,
    @SerializedName("Id")
    var id: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Status")
    var status: Any? = null,
    @SerializedName("SyncDocumentID")
    var syncDocumentID: Any? = null
)
