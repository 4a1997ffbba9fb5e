package vn.com.cyretro.tms.common

/**
 * Remote Config keys.
 */
object Constants {
    // Lowest version code that may still be used; older builds are stopped.
    const val VERSION_UPDATE_NEED_FOUND_APP = "VERSION_UPDATE_NEED_FOUND_APP"
}
