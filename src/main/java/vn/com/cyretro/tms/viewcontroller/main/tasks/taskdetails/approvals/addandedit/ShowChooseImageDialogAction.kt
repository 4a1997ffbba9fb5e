/*
 * Builds the image chooser dialog for the approval request screen, keeps it on the fragment, wires
 * its done callback to add the picked images to the file list, and shows it.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen

class ShowChooseImageDialogAction(private val fragment: ApprovalAddAndEditFragment) {
    fun showChooseImageDialog() {
        fragment.mChooseImageDialogFragment = ChooseImageDialogFragment.newInstance(
            arrayListOf(),
            cropEnable = EnumEnableCropImage.APPROVAL_TASK.type,
            navigateScreen = EnumImageCropScreen.SCREEN_APPROVAL_REQUEST.navigateScreen
        )
        // The callback is set before show, so the dialog already has it when it appears.
        fragment.mChooseImageDialogFragment?.setDoneConsumer(ImagesChosenCallback(fragment)::onImagesSelected)
        fragment.mChooseImageDialogFragment?.show(fragment.parentFragmentManager, null)
    }
}
