/*
 * Wraps a server reply as read by Gson: success flag, code and sub-code, user and system messages,
 * validation details, server time and a data list of DataUploadFileEntity items. Every field is
 * nullable, so a key missing from the reply leaves its field null.
 */
package vn.com.cyretro.tms.entity.uploadfile

import com.google.gson.annotations.SerializedName

data class ResponseUploadFile(
    @SerializedName("SystemMessage")
    val systemMessage: Any? = null,
    @SerializedName("GetLastData")
    val getLastData: Boolean? = null,
    @SerializedName("UserMessage")
    val userMessage: Any? = null,
    @SerializedName("Data")
    val data: List<DataUploadFileEntity>? = null,
    @SerializedName("ValidateInfo")
    val validateInfo: List<Any>? = null,
    @SerializedName("SubCode")
    val subCode: Int? = null,
    @SerializedName("ServerTime")
    val serverTime: String? = null,
    @SerializedName("Code")
    val code: Int? = null,
    @SerializedName("Success")
    val success: Boolean? = null
)
