package vn.com.cyretro.tms.customview

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import vn.com.cyretro.tms.common.MISACommon

/**
 * Downloads url at most once per process; later calls with the same url reuse the file recorded in
 * listFileTemp.
 */
class DownloadFile(
    private val url: String,
    private val onDownloadError: ((Throwable) -> Unit)? = null,
    private val onDownloadSucceed: (File) -> Unit
) {
    private val client = OkHttpClient()

    //Download file với URL đã cho -> Lưu file vào bộ nhớ tạm, nếu chưa tải lần nào thì tải xuống
    fun download() {
        // Kiểm tra xem file đã được tải về chưa trong cache
        val cachedFile = synchronized(listFileTemp) { listFileTemp[url] }
        // A cache hit calls onDownloadSucceed synchronously on the caller's thread, before
        // download() returns.
        if (cachedFile != null) {
            onDownloadSucceed(cachedFile)
        } else {
            // Tải file được chỉ định từ url
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                try {
                    // Tạo request tải file
                    val request = Request.Builder().url(url).build()
                    // Thực hiện request
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("Unexpected code $response")

                        // Lưu file vào thư mục tạm và trả về file đã tải về
                        val tempFile: File = File.createTempFile("downloadedAudioFile", null)
                        // The whole body is read into memory, then written; use closes the stream
                        // even if write throws.
                        FileOutputStream(tempFile).use { outputStream ->
                            outputStream.write(response.body?.bytes())
                        }
                        // Recorded only after the write completes, so a failed download leaves no
                        // entry and the next call retries.
                        synchronized(listFileTemp) { listFileTemp[url] = tempFile }

                        //Trả kết quả về cho người gọi
                        withContext(Dispatchers.Main) {
                            onDownloadSucceed(tempFile)
                        }
                    }
                } catch (e: Exception) {
                    // Ghi log lỗi và báo lỗi cho người gọi
                    MISACommon.handleException(e)
                    // Also catches non-2xx responses via the IOException above; this callback runs
                    // on Main, like the success path.
                    withContext(Dispatchers.Main) {
                        onDownloadError?.invoke(e)
                    }
                }
            }
        }
    }

    /**
     * Shared by every instance; keys are the exact url strings.
     */
    companion object {

        // Lưu trữ các file đã tải về trong một bộ nhớ tạm để tránh tải lại
        val listFileTemp = LinkedHashMap<String, File>()
    }
}
