package vn.com.cyretro.tms.common

import android.net.Uri
import androidx.fragment.app.Fragment
import java.io.File
import java.util.UUID
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.utils.AppPreferences

object MISACommon {
    /**
     * Reading this before it is assigned throws.
     */
    lateinit var filter: ByteArray

    /**
     * Store members's colors
     */
    val memberAvatarColor = HashMap<String, Int>()

    var uri: Uri? = null

    fun getImageNamePng(): String {
        return UUID.randomUUID().toString() + ".JPEG"
    }

    fun getImageUrlPng(): File {
        // Each call creates a new empty file in the cache directory, with random characters
        // between "temp" and ".jpg".
        return File.createTempFile(
            "temp", ".jpg",
            TMSApplication.mInstance.cacheDir
        )
    }

    /**
     * A null fileName is appended as the text "null"; the request asks for a 100x100 image.
     */
    fun getLinkImage(fileName: String?): String {
        return getUrlCdn() + "APIS/TaskAPI/api/image?tenantCode=" + AppPreferences.cacheUser.tenantCode + "&storageType=50&fileName=" + fileName + "&isScale=false&temp=false&width=100&height=100"
    }

    fun getLinkImageFull(fileName: String?): String {
        return getUrlCdn() + "APIS/TaskAPI/api/image?tenantCode=" + AppPreferences.cacheUser.tenantCode + "&storageType=50&fileName=" + fileName
    }

    /**
     * Kiểm tra file tồn tại ko
     */
    fun isFileExist(file: File?): Boolean {
        return file != null && file.exists() && !file.isDirectory
    }

    fun showChooseImage(fragment: Fragment) {
    }
}
