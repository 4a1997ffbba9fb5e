/*
 * Server reply of a date calculation, holding a success flag and the result text.
 */
package vn.com.cyretro.tms.entity

data class CalculateDateResponse(
    var success: Boolean = false,
    var data: String? = null,
) {
    /**
     * Renamed so it does not clash on the JVM with the generated getSuccess and getData property
     * getters.
     */
    @JvmName("successValue")
    fun getSuccess(): Boolean = success

    @JvmName("dataValue")
    fun getData(): String? = data
}
