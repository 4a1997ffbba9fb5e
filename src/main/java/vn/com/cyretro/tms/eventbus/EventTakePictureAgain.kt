/*
 * Carries one optional screen number, null by default; as a data class, it compares by value.
 */
package vn.com.cyretro.tms.eventbus

data class EventTakePictureAgain(
    var navigateScreen: Int? = null,
)
