package vn.com.cyretro.tms.common

/**
 * Values of the user's app option (UserOptions.apps): the part of the suite the user works in.
 */
object CommonVariable {
    const val PROJECTS = "Projects"
}
