package vn.com.cyretro.tms.common

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import vn.com.cyretro.tms.application.TMSApplication

/**
 * Files picked or shot for upload: copies them into the app's cache so they can be sent.
 */
object FileUtility {

    private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "bmp", "webp", "heic", "heif")

    /**
     * Display name of a picked document (e.g. "report.pdf"), or "" when it has none.
     */
    fun getFileName(uri: Uri?, context: Context): String {
        if (uri == null) return ""
        return try {
            MISACommon.getFileName(context, uri) ?: ""
        } catch (e: Exception) {
            MISACommon.handleException(e)
            uri.lastPathSegment ?: ""
        }
    }

    /**
     * A copy of the picked document in the cache directory, under its display name.
     */
    fun getFile(context: Context, uri: Uri): File {
        val name = getFileName(uri, context).substringAfterLast('/').ifEmpty { UUID.randomUUID().toString() }
        // A folder of its own keeps the display name without clashing with earlier picks.
        val folder = File(context.cacheDir, UUID.randomUUID().toString())
        folder.mkdirs()
        val file = File(folder, name)
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IllegalArgumentException("Cannot read $uri")
        input.use { stream ->
            FileOutputStream(file).use { output -> stream.copyTo(output) }
        }
        return file
    }

    fun getFileFromUri(context: Context, uri: Uri): File {
        return getFile(context, uri)
    }

    /**
     * Saves a photo as a JPEG file in the cache directory; the name gets .jpg when it has no
     * extension.
     */
    fun bitmapToImageFile(bitmap: Bitmap, fileName: String): File {
        val name = fileName.substringAfterLast('/').ifEmpty { "IMG_${System.currentTimeMillis()}" }
        val folder = File(TMSApplication.mInstance.cacheDir, UUID.randomUUID().toString())
        folder.mkdirs()
        val file = File(folder, if (name.contains('.')) name else "$name.jpg")
        FileOutputStream(file).use { output ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)
        }
        return file
    }

    fun isImageType(fileName: String): Boolean {
        return fileName.substringAfterLast('.', "").lowercase() in IMAGE_EXTENSIONS
    }
}
