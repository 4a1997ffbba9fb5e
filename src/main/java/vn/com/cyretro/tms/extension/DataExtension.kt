package vn.com.cyretro.tms.extension

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.text.Normalizer
import vn.com.cyretro.tms.utils.DateTimeUtil

fun Any?.toJson(): String {
    return Gson().toJson(this)
}

@JvmName("toJsonOf")
fun toJson(data: Any?): String {
    return data.toJson()
}

/**
 * Server date text shown in another pattern (dd/MM/yyyy by default); "" when unreadable.
 */
fun String.toDate(format: String = "dd/MM/yyyy"): String {
    return DateTimeUtil.convertDateTime(this, format)
}

/**
 * The text without Vietnamese accents, for accent-blind search ("Đặng Văn" becomes "Dang Van").
 */
fun String.deAccent(): String {
    val decomposed = Normalizer.normalize(this, Normalizer.Form.NFD)
    return decomposed.replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
        .replace('đ', 'd')
        .replace('Đ', 'D')
}

/**
 * True for a plain decimal number such as "12", "-3.5" or ".5".
 */
fun String.isNumeric(): Boolean {
    return trim().matches(Regex("-?\\d*\\.?\\d+"))
}

/**
 * True when the text is a JSON object or array.
 */
fun String.isValidJson(): Boolean {
    return try {
        val element = JsonParser.parseString(this)
        element.isJsonObject || element.isJsonArray
    } catch (e: Exception) {
        false
    }
}

/**
 * The first limit items joined with the separator, followed by "..." when some were left out.
 */
fun List<String?>.joinWithAndLimit(separator: String, limit: Int): String {
    val shown = filterNotNull().take(limit).joinToString(separator)
    return if (filterNotNull().size > limit) "$shown$separator..." else shown
}
