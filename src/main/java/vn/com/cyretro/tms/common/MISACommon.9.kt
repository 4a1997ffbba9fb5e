package vn.com.cyretro.tms.common

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.entity.BackgroundEntity
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

/**
 * Lớp tiện ích dùng chung
 */
object MISACommon {

    /**
     * Hàm cắt ten-> ho
     */
    fun getFirstName(fullName: String?): String {
        if (fullName.isNullOrEmpty()) {
            return ""
        }
        val fullNameSplit = fullName.split(" ")
        // Takes the last space-separated word. For example, "Nguyen Van An" gives "An".
        val firstName = fullNameSplit.last()
        return firstName
    }

    /**
     * Hàm bỏ phần thập phân
     */
    fun getFormulaWithFormat(value: String, count: Int): String {
        val splitString = value.split(".")
        // Truncates rather than rounds. For example, "12.3456" with count 2 gives "12.34". Input
        // with no dot, with count <= 0, or with fewer decimals than count (such as "12.3" with
        // count 2) comes back unchanged.
        if (splitString.size > 1 && count > 0 && splitString[1].length >= count) {
            val end = splitString[1].substring(0, count)
            return "${splitString[0]}.$end"
        }
        return value
    }

    /**
     * Lấy chiều cao của status bar
     * @param context: Context
     */
    fun getHeightStatusBar(context: Context): Int {

        try {
            // Read by name from the system "android" package. It returns 0 when the dimension is
            // not found or the lookup throws.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return context.resources.getDimensionPixelSize(resourceId)
            }
        } catch (ex: Exception) {
            handleException(ex)
        }

