package vn.com.cyretro.tms.customview.chipview.chipslayoutmanager.util.log

/**
 * Logging of the chip views, passed to android.util.Log. A null message is not logged.
 */
object Log {

    @JvmStatic
    fun d(tag: String?, message: String?) {
        if (message != null) android.util.Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String?, message: String?) {
        if (message != null) android.util.Log.e(tag, message)
    }
}
