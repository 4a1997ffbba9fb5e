package vn.com.cyretro.tms.common

/**
 * Shared do-nothing callback for places that need a () -> Unit value.
 */
object NoOpFunction0Lambda : () -> Unit {
    // Không làm gì cả
    override fun invoke() {}
}
