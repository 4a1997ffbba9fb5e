package vn.com.cyretro.tms.common

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.provider.Settings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.kanban.EStatus

class MISACommon {

    fun getDateFromString(stringDate: String, stringFormat: String): Date {
        // The pattern is parsed with the default locale.
        val format: DateFormat = SimpleDateFormat(stringFormat)
        try {
            val date = format.parse(stringDate)!!
            return date
        } catch (e: ParseException) {
            e.printStackTrace()
            // A parse failure returns the current time instead of throwing, so callers cannot tell
            // a bad string from "now".
            return Calendar.getInstance().time
        }

    }

    /**
     * A null input yields null. Otherwise the result is one calendar day after the calendar left
     * by removeTimeForcalendar.
     */
    fun getEndOfDate(date: Date?): Date? {
        if (date == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        removeTimeForcalendar(calendar)
        calendar.add(Calendar.DATE, 1);
        return calendar.time
    }

    fun getDaysDifference(fromDate: Date?, toDate: Date?, isRemoveTime: Boolean): Int {
        var fromCalendar: Calendar? = null
        var toCalendar: Calendar? = null
        return try {
            fromCalendar = Calendar.getInstance()
            toCalendar = Calendar.getInstance()
            if (isRemoveTime) {
                // A null date, or a null from getStartOfDate, is replaced by the current moment.
                fromCalendar.time = getStartOfDate(fromDate) ?: DateTime.now().toDate()
                toCalendar.time = getStartOfDate(toDate) ?: DateTime.now().toDate()
            } else {
                fromCalendar.time = fromDate ?: DateTime.now().toDate()
                toCalendar.time = toDate ?: DateTime.now().toDate()
            }
            // Float division truncated toward zero counts whole days only. For example, 36 hours
            // gives 1.5 and then 1, and -36 hours gives -1.
            val diff = (toCalendar.timeInMillis - fromCalendar.timeInMillis).toFloat() / (24 * 60 * 60 * 1000)
            diff.toInt()
        } catch (e: Exception) {
            // Any exception is reported and counted as a difference of 0.
            handleException(e)
            0
        }
    }

    fun getDeviceID(): String {
        // Requires TMSApplication.mInstance to be initialized before the first call.
        val result = "Android_" + Settings.Secure.getString(TMSApplication.mInstance.contentResolver, Settings.Secure.ANDROID_ID)
        return result
    }

    /**
     * Returns the last dot-separated part in lower case, without the dot. For example, "a.tar.GZ"
     * gives "gz", a name with no dot gives "", and ".bashrc" gives "bashrc".
     */
    fun getExtensionFile(fileName: String?): String {
        val splitList = fileName?.split(".") ?: ArrayList<String>()
        if (splitList.size < 2)
            return ""
        return splitList.last().toLowerCase(Locale.getDefault())
    }

    /**
     * Keeps the dot and the original case, so "Report.PDF" gives ".PDF". It returns "" when there
     * is no dot or the only dot is the first character.
     */
    fun getFileExtension(fileName: String): String? {
        return if (fileName.lastIndexOf(".") == -1 || fileName.lastIndexOf(".") == 0) "" else fileName.substring(fileName.lastIndexOf("."))
    }

    /**
     * A null timeDelay throws on the !!, and a null timeUnit means milliseconds. The consumer runs
     * once on the main thread after the delay. Disposing the result before then cancels it.
     */
    fun getDisposableFromSubscribeWith(timeDelay: Long? = 0, timeUnit: TimeUnit? = null, consumer: (() -> Unit)? = null): Disposable {
        val mTimeUnit = timeUnit ?: TimeUnit.MILLISECONDS
        // The emitted item only triggers the callback, and its value is ignored.
        return Observable.just("")
            .delay(timeDelay!!, mTimeUnit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { consumer?.invoke() }
    }

    fun getFileName(context: Context, uri: Uri?): String? {
        var result: String? = null
        // Only content URIs are queried for DISPLAY_NAME. Other schemes fall back to the last path
        // segment.
        if (uri != null && uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor.use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column.
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        // A null uri throws here on the !!.
        return result ?: uri!!.lastPathSegment
    }

    fun getExternalPath(context: Context): String {
        // Returns the shared public Downloads directory, not an app-private one.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        return path
    }

    // Builds the project filter expression (project, assignee, status and date ranges) as UTF-8 bytes
    fun getFilterProjectData(currentFilter: CacheFilterProjectEntity?, projectID: Int?): ByteArray {
        // A null filter yields an empty byte array, not a filter expression. A null projectID is
        // written into the text as null.
        if (currentFilter == null) {
            return "".toByteArray()
        }
        // Each optional range fragment starts with ,"AND", so it can be appended straight after
        // the last clause and before the closing "]". An absent range leaves it empty.
        var createDateString = ""
        if (currentFilter.createDate != null) {
            val createDateEntity = currentFilter.createDate
            val startInt = createDateEntity?.startDate ?: ""
            val createFilterString = StringBuilder()
                .append(",\"AND\",")
                .append("[\"CreatedDate\",\">=\",\"${startInt.split("T")[0]}${houseStartDate(createDateEntity?.type ?: "")}\"]")
                .append(",\"AND\",")
                .append("[\"CreatedDate\",\"<=\",\"${(createDateEntity?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"")
                .append("]")
            createDateString = createFilterString.toString()
        }

        var startDateString = ""
        if (currentFilter.startDate != null) {
            val startDate = currentFilter.startDate
            val startInt = startDate?.startDate ?: ""
            val startFilterString = StringBuilder()
                .append(",\"AND\",")
                .append("[\"StartDate\",\">=\",\"${startInt.split("T")[0]}${houseStartDate(startDate?.type ?: "")}\"]")
                .append(",\"AND\",")
                .append("[\"StartDate\",\"<=\",\"${(startDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"")
                .append("]")
            startDateString = startFilterString.toString()
        }
        // Both ends of the due-date range must be non-empty to add EndDate clauses. If either is
        // missing, the status-only branches below build the filter.
        if (!currentFilter.dueDate?.startDate.isNullOrEmpty() && !currentFilter.dueDate?.endDate.isNullOrEmpty())
            // Inside the due-date branch, COMPLETE and UNFULFILLED both match Status with "=" on
            // the stored value. Without a due date, UNFULFILLED becomes "<>" COMPLETE instead.
            if (currentFilter.status == EStatus.UNFULFILLED.value || currentFilter.status == EStatus.COMPLETE.value) {
                if (currentFilter.assgineeId == null) {
                    val dataStr = StringBuilder()
                        .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                        .append("[\"Status\",\"=\",\"${currentFilter.status}\"],\"AND\",")
                        .append("[\"EndDate\",\">=\",\"${(currentFilter.dueDate?.startDate ?: "").split("T")[0]}${houseStartDate(currentFilter.dueDate?.type ?: "")}\"],\"AND\",")
                        .append("[\"EndDate\",\"<=\",\"${(currentFilter.dueDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"]")
                        .append(createDateString)
                        .append(startDateString)
                        .append("]").toString()
                    return dataStr.toByteArray()
                } else {
                    val dataStr = StringBuilder()
                        .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                        .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",")
                        .append("[\"Status\",\"=\",\"${currentFilter.status}\"],\"AND\",")
                        .append("[\"EndDate\",\">=\",\"${(currentFilter.dueDate?.startDate ?: "").split("T")[0]}${houseStartDate(currentFilter.dueDate?.type ?: "")}\"],\"AND\",")
                        .append("[\"EndDate\",\"<=\",\"${(currentFilter.dueDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"]")
                        .append(createDateString)
                        .append(startDateString)
                        .append("]").toString()
                    return dataStr.toByteArray()
                }
            } else {
                if (currentFilter.assgineeId == null) {
                    val dataStr = StringBuilder()
                        .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                        .append("[\"EndDate\",\">=\",\"${(currentFilter.dueDate?.startDate ?: "").split("T")[0]}${houseStartDate(currentFilter.dueDate?.type ?: "")}\"],\"AND\",")
                        .append("[\"EndDate\",\"<=\",\"${(currentFilter.dueDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"]")
                        .append(createDateString)
                        .append(startDateString)
                        .append("]").toString()
                    return dataStr.toByteArray()
                } else {
                    val dataStr = StringBuilder()
                        .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                        .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",")
                        .append("[\"EndDate\",\">=\",\"${(currentFilter.dueDate?.startDate ?: "").split("T")[0]}${houseStartDate(currentFilter.dueDate?.type ?: "")}\"],\"AND\",")
                        .append("[\"EndDate\",\"<=\",\"${(currentFilter.dueDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"]")
                        .append(createDateString)
                        .append(startDateString)
                        .append("]").toString()
                    return dataStr.toByteArray()
                }
            }

        if (currentFilter.status == EStatus.COMPLETE.value) {
            if (currentFilter.assgineeId == null) {
                return "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"Status\",\"=\",\"${currentFilter.status}\"]$createDateString$startDateString]".toByteArray()
            } else {
                val dataStr = StringBuilder()
                    .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                    .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",")
                    .append("[\"Status\",\"=\",\"${currentFilter.status}\"]")
                    .append(createDateString)
                    .append(startDateString)
                    .append("]").toString()
                return dataStr.toByteArray()
            }
        } else if (currentFilter.status == EStatus.UNFULFILLED.value) {
            if (currentFilter.assgineeId == null) {
                val dataStr = StringBuilder()
                    .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                    .append("[\"Status\",\"<>\",\"${EStatus.COMPLETE.value}\"]")
                    .append(createDateString)
                    .append(startDateString)
                    .append("]").toString()
                return dataStr.toByteArray()
            } else {
                val dataStr = StringBuilder()
                    .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                    .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",")
                    .append("[\"Status\",\"<>\",\"${EStatus.COMPLETE.value}\"]")
                    .append(createDateString)
                    .append(startDateString)
                    .append("]").toString()
                return dataStr.toByteArray()
            }
        } else {
            if (currentFilter.assgineeId == null) {
                return "[[\"ProjectID\",\"=\",\"$projectID\"]$createDateString$startDateString]".toByteArray()
            } else {
                val dataStr = StringBuilder()
                    .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                    .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"]")
                    .append(createDateString)
                    .append(startDateString)
                    .append("]").toString()
                return dataStr.toByteArray()
            }
        }
    }

}
