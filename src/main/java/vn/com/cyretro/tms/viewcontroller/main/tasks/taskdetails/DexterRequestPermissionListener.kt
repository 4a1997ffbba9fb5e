package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Answer of a camera/file permission request. BaseActivity.requestPermissionCamerasOrFile runs it
 * once the permissions are granted, which calls afterGrantPermission.
 */
interface DexterRequestPermissionListener : () -> Unit {
    fun afterGrantPermission()
    fun afterDeniedPermission()

    override fun invoke() {
        afterGrantPermission()
    }
}
