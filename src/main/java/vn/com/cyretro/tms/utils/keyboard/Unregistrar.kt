package vn.com.cyretro.tms.utils.keyboard

/**
 * Stops a keyboard visibility listener.
 */
interface Unregistrar {
    fun unregister()
}
