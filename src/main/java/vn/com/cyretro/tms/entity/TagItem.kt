/*
 * Pairs a nullable tag name with a nullable integer tag type.
 */
package vn.com.cyretro.tms.entity

data class TagItem(
    var tagName: String? = null,
    var tagType: Int? = null
)
