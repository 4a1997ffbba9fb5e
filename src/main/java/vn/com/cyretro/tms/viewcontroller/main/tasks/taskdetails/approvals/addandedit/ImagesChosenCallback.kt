/*
 * Forwards the images picked in the chooser dialog to the fragment's file list.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import vn.com.cyretro.tms.entity.files.FileModel

class ImagesChosenCallback(private val fragment: ApprovalAddAndEditFragment) {
    fun onImagesSelected(listImages: ArrayList<FileModel>) {
        fragment.updateListFile(listImages)
    }
}
