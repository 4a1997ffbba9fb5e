// Stand-in for the points programme library's error type (vn.com.cyretro.misapoint), written from the app's calls.
package vn.com.cyretro.misapoint.data

/**
 * An error the points screen reports to its host through onErrorCallback.
 */
data class ErrorObject(
    var code: Int? = null,
    var message: String? = null
)
