package vn.com.cyretro.tms.customview.dialog.chooseimages.adapters

/**
 * How the image chooser picks: one image, or several at once.
 */
enum class EChooseImageType {
    SINGLE,
    MULTIPLE
}
