package vn.com.cyretro.tms.eventbus

/**
 * Asks the screen to show or hide its loading dialog.
 */
class DialogEvent(
    val isShow: Boolean,
)