        return 0
    }

    /**
     * Lấy link ở cdn
     */
    fun getImageCdnLink(fileName: String): String {
        // Picks the CDN host by exact match on the base URL string. Any URL not listed falls
        // through to production.
        return when (ServiceRetrofit.getBaseUrl()) {
            "https://test-apps.example" -> {
                // môi trường test
                "https://test-cdn.example/images/imagesapps/task/" + fileName
            }
            "https://test-demo.example" -> {
                // môi trường demo
                "https://test-cdn.example/images/imagesapps/task/" + fileName
            }
            "https://test-jsc.example" -> {
                // môi trường testjsc
                "https://test-cdn.example/images/imagesapps/task/$fileName"
            }
            else -> {
                // môi trường production
                "https://cdn.example/images/imagesapps/task/" + fileName
            }
        }
    }

    /**
     * Hàm lấy uri từ bitmap
     * @param inImage: Bitmap
     * @param inContext: Context
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // Each call adds a new entry titled "Title" to the shared MediaStore images.
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Tạo intent để mở file theo loại file
     */
    fun getIntentViewFile(context: Context, file: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val imagePath = Uri.fromFile(file)

        context.contentResolver.getType(imagePath)
        // The authority must equal the provider declared in the manifest, or FileProvider throws
        // IllegalArgumentException.
        val photoURI = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName + ".provider",
            file
        )

        /*
        * Open audio (mp3, m4a, amr)
        * */
        when {
            // These checks look anywhere in the whole file name, not only at the extension, and
            // they run before the office-type match.
            file.name.contains("mp3") -> intent.setDataAndType(photoURI, "audio/*")
            file.name.contains("m4a") -> intent.setDataAndType(photoURI, "audio/*")
            file.name.contains("amr") -> intent.setDataAndType(photoURI, "audio/*")
            else -> when {
                // Open file microsoft( with VIP)
                file.name.split(".").size > 1 && "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf".contains(file.name.split(".")[1]) -> intent.setDataAndType(
                    photoURI,
                    typeFileMicrosoft(file.name.split(".")[1])
                )
                else -> intent.setDataAndType(photoURI, "application/*")
            }

        }

        // Lets the app that receives the intent read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        return intent
    }

    /**
     * Tạo intent để mở file với kiểu mặc định
     */
    fun getIntentViewFileDefault(context: Context, file: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val imagePath = Uri.fromFile(file)

        context.contentResolver.getType(imagePath)
        val photoURI = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName + ".provider",
            file
        )
        intent.setDataAndType(photoURI, "application/*")

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        return intent
    }

    fun getLinkAvatar(): String {
        val user = AppPreferences.getCacheUser()

        // The avatar is resolved for the user held in the preferences cache.
        return getLinkAvatar(user.userID, user)

    }

    /**
     * Hàm lấy link hinh nen
     *
     */
    fun getLinkBackgroundUser(): String {
        val user = getCacheUser()
        val background = user.userOptions?.background?.let { convertJsonToObject(it, BackgroundEntity::class.java) }
        // For an uploaded background, a stored link is preferred. Without one, the image API URL
        // is built from the tenant code and file name. Otherwise the file name is appended to the
        // CDN images path.
        if (background?.isUpload == true) {
            val backgrounds = getCacheUser().userOptions?.background?.let { convertJsonToObject(it, BackgroundEntity::class.java) }
            var backgroundLink = backgrounds?.backgroundLink ?: ""
            if (backgroundLink.isEmpty()) {
                backgroundLink =
                        MISACommon.getUrlCdn() + "APIS/TaskAPI/api/image?tenantCode=" + MISACommon.getCacheUser().tenantCode + "&storageType=50&fileName=" + background.background + "&isScale=false&temp=false&width=&height=&preview=false"
            }
            return backgroundLink
        }
        return "https://cdn.example/images/imagesapps/task/" + background?.background
    }


    /**
     * Hàm lấy icon ở cdn mobile theo tên file
     */
    fun getLinkIcon(icon: String): String {
        return "https://cdn.example/images/imagesapps/task/icon/white/ios/" + icon + "_3x.png"
    }


    /**
     * ham convert tu string sang array member
     */
    fun getMemberList(listString: String): ArrayList<Member>? {
        return try {
            // A TypeToken keeps the generic element type that erasure would lose. Malformed JSON
            // makes Gson throw, and that throw becomes null here.
            val mHashMapType = object : TypeToken<ArrayList<Member>>() {}.type
            val listLikeDTO = Gson().fromJson<ArrayList<Member>>(listString, mHashMapType)
            listLikeDTO
        } catch (ex: java.lang.Exception) {
            null
        }

    }

    /**
     * Lấy ra mime type của file
     * @param fileName: tên file
     */
    fun getMimeType(fileName: String?): String? {
        if (fileName == null) return null
        // Lấy ra đuôi file không phải viết hoa
        val extension = getExtensionFile(fileName).lowercase(Locale.getDefault())
        // Lấy ra mime type của file, nếu không lấy được trả về null
        return if (MimeTypeMap.getSingleton().hasExtension(extension)) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else {
            null
        }
    }

    /**
     * Hàm lấy vị trí 1 chuỗi trong 1 chuỗi
     */

    fun getPositionInString(text: String, wordToFind: String): Matcher? {
        return try {
            // wordToFind is compiled as a regular expression, so its special characters take
            // effect. An invalid pattern is logged and gives null. A returned matcher is already
            // positioned on the first match, so start() and end() can be read directly.
            val pattern = Pattern.compile(wordToFind)
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                matcher
            } else {
                null
            }
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }


    /**
     * Lấy data project của user
     */
    fun getProjectOfUser(listUserCallBack: ((ArrayList<DataDepartmentEntity>?) -> Unit)?, callBackFail: (() -> Unit)?, callBackFinish: (() -> Unit)?) {
        // Success, failure and finish callbacks are all passed to the observer. Any of them may be
        // null.
        BaseModel().async(CompositeDisposable(), ServiceRetrofit.newInstance().getProjectUser(), ProjectOfUserObserver(listUserCallBack, callBackFail, callBackFinish))
    }

    /**
     * Lấy màu ngẫu nhiên cho avatar
     * @param context: Context
     */
    fun getRandomColor(context: Context): Int {
        var colors: IntArray // Colors of HEX codes
        colors = intArrayOf(Color.GRAY)

        // A lookup by name returns 0 when the array is absent, and in that case the result stays
        // Color.GRAY.
        val resourceId = context.resources.getIdentifier("md_color_700", "array", TMSApplication.mInstance.packageName)
        if (resourceId != 0) {
            val ta = context.resources.obtainTypedArray(resourceId)
            // Math.random() is in [0, 1), so the index falls in [0, length - 1].
            val indexColorRandom = (Math.random() * ta.length()).toInt()
            colors[0] = ta.getColor(indexColorRandom, Color.GRAY)
            ta.recycle()
        }
        return colors[0]
    }
    /**
     * Hàm lấy dữ liệu user đang đăng nhập, lưu trong cache
     * @return User nếu có
     *          null nếu chưa đăng nhập
     */

    fun getResponseLogin(): LoginResponse? {
        // Null when no login response has been cached under "RESPONSE_LOGIN".
        val loginString = AppPreferences.getString("RESPONSE_LOGIN")
        if (loginString != null) {
            return convertJsonToObject(loginString, LoginResponse::class.java)
        }
        return null
    }

    /**
     * Hàm trả về đường dẫn cho folder gốc
     * @param context: Context
     */
    fun getRootDirPath(context: Context): String {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            // Index 0 is the primary external storage. When storage is not mounted, internal
            // filesDir is used instead.
            val file = ContextCompat.getExternalFilesDirs(context.applicationContext, null)[0]
            file.absolutePath
        } else {
            context.applicationContext.filesDir.absolutePath
        }
    }

    /**
     * getRoundedCornerBitmap: lấy phần tròn góc của bitmap
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, pixel: Int): Bitmap? {
        return try {
            val output: Bitmap?
            output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val color = -0xbdbdbe
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            val roundPx = pixel.toFloat()
            paint.isAntiAlias = true
            // Clears the canvas to fully transparent, so the corners outside the rounded shape
            // stay see-through.
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
            // The rounded rectangle drawn above acts as a mask. With SRC_IN, the source bitmap is
            // kept only where that shape has pixels, so the steps must stay in this order: clear,
            // round rect, xfermode, bitmap.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            output
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * Hàm lấy chiều cao của màn hình
     * @param context: Context
     */
    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * Hàm lấy chiều rộng của màn hình
     * @param context: Context
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        return metrics.widthPixels.toFloat().toInt()
    }

    /**
     * Lấy thông tin user mỗi lần resume app( chỉ sử dụng cho web. end-point getUserInfo)
     */
    fun getServiceUserInfo() {
        try {
            Log.e("user1_imhire", "user2")
            // The request runs on the io scheduler, and the observer receives results on the main
            // thread.
            ServiceRetrofit.newInstance().getUserInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(ServiceUserInfoObserver())
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Lấy avatar cho từ tên
     */
    fun getShortName(name: String?): String {
        return try {
            if (isNullOrEmpty(name)) {
                return ""
            }
            val result: String
            // Trims, then splits on spaces. For example, "nguyen van an" gives "NA" (first letter
            // of the first and last words), and a single word gives its own first letter. Any
            // exception is logged and yields "".
            val elements = name!!.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (elements.size >= 2) {
                result = "${elements[0].trim().toCharArray()[0].toString().uppercase(Locale.getDefault())}${elements[elements.size - 1].trim().toCharArray()[0].toString().uppercase(Locale.getDefault())}"
            } else {
                result = elements[elements.size - 1].trim().toCharArray()[0].toString().uppercase(Locale.getDefault())
            }
            return result
        } catch (ex: java.lang.Exception) {
            handleException(ex)
            ""
        }
    }

    /**
     * Hàm lấy date theo thời gian gần đây nhất 00:00:00
     * @param date: Date
     */
    fun getStartOfDate(date: Date?): Date? {
        if (date == null) return null
        val calendar = Calendar.getInstance()
        // Calendar uses the default time zone, so the start of day is local midnight.
        calendar.time = date

        removeTimeForcalendar(calendar)
        return calendar.time
    }

    /**
     * Trả về chuỗi rỗng nếu dữ liệu rỗng
     */
    fun getStringData(data: String): String {
        return if (isNullOrEmpty(data)) "" else data
    }

    /**
     * Hàm lấy string từ date
     * @param date: Date
     */
    fun getStringFromDate(date: Date, stringFormat: String): String? {
        return try {
            // A new instance is made on each call because SimpleDateFormat is not thread-safe. An
            // invalid pattern throws, which is logged and returns null.
            val sdf = SimpleDateFormat(stringFormat)
            sdf.format(date)
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * Định dạng giờ phút
     *
     * @param hour Giờ cần format
     * @param minutes Phút cần format
     *
     * @return String kiểu 00:00 dùng cho time picker
     */
    fun getTextHourFormat(hour: Int?, minutes: Int?): String {
        val time: Int = hour ?: 0
        val minute: Int = minutes ?: 0
        // Pads to two digits: 9 and 5 give "09:05". Null parts count as 0. No range check is made.
        val hourText = if (time < 10) "0$time" else time.toString()
        val minuteText = if (minute < 10) "0$minute" else minute.toString()
        return "$hourText:$minuteText"
    }


}
