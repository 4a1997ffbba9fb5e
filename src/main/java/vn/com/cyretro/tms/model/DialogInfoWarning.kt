package vn.com.cyretro.tms.model

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * A short notice with one button that closes it.
 */
object DialogInfoWarning {

    /**
     * Shows message with a button titled titleBtn. The text keeps at most numberLine lines and
     * is laid out with gravity. taskInProject tells that the task belongs to a project; the notice
     * is the same either way.
     */
    fun show(
        taskInProject: Boolean,
        message: String?,
        activity: Activity,
        titleBtn: String?,
        numberLine: Int,
        gravity: Int
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(titleBtn) { d, _ -> d.dismiss() }
            .setCancelable(true)
            .create()
        dialog.show()
        dialog.findViewById<TextView>(android.R.id.message)?.let {
            it.maxLines = numberLine
            it.gravity = gravity
        }
        return dialog
    }
}
