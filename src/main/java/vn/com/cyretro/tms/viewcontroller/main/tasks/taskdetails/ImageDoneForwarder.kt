/*
 * Lets the fragment's image-done handler be passed wherever an ArrayList<FileModel> callback is
 * expected.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.files.FileModel

/** Forwards the chosen files to onChooseImageDone */
class ImageDoneForwarder(private val f: TaskDetailFragment) : (ArrayList<FileModel>) -> Unit {
    override fun invoke(list: ArrayList<FileModel>) {
        f.onChooseImageDone(list)
    }
}
