/*
 * Clears the shared camera crop flag, then opens the camera passing true.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class OpenCameraRetakeAction(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        TaskDetailFragment.mCropImageEnableFromCamera = false
        fragment.processOpenCamera(true)
    }
}
