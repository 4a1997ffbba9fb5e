package vn.com.cyretro.tms.entity.documentsign

/**
 * All fields default to null; isShowDetail is mutable, yet being in the constructor it still
 * counts in equals, hashCode and copy.
 */
data class SignRequestDocumentEntity(
    val Attachments: String? = null,
    val ConnectWesignID: Int? = null,
    val CreatedBy: String? = null,
    val CreatedDate: String? = null,
    val DocumentID: String? = null,
    val DocumentParticipants: String? = null,
    val EditVersion: String? = null,
    val ModifiedBy: Any? = null,
    val ModifiedDate: Any? = null,
    val Name: String? = null,
    val SenderIdSign: String? = null,
    val SenderNameSign: String? = null,
    val Status: Int? = null,
    val SyncDocumentID: String? = null,
    val TaskID: Int? = null,
    val TenantID: String? = null,
    var isShowDetail: Boolean = false
)
