/*
 * Pairs a color string with a selection flag that defaults to false.
 */
package vn.com.cyretro.tms.entity

data class TagEntity(
    var color: String? = null,
    var isSelect: Boolean = false
)
