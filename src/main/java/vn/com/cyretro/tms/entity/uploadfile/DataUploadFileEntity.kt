/*
 * Models a file attachment exchanged with the server under Gson keys, with a selection flag and a
 * recycler-list model base, and converts lists of these entities into SaveFileObject records. Each
 * companion converter reads the cached user once and takes one current date string per call. It
 * then stamps every record with those values, passing the date and the user name twice each. The
 * upload converter forwards attachment-transaction and transaction ids, a caller-given master type
 * and a source id, and passes 1 in the state position. The delete converter nulls those ids, uses
 * master type 0, passes each file's own state and gives no source id.
 */
package vn.com.cyretro.tms.entity.uploadfile

import com.google.gson.annotations.SerializedName
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.utils.DateTimeUtil
import java.util.Date

class DataUploadFileEntity(
    @SerializedName("UploadDate")
    var uploadDate: String? = null,

    @SerializedName("FileType")
    var fileType: String? = null,

    @SerializedName("FileName")
    var fileName: String? = null,

    @SerializedName("FileID")
    var fileID: String? = null,

    @SerializedName("AttachmentTransactionID")
    var attachmentTransactionID: String? = null,

    @SerializedName("AttachmentID")
    var attachmentID: String? = null,

    @SerializedName("TransactionID")
    var transactionID: String? = null,

    @SerializedName("LastDownloadDate")
    var lastDownloadDate: Any? = null,

    @SerializedName("Uploader")
    var uploader: String? = null,

    @SerializedName("ApplicationCode")
    var applicationCode: Any? = null,

    @SerializedName("FileSize")
    var fileSize: Long? = null,

    @SerializedName("TextButton")
    val textButton: String? = null,

    @SerializedName("Type")
    val type: Int? = null,

    @SerializedName("Title")
    val title: String? = null,

    @SerializedName("Body")
    val body: String? = null,

    @SerializedName("LinkButton")
    val linkButton: String? = null,

    @SerializedName("SourceID")
    val sourceID: String? = null,

    @SerializedName("State")
    var state: Int? = 1,

    @SerializedName("TaskIDTemp")
    val TaskIDTemp: Int? = null,

    @SerializedName("ContentType")
    var contentType: String? = null,

    @SerializedName("Extention")
    var extention: String? = null,


    var isSelect : Boolean = false,
    // The file id, as some callers name it; init copies it over.
    fileId: String? = null
) : Model() {

    // fileId is a plain constructor parameter, not a property, so it only seeds fileID here. A
    // non-null fileID argument takes precedence and fileId is then dropped.
    init {
        if (fileID == null) fileID = fileId
    }



    //type ứng với các Activity
    companion object {
        const val TASK = 0
        const val PROJECT = 1
        const val DEPARTMENT = 2
        const val COMMENT = 3
        const val APPROVAL = 4
        /**
         * The codes run 0 to 4, then jump to 12 for multiple approval.
         */
        const val MULTIPLE_APPROVAL = 12

        /**
         * Emits one SaveFileObject per entity in input order, so an empty list yields an empty
         * list. masterType defaults to 0. sourceId is passed by name and goes unchanged to every
         * record in the batch.
         */
        fun uploadFilesToSaveFiles(
            taskID: Int?,
            uploadFiles: ArrayList<DataUploadFileEntity>,
            sourceId: Any?,
            masterType: Int? = 0
        ): ArrayList<SaveFileObject> {
            val saveFiles = arrayListOf<SaveFileObject>()
            // Read once, so every record carries the same full name, tenant id and user name.
            val cacheUser = MISACommon.getCacheUser()
            // One timestamp for the whole batch. For example, three files converted together all
            // get the identical date string in both date positions.
            val dateCurrent = DateTimeUtil.convertDateToString(Date())
            for (uploadFile in uploadFiles) {
                uploadFile?.let {
                    saveFiles.add(
                        SaveFileObject(
                            uploadFile.fileID,
                            uploadFile.attachmentTransactionID,
                            uploadFile.transactionID,
                            uploadFile.fileName,
                            uploadFile.fileType,
                            uploadFile.fileSize,
                            taskID,
                            masterType,
                            cacheUser.fullName,
                            null,
                            cacheUser.tenantID,
                            dateCurrent,
                            cacheUser.userName,
                            dateCurrent,
                            cacheUser.userName,
                            null,
                            1,
                            null,
                            sourceID = sourceId
                        )
                    )
                }
            }
            return saveFiles
        }

        /**
         * Mirrors uploadFilesToSaveFiles with the differences already noted. Here the state comes
         * from each entity: it defaults to 1 but keeps whatever value a caller set on the entity
         * before conversion.
         */
        fun deleteFilesToSaveFiles(
            taskID: Int?,
            uploadFiles: ArrayList<DataUploadFileEntity>,
        ): ArrayList<SaveFileObject> {
            val saveFiles = arrayListOf<SaveFileObject>()
            val cacheUser = MISACommon.getCacheUser()
            val dateCurrent = DateTimeUtil.convertDateToString(Date())
            for (uploadFile in uploadFiles) {
                uploadFile?.let {
                    saveFiles.add(
                        SaveFileObject(
                            uploadFile.fileID,
                            null,
                            null,
                            uploadFile.fileName,
                            uploadFile.fileType,
                            uploadFile.fileSize,
                            taskID,
                            0,
                            cacheUser.fullName,
                            null,
                            cacheUser.tenantID,
                            dateCurrent,
                            cacheUser.userName,
                            dateCurrent,
                            cacheUser.userName,
                            null,
                            uploadFile.state,
                            null
                        )
                    )
                }
            }
            return saveFiles
        }
    }
}
