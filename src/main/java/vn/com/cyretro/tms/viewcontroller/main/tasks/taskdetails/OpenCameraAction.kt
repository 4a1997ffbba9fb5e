/*
 * Sets the shared crop-from-camera flag to true, then opens the camera with false.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

class OpenCameraAction(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        TaskDetailFragment.mCropImageEnableFromCamera = true
        fragment.processOpenCamera(false)
    }
}
