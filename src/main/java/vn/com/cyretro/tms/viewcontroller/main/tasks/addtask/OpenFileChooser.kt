/*
 * Opens a file picker through the dialog's startForResultFile launcher. Any exception from the
 * launch is printed and swallowed, so the user sees no error.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.content.Intent
import vn.com.cyretro.tms.common.MISACommon

class OpenFileChooser(private val task: DialogAddTask) : () -> Unit {
    fun launchFileChooser() {
        val intent = MISACommon.createIntentChooseFile()
        try {
            task.startForResultFile.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun invoke() {
        launchFileChooser()
    }
}
