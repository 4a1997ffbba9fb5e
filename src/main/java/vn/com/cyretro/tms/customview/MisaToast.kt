package vn.com.cyretro.tms.customview

import android.content.Context
import android.widget.Toast

/**
 * A short message shown over the screen. duration is Toast.LENGTH_SHORT (0) or
 * Toast.LENGTH_LONG (1).
 */
class MisaToast(val context: Context, val message: String?, val duration: Int) {

    private var toast: Toast? = null

    fun show() {
        cancel()
        toast = Toast.makeText(
            context,
            message ?: "",
            if (duration == Toast.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).also { it.show() }
    }

    fun cancel() {
        toast?.cancel()
        toast = null
    }
}
