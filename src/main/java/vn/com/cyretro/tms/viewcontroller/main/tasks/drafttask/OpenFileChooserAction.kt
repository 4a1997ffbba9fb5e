/*
 * Launches the file-chooser intent from MISACommon through the owner's file launcher; any
 * exception from launching is caught and only printed.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import android.content.Intent
import vn.com.cyretro.tms.common.MISACommon

internal class OpenFileChooserAction(private val owner: DialogAddDraftTask) : () -> Unit {
    override operator fun invoke() {
        val intentChooseFile: Intent = MISACommon.createIntentChooseFile()
        try {
            owner.startForResultFile.launch(
                intentChooseFile
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
