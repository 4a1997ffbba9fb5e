package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument

import vn.com.cyretro.tms.entity.files.FileModel

/**
 * Hands the pictures chosen in the picker to the upload screen, which uploads them.
 */
internal class ChooseImageDoneConsumer(
    private val fragment: UploadSignDocumentFragment
) : (ArrayList<FileModel>) -> Unit {
    override fun invoke(images: ArrayList<FileModel>) {
        fragment.onChooseImageUploadDoneSign(images)
    }
}
