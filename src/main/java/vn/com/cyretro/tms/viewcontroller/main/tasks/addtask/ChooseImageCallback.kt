/*
 * Passes the chosen image list unchanged to the owning dialog's onChooseImageDone.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.entity.files.FileModel

class ChooseImageCallback(private val task: DialogAddTask) {
    fun onImagesChosen(images: ArrayList<FileModel>) {
        task.onChooseImageDone(images)
    }
}
