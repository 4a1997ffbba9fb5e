/*
 * Opens a file picker through the fragment's file result launcher.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import android.content.Intent

import vn.com.cyretro.tms.common.MISACommon

class ChooseFileAction(private val fragment: ApprovalAddAndEditFragment) {
    fun openFileChooser() {
        val intent: Intent = MISACommon.createIntentChooseFile()
        // A failed launch is only printed to stderr, and nothing is shown to the user.
        try {
            fragment.startForResultFile.launch(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
