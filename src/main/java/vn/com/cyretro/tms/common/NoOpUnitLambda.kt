/*
 * A shared no-argument function that does nothing, for use as a default callback.
 */
package vn.com.cyretro.tms.common

object NoOpUnitLambda : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
