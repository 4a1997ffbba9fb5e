/*
 * Wraps the dialog's onChooseImageDone as a function value, so a picker can return the chosen
 * files list.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.files.FileModel

internal class ChooseImageDoneCallback(private val owner: DialogAddDraftTask) : (ArrayList<FileModel>) -> Unit {
    override operator fun invoke(files: ArrayList<FileModel>) {
        owner.onChooseImageDone(files)
    }
}
