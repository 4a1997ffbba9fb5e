/*
 * Models one sign-request document for Gson: @SerializedName maps PascalCase JSON keys onto
 * camelCase properties, and unannotated ones such as CreatedBy use their own names as keys.
 */
package vn.com.cyretro.tms.entity.documentsign

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so absent keys stay null; ModifiedBy and ModifiedDate, typed Any?,
 * accept any JSON type, and the mutable isShowDetail starts as false.
 */
data class SignRequestDocumentEntity(
    @SerializedName("Attachments")
    val attachments: String? = null,
    val ConnectWesignID: Int? = null,
    val CreatedBy: String? = null,
    @SerializedName("CreatedDate")
    val createdDate: String? = null,
    @SerializedName("DocumentID")
    val documentID: String? = null,
    @SerializedName("DocumentParticipants")
    val documentParticipants: String? = null,
    @SerializedName("EditVersion")
    val editVersion: String? = null,
    val ModifiedBy: Any? = null,
    val ModifiedDate: Any? = null,
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("SenderIdSign")
    val senderIdSign: String? = null,
    @SerializedName("SenderNameSign")
    val senderNameSign: String? = null,
    @SerializedName("Status")
    val status: Int? = null,
    val SyncDocumentID: String? = null,
    @SerializedName("TaskID")
    val taskID: Int? = null,
    @SerializedName("TenantID")
    val tenantID: String? = null,
    var isShowDetail: Boolean = false
)
