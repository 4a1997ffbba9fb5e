/*
 * A Gson-mapped attachment record that can be passed between Android components as a Parcelable.
 * JSON keys map onto the nullable properties through SerializedName. writeToParcel and the Parcel
 * constructor must handle the same eleven values in the same order. The file kind is worked out
 * from the attachment ID's extension on the first getFileMimeType call and then cached in a
 * transient field, which Gson skips and the parcel does not carry, so it is recomputed after
 * unparcelling.
 */
package vn.com.cyretro.tms.entity.files

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum

class FileEntity(
    @SerializedName("FileName")
    var fileName: String? = null,
    @SerializedName("AttachmentID")
    var attachmentID: String? = null,
    @SerializedName("AttachmentTransactionID")
    var attachmentTransactionID: String? = null,
    @SerializedName("TransactionID")
    var transactionID: String? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("SourceID")
    var sourceID: String? = null,

    @SerializedName("MasterID")
    var masterID: Int? = null,
    @SerializedName("TaskApprovalStatus")
    var taskApprovalStatus: Int? = null,
    @SerializedName("MasterType")
    var masterType: Int? = null,
    @SerializedName("AttachmentInfor")
    var attachmentInfor: String? = null
) : Model(), Parcelable {
    /**
     * Cache for getFileMimeType; null means not computed yet, and changing attachmentID afterwards
     * does not refresh it.
     */
    @Transient
    private var fileMimeType: FileMimeTypeEnum? = null

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    // Resolved lazily from the attachment ID on first access
    fun getFileMimeType(): FileMimeTypeEnum? {
        // getTypeEnumFromID never returns null, so this branch runs at most once per instance.
        if (fileMimeType === null) {
            fileMimeType = getTypeEnumFromID()
        }
        return fileMimeType
    }

    private fun setFileMimeType(value: FileMimeTypeEnum?) {
        fileMimeType = value
    }

    fun getTypeEnumFromID(): FileMimeTypeEnum {
        return when {
            // Checks run top to bottom and the first substring match wins, so "docx" gives DOC and
            // "xlsx" gives EXCEL; an ID with no extension is UNKNOWN before any MIME lookup.
            MISACommon.getExtensionFile(this.attachmentID).isEmpty() -> FileMimeTypeEnum.UNKNOWN
            MISACommon.getExtensionFile(this.attachmentID).contains("mp3", ignoreCase = true) -> FileMimeTypeEnum.AUDIO
            MISACommon.getExtensionFile(this.attachmentID).contains("m4a", ignoreCase = true) -> FileMimeTypeEnum.AUDIO
            MISACommon.getExtensionFile(this.attachmentID).contains("amr", ignoreCase = true) -> FileMimeTypeEnum.AUDIO
            MISACommon.getExtensionFile(this.attachmentID).contains("doc", ignoreCase = true) -> FileMimeTypeEnum.DOC
            MISACommon.getExtensionFile(this.attachmentID).contains("pdf", ignoreCase = true) -> FileMimeTypeEnum.PDF
            MISACommon.getExtensionFile(this.attachmentID).contains("xls", ignoreCase = true) -> FileMimeTypeEnum.EXCEL
            MISACommon.getExtensionFile(this.attachmentID).contains("ppt", ignoreCase = true) -> FileMimeTypeEnum.POWERPOINT
            // Only reached when the extension matched none of the names above; a null MIME type
            // counts as false and ends as UNKNOWN.
            MISACommon.getMimeType(this.attachmentID)?.contains("image") ?: false -> FileMimeTypeEnum.IMAGE
            else -> FileMimeTypeEnum.UNKNOWN
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(attachmentID)
        parcel.writeString(attachmentTransactionID)
        parcel.writeString(transactionID)
        parcel.writeString(userID)
        parcel.writeString(fullName)
        parcel.writeString(sourceID)
        // writeValue boxes the nullable Ints so null survives, matching the readValue casts in the
        // Parcel constructor.
        parcel.writeValue(masterID)
        parcel.writeValue(taskApprovalStatus)
        parcel.writeValue(masterType)
        parcel.writeString(attachmentInfor)
    }

    /**
     * Nothing here is a file descriptor, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field Android looks up to rebuild a
     * FileEntity from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FileEntity> {
        override fun createFromParcel(parcel: Parcel): FileEntity {
            return FileEntity(parcel)
        }

        override fun newArray(size: Int): Array<FileEntity?> {
            return arrayOfNulls(size)
        }
    }
}
