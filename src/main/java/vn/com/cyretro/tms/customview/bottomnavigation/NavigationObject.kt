package vn.com.cyretro.tms.customview.bottomnavigation

/**
 * One tab of the bottom bar: its label, the icons for the unselected and selected states, the
 * badge count (0 hides it) and whether it is the selected tab.
 */
class NavigationObject(
    var text: String?,
    var imageUnSelect: Int,
    var imageSelect: Int,
    var count: Int,
    var isSelect: Boolean
)
