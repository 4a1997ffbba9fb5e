/*
 * Wraps the uploaded-file records to be saved as sign attachments.
 */
package vn.com.cyretro.tms.entity.documentsign

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity

class SaveListFileSign {
    /**
     * Gson maps this list to the ListAttachment key. It stays null until assigned.
     */
    @SerializedName("ListAttachment")
    var listAttachment: ArrayList<DataUploadFileEntity>? = null

}
