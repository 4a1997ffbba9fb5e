/*
 * Models one file attachment as it moves between JSON, list views, audio playback and Android
 * screens. Gson fills the annotated fields, and the init block then copies values from alternative
 * constructor parameter names into the main fields, but only where those are still null. The file
 * kind is worked out on the first read of fileMimeType, from the extension of fileName, with a
 * MIME lookup as the fallback. Only the first ten constructor values cross a Parcel: writeToParcel
 * writes them and the Parcel constructor reads them back in the same order, so every other field
 * arrives at its default.
 */
package vn.com.cyretro.tms.entity.files

import com.google.gson.annotations.SerializedName

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import java.io.File

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.AudioModel
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity

class FileModel(
    var isSelected: Boolean = false,
    var bucketName: String? = null,
    var description: String? = null,
    var orderNumber: Int = -1,
    var fileName: String? = null,
    var fileId: String? = null,
    @SerializedName("AttachmentTransactionID")
    var attachmentTransactionID: String? = null,
    @SerializedName("TransactionID")
    var transactionID: String? = null,
    var bitmapImage: Bitmap? = null,
    var fileType: Int = EFileType.FILE.getCode(),
    var taskName: String? = null,
    var taskID: Int? = null,
    var timeUpload: String? = null,
    var userID: String? = null,
    var uploadUserName: String? = null,
    @SerializedName("AttachmentID")
    var attachmentID: String? = null,
    @SerializedName("FileSize")
    var fileSize: Long? = null,
    @get:JvmName("getFileType_2")
    var FileType: String? = null,
    @SerializedName("MasterID")
    var masterID: Int? = null,
    @SerializedName("MasterType")
    var masterType: Int? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("EditVersion")
    var editVersion: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("CreatedBy")
    var createdBy: String? = null,
    @SerializedName("ModifiedDate")
    var modifiedDate: String? = null,
    @SerializedName("ModifiedBy")
    var modifiedBy: String? = null,
    var linkImageComment: String? = null,
    @SerializedName("TaskApprovalStatus")
    var taskApprovalStatus: Int? = null,
    @SerializedName("SourceID")
    var sourceID: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("AttachmentInfor")
    var attachmentInfor: String? = null,
    @Transient
    var attachmentInformation: AttachmentInformationObj? = null,
    @Transient
    var isShowDelete: Boolean? = false,
    @Transient
    override var linkDownload: String? = null,
    @Transient
    override var isAudioStopped: Boolean? = true,
    // Dates of a project document's last change.
    @Transient
    var lastModifiedDate: String? = null,
    @Transient
    var modifiedName: String? = null,
    // Other names callers give to fields above; init copies them over.
    FileID: String? = null,
    AttachmentFileName: String? = null,
    MasterID: Int? = null,
    ModifiedDate: String? = null,
    LastModifiedDate: String? = null,
    ModifiedName: String? = null,
    AttachmentInformation: String? = null,
    AttachmentInfoObj: AttachmentInformationObj? = null,
    attachmentId: String? = null,
    attachmentInformationObj: AttachmentInformationObj? = null,
    apiAttachmentInfor: AttachmentInformationObj? = null,
    folderOwner: String? = null,
    fileUrl: String? = null
) : Model(), Parcelable, AudioModel {

    // Explicit values in the main fields win over the alias parameters; for example, passing both
    // fileId = "a" and FileID = "b" keeps "a".
    init {
        if (fileId == null) fileId = FileID
        if (taskName == null) taskName = AttachmentFileName
        if (masterID == null) masterID = MasterID
        if (modifiedDate == null) modifiedDate = ModifiedDate
        if (lastModifiedDate == null) lastModifiedDate = LastModifiedDate
        if (modifiedName == null) modifiedName = ModifiedName
        if (attachmentInfor == null) attachmentInfor = AttachmentInformation
        // Takes the first non-null of the three object aliases, in the order AttachmentInfoObj,
        // attachmentInformationObj, apiAttachmentInfor.
        if (attachmentInformation == null) attachmentInformation = AttachmentInfoObj ?: attachmentInformationObj ?: apiAttachmentInfor
        if (attachmentID == null) attachmentID = attachmentId
        if (userID == null) userID = folderOwner
        if (linkImageComment == null) linkImageComment = fileUrl
    }

    // Kept in step with path by the path setter.
    var file: File? = null

    var saveFileObject: DataUploadFileEntity? = null

    // Resolved lazily from the file name when not set explicitly
    var fileMimeType: FileMimeTypeEnum? = null
        get() {
            // A null result is not cached, so a model with neither fileId nor fileName recomputes
            // on every read; setting the property to null brings back lazy resolution.
            if (field == null) {
                field = getMimeTypeEnum()
            }
            return field
        }
        set(value) {
            field = value
        }

    // Assigning a path also builds a new File for it, and file is replaced before the path itself
    // is stored.
    var path: String? = null
        set(value) {
            file = File(value)
            field = value
        }

    // Reads the ten values in exactly the order writeToParcel writes them; changing one side alone
    // would shift every later value.
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Bitmap::class.java.classLoader),
        parcel.readInt()
    ) {
    }

    // Tests the extension as a case-insensitive substring in the order below and returns on the
    // first match, so "slides.PPTX" yields POWERPOINT through the "ppt" check and "report.DOCX"
    // yields DOC through the "doc" check.
    fun getMimeTypeEnum(): FileMimeTypeEnum? {
        // Null is returned only when both identifiers are missing; if only fileId is present, the
        // extension is still taken from fileName.
        if (fileId == null && fileName == null) return null
        val extension = MISACommon.getExtensionFile(fileName)
        if (extension.isEmpty()) return FileMimeTypeEnum.UNKNOWN
        if (extension.contains("mp3", true)) return FileMimeTypeEnum.AUDIO
        if (extension.contains("m4a", true)) return FileMimeTypeEnum.AUDIO
        if (extension.contains("amr", true)) return FileMimeTypeEnum.AUDIO
        if (extension.contains("doc", true)) return FileMimeTypeEnum.DOC
        if (extension.contains("docx", true)) return FileMimeTypeEnum.DOC
        if (extension.contains("pdf", true)) return FileMimeTypeEnum.PDF
        if (extension.contains("xls", true)) return FileMimeTypeEnum.EXCEL
        if (extension.contains("xlsx", true)) return FileMimeTypeEnum.EXCEL
        if (extension.contains("ppt", true)) return FileMimeTypeEnum.POWERPOINT
        if (extension.contains("mp4", true)) return FileMimeTypeEnum.VIDEO
        if (extension.contains("mov", true)) return FileMimeTypeEnum.VIDEO
        if (extension.contains("png", true)) return FileMimeTypeEnum.IMAGE
        if (extension.contains("jpg", true)) return FileMimeTypeEnum.IMAGE
        if (extension.contains("jpeg", true)) return FileMimeTypeEnum.IMAGE
        // With no recognised extension, the MIME type is looked up from fileId when present and
        // from fileName otherwise; only a type containing "image" maps to IMAGE, and any other
        // type, or no type, gives UNKNOWN.
        val mimeType = MISACommon.getMimeType(fileId ?: fileName)
        if (mimeType != null) {
            if (mimeType.contains("image")) return FileMimeTypeEnum.IMAGE
        } else {
            return FileMimeTypeEnum.UNKNOWN
        }
        return FileMimeTypeEnum.UNKNOWN
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The boolean goes as one byte, 1 for true and 0 for false, which matches the != 0 test on
        // read.
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(bucketName)
        parcel.writeString(description)
        parcel.writeInt(orderNumber)
        parcel.writeString(fileName)
        parcel.writeString(fileId)
        parcel.writeString(attachmentTransactionID)
        parcel.writeString(transactionID)
        // The bitmap travels inside the parcel with the same flags.
        parcel.writeParcelable(bitmapImage, flags)
        parcel.writeInt(fileType)
    }

    // No file descriptors are carried, so no content flags are reported.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks for a static field called CREATOR to rebuild parcelables, which is why the
    // companion object carries that name.
    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel {
            return FileModel(parcel)
        }

        override fun newArray(size: Int): Array<FileModel?> {
            return arrayOfNulls(size)
        }
    }

    // Accessor calls used by callers; their JVM names differ from the property accessors.
    @JvmName("fileNameValue")
    fun getFileName(): String? = fileName

    // Renamed on the JVM so it does not collide with the generated getter of the fileType
    // property.
    @JvmName("fileTypeValue")
    fun getFileType(): Int = fileType

    // The text file type, as some callers name it.
    val fileType_2: String?
        @JvmName("fileType2Value")
        get() = FileType
}
